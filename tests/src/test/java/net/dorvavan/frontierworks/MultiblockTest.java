/*
 * Tests two multiblock controllers in the shared booted server. Each test claims a fresh site from
 * Fw, builds a box of casings and ports with Fw.structure, places the controller in the gap that
 * method leaves at the front-face centre, and forms it by having one shared player right-click it.
 * The storage core tests cover forming, edge and FORMED states on the casings, a craft that moves
 * items from the input bus to the output bus on hatch energy, problems reported one at a time as
 * each is fixed, and unforming after a casing is removed. The dynamo test covers coolant-to-FE
 * conversion, turbine wear, FE extraction and a batch run that is switched off and on partway.
 */
package net.dorvavan.frontierworks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import net.dorvavan.frontierworks.common.FWContent;
import net.dorvavan.frontierworks.common.block.FrontierMachineBlock;
import net.dorvavan.frontierworks.common.blockentity.EnergyInputHatchBlockEntity;
import net.dorvavan.frontierworks.common.blockentity.EnergyOutputHatchBlockEntity;
import net.dorvavan.frontierworks.common.blockentity.FluidHatchBlockEntity;
import net.dorvavan.frontierworks.common.blockentity.FrontierDynamoControllerBlockEntity;
import net.dorvavan.frontierworks.common.blockentity.ItemBusBlockEntity;
import net.dorvavan.frontierworks.common.blockentity.SimplePortBlockEntity;
import net.dorvavan.frontierworks.common.blockentity.StorageCoreControllerBlockEntity;
import net.dorvavan.frontierworks.common.multiblock.ControllerAction;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import org.junit.jupiter.api.Test;

/** F7 multiblock controllers (the storage core array end to end, structure checks), F8 dynamo hall. */
class MultiblockTest {
    /**
     * Joining the player through Fw boots the server when the class loads, so it is up before any
     * test runs. Every test in the class uses this one player to right-click its controller.
     */
    private static final ServerPlayer PLAYER = Fw.player("fw_builder");

    /**
     * Returns a new mutable map on each call, so the second test can add its dirt cell without
     * changing the layout the first test uses. The offsets put the energy hatch west of the
     * controller, the input bus east, the output bus above, the maintenance hatch below and the
     * muffler at the centre of the back face (z 2).
     */
    private static Map<BlockPos, String> corePorts() {
        Map<BlockPos, String> ports = new HashMap<>();
        ports.put(new BlockPos(-1, 0, 0), "energy_input_hatch");
        ports.put(new BlockPos(1, 0, 0), "item_input_bus");
        ports.put(new BlockPos(0, 1, 0), "item_output_bus");
        ports.put(new BlockPos(0, -1, 0), "maintenance_hatch");
        ports.put(new BlockPos(0, 0, 2), "muffler_hatch");
        return ports;
    }

    /**
     * Runs one storage-matrix-plus-substrate craft end to end. Forming and running both draw only
     * on the energy input hatch.
     */
    @Test
    void storageCoreArrayFormsAndCraftsFromItsBusesOnHatchEnergy() {
        BlockPos pos = Fw.site();
        // A 3x3x3 box spans offsets -1..1 on x and y and 0..2 on z. The controller then fills the
        // one cell structure skips, at offset (0, 0, 0).
        Fw.structure(pos, 3, 3, 3, "frontier_machine_casing", corePorts());
        StorageCoreControllerBlockEntity core = Fw.place(pos, "storage_core_controller");
        EnergyInputHatchBlockEntity hatch = (EnergyInputHatchBlockEntity) Fw.level().m_7702_(pos.m_7918_(-1, 0, 0));
        ItemBusBlockEntity in = (ItemBusBlockEntity) Fw.level().m_7702_(pos.m_7918_(1, 0, 0));
        ItemBusBlockEntity out = (ItemBusBlockEntity) Fw.level().m_7702_(pos.m_7918_(0, 1, 0));
        // Offering 200,000 FE stores only 100,000. Fw.charge stops once receiveEnergy accepts
        // nothing more, so the hatch holds at most 100,000 FE.
        assertEquals(100_000, Fw.charge(hatch, 200_000));

        Fw.use(PLAYER, pos);
        assertTrue(core.isFormed());
        assertEquals(11, core.statusCode());
        // The corner cell (-1, -1, 2) sits on the west, bottom and back (south) faces. It should
        // show those three edges and not the north edge, which faces into the box.
        BlockState corner = Fw.level().m_8055_(pos.m_7918_(-1, -1, 2));
        assertTrue(corner.m_61143_(FrontierMachineBlock.FORMED));
        assertTrue(corner.m_61143_(FrontierMachineBlock.EDGE_WEST) && corner.m_61143_(FrontierMachineBlock.EDGE_DOWN)
                && corner.m_61143_(FrontierMachineBlock.EDGE_SOUTH) && !corner.m_61143_(FrontierMachineBlock.EDGE_NORTH));

        in.items().insertItem(0, Fw.stack("storage_matrix", 1), false);
        in.items().insertItem(1, Fw.stack("encoded_substrate", 1), false);
        // Two ticks are enough for the controller to take in the bus contents and begin the craft.
        // After that the controller reports status 1 and its block shows ACTIVE.
        Fw.tick(2);
        assertEquals(1, core.statusCode());
        assertTrue(Fw.level().m_8055_(pos).m_61143_(FrontierMachineBlock.ACTIVE));
        // Waits for the first item to reach output slot 0, giving up after 450 ticks. This is more
        // than the 400-tick craft the energy check below assumes.
        Fw.tickUntil(() -> !out.items().getStackInSlot(0).m_41619_(), 450);

        assertTrue(out.items().getStackInSlot(0).m_150930_(Fw.stack("pattern_matrix", 1).m_41720_()));
        assertTrue(in.items().getStackInSlot(0).m_41619_() && in.items().getStackInSlot(1).m_41619_());
        assertEquals(100_000 - 64_000, hatch.getEnergyStored()); // 160 FE/t for 400 ticks
    }

    /**
     * Breaks the structure in a different way each round and reforms it by right-click between
     * rounds. The status code and summary must follow whichever problem is left.
     */
    @Test
    void structureChecksReportTheFirstProblemAndBreakingUnforms() {
        BlockPos pos = Fw.site();
        Map<BlockPos, String> ports = corePorts();
        // The wrong block replaces a casing on the top east edge, in the middle of the depth. The
        // problem summary has to name it.
        ports.put(new BlockPos(1, 1, 1), "minecraft:dirt");
        Fw.structure(pos, 3, 3, 3, "frontier_machine_casing", ports);
        StorageCoreControllerBlockEntity core = Fw.place(pos, "storage_core_controller");
        Fw.use(PLAYER, pos);
        assertEquals(5, core.statusCode());
        assertTrue(core.structureProblemSummary().toLowerCase().contains("dirt"), core.structureProblemSummary());

        // Fixing the dirt and turning the energy hatch into plain casing leaves the hatch missing.
        // That is reported as code 6 with a readable summary.
        Fw.place(pos.m_7918_(1, 1, 1), "frontier_machine_casing");
        Fw.place(pos.m_7918_(-1, 0, 0), "frontier_machine_casing");
        Fw.use(PLAYER, pos);
        assertEquals(6, core.statusCode());
        assertEquals("Missing Energy Input Hatch", core.structureProblemSummary());

        Fw.place(pos.m_7918_(-1, 0, 0), "energy_input_hatch");
        // With the energy hatch back, the maintenance hatch becomes casing. This produces yet
        // another code, 9.
        Fw.place(pos.m_7918_(0, -1, 0), "frontier_machine_casing");
        Fw.use(PLAYER, pos);
        assertEquals(9, core.statusCode());

        Fw.place(pos.m_7918_(0, -1, 0), "maintenance_hatch");
        Fw.use(PLAYER, pos);
        assertTrue(core.isFormed());
        assertEquals(15, Fw.level().m_8055_(pos).m_60734_().m_6782_(Fw.level().m_8055_(pos), Fw.level(), pos));

        // Breaking a casing is noticed by the controller's own periodic check.
        Fw.level().m_7731_(pos.m_7918_(1, -1, 1), Blocks.f_50016_.m_49966_(), 3);
        // After the casing at (1, -1, 1) is set to air, 81 ticks give the controller time for its
        // periodic check without another click. The status returns to 5, the code the dirt cell
        // produced, and a neighbouring casing loses FORMED.
        Fw.tick(81);
        assertFalse(core.isFormed());
        assertEquals(5, core.statusCode());
        assertFalse(Fw.level().m_8055_(pos.m_7918_(-1, -1, 1)).m_61143_(FrontierMachineBlock.FORMED));
    }

    /**
     * Builds a 5x3x5 hall spanning x -2..2, y -1..1 and z 0..4. One back-bottom-west cell is a
     * reinforced casing. Energy output hatches flank the controller, fluid hatches sit at the
     * outer ends of the front row, and maintenance and muffler hatches sit above and below.
     */
    @Test
    void dynamoHallTurnsHotCoolantIntoFeWithTheTurbineWearingDown() {
        BlockPos pos = Fw.site();
        Map<BlockPos, String> ports = new HashMap<>();
        ports.put(new BlockPos(-2, -1, 4), "reinforced_dynamo_casing");
        ports.put(new BlockPos(-1, 0, 0), "energy_output_hatch");
        ports.put(new BlockPos(1, 0, 0), "energy_output_hatch");
        ports.put(new BlockPos(-2, 0, 0), "fluid_input_hatch");
        ports.put(new BlockPos(2, 0, 0), "fluid_output_hatch");
        ports.put(new BlockPos(0, 1, 0), "maintenance_hatch");
        ports.put(new BlockPos(0, -1, 0), "muffler_hatch");
        Fw.structure(pos, 5, 3, 5, "dynamo_casing", ports);
        FrontierDynamoControllerBlockEntity dynamo = Fw.place(pos, "frontier_dynamo_controller");
        FluidHatchBlockEntity in = (FluidHatchBlockEntity) Fw.level().m_7702_(pos.m_7918_(-2, 0, 0));
        FluidHatchBlockEntity out = (FluidHatchBlockEntity) Fw.level().m_7702_(pos.m_7918_(2, 0, 0));
        SimplePortBlockEntity maintenance = (SimplePortBlockEntity) Fw.level().m_7702_(pos.m_7918_(0, 1, 0));
        EnergyOutputHatchBlockEntity east = (EnergyOutputHatchBlockEntity) Fw.level().m_7702_(pos.m_7918_(1, 0, 0));
        EnergyOutputHatchBlockEntity west = (EnergyOutputHatchBlockEntity) Fw.level().m_7702_(pos.m_7918_(-1, 0, 0));

        Fw.use(PLAYER, pos);
        assertEquals(11, dynamo.statusCode());
        in.getCapability(ForgeCapabilities.FLUID_HANDLER, null).ifPresent(tank ->
                tank.fill(new FluidStack(FWContent.HOT_COOLANT.get(), 1000), IFluidHandler.FluidAction.EXECUTE));
        ItemStack turbine = Fw.stack("basic_dynamo_turbine", 1);
        // An empty remainder from insertItem means the maintenance hatch took the turbine into
        // slot 0. The run below then applies the turbine's multiplier and wear.
        assertTrue(maintenance.getCapability(ForgeCapabilities.ITEM_HANDLER, null).resolve().orElseThrow()
                .insertItem(0, turbine, false).m_41619_());

        Fw.tick(320);
        // 300 FE/t from the recipe, x1.05 by the basic turbine = 315 FE/t (under its 320 cap), 320 ticks.
        assertEquals(315 * 320, east.getEnergyStored() + west.getEnergyStored());
        // The whole 1,000 mB of hot coolant is used up and comes back as 1,000 mB of stabilized
        // coolant. The turbine takes one point of damage over the run.
        assertTrue(in.tank().isEmpty());
        assertEquals(1000, out.tank().getFluidAmount());
        assertTrue(out.tank().getFluid().getFluid().m_6212_(FWContent.STABILIZED_COOLANT.get()));
        assertEquals(1, maintenance.turbineStack().m_41773_());
        Fw.tick(2);
        assertEquals(27, dynamo.statusCode()); // no more hot coolant

        // The generated FE leaves through the output hatch's energy capability.
        int[] taken = {0};
        // Extracting 5,000 FE from the west hatch alone succeeds. It holds at least that much of
        // the 100,800 FE split between the two hatches.
        west.getCapability(ForgeCapabilities.ENERGY, null).ifPresent(energy -> taken[0] = energy.extractEnergy(5_000, false));
        assertEquals(5_000, taken[0]);

        // A two-batch run (no turbine, so 2 x 96,000 FE fit) switched off and on partway still
        // yields both batches.
        maintenance.getCapability(ForgeCapabilities.ITEM_HANDLER, null).resolve().orElseThrow().extractItem(0, 1, false);
        // Drains both hatches by extracting until nothing comes out. This leaves room for the
        // second run's output, 2 x (300 FE/t x 320 ticks) = 192,000 FE.
        for (EnergyOutputHatchBlockEntity hatch : new EnergyOutputHatchBlockEntity[] {east, west}) {
            hatch.getCapability(ForgeCapabilities.ENERGY, null).ifPresent(energy -> {
                while (energy.extractEnergy(100_000, false) > 0) { }
            });
        }
        // Batch mode is switched on before the 2,000 mB is added. The enable toggle is then
        // flipped off and back on with two ticks between.
        dynamo.handleControllerAction(ControllerAction.TOGGLE_BATCH_MODE);
        in.tank().fill(new FluidStack(FWContent.HOT_COOLANT.get(), 2000), IFluidHandler.FluidAction.EXECUTE);
        Fw.tick(10);
        dynamo.handleControllerAction(ControllerAction.TOGGLE_ENABLED);
        Fw.tick(2);
        dynamo.handleControllerAction(ControllerAction.TOGGLE_ENABLED);
        Fw.tick(320);
        assertTrue(in.tank().isEmpty());
        // 3,000 mB is the earlier 1,000 mB plus the 2,000 mB from both batches, so the off-and-on
        // toggle lost no coolant.
        assertEquals(3000, out.tank().getFluidAmount());
    }
}
