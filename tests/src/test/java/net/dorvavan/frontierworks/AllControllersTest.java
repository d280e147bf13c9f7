/*
 * Runs every listed multiblock controller through one shared path: place the controller, lay out
 * its structure from its own MultiblockDefinition, charge four energy hatches, form it by use,
 * then feed its single recipe and tick until the output appears. Cells are filled front to back,
 * first with PORTS, then with the definition's minimum number of precision casings, and each
 * filled cell's world position is recorded in the same order so hatches can be fetched by index.
 * The energy check compares the total drawn from the four hatches with the figure parallel 4
 * predicts. One player is shared by every case.
 */
package net.dorvavan.frontierworks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Stream;

import net.dorvavan.frontierworks.common.FWContent;
import net.dorvavan.frontierworks.common.block.FrontierMachineBlock;
import net.dorvavan.frontierworks.common.blockentity.AbstractFrontierMultiblockControllerBlockEntity;
import net.dorvavan.frontierworks.common.blockentity.EnergyInputHatchBlockEntity;
import net.dorvavan.frontierworks.common.blockentity.FluidHatchBlockEntity;
import net.dorvavan.frontierworks.common.blockentity.ItemBusBlockEntity;
import net.dorvavan.frontierworks.common.multiblock.FluidIngredient;
import net.dorvavan.frontierworks.common.multiblock.FrontierFluidMachineRecipe;
import net.dorvavan.frontierworks.common.multiblock.FrontierMachineRecipe;
import net.dorvavan.frontierworks.common.multiblock.MultiblockDefinition;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

/** F7 for every other controller: each forms from its own definition and runs its recipe type end to end. */
class AllControllersTest {
    /**
     * One player, shared across all parameterized cases, is used to form each controller.
     */
    private static final ServerPlayer PLAYER = Fw.player("fw_all_controllers");
    /** Filled into the structure from the front face back, ahead of the special casings; four hatches give parallel 4. */
    private static final List<String> PORTS = List.of("energy_input_hatch", "energy_input_hatch", "energy_input_hatch",
            "energy_input_hatch", "item_input_bus", "item_output_bus", "fluid_input_hatch", "fluid_output_hatch",
            "maintenance_hatch", "muffler_hatch");

    /**
     * Each case pairs a controller block id with the recipe type it runs; the test expects exactly
     * one recipe of that type.
     */
    static Stream<Arguments> controllers() {
        return Stream.of(
                Arguments.of("circuit_assembly_controller", FWContent.CIRCUIT_ASSEMBLY_TYPE),
                Arguments.of("chemical_tower_controller", FWContent.CHEMICAL_TOWER_TYPE),
                Arguments.of("bulk_press_controller", FWContent.BULK_PRESS_LINE_TYPE),
                Arguments.of("ore_refinery_controller", FWContent.ORE_REFINERY_ARRAY_TYPE),
                Arguments.of("reactant_column_controller", FWContent.REACTANT_COLUMN_TYPE),
                Arguments.of("coolant_plant_controller", FWContent.COOLANT_PLANT_TYPE),
                Arguments.of("heat_exchanger_controller", FWContent.HEAT_EXCHANGER_STACK_TYPE),
                Arguments.of("pattern_foundry_controller", FWContent.PATTERN_FOUNDRY_TYPE),
                Arguments.of("warium_leaching_controller", FWContent.WARIUM_LEACHING_VAT_TYPE),
                Arguments.of("heavy_assembly_controller", FWContent.HEAVY_ASSEMBLY_GANTRY_TYPE),
                Arguments.of("satellite_cleanroom_controller", FWContent.SATELLITE_CLEANROOM_TYPE),
                Arguments.of("orbital_fabrication_controller", FWContent.ORBITAL_FABRICATION_DOCK_TYPE),
                Arguments.of("dimensional_stabilizer_controller", FWContent.DIMENSIONAL_STABILIZER_TYPE));
    }

    /**
     * Turns a block supplier into its registry id string, the form the cells map and structure
     * call take.
     */
    private static String id(Supplier<? extends Block> block) {
        return ForgeRegistries.BLOCKS.getKey(block.get()).toString();
    }

    @ParameterizedTest(name = "{0}")
    @MethodSource("controllers")
    @SuppressWarnings({"unchecked", "rawtypes"})
    void formsFromItsDefinitionAndRunsItsRecipe(String controllerId, Supplier<? extends RecipeType<?>> type) {
        BlockPos pos = Fw.site();
        AbstractFrontierMultiblockControllerBlockEntity<?> controller = Fw.place(pos, controllerId);
        // Checked before forming: data slot 2 must already read above 1.
        assertTrue(controller.data().m_6413_(2) > 1, "default max progress before it forms");
        MultiblockDefinition def = controller.projectorDefinition();
        Map<BlockPos, String> cells = new HashMap<>();
        List<BlockPos> at = new ArrayList<>(); // world position of each PORTS entry, in order
        int next = 0;
        // Depth is the outer loop, then y, then x; the offset (0,0,0) is the controller itself and
        // is skipped, and once next reaches PORTS.size() plus the minimum casings, later cells get
        // no entry.
        for (int z = 0; z < def.depth(); z++) {
            for (int y = -def.yRadius(); y <= def.yRadius(); y++) {
                for (int x = -def.xRadius(); x <= def.xRadius(); x++) {
                    if ((x != 0 || y != 0 || z != 0) && next < PORTS.size() + def.minimumPrecisionCasings()) {
                        BlockPos offset = new BlockPos(x, y, z);
                        // With 10 ports and a minimum of 2 precision casings, cells 0 to 9 get the
                        // ports in order and cells 10 and 11 the first precision casing block.
                        cells.put(offset, next < PORTS.size() ? PORTS.get(next) : id(def.precisionCasingBlocks().get(0)));
                        // The position list grows in step with next, so at.get(i) is where
                        // PORTS.get(i) was placed.
                        at.add(pos.m_7918_(x, y, z));
                        next++;
                    }
                }
            }
        }
        Fw.structure(pos, def.width(), def.height(), def.depth(), id(def.casingBlocks().get(0)), cells);
        // Indices follow PORTS: 0 to 3 are energy hatches, 4 the item input, 5 the item output, 6
        // the fluid input and 7 the fluid output.
        ItemBusBlockEntity in = (ItemBusBlockEntity) Fw.level().m_7702_(at.get(4));
        ItemBusBlockEntity out = (ItemBusBlockEntity) Fw.level().m_7702_(at.get(5));
        FluidHatchBlockEntity fluidIn = (FluidHatchBlockEntity) Fw.level().m_7702_(at.get(6));
        FluidHatchBlockEntity fluidOut = (FluidHatchBlockEntity) Fw.level().m_7702_(at.get(7));
        List<EnergyInputHatchBlockEntity> hatches = Stream.of(0, 1, 2, 3)
                .map(i -> (EnergyInputHatchBlockEntity) Fw.level().m_7702_(at.get(i))).toList();
        // 100,000 FE per hatch makes 400,000 in all, the figure the energy check subtracts from.
        hatches.forEach(hatch -> Fw.charge(hatch, 100_000));

        Fw.use(PLAYER, pos);
        assertEquals(11, controller.statusCode(), controller.structureProblemSummary());
        // The corner at minimum x, minimum y and the last depth layer must show the formed state
        // with west and south edges but no north edge.
        BlockState corner = Fw.level().m_8055_(pos.m_7918_(-def.xRadius(), -def.yRadius(), def.depth() - 1));
        assertTrue(corner.m_61143_(FrontierMachineBlock.FORMED) && corner.m_61143_(FrontierMachineBlock.EDGE_WEST)
                && corner.m_61143_(FrontierMachineBlock.EDGE_SOUTH) && !corner.m_61143_(FrontierMachineBlock.EDGE_NORTH));

        // The supplier's wildcard type cannot be passed to the lookup as is, so a raw RecipeType
        // is used, covered by the method's suppressions.
        List<?> recipes = Fw.server().m_129894_().m_44013_((RecipeType) type.get());
        assertEquals(1, recipes.size(), controllerId + " recipes");
        FrontierMachineRecipe recipe = (FrontierMachineRecipe) recipes.get(0);
        // Only fluid recipes carry fluid inputs and results; for others the empty lists turn the
        // fluid steps and checks into no-ops.
        FrontierFluidMachineRecipe fluidRecipe = recipe instanceof FrontierFluidMachineRecipe f ? f : null;
        List<FluidIngredient> fluids = fluidRecipe == null ? List.of() : fluidRecipe.fluidIngredients();
        List<FluidStack> fluidResults = fluidRecipe == null ? List.of() : fluidRecipe.fluidResults();
        int slot = 0;
        for (Ingredient ingredient : recipe.ingredients()) {
            // A copy of each ingredient's first matching stack goes into consecutive input slots
            // from 0.
            in.items().insertItem(slot++, ingredient.m_43908_()[0].m_41777_(), false);
        }
        fluids.forEach(fluid -> fluidIn.tank().fill(fluid.stack(), IFluidHandler.FluidAction.EXECUTE));

        // Stops once each expected output exists: an item in output slot 0 unless the recipe's
        // result is empty, and fluid in the output tank unless there are no fluid results.
        Fw.tickUntil(() -> (recipe.result().m_41619_() || !out.items().getStackInSlot(0).m_41619_())
                && (fluidResults.isEmpty() || !fluidOut.tank().isEmpty()), recipe.time());

        ItemStack made = out.items().getStackInSlot(0);
        assertTrue(made.m_150930_(recipe.result().m_41720_()) && made.m_41613_() == recipe.result().m_41613_(), made.toString());
        if (!fluidResults.isEmpty()) {
            FluidStack fluid = fluidOut.tank().getFluid();
            assertTrue(fluid.isFluidEqual(fluidResults.get(0)) && fluid.getAmount() == fluidResults.get(0).getAmount(), fluid.toString());
        }
        // Every input slot the recipe used must be empty, and so must the fluid input tank.
        for (int i = 0; i < recipe.ingredients().size(); i++) {
            assertTrue(in.items().getStackInSlot(i).m_41619_());
        }
        assertTrue(fluidIn.tank().isEmpty());
        // Four hatches: parallel 4, so ceil(energy / time) x 4 FE for ceil(time / 4) ticks.
        int drawn = 400_000 - hatches.stream().mapToInt(EnergyInputHatchBlockEntity::getEnergyStored).sum();
        // For energy 1000 and time 10: ceil(1000 / 10) = 100 FE a tick, times 4 is 400, over (10 +
        // 3) / 4 = 3 ticks, 1200 drawn; with time 20 it is 50 x 4 x 5 = 1000.
        assertEquals((int) Math.ceil(recipe.energy() / (double) recipe.time()) * 4 * ((recipe.time() + 3) / 4), drawn);
    }
}
