/*
 * Checks the guards on screen actions. These are a button click from too far away, the filter slot
 * and JEI drop of an output bus, and the Filter setting reaching a bus at the far end of a deep
 * structure. The last check is a JEI drop on the controller before and after its Target tab is
 * open. Each check acts through the same paths as the other tests, Ui clicks at offsets from the
 * third JEI extra area or from slot bounds and JeiHost drops, and then reads the block entity.
 */
package net.dorvavan.frontierworks.client;

import static org.junit.jupiter.api.Assertions.*;

import mezz.jei.api.host.JeiHost;
import net.dorvavan.frontierworks.common.blockentity.AbstractFrontierPoweredMachineBlockEntity;
import net.dorvavan.frontierworks.common.blockentity.ItemBusBlockEntity;
import net.dorvavan.frontierworks.common.singleblock.RedstoneMode;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class ScreenRulesTest {
    // A button pressed from more than 8 blocks away changes nothing; an output bus has no
    // ghost filter slot.
    @Test
    void actionsFromAfarAndOnOutputBusesAreIgnored() {
        BlockPos pos = new BlockPos(3500, 120, 3000);
        AbstractFrontierPoweredMachineBlockEntity be = Ui.place("magma_crucible", pos);
        PoweredMachineScreen screen = (PoweredMachineScreen) Ui.use(pos);
        Ui.press(screen, "RS");
        // The wider window puts the whole widget on screen, so the click reaches the button
        // itself.
        screen.init(Ui.MC, 854, 480);
        Rect2i w = screen.getJeiExtraAreas().get(2);
        // Moves the player to 10 blocks north of the machine (z 2990.5 against 3000), past the
        // 8-block limit.
        Ui.player().teleportTo(3500.5, 120, 2990.5);
        // The screen still handles the click, yet the machine's mode stays IGNORED.
        assertTrue(Ui.click(w.m_110085_() + 20, w.m_110086_() + 45, 0));
        assertEquals(RedstoneMode.IGNORED, be.redstoneMode());

        BlockPos out = new BlockPos(3500, 120, 3004);
        ItemBusBlockEntity bus = Ui.place("item_output_bus", out);
        ItemBusScreen busScreen = (ItemBusScreen) Ui.use(out);
        assertFalse(busScreen.acceptsGhostFilter());
        busScreen.m_6262_().setCarried(Ui.stack("pattern_matrix", 1));
        Rect2i slot = busScreen.filterSlotBounds();
        // Tries the filter slot with a stack carried, which must not set a filter on an output
        // bus.
        Ui.click(slot.m_110085_() + 9, slot.m_110086_() + 9, 0);
        assertFalse(JeiHost.registration().dropGhostIngredient(busScreen, Ui.stack("pattern_matrix", 1)));
        // Empties the cursor before the filter is checked.
        busScreen.m_6262_().setCarried(ItemStack.f_41583_);
        assertFalse(bus.hasFilter());
    }

    // The controller's Filter setting makes its input buses refuse non-ingredients, even a bus at
    // the back of a 7-deep structure; a JEI drag reaches the Target slot only while it is open.
    @Test
    void controllerFilterReachesDeepBusesAndTargetNeedsItsTab() {
        BlockPos c = new BlockPos(3540, 120, 3000);
        // A lone heat exchanger controller, whose screen is still the storage core controller
        // screen.
        Ui.place("heat_exchanger_controller", c);
        // Offset (1, 1, 6) is six layers back by Ui.storageCore's layout, the last layer of a
        // 7-deep structure.
        ItemBusBlockEntity deep = Ui.place("item_input_bus", c.m_7918_(1, 1, 6));
        StorageCoreControllerScreen screen = (StorageCoreControllerScreen) Ui.use(c);
        Ui.press(screen, "Set");
        screen.init(Ui.MC, 854, 480);
        Rect2i w = screen.getJeiExtraAreas().get(2);
        // y + 123 = 45 + 78, the Filter row found in ControllerScreenTest.
        Ui.click(w.m_110085_() + 20, w.m_110086_() + 123, 0);  // Filter
        // All 3 cobblestone come back, so the setting reached this far bus.
        assertEquals(3, deep.items().insertItem(0, Ui.stack("minecraft:cobblestone", 3), false).m_41613_());

        BlockPos c2 = new BlockPos(3580, 120, 3000);
        Ui.storageCore(c2, true);
        StorageCoreControllerScreen core = (StorageCoreControllerScreen) Ui.use(c2);
        // A tick gives the menu the array's state before the drops are tried.
        Ui.tick();
        ItemBusBlockEntity bus = (ItemBusBlockEntity) Ui.level().m_7702_(c2.m_7918_(0, 0, 2));
        // The drop is refused while the Target tab is closed.
        assertFalse(JeiHost.registration().dropGhostIngredient(core, Ui.stack("pattern_matrix", 1)));
        Ui.press(core, "Tgt");
        assertTrue(JeiHost.registration().dropGhostIngredient(core, Ui.stack("pattern_matrix", 1)));
        assertTrue(ItemStack.m_150942_(Ui.stack("pattern_matrix", 1), bus.filterStack()));
    }
}
