/*
 * Configures the shared multiblock controller base for the Reactant Column, a 3x3x6 structure that
 * needs both a fluid input and a fluid output hatch. Each override returns a constant or an
 * FWContent registry entry: the definition, recipe type, controller menu, title key, status codes
 * 40 to 42 and a text layout. All processing happens in the inherited tickMultiblock, which
 * serverTick forwards to on the server.
 */
package net.dorvavan.frontierworks.common.blockentity;

import java.util.List;

import net.dorvavan.frontierworks.common.FWContent;
import net.dorvavan.frontierworks.common.multiblock.MultiblockDefinition;
import net.dorvavan.frontierworks.common.recipe.ReactantColumnRecipe;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class ReactantColumnControllerBlockEntity extends AbstractFrontierMultiblockControllerBlockEntity<ReactantColumnRecipe> {
    /**
     * The three numbers after the id repeat its 3x3x6. The second casing list holds only the
     * reinforced casing, which the first list also accepts.
     */
    private static final MultiblockDefinition DEFINITION = new MultiblockDefinition(
            "Reactant Column",
            "frontierworks:reactant_column_3x3x6",
            3,
            3,
            6,
            36,
            1,
            List.of(FWContent.REACTANT_CASING, FWContent.REINFORCED_REACTANT_CASING),
            List.of(FWContent.REINFORCED_REACTANT_CASING)
    );

    public ReactantColumnControllerBlockEntity(BlockPos pos, BlockState state) {
        super(FWContent.REACTANT_COLUMN_CONTROLLER_BE.get(), pos, state);
    }

    /**
     * A static method with a ticker's shape that only forwards to tickMultiblock.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, ReactantColumnControllerBlockEntity be) {
        be.tickMultiblock();
    }

    @Override
    protected MultiblockDefinition definition() {
        return DEFINITION;
    }

    @Override
    protected RecipeType<ReactantColumnRecipe> recipeType() {
        return FWContent.REACTANT_COLUMN_TYPE.get();
    }

    @Override
    protected MenuType<?> controllerMenuType() {
        return FWContent.REACTANT_COLUMN_CONTROLLER_MENU.get();
    }

    @Override
    protected Component title() {
        return Component.m_237115_("container.frontierworks.reactant_column_controller");
    }

    @Override
    protected boolean requiresFluidInputHatch() {
        return true;
    }

    /**
     * This machine also needs a fluid output hatch, unlike the Pattern Foundry; it matches FO in
     * the reaction layer of the layout.
     */
    @Override
    protected boolean requiresFluidOutputHatch() {
        return true;
    }

    @Override
    protected int noRecipesStatus() {
        return 40;
    }

    @Override
    protected String noRecipesMessage() {
        return "No Reactant Column recipes loaded";
    }

    /**
     * A missing catalyst filter gives 42 no matter what else is missing. Any other shortfall gives
     * 41.
     */
    @Override
    protected int missingStatus(List<Ingredient> missing) {
        if (containsItem(missing, itemId("catalyst_filter"))) {
            return 42;
        }
        return 41;
    }

    @Override
    protected List<String> layoutLines() {
        // Six layers from front to back, each three rows of three blocks. Both fluid hatches sit
        // side by side in the reaction layer, and the last line is the legend.
        return List.of(
                "Front layer:",
                "C C C",
                "I K O",
                "M E F",
                "Reaction layer:",
                "C R C",
                "C FI FO",
                "C C C",
                "Filter layer:",
                "C C C",
                "C C C",
                "C C C",
                "Settling layer:",
                "C C C",
                "C C C",
                "C C C",
                "Refinement layer:",
                "C C C",
                "C C C",
                "C C C",
                "Back layer:",
                "C C C",
                "C C C",
                "C C C",
                "K=reactant_column_controller, C=reactant casing, R=reinforced reactant casing, FI=fluid input hatch, FO=fluid output hatch, I=item input bus, O=item output bus, E=energy hatch, M=maintenance, F=muffler"
        );
    }

    @Nullable
    private static ResourceLocation itemId(String path) {
        // Builds ids such as frontierworks:catalyst_filter for the containsItem check in
        // missingStatus.
        return new ResourceLocation("frontierworks", path);
    }
}
