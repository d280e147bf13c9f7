/*
 * Configures the shared multiblock controller logic for a coolant plant: it supplies the structure
 * definition, the coolant plant recipe type, menu and title, requires both a fluid input and a
 * fluid output hatch, and maps failure cases to status numbers. The server tick only runs the
 * inherited tickMultiblock, which calls back into these overrides.
 */
package net.dorvavan.frontierworks.common.blockentity;

import java.util.List;

import net.dorvavan.frontierworks.common.FWContent;
import net.dorvavan.frontierworks.common.multiblock.MultiblockDefinition;
import net.dorvavan.frontierworks.common.recipe.CoolantPlantRecipe;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class CoolantPlantControllerBlockEntity extends AbstractFrontierMultiblockControllerBlockEntity<CoolantPlantRecipe> {
    /**
     * Structure definition handed to the base class; its id and first three numbers give the 3x3x5
     * shape, and the reinforced coolant casing appears both in the casing list and on its own.
     */
    private static final MultiblockDefinition DEFINITION = new MultiblockDefinition(
            "Coolant Plant",
            "frontierworks:coolant_plant_3x3x5",
            3,
            3,
            5,
            28,
            1,
            List.of(FWContent.COOLANT_CASING, FWContent.REINFORCED_COOLANT_CASING),
            List.of(FWContent.REINFORCED_COOLANT_CASING));

    public CoolantPlantControllerBlockEntity(BlockPos pos, BlockState state) {
        super(FWContent.COOLANT_PLANT_CONTROLLER_BE.get(), pos, state);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, CoolantPlantControllerBlockEntity be) {
        be.tickMultiblock();
    }

    @Override
    protected MultiblockDefinition definition() {
        return DEFINITION;
    }

    @Override
    protected RecipeType<CoolantPlantRecipe> recipeType() {
        return FWContent.COOLANT_PLANT_TYPE.get();
    }

    @Override
    protected MenuType<?> controllerMenuType() {
        return FWContent.COOLANT_PLANT_CONTROLLER_MENU.get();
    }

    @Override
    protected Component title() {
        return Component.m_237115_("container.frontierworks.coolant_plant_controller");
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
        return 43;
    }

    @Override
    protected String noRecipesMessage() {
        return "No Coolant Plant recipes loaded";
    }

    @Override
    protected int missingStatus(List<Ingredient> missing) {
        if (containsItem(missing, itemId("purified_reagent"))) {
            return 45;
        }
        return 44;
    }

    @Override
    protected List<String> layoutLines() {
        return List.of(
                "Front layer:",
                "C C C",
                "I K O",
                "M E F",
                "Mixer layer:",
                "C R C",
                "C FI FO",
                "C C C",
                "Exchange layer:",
                "C C C",
                "C C C",
                "C C C",
                "Stabilizer layer:",
                "C C C",
                "C C C",
                "C C C",
                "Back layer:",
                "C C C",
                "C C C",
                "C C C",
                "K=coolant_plant_controller, C=coolant casing, R=reinforced coolant casing, FI=fluid input hatch, FO=fluid output hatch, I=item input bus, O=item output bus, E=energy hatch, M=maintenance, F=muffler");
    }

    @Nullable
    private static ResourceLocation itemId(String path) {
        return new ResourceLocation("frontierworks", path);
    }
}
