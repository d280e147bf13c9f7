/*
 * Clicks the RS and Cfg widgets of a powered furnace screen and checks that each change reaches
 * the block entity and comes back through the menu. Click points are offsets from the third JEI
 * extra area, read again after the screen is re-initialised wider. The starting toggle values are
 * saved first, so the checks hold whatever defaults the machine has.
 */
package net.dorvavan.frontierworks.client;

import static org.junit.jupiter.api.Assertions.*;

import net.dorvavan.frontierworks.common.blockentity.AbstractFrontierPoweredMachineBlockEntity;
import net.dorvavan.frontierworks.common.menu.PoweredMachineMenu;
import net.dorvavan.frontierworks.common.singleblock.MachineSideMode;
import net.dorvavan.frontierworks.common.singleblock.RedstoneMode;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import org.junit.jupiter.api.Test;

class MachineScreenTest {
    // F9: the RS and Cfg widgets of the machine screen reach the block entity through the packet.
    @Test
    void machineScreenButtonsChangeTheMachine() {
        BlockPos pos = new BlockPos(3000, 120, 3000);
        AbstractFrontierPoweredMachineBlockEntity be = Ui.place("powered_furnace", pos);
        PoweredMachineScreen screen = (PoweredMachineScreen) Ui.use(pos);
        // The starting values are saved so each toggle can be checked as the flip of its default.
        boolean pull = be.autoInput(), push = be.autoOutput(), voids = be.voidExcess();

        Ui.press(screen, "RS");
        // Recorded to show that the click landing on the main window changes nothing.
        RedstoneMode mode = be.redstoneMode();
        Rect2i w = screen.getJeiExtraAreas().get(2);
        Ui.click(w.m_110085_() + 20, w.m_110086_() + 45, 0);  // under the main window here
        assertEquals(mode, be.redstoneMode());
        screen.init(Ui.MC, 854, 480);  // a wider window shows the whole widget
        w = screen.getJeiExtraAreas().get(2);
        int x = w.m_110085_(), y = w.m_110086_();
        // Rows are 24 apart from y+45: redstone mode, then pull, push and void, each changed by
        // one click.
        Ui.click(x + 20, y + 45, 0);
        Ui.click(x + 20, y + 69, 0);
        Ui.click(x + 20, y + 93, 0);
        Ui.click(x + 20, y + 117, 0);
        assertEquals(RedstoneMode.ACTIVE_WITH_SIGNAL, be.redstoneMode());
        assertEquals(!pull, be.autoInput());
        assertEquals(!push, be.autoOutput());
        assertEquals(!voids, be.voidExcess());

        Ui.press(screen, "Cfg");
        Ui.click(x + 70, y + 70, 0);  // UP: Input -> Output
        Ui.click(x + 70, y + 96, 1);  // NORTH: back one step
        Ui.click(x + 70, y + 96, 1);
        // UP went one step forward, NORTH two steps back, and both now show OUTPUT.
        assertEquals(MachineSideMode.OUTPUT, be.sideMode(Direction.UP));
        assertEquals(MachineSideMode.OUTPUT, be.sideMode(Direction.NORTH));

        // A tick sends the new values to the menu, which must then match the block entity.
        Ui.tick();
        PoweredMachineMenu menu = screen.m_6262_();
        assertEquals(RedstoneMode.ACTIVE_WITH_SIGNAL, menu.redstoneMode());
        assertEquals(MachineSideMode.OUTPUT, menu.sideMode(Direction.UP));
        assertEquals(!pull, menu.autoInput());
    }
}
