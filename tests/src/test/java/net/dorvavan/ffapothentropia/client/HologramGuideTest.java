/*
 * Checks that the damper dashboard's Guide, Next Tier and Hide buttons switch the Entropi hologram
 * guide by comparing EntropiHologramClient's status text and the last chat line after each press.
 * Both tests first place a damper through ClientRig and click it, so the dashboard screen is open
 * before any button is pressed.
 */
package net.dorvavan.ffapothentropia.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.dorvavan.ffapothentropia.ModContent;
import net.dorvavan.ffapothentropia.client.screen.EntropiDamperDashboardScreen;
import net.minecraft.client.KeyMapping;
import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** E9: the damper dashboard's Guide / Next Tier / Hide buttons and the H key drive the hologram guide. */
class HologramGuideTest {
    /**
     * Status text expected whenever no guide is shown, after Hide, after the H key or after a
     * cancelling second press.
     */
    private static final String HIDDEN = "Structure guide hidden.";

    /**
     * Returns "" when chat is empty, so assertEquals reports a mismatch instead of failing on
     * get(-1).
     */
    private static String lastLine(ClientRig rig) {
        var lines = rig.mc.chatLines();
        return lines.isEmpty() ? "" : lines.get(lines.size() - 1).getString();
    }

    /**
     * Builds a fresh rig with a damper and opens its dashboard; every button press in the tests
     * depends on this screen being current.
     */
    private static ClientRig dashboard() {
        ClientRig rig = new ClientRig();
        BlockPos damper = rig.put(2, 2, 0, ModContent.ENTROPI_DAMPER.get());
        rig.clientClick(damper);
        // Passes the field's value as the failure message, so a wrong or null screen shows what
        // was open instead.
        assertTrue(rig.mc.f_91080_ instanceof EntropiDamperDashboardScreen, String.valueOf(rig.mc.f_91080_));
        return rig;
    }

    @Test
    void dashboardButtonsShowTheGuideAndHKeyHidesIt() {
        ClientRig rig = dashboard();
        rig.press("Guide");
        assertEquals("Showing full Entropi structure guide.", EntropiHologramClient.statusText());
        assertEquals("Entropi guide: full structure", lastLine(rig));
        // Renders a frame while the full guide is active, so the hologram render path runs before
        // the next button replaces it.
        rig.mc.renderFrame(0.0F, 0, 0);
        rig.press("Next Tier");
        assertEquals("Showing next Entropi chamber tier.", EntropiHologramClient.statusText());
        assertEquals("Entropi guide: next tier", lastLine(rig));
        rig.mc.renderFrame(0.0F, 0, 0);
        rig.press("Hide");
        assertEquals(HIDDEN, EntropiHologramClient.statusText());

        // With Next Tier shown and the screen closed by m_91152_(null), pressing H and ticking
        // once must bring the status back to the hidden text.
        rig.press("Next Tier");
        rig.mc.m_91152_(null);
        KeyMapping.pressKey(GLFW.GLFW_KEY_H);
        rig.server.tickOnce();
        assertEquals(HIDDEN, EntropiHologramClient.statusText());
    }

    @Test
    void sameGuideTwiceCancelsIt() {
        ClientRig rig = dashboard();
        rig.press("Guide");
        // A second press of the button whose guide is already showing hides it, and the chat line
        // names which guide was cancelled.
        rig.press("Guide");
        assertEquals(HIDDEN, EntropiHologramClient.statusText());
        assertEquals("Entropi guide cancelled: full structure", lastLine(rig));
    }
}
