package net.dorvavan.ffapothentropia.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.dorvavan.ffapothentropia.ModContent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** E14: entropi_resistance on a player lowers the load of the items it carries. */
class EntropiResistanceTest {
    @Test
    void resistanceKeepsAHeavyItemBelowTheMarkingLoad() {
        ClientRig rig = new ClientRig();
        ServerPlayer plain = rig.server.m_6846_().joinPlayer("p1b_unresisted");
        ServerPlayer resisted = rig.player;
        // sharpness 20: (20 - 5) * 9 + (20 - 9) * 3 = 168, marked at 85 or more
        ItemStack plainStack = ClientRig.sharpness(20);
        ItemStack resistedStack = ClientRig.sharpness(20);
        plain.m_150109_().m_6836_(20, plainStack);
        resisted.m_150109_().m_6836_(20, resistedStack);
        resisted.m_21051_(ModContent.ENTROPI_RESISTANCE.get()).setBaseValue(100);
        try {
            rig.server.tick(21);
            // the backlash gives the unresisted item a flaw; the resisted one (168 - 100 = 68) gets none
            assertFalse(plainStack.m_41784_().m_128461_("ff_entropic_flaw").isEmpty());
            assertTrue(resistedStack.m_41784_().m_128461_("ff_entropic_flaw").isEmpty());
            List<String> lines = rig.tooltip(resistedStack);
            assertTrue(lines.contains("Entropi Resistance: -100"), lines.toString());
        } finally {
            resisted.m_21051_(ModContent.ENTROPI_RESISTANCE.get()).setBaseValue(0);
        }
    }
}
