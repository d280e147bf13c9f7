package net.dorvavan.ffbox;

import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

class ProbeP2aTest {
    @Test
    void probe() {
        MinecraftServer server = Main.boot();
        ServerPlayer p = server.m_6846_().joinPlayer("ProbeA");
        String[] cmds = {"ffbox_nemesis_debug", "ffbox_nemesis_gate", "ffbox_nemesis_awaken_now ProbeA", "ffbox_nemesis_debug",
            "ffbox_nemesis_sequence ProbeA ping_pass 2", "ffbox_nemesis_global_sweep ProbeA", "ffbox_nemesis_request ProbeA interdiction",
            "ffbox_nemesis_release ProbeA", "ffbox_nemesis_detect ProbeA", "ffbox_nemesis_force_full_interdiction ProbeA",
            "ffbox_nemesis_test_artillery ProbeA", "ffbox_nemesis_escalate ProbeA", "ffbox_nemesis_pass ProbeA sweep 100",
            "ffbox_nemesis_clear", "ffbox_nemesis_hard_clear", "ffbox_nemesis_reset_awaken", "ffbox_nemesis_set_uptime 500",
            "ffbox_nemesis_sequence_debug", "ffbox_nemesis_campaign_debug ProbeA", "ffbox_nemesis_bridge_debug ProbeA",
            "ffbox_nemesis_contact_serial ProbeA", "ffbox_nemesis_event SCAN_PULSE", "ffbox_nemesis_event_at ProbeA LOCK_ACQUIRED 2",
            "ffbox_nemesis_event_pos MUZZLE_FLASH 1 0 70 0", "ffbox_nemesis_visual_debug", "ffbox_nemesis_doctrine ProbeA hunt",
            "ffbox_nemesis_provoke ProbeA 10 20 because", "ffbox_nemesis_planetary start ProbeA 60 2", "ffbox_nemesis_planetary debug",
            "ffbox_nemesis_planetary stop", "ffbox_nemesis_orbit ProbeA 3 100", "nemesis_contract status",
            "ffbox_nemesis_combatant ProbeA status", "ffbox_nemesis_combatant ProbeA mark", "ffbox_nemesis_combatant ProbeA clear"};
        for (String c : cmds) {
            System.out.println(">>> " + c);
            int r = server.runCommand(c);
            System.out.println("<<< " + r);
            server.tick(5);
        }
        server.runCommand("ffbox_nemesis_awaken_now ProbeA");
        for (int i = 0; i < 40; i++) { server.tick(100); System.out.println("T" + i); server.runCommand("ffbox_nemesis_debug"); }
    }
}
