/*
 * Configures a 3x3x3 multiblock controller on top of the shared abstract controller by supplying a
 * fixed structure definition, recipe and menu types, a title, status codes and a text layout
 * diagram. Ticking is handed straight to tickMultiblock. The missing-ingredient hook turns the
 * list of unmet ingredients into a numeric status code by checking three specific items in a fixed
 * priority order.
 */
package net.dorvavan.frontierworks.common.blockentity;

import java.util.List;

import net.dorvavan.frontierworks.common.FWContent;
import net.dorvavan.frontierworks.common.multiblock.MultiblockDefinition;
import net.dorvavan.frontierworks.common.recipe.StorageCoreRecipe;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class StorageCoreControllerBlockEntity extends AbstractFrontierMultiblockControllerBlockEntity<StorageCoreRecipe> {
    /**
     * One static definition is shared by every controller instance. The three 3 arguments line up
     * with the three 3x3 layers drawn in layoutLines.
     */
    private static final MultiblockDefinition DEFINITION = new MultiblockDefinition(
            "Storage Core Array",
            "frontierworks:storage_core_array_3x3x3",
            3,
            3,
            3,
            12,
            0,
            List.of(FWContent.FRONTIER_MACHINE_CASING, FWContent.FRONTIER_REINFORCED_CASING, FWContent.RONTIER_REINFORCED_CASING),
            List.of()
    );

    public StorageCoreControllerBlockEntity(BlockPos pos, BlockState state) {
        super(FWContent.STORAGE_CORE_CONTROLLER_BE.get(), pos, state);
    }

    /**
     * The level, position and state arguments are unused. Only the block entity's own
     * tickMultiblock runs.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, StorageCoreControllerBlockEntity be) {
        be.tickMultiblock();
    }

    @Override
    protected MultiblockDefinition definition() {
        return DEFINITION;
    }

    @Override
    protected RecipeType<StorageCoreRecipe> recipeType() {
        return FWContent.STORAGE_CORE_ARRAY_TYPE.get();
    }

    @Override
    protected MenuType<?> controllerMenuType() {
        return FWContent.STORAGE_CORE_CONTROLLER_MENU.get();
    }

    @Override
    protected Component title() {
        return Component.m_237115_("container.frontierworks.storage_core_controller");
    }

    /**
     * This code pairs with noRecipesMessage and covers the case where no recipe of this type is
     * loaded at all.
     */
    @Override
    protected int noRecipesStatus() {
        return 12;
    }

    @Override
    protected String noRecipesMessage() {
        return "No Storage Core recipes loaded";
    }

    /**
     * The checks run in order and the first match decides. A list missing both the storage part
     * and the integrated frame therefore yields 13, not 15. Any other shortfall, including an
     * empty list, falls back to the generic code 2.
     */
    @Override
    protected int missingStatus(List<Ingredient> missing) {
        // This id names its namespace explicitly. The other two checks use the mod's own namespace
        // through itemId.
        if (containsItem(missing, new ResourceLocation("refinedstorage", "16k_storage_part"))) {
            return 13;
        }
        if (containsItem(missing, itemId("storage_matrix"))) {
            return 14;
        }
        if (containsItem(missing, itemId("integrated_machine_frame"))) {
            return 15;
        }
        return 2;
    }

    /**
     * The letter key on the last line explains each cell. K appears once, in the centre of the
     * front layer's middle row.
     */
    @Override
    protected List<String> layoutLines() {
        return List.of(
                "Front layer:",
                "C C C",
                "I K O",
                "M E F",
                "Middle layer:",
                "C C C",
                "C C C",
                "C C C",
                "Back layer:",
                "C C C",
                "C C C",
                "C C C",
                "K=storage_core_controller, C=machine/reinforced casing, I=input bus, O=output bus, E=energy hatch, M=maintenance, F=muffler"
        );
    }

    /**
     * Prefixes the given path with the frontierworks namespace.
     */
    @Nullable
    private static ResourceLocation itemId(String path) {
        return new ResourceLocation("frontierworks", path);
    }
}
