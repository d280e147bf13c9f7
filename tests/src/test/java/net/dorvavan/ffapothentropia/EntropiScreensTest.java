/*
 * Drives the client through right-clicks on the telescope tower built by
 * EntropiTelescopeTest.tableWithTower and on a core placed above it. open() runs one client tick,
 * a use on the block and one frame, then returns whatever screen is open. click() finds a button
 * by its label on that screen. Each step depends on the one before: clicks act on the screen the
 * last open() produced, and Close must leave no screen open before the next block is used. Results
 * are checked on the server block entities and on the hologram status text.
 */
package net.dorvavan.ffapothentropia;

import static net.dorvavan.ffapothentropia.EntropiKit.*;
import static org.junit.jupiter.api.Assertions.*;

import net.dorvavan.ffapothentropia.client.EntropiHologramClient;
import net.dorvavan.ffapothentropia.client.screen.EntropiAnchorRitesScreen;
import net.dorvavan.ffapothentropia.client.screen.EntropiCoreScreen;
import net.dorvavan.ffapothentropia.client.screen.EntropiDamperDashboardScreen;
import net.dorvavan.ffapothentropia.client.screen.EntropiTelescopeScreen;
import net.dorvavan.ffapothentropia.common.blockentity.EntropiAnchorBlockEntity;
import net.dorvavan.ffapothentropia.common.blockentity.EntropiTelescopeBlockEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** E8: the damper, anchor, core and telescope screens open on a right-click, draw, and act on their buttons. */
class EntropiScreensTest {
    /**
     * The single client instance that every helper and test step shares.
     */
    private static final Minecraft MC = Minecraft.m_91087_();

    /** The client half of a right click on pos, then one drawn frame; returns the open screen. */
    private static Screen open(BlockPos pos) {
        MC.tick();
        MC.useItemOn(InteractionHand.MAIN_HAND, hit(pos));
        MC.renderFrame(0.5F, 0, 0);
        return MC.f_91080_;
    }

    /** Clicks the centre of the first visible, active button with this label, then draws a frame. */
    private static void click(String label) {
        for (GuiEventListener child : MC.f_91080_.m_6702_()) {
            // Only buttons that are both active and visible count, so a greyed-out or hidden
            // button with the right label falls through to fail().
            if (child instanceof AbstractWidget b && b.f_93623_ && b.f_93624_ && b.m_6035_().getString().equals(label)) {
                // Clicks at the button's centre, and the assertion requires the screen to report
                // the click as handled.
                assertTrue(MC.clickScreen(b.m_252754_() + b.m_5711_() / 2.0, b.m_252907_() + b.m_93694_() / 2.0, 0));
                MC.renderFrame(0.5F, 0, 0);
                return;
            }
        }
        fail("no button " + label + " on " + MC.f_91080_);
    }

    @Test
    void screensOpenOnRightClickAndActOnTheirButtons() {
        BlockPos table = site();
        BlockPos telescope = EntropiTelescopeTest.tableWithTower(table);
        // The core sits CORE_TOWER_CORE_Y blocks above the telescope, on the same column as the
        // anchor and damper.
        BlockPos core = telescope.m_6630_(EntropiaData.CORE_TOWER_CORE_Y);
        put(core, ModContent.ENTROPI_CORE.get());
        ServerPlayer player = localPlayer(table.m_7918_(1, 0, 1));

        assertInstanceOf(EntropiTelescopeScreen.class, open(telescope));
        click("+");
        click("+");
        click("-");
        // Two "+" clicks and one "-" click on the quanta target leave an offset of 2 - 1 = 1.
        assertEquals(1, ((EntropiTelescopeBlockEntity) level().m_7702_(telescope)).quantaOffset());
        click("Close");
        assertNull(MC.f_91080_);

        // The damper is two blocks above the telescope, and the anchor used next is one block
        // above it.
        assertInstanceOf(EntropiDamperDashboardScreen.class, open(telescope.m_6630_(2)));
        click("Next Tier");
        assertEquals("Showing next Entropi chamber tier.", EntropiHologramClient.statusText());

        // The anchor's Auto Fill draws from these two inventory slots: an enchanted sharpness 5
        // stack in slot 0 and four of an item in slot 1.
        player.m_150109_().m_6836_(0, enchanted("sharpness", 5));
        player.m_150109_().m_6836_(1, new ItemStack(Items.f_220224_, 4));
        assertInstanceOf(EntropiAnchorRitesScreen.class, open(telescope.m_6630_(1)));
        click("Storage");
        click("Auto Fill");
        EntropiAnchorBlockEntity bay = (EntropiAnchorBlockEntity) level().m_7702_(telescope.m_6630_(1));
        // After Auto Fill, bay slot 0 holds an Items.f_42446_ stack and slot 1 the stack of four.
        assertTrue(bay.getItem(0).m_150930_(Items.f_42446_));
        assertEquals(4, bay.getItem(1).m_41613_());
        // Take empties bay slot 0 again.
        click("Take");
        assertTrue(bay.getItem(0).m_41619_());
        // Lock is only checked to be a clickable button, and nothing is asserted about its effect.
        click("Lock");
        click("Close");
        assertNull(MC.f_91080_);

        // The core screen's Hide button turns the structure guide off and reports this in the
        // hologram status text.
        assertInstanceOf(EntropiCoreScreen.class, open(core));
        click("Hide");
        assertEquals("Structure guide hidden.", EntropiHologramClient.statusText());
        click("Close");
        assertNull(MC.f_91080_);
    }
}
