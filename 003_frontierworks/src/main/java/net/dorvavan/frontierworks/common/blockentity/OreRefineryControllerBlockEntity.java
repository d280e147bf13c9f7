/*
 * Sets up the 3x3x5 ore refinery array controller by filling in the hooks of the generic
 * multiblock controller base: its definition, recipe type, menu, title and layout text. Its server
 * tick only calls the base tickMultiblock, which uses these hooks. The structure requires both a
 * fluid input and a fluid output hatch. It reports status 38 when no recipes are loaded and 39
 * when ingredients are missing.
 */
package net.dorvavan.frontierworks.common.blockentity;

import java.util.List;

import net.dorvavan.frontierworks.common.FWContent;
import net.dorvavan.frontierworks.common.multiblock.MultiblockDefinition;
import net.dorvavan.frontierworks.common.recipe.OreRefineryRecipe;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class OreRefineryControllerBlockEntity extends AbstractFrontierMultiblockControllerBlockEntity<OreRefineryRecipe> {
    /**
     * The definition holds the display name, the structure id, the sizes 3, 3 and 5, the numbers
     * 28 and 1, and two casing lists; the second list holds only the reinforced casing.
     */
    private static final MultiblockDefinition DEFINITION = new MultiblockDefinition(
            "Ore Refinery Array",
            "frontierworks:ore_refinery_array_3x3x5",
            3,
            3,
            5,
            28,
            1,
            List.of(FWContent.REFINERY_CASING, FWContent.REINFORCED_REFINERY_CASING),
            List.of(FWContent.REINFORCED_REFINERY_CASING));

    public OreRefineryControllerBlockEntity(BlockPos pos, BlockState state) {
        // The raw cast lets the typed registry entry be passed as a plain BlockEntityType.
        super((BlockEntityType) FWContent.ORE_REFINERY_CONTROLLER_BE.get(), pos, state);
    }

    /**
     * Ticking does nothing locally; it only hands control to the base controller.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, OreRefineryControllerBlockEntity be) {
        be.tickMultiblock();
    }

    @Override
    protected MultiblockDefinition definition() {
        return DEFINITION;
    }

    @Override
    protected RecipeType<OreRefineryRecipe> recipeType() {
        return FWContent.ORE_REFINERY_ARRAY_TYPE.get();
    }

    @Override
    protected MenuType<?> controllerMenuType() {
        return FWContent.ORE_REFINERY_CONTROLLER_MENU.get();
    }

    @Override
    protected Component title() {
        return Component.m_237115_("container.frontierworks.ore_refinery_controller");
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
        return 38;
    }

    @Override
    protected String noRecipesMessage() {
        return "No Ore Refinery Array recipes loaded";
    }

    /**
     * The same status 39 is returned whichever ingredients are missing; the list itself is
     * ignored.
     */
    @Override
    protected int missingStatus(List<Ingredient> missing) {
        return 39;
    }

    @Override
    protected List<String> layoutLines() {
        return List.of(
                "Front layer:",
                "C C C",
                "I K O",
                "M E F",
                "Wash layer:",
                "C R C",
                "C FI FO",
                "C C C",
                "Grind layer:",
                "C C C",
                "C C C",
                "C C C",
                "Separation layer:",
                "C C C",
                "C C C",
                "C C C",
                "Back layer:",
                "C C C",
                "C C C",
                "C C C",
                "K=ore_refinery_controller, C=refinery casing, R=reinforced refinery casing, FI=fluid input hatch, FO=fluid output hatch, I=item input bus, O=item output bus, E=energy hatch, M=maintenance, F=muffler");
    }
}
