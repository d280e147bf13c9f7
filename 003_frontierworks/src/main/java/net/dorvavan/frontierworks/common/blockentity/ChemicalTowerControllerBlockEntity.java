/*
 * Controller block entity for a four-layer, 3x3 chemical tower, built on the same shared
 * multiblock controller base as the other controllers. Unlike them it reports that both a fluid
 * input hatch and a fluid output hatch are required, matching the FI and FO cells in its layout
 * text. The server tick only hands off to tickMultiblock, and the overrides feed the base its
 * definition, recipe type, menu, title and status codes.
 */
package net.dorvavan.frontierworks.common.blockentity;

import java.util.List;

import net.dorvavan.frontierworks.common.FWContent;
import net.dorvavan.frontierworks.common.multiblock.MultiblockDefinition;
import net.dorvavan.frontierworks.common.recipe.ChemicalTowerRecipe;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class ChemicalTowerControllerBlockEntity extends AbstractFrontierMultiblockControllerBlockEntity<ChemicalTowerRecipe> {
    /**
     * The id string names a 3x3x4 shape; both casings are listed first, and the reinforced casing
     * alone second.
     */
    private static final MultiblockDefinition DEFINITION = new MultiblockDefinition(
            "Chemical Tower",
            "frontierworks:chemical_tower_3x3x4",
            3,
            3,
            4,
            18,
            1,
            List.of(FWContent.CHEMICAL_CASING, FWContent.REINFORCED_CHEMICAL_CASING),
            List.of(FWContent.REINFORCED_CHEMICAL_CASING)
    );

    public ChemicalTowerControllerBlockEntity(BlockPos pos, BlockState state) {
        super(FWContent.CHEMICAL_TOWER_CONTROLLER_BE.get(), pos, state);
    }

    /**
     * Only the block entity argument is used; the level, position and state are ignored.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, ChemicalTowerControllerBlockEntity blockEntity) {
        blockEntity.tickMultiblock();
    }

    @Override
    protected MultiblockDefinition definition() {
        return DEFINITION;
    }

    @Override
    protected RecipeType<ChemicalTowerRecipe> recipeType() {
        return FWContent.CHEMICAL_TOWER_TYPE.get();
    }

    @Override
    protected MenuType<?> controllerMenuType() {
        return FWContent.CHEMICAL_TOWER_CONTROLLER_MENU.get();
    }

    @Override
    protected Component title() {
        return Component.m_237115_("container.frontierworks.chemical_tower_controller");
    }

    /**
     * Both hatch flags are true here, while the other controllers shown do not override them.
     */
    @Override
    protected boolean requiresFluidInputHatch() {
        return true;
    }

    @Override
    protected boolean requiresFluidOutputHatch() {
        return true;
    }

    @Override
    protected int noRecipesStatus() {
        return 29;
    }

    @Override
    protected String noRecipesMessage() {
        return "No Chemical Tower recipes loaded";
    }

    /**
     * The resin_catalyst check comes first, so a list missing both it and frontier_circuit gives
     * 30. Either frontier_circuit or the copper_wire id, which sits outside this mod's namespace,
     * gives 31, and anything else falls back to 2.
     */
    @Override
    protected int missingStatus(List<Ingredient> missing) {
        if (containsItem(missing, itemId("resin_catalyst"))) {
            return 30;
        }
        if (containsItem(missing, itemId("frontier_circuit")) || containsItem(missing, new ResourceLocation("createaddition", "copper_wire"))) {
            return 31;
        }
        return 2;
    }

    /**
     * The middle layer carries the reinforced casing R and both fluid hatches; the inner and back
     * layers are casing only.
     */
    @Override
    protected List<String> layoutLines() {
        return List.of(
                "Front layer:",
                "C C C",
                "I K O",
                "M E F",
                "Middle layer:",
                "C R C",
                "C FI FO",
                "C C C",
                "Inner layer:",
                "C C C",
                "C C C",
                "C C C",
                "Back layer:",
                "C C C",
                "C C C",
                "C C C",
                "K=chemical_tower_controller, C=chemical casing, R=reinforced chemical casing, FI=fluid input hatch, FO=fluid output hatch, I=item input bus, O=item output bus, E=energy hatch, M=maintenance, F=muffler"
        );
    }

    /**
     * Builds an id in this mod's namespace from a bare path, for the missing-ingredient checks
     * above.
     */
    @Nullable
    private static ResourceLocation itemId(String path) {
        return new ResourceLocation("frontierworks", path);
    }
}
