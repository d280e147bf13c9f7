/*
 * Drives the ffbox_nemesis_* commands through NemesisHost's permission-4 console and checks their
 * printed lines, return codes and the debug strings they report. Tests cover awakening and uptime,
 * sequences and phases with forced detection and interdiction, doctrine, provocation and visual
 * events that reach NemesisOrbitClientState, and refusal to a plain player. A hard clear after
 * each test returns the orbit to its home state, but values such as the contact serial and the
 * visual event list carry over, so tests compare before and after rather than absolutes.
 */
package net.dorvavan.ffbox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.dorvavan.ffbox.client.NemesisOrbitClientState;
import net.dorvavan.ffbox.common.nemesis.NemesisVisualEventType;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** B1: the ffbox_nemesis_* operator commands, typed at an operator console, do and print what they say. */
class NemesisOperatorCommandsTest {
    private final MinecraftServer server = NemesisHost.server();
    private final NemesisHost.Op op = new NemesisHost.Op();

    /**
     * Runs even when a test fails, so a failed test cannot leave Nemesis mid-sequence for the next
     * one.
     */
    @AfterEach
    void calmDown() {
        op.run("ffbox_nemesis_hard_clear");
    }

    @Test
    void awakeningUptimeAndClearing() {
        ServerPlayer target = NemesisHost.player("CmdAwaken", 40.5D, 40.5D);
        // Hard clear at the start too, since the orbit may already be moving when this test
        // begins.
        op.run("ffbox_nemesis_hard_clear");

        assertEquals("Nemesis awakening and uptime reset.", op.out("ffbox_nemesis_reset_awaken"));
        // gate returns 0 right after the reset, and 1 once Nemesis has woken, as the later checks
        // show.
        assertEquals(0, op.run("ffbox_nemesis_gate"));
        assertTrue(op.out("ffbox_nemesis_debug").contains("phase=DORMANT"));
        assertEquals("Nemesis uptime set to 1234 ticks.", op.out("ffbox_nemesis_set_uptime 1234"));
        assertTrue(op.out("ffbox_nemesis_sequence_debug").endsWith("uptime=1234 awakened=false"));
        // past 5,184,000 ticks of uptime Nemesis wakes by itself on an overworld player
        op.run("ffbox_nemesis_set_uptime 5183995");
        // Uptime 5183995 plus 10 ticks is 5184005, past 5,184,000, so the overworld player wakes
        // it with no awaken command.
        server.tick(10);
        assertEquals(1, op.run("ffbox_nemesis_gate"));
        assertTrue(op.out("ffbox_nemesis_debug").startsWith("Nemesis sequence=AWAKENING phase=AWAKENING"));

        // awaken_now takes a player name and a second argument; afterwards the debug line names
        // that player as target.
        assertEquals("Nemesis awakening forced.", op.out("ffbox_nemesis_awaken_now CmdAwaken 2"));
        assertEquals(1, op.run("ffbox_nemesis_gate"));
        String debug = op.out("ffbox_nemesis_debug");
        assertTrue(debug.startsWith("Nemesis sequence=AWAKENING phase=AWAKENING"), debug);
        assertTrue(debug.contains(" target=CmdAwaken "), debug);

        // Twenty ticks in, clear starts the departure, so the phase can be retract, egress or
        // return depending on where the sequence was.
        server.tick(20);
        assertEquals("Nemesis egress/return started.", op.out("ffbox_nemesis_clear"));
        assertTrue(op.out("ffbox_nemesis_debug").matches("Nemesis sequence=AWAKENING phase=(RETRACT|EGRESS|RETURN) .*"));
        // Hard clear, unlike clear, goes straight to sequence NONE at HOME, yet gate still returns
        // 1 afterwards.
        assertEquals("Nemesis hard-reset to its dormant/home state.", op.out("ffbox_nemesis_hard_clear"));
        assertTrue(op.out("ffbox_nemesis_debug").startsWith("Nemesis sequence=NONE phase=HOME"));
        assertEquals(1, op.run("ffbox_nemesis_gate"));
        assertTrue(target.m_6084_());
    }

    @Test
    void sequencesPhasesDetectionAndInterdiction() {
        ServerPlayer target = NemesisHost.player("CmdSeq", 60.5D, -30.5D);

        // The third argument, 2, comes back in the reply as 2.0x speed.
        assertEquals("Nemesis sequence PING_PASS targeting CmdSeq at 2.0x speed.", op.out("ffbox_nemesis_sequence CmdSeq ping 2"));
        assertTrue(op.out("ffbox_nemesis_debug").startsWith("Nemesis sequence=PING_PASS "));
        // request: a higher-priority kind replaces the running one, a lower one is refused; both silent
        assertEquals(1, op.run("ffbox_nemesis_request CmdSeq interdiction"));
        assertTrue(op.out("ffbox_nemesis_debug").startsWith("Nemesis sequence=INTERDICTION "));
        assertEquals(0, op.run("ffbox_nemesis_request CmdSeq ping_pass"));
        // release returns 1 but sends the running interdiction home rather than ending it at once,
        // so its phase is retract, egress or return.
        assertEquals(1, op.run("ffbox_nemesis_release CmdSeq"));
        assertTrue(op.out("ffbox_nemesis_debug").matches("Nemesis sequence=INTERDICTION phase=(RETRACT|EGRESS|RETURN) .*"));
        // global_sweep with no speed argument replies at 1.0x.
        assertEquals("Nemesis sequence GLOBAL_SWEEP targeting CmdSeq at 1.0x speed.", op.out("ffbox_nemesis_global_sweep CmdSeq"));

        // a direct phase, then forced detection on it
        assertEquals("Nemesis direct phase TRACE targeting CmdSeq. This skips the global approach sequence.",
                op.out("ffbox_nemesis_pass CmdSeq trace 300"));
        assertTrue(op.out("ffbox_nemesis_debug").startsWith("Nemesis sequence=MANUAL phase=TRACE "));
        // contact_serial gives the serial as the command's result, so run() reads it as an int.
        int serialBefore = op.run("ffbox_nemesis_contact_serial CmdSeq");
        assertEquals("Nemesis detection forced for CmdSeq", op.out("ffbox_nemesis_detect CmdSeq"));
        String detected = op.out("ffbox_nemesis_debug");
        assertTrue(detected.contains(" phase=ACQUIRED ") && detected.contains(" detected=true "), detected);
        // Each detection raises the serial; other test classes may have moved the shared orbit too.
        assertTrue(op.run("ffbox_nemesis_contact_serial CmdSeq") > serialBefore);
        assertTrue(target.messages().contains("TARGET ACQUIRED"));
        // escalate arms interdiction; afterwards the debug line reports authorized=true.
        assertTrue(op.out("ffbox_nemesis_escalate CmdSeq").startsWith("Nemesis interdiction armed for CmdSeq; "));
        assertTrue(op.out("ffbox_nemesis_bridge_debug CmdSeq").startsWith("Nemesis bridge target=CmdSeq "));
        assertTrue(op.out("ffbox_nemesis_debug").contains(" authorized=true "));

        // full interdiction: the lock is held in Java; the KubeJS bridge command is absent, so it reports result 0
        assertTrue(op.out("ffbox_nemesis_force_full_interdiction CmdSeq").startsWith("Nemesis full interdiction forced for CmdSeq."));
        // The first half checks the player's command source belongs to this server; the second
        // reads commandResult=0 from the bridge debug line.
        assertTrue(target.m_20203_().m_81377_() == server && op.out("ffbox_nemesis_bridge_debug CmdSeq").contains(" commandResult=0 "));
        // The artillery test returns 0, and its failure line is the newest console line.
        assertEquals(0, op.run("ffbox_nemesis_test_artillery CmdSeq"));
        assertTrue(op.lines.get(op.lines.size() - 1).startsWith("Nemesis artillery test failed."));

        // legacy numeric orbit: mode 4 is LOCK, mode 3 SWEEP
        assertEquals(1, op.run("ffbox_nemesis_orbit CmdSeq 4 60"));
        assertTrue(op.out("ffbox_nemesis_debug").startsWith("Nemesis sequence=MANUAL phase=LOCK "));
        // Extra numbers after mode 3 are accepted, and the phase becomes SWEEP.
        assertEquals(1, op.run("ffbox_nemesis_orbit CmdSeq 3 60 100 100"));
        assertTrue(op.out("ffbox_nemesis_debug").startsWith("Nemesis sequence=MANUAL phase=SWEEP "));
    }

    @Test
    void doctrineProvocationAndVisualEvents() {
        ServerPlayer target = NemesisHost.player("CmdDoctrine", -70.5D, 20.5D);

        assertEquals("Nemesis doctrine for CmdDoctrine set to HUNT.", op.out("ffbox_nemesis_doctrine CmdDoctrine hunt"));
        // Setting a doctrine also sets the override shown in campaign_debug, here both HUNT.
        assertTrue(op.out("ffbox_nemesis_campaign_debug CmdDoctrine").startsWith("Nemesis campaign CmdDoctrine: doctrine=HUNT override=HUNT "));
        // planetary sets PLANETARY_ANNIHILATION, and the reply notes that it changes doctrine
        // state only.
        assertTrue(op.out("ffbox_nemesis_doctrine CmdDoctrine planetary").contains("set to PLANETARY_ANNIHILATION. This changes doctrine state only"));
        // auto puts the override back to AUTO, as the next debug line shows.
        assertEquals("Nemesis doctrine for CmdDoctrine set to AUTO.", op.out("ffbox_nemesis_doctrine CmdDoctrine auto"));
        assertTrue(op.out("ffbox_nemesis_campaign_debug CmdDoctrine").contains(" override=AUTO "));

        // Anger is read before provoking because it may already be raised; the check then needs a
        // rise of at least 9.9 for +10, a 0.1 margin.
        float angerBefore = target.getPersistentData().m_128457_("ffbox_nemesis_anger");
        assertEquals("Nemesis provocation recorded for CmdDoctrine: anger +10.0, certainty +20.0, reason=raided a convoy",
                op.out("ffbox_nemesis_provoke CmdDoctrine 10 20 raided a convoy"));
        String campaign = op.out("ffbox_nemesis_campaign_debug CmdDoctrine");
        // Pulls the number after anger= from the debug line; if the pattern does not match, the
        // whole line is parsed and parseFloat throws.
        float anger = Float.parseFloat(campaign.replaceAll(".* anger=([0-9.]+) .*", "$1"));
        assertTrue(anger >= angerBefore + 9.9F, campaign);

        // visual events reach the client state: everywhere, at a player, at a position
        assertEquals(1, op.run("ffbox_nemesis_event DOCTRINE_SHIFT 2"));
        assertEquals(1, op.run("ffbox_nemesis_event_at CmdDoctrine lock_acquired 3"));
        assertEquals(1, op.run("ffbox_nemesis_event_pos MUZZLE_FLASH 1.5 5 70 -5"));
        // Takes the last three entries of recentVisualEvents(160) as the three just sent, in send
        // order; the size check guards those indexes.
        List<NemesisOrbitClientState.VisualEventSnapshot> events = NemesisOrbitClientState.recentVisualEvents(160);
        assertTrue(events.size() >= 3);
        NemesisOrbitClientState.VisualEventSnapshot shift = events.get(events.size() - 3);
        NemesisOrbitClientState.VisualEventSnapshot lock = events.get(events.size() - 2);
        NemesisOrbitClientState.VisualEventSnapshot flash = events.get(events.size() - 1);
        assertEquals(NemesisVisualEventType.DOCTRINE_SHIFT, shift.type());
        assertEquals(NemesisVisualEventType.LOCK_ACQUIRED, lock.type());
        // The at-player event takes CmdDoctrine's x, -70.5, as its target x, and the command's 3
        // as its intensity.
        assertEquals(-70.5D, lock.target().f_82479_, 1e-6);
        assertEquals(3.0F, lock.intensity(), 1e-6);
        assertEquals(NemesisVisualEventType.MUZZLE_FLASH, flash.type());
        // The position event's target y is the 70 from the command, and its intensity 1.5 shows in
        // visual_debug as 1.50.
        assertEquals(70.0D, flash.target().f_82480_, 1e-6);
        assertTrue(op.out("ffbox_nemesis_visual_debug").contains(" last=MUZZLE_FLASH intensity=1.50 "));
        // an unknown type sends nothing
        assertEquals(1, op.run("ffbox_nemesis_event NOT_AN_EVENT"));
        assertEquals(events.size(), NemesisOrbitClientState.recentVisualEvents(160).size());
    }

    @Test
    void operatorCommandsNeedPermissionTwo() {
        // A player without operator rights gets 0 from each command, and the mark has no effect
        // because the combatant profile message never arrives.
        ServerPlayer plain = NemesisHost.player("CmdPlain", 10.5D, 90.5D);
        assertEquals(0, NemesisHost.runAs(plain, "ffbox_nemesis_debug"));
        assertEquals(0, NemesisHost.runAs(plain, "ffbox_nemesis_planetary debug"));
        assertEquals(0, NemesisHost.runAs(plain, "ffbox_nemesis_combatant CmdPlain mark"));
        assertTrue(plain.messages().stream().noneMatch(line -> line.contains("COMBATANT PROFILE RECORDED")));
    }
}
