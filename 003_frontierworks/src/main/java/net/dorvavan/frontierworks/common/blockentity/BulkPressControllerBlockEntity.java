/*
 * Controller block entity for a five-layer, 3x3 press multiblock, built on the shared controller
 * base. It gives the base its structure definition, recipe type, menu, title and layout text, and
 * maps missing recipe inputs to status codes. Each server tick is handed to the base class's
 * tickMultiblock, so whatever work a tick does happens there and this class only answers the
 * base's questions.
 */
package net.dorvavan.frontierworks.common.blockentity;

import java.util.List;

import net.dorvavan.frontierworks.common.FWContent;
import net.dorvavan.frontierworks.common.multiblock.MultiblockDefinition;
import net.dorvavan.frontierworks.common.recipe.BulkPressRecipe;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class BulkPressControllerBlockEntity extends AbstractFrontierMultiblockControllerBlockEntity<BulkPressRecipe> {
    /**
     * Shared by every instance; the id string and the layout below both describe five 3x3 layers.
     * The first casing list accepts either casing block, while the second names only the heavy
     * press casing.
     */
    private static final MultiblockDefinition DEFINITION = new MultiblockDefinition(
            "Bulk Press Line",
            "frontierworks:bulk_press_line_3x3x5",
            3,
            3,
            5,
            28,
            1,
            List.of(FWContent.BULK_PRESS_CASING, FWContent.HEAVY_PRESS_CASING),
            List.of(FWContent.HEAVY_PRESS_CASING)
    );

    public BulkPressControllerBlockEntity(BlockPos pos, BlockState state) {
        super(FWContent.BULK_PRESS_CONTROLLER_BE.get(), pos, state);
    }

    /**
     * Static so it can be used as a ticker; the level, position and state arguments are ignored
     * and only the block entity is used.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, BulkPressControllerBlockEntity blockEntity) {
        blockEntity.tickMultiblock();
    }

    @Override
    protected MultiblockDefinition definition() {
        return DEFINITION;
    }

    @Override
    protected RecipeType<BulkPressRecipe> recipeType() {
        return FWContent.BULK_PRESS_LINE_TYPE.get();
    }

    @Override
    protected MenuType<?> controllerMenuType() {
        return FWContent.BULK_PRESS_CONTROLLER_MENU.get();
    }

    @Override
    protected Component title() {
        return Component.m_237115_("container.frontierworks.bulk_press_controller");
    }

    @Override
    protected int noRecipesStatus() {
        return 33;
    }

    @Override
    protected String noRecipesMessage() {
        return "No Bulk Press Line recipes loaded";
    }

    /**
     * Checks run in order and the first match wins: if both processor_sheet and
     * compressed_machine_plate are missing the result is 35, and 34 is the fallback when neither
     * is missing.
     */
    @Override
    protected int missingStatus(List<Ingredient> missing) {
        if (containsItem(missing, itemId("processor_sheet"))) {
            return 35;
        }
        if (containsItem(missing, itemId("compressed_machine_plate"))) {
            return 36;
        }
        return 34;
    }

    /**
     * Rows of the five layers from front to back, with a legend as the last entry; the front layer
     * holds the controller K between the input and output buses.
     */
    @Override
    protected List<String> layoutLines() {
        return List.of(
                "Front layer:",
                "C C C",
                "I K O",
                "M E F",
                "Compression layer:",
                "C H C",
                "C C C",
                "C C C",
                "Press bed layer:",
                "C C C",
                "H C H",
                "C C C",
                "Drive layer:",
                "C C C",
                "C H C",
                "C C C",
                "Back layer:",
                "C C C",
                "C C C",
                "C C C",
                "K=bulk_press_controller, C=bulk press casing, H=heavy press casing, I=input bus, O=output bus, E=energy hatch, M=maintenance, F=muffler"
        );
    }

    @Nullable
    private static ResourceLocation itemId(String path) {
        return new ResourceLocation("frontierworks", path);
    }
}
