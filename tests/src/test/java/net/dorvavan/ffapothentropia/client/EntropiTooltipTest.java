/*
 * Checks the Entropi tooltip lines through the local player's real tooltip. An enchanted stack
 * over the cap shows its load, and a stack within the cap or with no enchantments shows no Entropi
 * line at all. The damper block item hides its Entropi value until left shift is held. The test
 * presses shift through the input layer and always releases it, so later tooltip calls see the key
 * up.
 */
package net.dorvavan.ffapothentropia.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;
import net.dorvavan.ffapothentropia.ModContent;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** E10: Entropi lines on enchanted items and Entropi values on block items. */
class EntropiTooltipTest {
    @Test
    void overcappedItemShowsLoadAndBlockShowsValueWithShift() {
        ClientRig rig = new ClientRig();
        List<String> item = rig.tooltip(ClientRig.sharpness(8));
        // (8 - cap 5) * 6 = 18
        assertTrue(item.stream().anyMatch(line -> line.startsWith("Entropi Load") && line.endsWith(" 18")), item.toString());

        ItemStack damper = new ItemStack(ModContent.ENTROPI_DAMPER_ITEM.get());
        // Without shift, only the hint line shows, and no line carries an "Entropi:" value.
        List<String> plain = rig.tooltip(damper);
        assertTrue(plain.contains("Hold Left Shift for details") && plain.stream().noneMatch(line -> line.contains("Entropi:")), plain.toString());
        InputConstants.setKeyDown(GLFW.GLFW_KEY_LEFT_SHIFT, true);
        try {
            List<String> lines = rig.tooltip(damper);
            int stats = lines.indexOf("Enchanting Stats:");
            assertTrue(stats > 0, lines.toString());
            // The damper's Entropi stat is the line right after the "Enchanting Stats:" header.
            assertEquals(" - Entropi: -36.00%", lines.get(stats + 1));
            assertTrue(lines.contains("Centre of an Entropi containment chamber."), lines.toString());
        } finally {
            // Shift is released even when an assertion fails, so the other tests do not read the
            // tooltip with the key held.
            InputConstants.setKeyDown(GLFW.GLFW_KEY_LEFT_SHIFT, false);
        }
    }

    @Test
    void plainAndInCapItemsGetNoEntropiLines() {
        ClientRig rig = new ClientRig();
        // Sharpness 5 is within the cap of 5, so it carries no load and gets no line.
        assertFalse(rig.tooltip(ClientRig.sharpness(5)).stream().anyMatch(line -> line.contains("Entropi")));
        assertFalse(rig.tooltip(new ItemStack(Items.f_42446_)).stream().anyMatch(line -> line.contains("Entropi")));
    }
}
