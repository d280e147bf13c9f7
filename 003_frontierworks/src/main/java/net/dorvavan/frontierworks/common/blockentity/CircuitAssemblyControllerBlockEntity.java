/*
 * Controller block entity for a four-layer, 3x3 circuit assembly line on the shared multiblock
 * controller base. It hands the base its structure definition, recipe type, menu and title,
 * reports 17 when no recipes are loaded, and turns the list of missing ingredients into one of
 * several status codes. Ticking goes straight to tickMultiblock, so whatever work a tick does
 * happens in the base class.
 */
package net.dorvavan.frontierworks.common.blockentity;

import java.util.List;

import net.dorvavan.frontierworks.common.FWContent;
import net.dorvavan.frontierworks.common.multiblock.MultiblockDefinition;
import net.dorvavan.frontierworks.common.recipe.CircuitAssemblyRecipe;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class CircuitAssemblyControllerBlockEntity extends AbstractFrontierMultiblockControllerBlockEntity<CircuitAssemblyRecipe> {
    /**
     * The first list holds both the circuit assembly casing and the precision casing; the second
     * holds only the precision casing, which the layout places once, as P in the middle layer.
     */
    private static final MultiblockDefinition DEFINITION = new MultiblockDefinition(
            "Circuit Assembly Line",
            "frontierworks:circuit_assembly_line_3x3x4",
            3,
            3,
            4,
            20,
            1,
            List.of(FWContent.CIRCUIT_ASSEMBLY_CASING, FWContent.PRECISION_ASSEMBLY_CASING),
            List.of(FWContent.PRECISION_ASSEMBLY_CASING)
    );

    public CircuitAssemblyControllerBlockEntity(BlockPos pos, BlockState state) {
        super(FWContent.CIRCUIT_ASSEMBLY_CONTROLLER_BE.get(), pos, state);
    }

    /**
     * Only the block entity argument is used.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, CircuitAssemblyControllerBlockEntity blockEntity) {
        blockEntity.tickMultiblock();
    }

    @Override
    protected MultiblockDefinition definition() {
        return DEFINITION;
    }

    @Override
    protected RecipeType<CircuitAssemblyRecipe> recipeType() {
        return FWContent.CIRCUIT_ASSEMBLY_TYPE.get();
    }

    @Override
    protected MenuType<?> controllerMenuType() {
        return FWContent.CIRCUIT_ASSEMBLY_CONTROLLER_MENU.get();
    }

    @Override
    protected Component title() {
        return Component.m_237115_("container.frontierworks.circuit_assembly_controller");
    }

    @Override
    protected int noRecipesStatus() {
        return 17;
    }

    @Override
    protected String noRecipesMessage() {
        return "No Circuit Assembly recipes loaded";
    }

    /**
     * First match wins: missing machine_logic_core gives 18 even if frontier_processor and
     * frontier_circuit are missing too. A missing processor without the logic core gives 19, a
     * missing circuit alone gives 20, and anything else gives 2.
     */
    @Override
    protected int missingStatus(List<Ingredient> missing) {
        if (containsItem(missing, itemId("machine_logic_core"))) {
            return 18;
        }
        if (containsItem(missing, itemId("frontier_processor"))) {
            return 19;
        }
        if (containsItem(missing, itemId("frontier_circuit"))) {
            return 20;
        }
        return 2;
    }

    /**
     * Four 3x3 layers front to back, then a legend; apart from the front layer's buses, hatches
     * and controller and the single P, every cell is plain casing.
     */
    @Override
    protected List<String> layoutLines() {
        return List.of(
                "Front layer:",
                "C C C",
                "I K O",
                "M E F",
                "Middle layer:",
                "C P C",
                "C C C",
                "C C C",
                "Inner layer:",
                "C C C",
                "C C C",
                "C C C",
                "Back layer:",
                "C C C",
                "C C C",
                "C C C",
                "K=circuit_assembly_controller, C=circuit assembly casing, P=precision casing, I=input bus, O=output bus, E=energy hatch, M=maintenance, F=muffler"
        );
    }

    /**
     * Builds an id in this mod's namespace from a bare path, for use in the missing-ingredient
     * checks.
     */
    @Nullable
    private static ResourceLocation itemId(String path) {
        return new ResourceLocation("frontierworks", path);
    }
}
