package net.dorvavan.ffapothentropia.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.dorvavan.ffapothentropia.ModContent;
import net.dorvavan.ffapothentropia.client.screen.EntropiDamperDashboardScreen;
import net.minecraft.client.KeyMapping;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** E9: the damper dashboard's Guide / Next Tier / Hide buttons and the H key drive the hologram guide. */
class HologramGuideTest {
    @Test
    void dashboardButtonsShowTheGuideAndHKeyHidesIt() {
        ClientRig rig = new ClientRig();
        var damper = rig.put(2, 2, 0, ModContent.ENTROPI_DAMPER.get());
        rig.clientClick(damper);
        assertTrue(rig.mc.f_91080_ instanceof EntropiDamperDashboardScreen, String.valueOf(rig.mc.f_91080_));

        rig.press("Guide");
        assertEquals("Showing full Entropi structure guide.", EntropiHologramClient.statusText());
        rig.mc.renderFrame(0.0F, 0, 0);
        rig.press("Next Tier");
        assertEquals("Showing next Entropi chamber tier.", EntropiHologramClient.statusText());
        System.out.println(rig.mc.chatLines());
        rig.press("Hide");
        assertEquals("Structure guide hidden.", EntropiHologramClient.statusText());

        rig.press("Guide");
        rig.mc.m_91152_(null);
        KeyMapping.pressKey(GLFW.GLFW_KEY_H);
        rig.server.tickOnce();
        assertEquals("Structure guide hidden.", EntropiHologramClient.statusText());
    }
}
