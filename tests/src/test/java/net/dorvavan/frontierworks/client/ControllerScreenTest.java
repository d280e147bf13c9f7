/*
 * Drives the controller screen of a storage core array as a player would. Ui builds the structure
 * and opens the screen by use. Clicks land at pixel offsets from the screen's third JEI extra area
 * or from the Target slot bounds. One test flips each Settings toggle and checks the block entity,
 * then uses the Target ghost slot to set and clear the input bus filter. The other sets and clears
 * the same filter from the bus screen's own slot and checks which stacks insertItem accepts.
 */
package net.dorvavan.frontierworks.client;

import static org.junit.jupiter.api.Assertions.*;

import net.dorvavan.frontierworks.common.blockentity.AbstractFrontierMultiblockControllerBlockEntity;
import net.dorvavan.frontierworks.common.blockentity.ItemBusBlockEntity;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class ControllerScreenTest {
    // F10: the Settings buttons and the Target ghost slot of the controller screen.
    @Test
    void controllerScreenButtonsAndTarget() {
        // Each test builds at its own x coordinate, so no structure overlaps another's blocks.
        BlockPos c = new BlockPos(3100, 120, 3000);
        // With false the muffler is left out, so the array starts unformed until the muffler is
        // placed below and Refresh is clicked.
        AbstractFrontierMultiblockControllerBlockEntity<?> core = Ui.storageCore(c, false);
        StorageCoreControllerScreen screen = (StorageCoreControllerScreen) Ui.use(c);
        assertFalse(core.isFormed());
        // Puts the muffler where Ui.storageCore would have, so the Refresh click below can form
        // the array.
        Ui.place("muffler_hatch", c.m_7918_(0, -1, 2));

        // Opens the Settings widget, whose bounds are entry 2 of getJeiExtraAreas.
        Ui.press(screen, "Set");
        Rect2i w = screen.getJeiExtraAreas().get(2);
        Ui.click(w.m_110085_() + 20, w.m_110086_() + 45, 0);  // Power, under the main window here
        // Power is still on, so the click at the default size reached the main window and not the
        // widget.
        assertTrue(core.enabled());
        screen.init(Ui.MC, 854, 480);  // a wider window shows the whole widget
        // The widget bounds change after init, so the rectangle has to be fetched again.
        w = screen.getJeiExtraAreas().get(2);
        // Buttons sit in two columns, 20 and 94 from the area's edge, and in rows 26 apart from
        // 45: Power (x, y), Lock (x, y+26), Split (x, y+52), Filter (x, y+78).
        int x = w.m_110085_() + 20, y = w.m_110086_() + 45, x2 = w.m_110085_() + 94;
        Ui.click(x2, y, 0);          // Refresh
        // Refresh rechecks the structure, and with the muffler now in place it reports formed.
        assertTrue(core.isFormed());
        Ui.click(x, y, 0);           // Power
        Ui.click(x, y + 26, 0);      // Lock
        Ui.click(x2, y + 26, 0);     // Batch
        Ui.click(x, y + 52, 0);      // Split
        Ui.click(x2, y + 52, 0);     // Void
        Ui.click(x, y + 78, 0);      // Filter
        // Each toggle was clicked once, so Power is now off and the other settings are on, with
        // the output mode set to void items.
        assertFalse(core.enabled());
        assertTrue(core.recipeLocked());
        assertTrue(core.batchMode());
        assertTrue(core.inputSeparation());
        assertEquals(AbstractFrontierMultiblockControllerBlockEntity.OUTPUT_MODE_VOID_ITEMS, core.outputMode());
        assertTrue(core.inputFilterEnabled());

        // One server tick lets the menu receive the bus count from the block entity.
        Ui.tick();
        assertEquals(1, screen.m_6262_().inputBusCount());
        // Switches to the Target tab, whose ghost slot bounds are read next.
        Ui.press(screen, "Tgt");
        Rect2i slot = screen.recipeTargetSlotBounds();
        screen.m_6262_().setCarried(Ui.stack("pattern_matrix", 5));
        // A left click at 9, 9 inside the slot sets a one-item copy of the carried stack as the
        // input bus filter.
        Ui.click(slot.m_110085_() + 9, slot.m_110086_() + 9, 0);
        // The input bus sits where Ui.storageCore placed it.
        ItemBusBlockEntity bus = (ItemBusBlockEntity) Ui.level().m_7702_(c.m_7918_(0, 0, 2));
        assertTrue(ItemStack.m_150942_(Ui.stack("pattern_matrix", 1), bus.filterStack()));
        assertEquals(1, bus.filterStack().m_41613_());
        assertEquals(5, screen.m_6262_().m_142621_().m_41613_(), "a ghost slot consumes nothing");
        // A right click on the same slot clears the filter.
        Ui.click(slot.m_110085_() + 9, slot.m_110086_() + 9, 1);
        assertFalse(bus.hasFilter());
        // Empties the cursor so no stack stays carried after the test.
        screen.m_6262_().setCarried(ItemStack.f_41583_);
    }

    // F11: the bus screen's ghost slot sets the filter, and the input bus then takes only
    // ingredients of recipes that make the filter item.
    @Test
    void itemBusFilterSlotAndFilteredInsert() {
        BlockPos c = new BlockPos(3140, 120, 3000);
        // The array is built with its muffler this time.
        Ui.storageCore(c, true);
        BlockPos busPos = c.m_7918_(0, 0, 2);
        Ui.use(c);
        ItemBusScreen screen = (ItemBusScreen) Ui.use(busPos);
        ItemBusBlockEntity bus = (ItemBusBlockEntity) Ui.level().m_7702_(busPos);
        Rect2i slot = screen.filterSlotBounds();
        // A carried stack of 3 still yields a filter of one item, as with the Target slot.
        screen.m_6262_().setCarried(Ui.stack("pattern_matrix", 3));
        Ui.click(slot.m_110085_() + 9, slot.m_110086_() + 9, 0);
        // The cursor is emptied right after the click, so the asserts see only the bus's state.
        screen.m_6262_().setCarried(ItemStack.f_41583_);
        assertTrue(ItemStack.m_150942_(Ui.stack("pattern_matrix", 1), bus.filterStack()));

        // stone itself is only passed in the last insert, after the filter is cleared, so the same
        // 4 cobblestone can be offered twice.
        ItemStack stone = Ui.stack("minecraft:cobblestone", 4);
        // With the filter set, all 4 cobblestone come back as the remainder, so none was taken.
        assertEquals(4, bus.items().insertItem(0, stone.m_41777_(), false).m_41613_(), "not an ingredient of the target");
        // storage_matrix is accepted, as an ingredient of a recipe that makes the filter item.
        assertTrue(bus.items().insertItem(0, Ui.stack("storage_matrix", 2), false).m_41619_());

        // A right click on the filter slot clears the filter.
        Ui.click(slot.m_110085_() + 9, slot.m_110086_() + 9, 1);
        assertFalse(bus.hasFilter());
        // Without a filter, slot 1 takes the cobblestone that slot 0 refused.
        assertTrue(bus.items().insertItem(1, stone, false).m_41619_());
    }
}
