/*
 * Follows the teleport request flow between two players: a request and its acceptance, a 10 second
 * stand-still window that locks the teleport, then a 20 second countdown to the host's position at
 * lock time. It also checks that moving or disconnecting cancels it, that requests expire, and
 * that self-requests, duplicates and cancels with nothing pending are refused. Tick counts are set
 * just around the timing edges, and messages are read from each player's collected chat lines.
 */
package net.dorvavan.ffbox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** B6: /tpa, /tpaccept, /tpc and /tpac between two players. */
class TpaTest {
    private final MinecraftServer server = NemesisHost.server();

    @Test
    void acceptedRequestLocksAfterStandingStillThenTeleports() {
        // The two players start 100 blocks apart on both axes, so arrival is easy to tell from a
        // small nudge.
        ServerPlayer traveller = NemesisHost.player("TpaTraveller", 1500.5D, -1500.5D);
        ServerPlayer host = NemesisHost.player("TpaHost", 1600.5D, -1400.5D);

        assertEquals(1, NemesisHost.runAs(traveller, "tpa TpaHost"));
        assertTrue(traveller.messages().contains("TPA request sent to TpaHost."));
        assertTrue(host.messages().contains("TpaTraveller wants to teleport to you. Use /tpaccept to accept."));
        assertEquals(1, NemesisHost.runAs(host, "tpaccept"));
        assertTrue(traveller.messages().contains("Stand still for 10 seconds to lock the teleport."));

        // Ten seconds is 200 ticks at 20 per second; the lock messages must have been sent by tick
        // 201.
        server.tick(201);
        assertTrue(traveller.messages().contains("Teleport locked. Arrival in 20 seconds."));
        assertTrue(host.messages().contains("Teleport locked. You can move freely now."));
        // the destination is where the host stood at the lock, whatever it does later
        host.m_7678_(1650.5D, 64.0D, -1450.5D, 0.0F, 0.0F);
        // The traveller is nudged one block after the lock, which no longer cancels anything.
        traveller.m_7678_(1501.5D, 64.0D, -1500.5D, 0.0F, 0.0F);
        // 398 more ticks, just under the 400 ticks of 20 seconds: the traveller has not moved yet
        // but has been warned.
        server.tick(398);
        assertEquals(1501.5D, traveller.m_20185_(), 1e-9);
        assertTrue(traveller.messages().contains("Teleport arriving soon."));

        server.tick(1);
        // The arrival point is the host's position at the lock, 1600.5 and -1400.5, not the spot
        // it moved to afterwards.
        assertEquals(1600.5D, traveller.m_20185_(), 1e-9);
        assertEquals(-1400.5D, traveller.m_20189_(), 1e-9);
        assertTrue(traveller.messages().contains("Teleport complete."));
        assertTrue(host.messages().contains("TpaTraveller's teleport is complete."));
        // both are free again
        assertEquals(1, NemesisHost.runAs(host, "tpa TpaTraveller"));
        assertEquals(1, NemesisHost.runAs(host, "tpc"));
    }

    @Test
    void movingBeforeTheLockCancels() {
        ServerPlayer traveller = NemesisHost.player("TpaFidget", 1700.5D, -1500.5D);
        ServerPlayer host = NemesisHost.player("TpaFidgetHost", 1800.5D, -1500.5D);
        NemesisHost.runAs(traveller, "tpa TpaFidgetHost");
        NemesisHost.runAs(host, "tpaccept");
        // 50 ticks is still inside the 200-tick stand-still window.
        server.tick(50);
        // A shift of only 0.2 blocks on z, made by the host rather than the traveller, is enough
        // to cancel.
        host.m_7678_(1800.5D, 64.0D, -1500.3D, 0.0F, 0.0F);
        server.tick(1);

        assertTrue(traveller.messages().contains("Teleport cancelled because someone moved."));
        assertTrue(host.messages().contains("Teleport cancelled because someone moved."));
        // 600 ticks covers both the lock window and the arrival countdown, so a cancel that did
        // not stick would show here.
        server.tick(600);
        assertEquals(1700.5D, traveller.m_20185_(), 1e-9);
    }

    @Test
    void loggingOutCancelsTheTeleport() {
        ServerPlayer stayer = NemesisHost.player("TpaStayer", 2100.5D, -1500.5D);
        ServerPlayer leaver = NemesisHost.player("TpaLeaver", 2200.5D, -1500.5D);
        NemesisHost.runAs(stayer, "tpa TpaLeaver");
        NemesisHost.runAs(leaver, "tpaccept");
        server.tick(20);

        // The cancel message is checked right away, with no tick, so the disconnect itself sends
        // it.
        server.m_6846_().leavePlayer(leaver);
        assertTrue(stayer.messages().contains("Teleport cancelled because someone disconnected."));
        server.tick(600);
        assertEquals(2100.5D, stayer.m_20185_(), 1e-9);
    }

    @Test
    void requestsExpireCancelAndRefuseBadTargets() {
        ServerPlayer asker = NemesisHost.player("TpaAsker", 1900.5D, -1500.5D);
        ServerPlayer other = NemesisHost.player("TpaOther", 2000.5D, -1500.5D);

        assertEquals(0, NemesisHost.runAs(asker, "tpa TpaAsker"));
        assertTrue(asker.messages().contains("You cannot send a TPA request to yourself."));
        assertEquals(0, NemesisHost.runAs(other, "tpaccept"));
        assertTrue(other.messages().contains("You do not have a pending TPA request."));

        assertEquals(1, NemesisHost.runAs(asker, "tpa TpaOther"));
        // A second request while one is outgoing is refused with 0 and leaves the first request in
        // place.
        assertEquals(0, NemesisHost.runAs(asker, "tpa TpaOther"));
        assertTrue(asker.messages().contains("You already have an outgoing TPA request. Use /tpc to cancel it."));
        // 1800 ticks is 90 seconds, long enough for the pending request to expire and for both
        // sides to be told.
        server.tick(1800);
        assertTrue(asker.messages().contains("Your TPA request to TpaOther expired."));
        assertTrue(other.messages().contains("TPA request from TpaAsker expired."));
        assertEquals(0, NemesisHost.runAs(other, "tpaccept"));

        // /tpac cancels from the target's side and tells the asker
        assertEquals(1, NemesisHost.runAs(asker, "tpa TpaOther"));
        assertEquals(1, NemesisHost.runAs(other, "tpac"));
        assertTrue(asker.messages().contains("Teleport cancelled."));
        // /tpc works only from the asking side, and /tpac has already cleared the request.
        assertEquals(0, NemesisHost.runAs(other, "tpc"));
        assertTrue(other.messages().contains("No TPA request to cancel."));
    }
}
