/*
 * Configures the shared multiblock controller base for the Pattern Foundry. It hands the base a
 * fixed structure definition, the recipe type, controller menu and title key from FWContent, a
 * required fluid input hatch, status codes 52 to 55 and a text layout. Every override here returns
 * a constant or a registry lookup. The processing itself runs in the inherited tickMultiblock,
 * which serverTick forwards to on each server tick.
 */
package net.dorvavan.frontierworks.common.blockentity;

import java.util.List;

import net.dorvavan.frontierworks.common.FWContent;
import net.dorvavan.frontierworks.common.multiblock.MultiblockDefinition;
import net.dorvavan.frontierworks.common.recipe.PatternFoundryRecipe;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class PatternFoundryControllerBlockEntity extends AbstractFrontierMultiblockControllerBlockEntity<PatternFoundryRecipe> {
    /**
     * Shared by all instances. The three numbers after the id repeat the 3x5x5 in the id string.
     * The first casing list accepts both plain and reinforced casing, and the second names only
     * the reinforced one.
     */
    private static final MultiblockDefinition DEFINITION = new MultiblockDefinition(
            "Pattern Foundry",
            "frontierworks:pattern_foundry_3x5x5",
            3,
            5,
            5,
            60,
            1,
            List.of(FWContent.PATTERN_FOUNDRY_CASING, FWContent.REINFORCED_PATTERN_FOUNDRY_CASING),
            List.of(FWContent.REINFORCED_PATTERN_FOUNDRY_CASING)
    );

    public PatternFoundryControllerBlockEntity(BlockPos pos, BlockState state) {
        super(FWContent.PATTERN_FOUNDRY_CONTROLLER_BE.get(), pos, state);
    }

    /**
     * Static with the shape of a block entity ticker, so it can be registered as one; it only
     * forwards to the inherited tickMultiblock.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, PatternFoundryControllerBlockEntity be) {
        be.tickMultiblock();
    }

    @Override
    protected MultiblockDefinition definition() {
        return DEFINITION;
    }

    @Override
    protected RecipeType<PatternFoundryRecipe> recipeType() {
        return FWContent.PATTERN_FOUNDRY_TYPE.get();
    }

    @Override
    protected MenuType<?> controllerMenuType() {
        return FWContent.PATTERN_FOUNDRY_CONTROLLER_MENU.get();
    }

    @Override
    protected Component title() {
        return Component.m_237115_("container.frontierworks.pattern_foundry_controller");
    }

    @Override
    protected boolean requiresFluidInputHatch() {
        return true;
    }

    /**
     * 52 is the first code in this machine's own range; missingStatus uses 53 to 55.
     */
    @Override
    protected int noRecipesStatus() {
        return 52;
    }

    @Override
    protected String noRecipesMessage() {
        return "No Pattern Foundry recipes loaded";
    }

    /**
     * Checks the missing ingredients in priority order. A missing encoded substrate gives 54 even
     * when the logic plate is also missing. A missing logic plate alone gives 55, and any other
     * shortfall gives 53.
     */
    @Override
    protected int missingStatus(List<Ingredient> missing) {
        if (containsItem(missing, itemId("encoded_substrate"))) {
            return 54;
        }
        if (containsItem(missing, itemId("crafting_logic_plate"))) {
            return 55;
        }
        return 53;
    }

    @Override
    protected List<String> layoutLines() {
        // Five layers from front to back, each five rows of three blocks. FI sits in the resin
        // feed layer, and the last line is the legend for the letters.
        return List.of(
                "Front layer:",
                "C C C",
                "C C C",
                "I K O",
                "M E F",
                "C C C",
                "Resin feed layer:",
                "C R C",
                "C C C",
                "C FI C",
                "C C C",
                "C C C",
                "Encoding layer:",
                "C C C",
                "C R C",
                "C C C",
                "C R C",
                "C C C",
                "Logic press layer:",
                "C C C",
                "C R C",
                "C C C",
                "C R C",
                "C C C",
                "Back layer:",
                "C C C",
                "C C C",
                "C C C",
                "C C C",
                "C C C",
                "K=pattern_foundry_controller, C=pattern foundry casing, R=reinforced pattern foundry casing, FI=fluid input hatch, I=item input bus, O=item output bus, E=energy hatch, M=maintenance, F=muffler"
        );
    }

    @Nullable
    private static ResourceLocation itemId(String path) {
        // Builds an id in the frontierworks namespace for containsItem; for example,
        // itemId("encoded_substrate") gives frontierworks:encoded_substrate.
        return new ResourceLocation("frontierworks", path);
    }
}
