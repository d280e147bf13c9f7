/*
 * Controller for a 3×3×7 heat exchanger multiblock that adds almost no logic of its own: the
 * generic multiblock base does the structure checks, recipe matching and ticking, and this class
 * supplies the structure definition, recipe type, menu type and title. It also declares that fluid
 * input and output hatches are required, and it supplies the status codes, message and layout text
 * used when reporting problems. The static serverTick is the entry point that drives the base's
 * tickMultiblock each server tick.
 */
package net.dorvavan.frontierworks.common.blockentity;

import java.util.List;

import net.dorvavan.frontierworks.common.FWContent;
import net.dorvavan.frontierworks.common.multiblock.MultiblockDefinition;
import net.dorvavan.frontierworks.common.recipe.HeatExchangerRecipe;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class HeatExchangerControllerBlockEntity extends AbstractFrontierMultiblockControllerBlockEntity<HeatExchangerRecipe> {
    /**
     * A single shared definition for every instance. The dimensions give 3 × 3 × 7 = 63 positions;
     * the next argument sums to 20 + 6 + 6 + 6 + 3 + 3 = 44 and the one after is 1. Both casing
     * kinds go in the first list, and only the reinforced casing goes in the second.
     */
    private static final MultiblockDefinition DEFINITION = new MultiblockDefinition(
        "Heat Exchanger Stack",
        "frontierworks:heat_exchanger_stack_3x3x7",
        3, 3, 7,
        20 + 6 + 6 + 6 + 3 + 3,
        1,
        List.of(FWContent.HEAT_EXCHANGER_CASING, FWContent.REINFORCED_HEAT_EXCHANGER_CASING),
        List.of(FWContent.REINFORCED_HEAT_EXCHANGER_CASING)
    );

    public HeatExchangerControllerBlockEntity(BlockPos worldPosition, BlockState blockState) {
        super(FWContent.HEAT_EXCHANGER_CONTROLLER_BE.get(), worldPosition, blockState);
    }

    /**
     * Delegates everything to tickMultiblock; the level, position and state are passed in by the
     * ticker but this method does not need them.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, HeatExchangerControllerBlockEntity be) {
        be.tickMultiblock();
    }

    @Override
    protected MultiblockDefinition definition() {
        return DEFINITION;
    }

    @Override
    protected RecipeType<HeatExchangerRecipe> recipeType() {
        return FWContent.HEAT_EXCHANGER_STACK_TYPE.get();
    }

    @Override
    protected MenuType<?> controllerMenuType() {
        return FWContent.HEAT_EXCHANGER_CONTROLLER_MENU.get();
    }

    @Override
    protected Component title() {
        return Component.m_237115_("container.frontierworks.heat_exchanger_controller");
    }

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
        return 46;
    }

    @Override
    protected String noRecipesMessage() {
        return "No Heat Exchanger recipes loaded";
    }

    @Override
    protected int missingStatus(List<Ingredient> missing) {
        return 47;
    }

    @Override
    protected List<String> layoutLines() {
        return List.of(
            "Front layer:",
            "C C C",
            "I K O",
            "M E F",
            "Intake coil layer:",
            "C R C",
            "C FI FO",
            "C C C",
            "Lower exchange layer:",
            "C C C",
            "C C C",
            "C C C",
            "Middle exchange layer:",
            "C C C",
            "C C C",
            "C C C",
            "Upper exchange layer:",
            "C C C",
            "C C C",
            "C C C",
            "Radiator layer:",
            "C C C",
            "C C C",
            "C C C",
            "Back layer:",
            "C C C",
            "C C C",
            "C C C",
            "K=heat_exchanger_controller, C=heat exchanger casing, R=reinforced heat exchanger casing, FI=fluid input hatch, FO=fluid output hatch, I=item input bus, O=item output bus, E=energy hatch, M=maintenance, F=muffler"
        );
    }
}
