/*
 * Tests single-block machines in the shared booted server, each placed at its own Fw site and
 * charged through its energy capability. Inputs go in through buses or side item handlers, time
 * passes with Fw.tick or Fw.tickUntil, and the assertions read slots, fluid tanks, stored energy
 * and status codes. The shared rules checked are auto input and output, upgrade scaling, redstone
 * gating, void excess, side modes, and settings kept across a chunk unload. The coil winder test
 * chains a magma crucible's auto output into the winder's resin tank.
 */
package net.dorvavan.frontierworks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.dorvavan.frontierworks.common.block.FrontierMachineBlock;
import net.dorvavan.frontierworks.common.blockentity.AbstractFrontierPoweredMachineBlockEntity;
import net.dorvavan.frontierworks.common.blockentity.CoilWinderBlockEntity;
import net.dorvavan.frontierworks.common.blockentity.FrontierMagmaCrucibleBlockEntity;
import net.dorvavan.frontierworks.common.blockentity.FrontierPulverizerBlockEntity;
import net.dorvavan.frontierworks.common.blockentity.ItemBusBlockEntity;
import net.dorvavan.frontierworks.common.blockentity.PoweredFurnaceBlockEntity;
import net.dorvavan.frontierworks.common.blockentity.StorageMatrixAssemblerBlockEntity;
import net.dorvavan.frontierworks.common.singleblock.MachineSideMode;
import net.dorvavan.frontierworks.common.singleblock.RedstoneMode;
import net.dorvavan.frontierworks.common.singleblock.SingleblockMachineAction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;
import org.junit.jupiter.api.Test;

/** F3 powered furnace, pulverizer, magma crucible and their shared rules; F5 coil winder; F6 storage matrix assembler. */
class SingleBlockMachineTest {
    /**
     * A one-item template that is never handed to a machine directly. Tests pass copy(COBBLE, n),
     * so an insert that keeps or changes a stack leaves the template alone.
     */
    private static final ItemStack COBBLE = new ItemStack(Blocks.f_50652_.m_5456_(), 1);

    /**
     * The input bus block is used both above and below. Auto input pulls from the upper bus and
     * auto output pushes into the lower one.
     */
    @Test
    void poweredFurnaceSmeltsFromTheBusAboveIntoTheBusBelow() {
        BlockPos pos = Fw.site();
        ItemBusBlockEntity above = Fw.place(pos.m_7494_(), "item_input_bus");
        ItemBusBlockEntity below = Fw.place(pos.m_7495_(), "item_input_bus");
        PoweredFurnaceBlockEntity furnace = Fw.place(pos, "powered_furnace");
        above.items().insertItem(0, copy(COBBLE, 2), false);
        // Offering 100,000 FE stores 40,000, which is the furnace's capacity without upgrades. Two
        // smelts at 4,000 FE each then leave 32,000 FE.
        assertEquals(40_000, Fw.charge(furnace, 100_000));
        furnace.handleMachineAction(SingleblockMachineAction.TOGGLE_AUTO_INPUT, Direction.UP);
        furnace.handleMachineAction(SingleblockMachineAction.TOGGLE_AUTO_OUTPUT, Direction.UP);

        Fw.tickUntil(() -> furnace.status() == 1, 20);
        assertTrue(Fw.level().m_8055_(pos).m_61143_(FrontierMachineBlock.ACTIVE));
        assertTrue(above.items().getStackInSlot(0).m_41619_());
        Fw.tickUntil(() -> below.items().getStackInSlot(0).m_41613_() == 2, 500);

        assertEquals(Blocks.f_50069_.m_5456_(), below.items().getStackInSlot(0).m_41720_());
        assertEquals(40_000 - 2 * 4_000, furnace.energyStored());
        // One tick after the second stone lands, the furnace has no input left. Its status drops
        // to 0 and the block's ACTIVE state clears.
        Fw.tick(1);
        assertEquals(0, furnace.status());
        assertFalse(Fw.level().m_8055_(pos).m_61143_(FrontierMachineBlock.ACTIVE));
    }

    @Test
    void pulverizerGivesDustAndSometimesTheSecondaryWhileTheCrucibleMeltsIntoItsTank() {
        BlockPos pos = Fw.site();
        FrontierPulverizerBlockEntity pulverizer = Fw.place(pos, "frontier_pulverizer");
        sideHandler(pulverizer, Direction.UP).insertItem(0, Fw.stack("compressed_machine_plate", 24), false);
        // Recharges 50,000 FE every 100 ticks, so the pulverizer never stalls for energy. The loop
        // stops once the input slot is empty or after 24 x 200 ticks, and the extra 200 ticks let
        // the last operation finish.
        for (int i = 0; i < 24 * 200 && pulverizer.items().getStackInSlot(0).m_41613_() > 0; i += 100) {
            Fw.charge(pulverizer, 50_000);
            Fw.tick(100);
        }
        Fw.tick(200);
        IItemHandler out = sideHandler(pulverizer, Direction.DOWN);
        // Slots 1 and 2 are indices into the machine's own inventory, read through the bottom-side
        // handler. 24 plates give 48 primary items, two per plate.
        assertEquals(48, out.extractItem(1, 64, false).m_41613_());
        ItemStack tin = out.extractItem(2, 64, false);
        // The secondary rolls at 0.25 for each of 24 plates, about 6 expected. The test accepts
        // anything from 1 to 23 rather than an exact count.
        assertTrue(tin.m_41613_() >= 1 && tin.m_41613_() < 24, "tin dust " + tin.m_41613_()); // chance 0.25 each
        assertTrue(tin.m_150930_(Fw.stack("tin_dust", 1).m_41720_()));

        // Placed three blocks up so it is not next to the pulverizer. One resin catalyst becomes
        // 250 mB of conductive resin for 20,000 FE within 201 ticks.
        FrontierMagmaCrucibleBlockEntity crucible = Fw.place(pos.m_6630_(3), "magma_crucible");
        sideHandler(crucible, Direction.UP).insertItem(0, Fw.stack("resin_catalyst", 1), false);
        Fw.charge(crucible, 80_000);
        Fw.tick(201);
        assertEquals(250, crucible.fluidAmount());
        assertEquals("frontierworks:conductive_resin", crucible.fluidName());
        assertEquals(80_000 - 20_000, crucible.energyStored());
    }

    @Test
    void upgradesScaleTimeEnergyAndCapacity() {
        PoweredFurnaceBlockEntity furnace = Fw.place(Fw.site(), "powered_furnace");
        IItemHandler all = furnace.getCapability(ForgeCapabilities.ITEM_HANDLER, null).resolve().orElseThrow();
        // Slot 2 takes one speed component of the two offered, so one comes back as remainder.
        assertEquals(1, all.insertItem(2, Fw.stack("speed_component", 2), false).m_41613_()); // one per slot
        all.insertItem(3, Fw.stack("efficiency_component", 1), false);
        all.insertItem(4, Fw.stack("capacity_component", 1), false);
        // The capacity component raises storage from 40,000 to 60,000 FE.
        assertEquals(60_000, Fw.charge(furnace, 100_000)); // capacity +50%
        all.insertItem(0, copy(COBBLE, 1), false);

        Fw.tick(1);
        assertEquals(160, furnace.maxProgress()); // 200 / 1.25
        assertEquals(3_740, furnace.operationEnergyRequired()); // 4000 * 1.1 * 0.85
        // Together with the first tick this makes 160 ticks, exactly maxProgress. The stone
        // reaches slot 1 only if progress starts on the first tick the input is present. The test
        // expects 24 FE per tick over those 160 ticks, 3,840 FE in all.
        Fw.tick(159);
        assertEquals(1, all.getStackInSlot(1).m_41613_());
        assertEquals(60_000 - 160 * 24, furnace.energyStored());
    }

    @Test
    void redstoneModeGatesTheRunAndKeepsProgress() {
        BlockPos pos = Fw.site();
        PoweredFurnaceBlockEntity furnace = Fw.place(pos, "powered_furnace");
        Fw.charge(furnace, 40_000);
        // One cycle from the furnace's starting mode sets ACTIVE_WITH_SIGNAL. With no signal the
        // furnace sits at status 37 and progress stays 0.
        furnace.handleMachineAction(SingleblockMachineAction.CYCLE_REDSTONE, Direction.UP);
        assertEquals(RedstoneMode.ACTIVE_WITH_SIGNAL, furnace.redstoneMode());
        sideHandler(furnace, Direction.UP).insertItem(0, copy(COBBLE, 1), false);
        Fw.tick(5);
        assertEquals(37, furnace.status());
        assertEquals(0, furnace.progress());

        // A redstone block to the east powers the furnace. Progress then rises by one per tick,
        // reaching 50 after 50 ticks.
        Fw.place(pos.m_122029_(), Blocks.REDSTONE_BLOCK);
        Fw.tick(50);
        assertEquals(1, furnace.status());
        assertEquals(50, furnace.progress());

        // The next redstone mode also stops the furnace while powered, and progress stays at 50
        // instead of resetting. The third cycle reaches IGNORED.
        furnace.handleMachineAction(SingleblockMachineAction.CYCLE_REDSTONE, Direction.UP);
        Fw.tick(10);
        assertEquals(37, furnace.status());
        assertEquals(50, furnace.progress());
        furnace.handleMachineAction(SingleblockMachineAction.CYCLE_REDSTONE, Direction.UP);
        assertEquals(RedstoneMode.IGNORED, furnace.redstoneMode());
    }

    @Test
    void voidExcessSideModesAndSettingsSurviveAChunkReload() {
        BlockPos pos = Fw.site();
        PoweredFurnaceBlockEntity furnace = Fw.place(pos, "powered_furnace");
        Fw.charge(furnace, 40_000);
        // A full stack of another item in output slot 1 means smelted stone cannot go there. This
        // is what produces status 4.
        furnace.items().setStackInSlot(1, Fw.stack("iron_dust", 64));
        sideHandler(furnace, Direction.UP).insertItem(0, copy(COBBLE, 1), false);
        Fw.tick(3);
        assertEquals(4, furnace.status()); // output slot holds something else

        furnace.handleMachineAction(SingleblockMachineAction.TOGGLE_VOID_EXCESS, Direction.UP);
        // With void excess on, the stone is still smelted and the input slot empties. The result
        // is discarded, so slot 1 stays at 64 iron dust.
        Fw.tick(200);
        assertTrue(furnace.items().getStackInSlot(0).m_41619_());
        assertEquals(64, furnace.items().getStackInSlot(1).m_41613_()); // the stone was voided

        // UP: INPUT -> OUTPUT; NORTH: DISABLED -> BOTH (backwards).
        furnace.handleMachineAction(SingleblockMachineAction.CYCLE_SIDE, Direction.UP);
        furnace.handleMachineAction(SingleblockMachineAction.CYCLE_SIDE_BACKWARD, Direction.NORTH);
        // With UP set to OUTPUT, inserting through the top is refused and the one cobble comes
        // back. Extracting 8 dust through the top works.
        assertEquals(1, sideHandler(furnace, Direction.UP).insertItem(0, copy(COBBLE, 1), false).m_41613_());
        assertEquals(8, sideHandler(furnace, Direction.UP).extractItem(1, 8, false).m_41613_());
        assertTrue(sideHandler(furnace, Direction.NORTH).insertItem(0, copy(COBBLE, 1), false).m_41619_());

        // Unloading the chunk and reading the position again yields a new block entity, rebuilt
        // from saved data. The cobble inserted through NORTH is still in slot 0 because no tick
        // ran before the unload. Slot 1 holds 64 - 8 = 56.
        Fw.level().unloadChunk(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
        PoweredFurnaceBlockEntity reloaded = (PoweredFurnaceBlockEntity) Fw.level().m_7702_(pos);
        assertTrue(reloaded != furnace);
        assertEquals(MachineSideMode.OUTPUT, reloaded.sideMode(Direction.UP));
        assertEquals(MachineSideMode.BOTH, reloaded.sideMode(Direction.NORTH));
        assertTrue(reloaded.voidExcess());
        assertEquals(56, reloaded.items().getStackInSlot(1).m_41613_());
        assertEquals(1, reloaded.items().getStackInSlot(0).m_41613_());
        assertEquals(furnace.energyStored(), reloaded.energyStored());
    }

    /**
     * The winder first reports status 27 because its resin tank is empty. The crucible above, with
     * auto output on, then pushes its 250 mB of resin into the winder.
     */
    @Test
    void coilWinderWindsACircuitWithResinPushedFromTheCrucibleAbove() {
        BlockPos pos = Fw.site();
        CoilWinderBlockEntity winder = Fw.place(pos, "coil_winder");
        FrontierMagmaCrucibleBlockEntity crucible = Fw.place(pos.m_7494_(), "magma_crucible");
        IItemHandler items = winder.getCapability(ForgeCapabilities.ITEM_HANDLER, Direction.NORTH).resolve().orElseThrow();
        items.insertItem(0, Fw.stack("copper_dust", 1), false);
        items.insertItem(1, Fw.stack("processor_sheet", 1), false);
        Fw.charge(winder, 50_000);
        Fw.tick(2);
        assertEquals(27, winder.data().m_6413_(6)); // no resin yet

        sideHandler(crucible, Direction.UP).insertItem(0, Fw.stack("resin_catalyst", 1), false);
        Fw.charge(crucible, 80_000);
        crucible.handleMachineAction(SingleblockMachineAction.TOGGLE_AUTO_OUTPUT, Direction.UP);
        // Waits up to 600 ticks for the circuit in slot 3. That covers melting the catalyst, the
        // fluid transfer and the winding.
        Fw.tickUntil(() -> !items.getStackInSlot(3).m_41619_(), 600);

        assertTrue(items.getStackInSlot(3).m_150930_(Fw.stack("frontier_circuit", 1).m_41720_()));
        assertTrue(items.getStackInSlot(0).m_41619_() && items.getStackInSlot(1).m_41619_());
        assertEquals(150, winder.getCapability(ForgeCapabilities.FLUID_HANDLER, null).resolve().orElseThrow()
                .getFluidInTank(0).getAmount()); // 250 in, 100 used
        assertEquals(50_000 - 8_000, Fw.energy(winder));
    }

    /**
     * The first three slots each expect one specific ingredient. With the sheet and circuit
     * swapped no recipe matches, and after five ticks no energy has been drawn.
     */
    @Test
    void storageMatrixAssemblerNeedsEachIngredientInItsOwnSlot() {
        StorageMatrixAssemblerBlockEntity assembler = Fw.place(Fw.site(), "storage_matrix_assembler");
        IItemHandler items = assembler.getCapability(ForgeCapabilities.ITEM_HANDLER, Direction.UP).resolve().orElseThrow();
        Fw.charge(assembler, 50_000);
        items.insertItem(0, Fw.stack("processor_sheet", 1), false);
        items.insertItem(1, Fw.stack("frontier_circuit", 1), false);
        items.insertItem(2, Fw.stack("crafting_logic_plate", 1), false);
        Fw.tick(5);
        assertEquals(50_000, Fw.energy(assembler)); // swapped: no recipe, nothing drawn
        // The swap works because taking the sheet out empties slot 0 before the circuit moves in,
        // and moving the circuit then empties slot 1.
        ItemStack sheet = items.extractItem(0, 1, false);
        items.insertItem(0, items.extractItem(1, 1, false), false);
        items.insertItem(1, sheet, false);
        Fw.tick(200);
        assertTrue(items.getStackInSlot(3).m_150930_(Fw.stack("storage_matrix", 1).m_41720_()));
        assertEquals(50_000 - 8_000, Fw.energy(assembler));
    }

    /**
     * Fails the calling test with the Optional's exception if the block entity gives no item
     * handler for that side.
     */
    private static IItemHandler sideHandler(BlockEntity be, Direction side) {
        return be.getCapability(ForgeCapabilities.ITEM_HANDLER, side).resolve().orElseThrow();
    }

    /**
     * Copies the template and sets the count, so the shared constant is never modified.
     */
    private static ItemStack copy(ItemStack stack, int count) {
        ItemStack copy = stack.m_41777_();
        copy.m_41764_(count);
        return copy;
    }
}
