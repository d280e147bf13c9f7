/*
 * Runs the Nemesis orbit against players on the booted server and checks both the server side and
 * what NemesisOrbitClientState saw. tickWatching ticks the server one step at a time, records each
 * change of client phase and adds every client target name and visual event type to two instance
 * sets, which the awakening test then checks. The save test writes and reloads the overworld's
 * saved data and compares orbit fields and the campaign debug line; the concrete test roofs a
 * player and expects a sweep never to acquire it. A hard clear after each test resets the orbit.
 */
package net.dorvavan.ffbox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.dorvavan.ffbox.client.NemesisOrbitClientState;
import net.dorvavan.ffbox.common.FFContent;
import net.dorvavan.ffbox.common.nemesis.NemesisCampaignSavedData;
import net.dorvavan.ffbox.common.nemesis.NemesisOrbitPhase;
import net.dorvavan.ffbox.common.nemesis.NemesisOrbitSavedData;
import net.dorvavan.ffbox.common.nemesis.NemesisVisualEventType;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** B2: the orbit state machine against a player, its saved data, and what the client state receives. */
class NemesisOrbitTest {
    private final MinecraftServer server = NemesisHost.server();
    private final NemesisHost.Op op = new NemesisHost.Op();

    @AfterEach
    void calmDown() {
        op.run("ffbox_nemesis_hard_clear");
    }

    /**
     * Filled by tickWatching; JUnit creates a new instance for each test, so both sets start
     * empty.
     */
    private final Set<NemesisVisualEventType> clientEvents = EnumSet.noneOf(NemesisVisualEventType.class);
    private final Set<String> clientTargets = new HashSet<>();

    /** Ticks until the client's phase is one of {@code stop} (or the limit), recording each new client phase, its targets and visual events. */
    private List<NemesisOrbitPhase> tickWatching(int limit, List<NemesisOrbitPhase> seen, NemesisOrbitPhase... stop) {
        for (int i = 0; i < limit; i++) {
            server.tickOnce();
            // Each tick adds the types of the latest five client events; repeats collapse in the
            // set.
            NemesisOrbitClientState.recentVisualEvents(5).forEach(event -> clientEvents.add(event.type()));
            clientTargets.add(NemesisOrbitClientState.targetName());
            NemesisOrbitPhase phase = NemesisOrbitClientState.currentPhase();
            // A phase is appended only when it differs from the last one recorded, so AWAKENING,
            // AWAKENING, DEORBIT is kept as AWAKENING, DEORBIT.
            if (seen.isEmpty() || seen.get(seen.size() - 1) != phase) {
                seen.add(phase);
            }
            // Stops right after recording a stop phase; if none appears, the loop ends at limit
            // and seen lacks it.
            if (List.of(stop).contains(phase)) {
                break;
            }
        }
        return seen;
    }

    @Test
    void awakeningRunsEveryPhaseAgainstThePlayerAndReachesTheClient() {
        ServerPlayer target = NemesisHost.player("OrbitRun", 2300.5D, 2300.5D);
        // The awakening's second argument is 8 here, against 2 in the operator command test.
        op.run("ffbox_nemesis_awaken_now OrbitRun 8");

        // Up to 3000 ticks, stopping as soon as the client reports HOME.
        List<NemesisOrbitPhase> seen = tickWatching(3000, new ArrayList<>(), NemesisOrbitPhase.HOME);

        List<NemesisOrbitPhase> expected = List.of(NemesisOrbitPhase.AWAKENING, NemesisOrbitPhase.DEORBIT, NemesisOrbitPhase.APPROACH,
                NemesisOrbitPhase.SECTOR_SEARCH, NemesisOrbitPhase.SECTOR_TRANSFER, NemesisOrbitPhase.SWEEP, NemesisOrbitPhase.ACQUIRED,
                NemesisOrbitPhase.LOCK, NemesisOrbitPhase.INTERDICTION, NemesisOrbitPhase.EGRESS, NemesisOrbitPhase.RETURN, NemesisOrbitPhase.HOME);
        // Checks expected as an ordered subsequence of seen: extra phases in between are allowed,
        // but the order must hold; seen A, X, B against expected A, B reaches at 2.
        int at = 0;
        for (NemesisOrbitPhase phase : seen) {
            if (at < expected.size() && phase == expected.get(at)) {
                at++;
            }
        }
        assertEquals(expected.size(), at, "client phases " + seen);

        // what the lock did to the player: glowing, the action bar, the detection serial, the advancements
        assertTrue(target.messages().contains("TARGET ACQUIRED"));
        assertTrue(target.messages().contains("INTERDICTION AUTHORIZED"));
        // The detection serial in the player's persistent data must be above zero after the lock.
        assertTrue(target.getPersistentData().m_128451_("ffbox_nemesis_detection_serial") > 0);
        for (String path : List.of("root", "first_pulse", "acquired", "first_interdiction")) {
            // Checks m_8193_ of the player's progress for each of the four ffbox:nemesis/
            // advancements.
            assertTrue(target.m_8960_().m_135996_(server.m_129889_().m_136041_(new ResourceLocation("ffbox", "nemesis/" + path))).m_8193_(), path);
        }
        assertTrue(clientTargets.contains("OrbitRun"));
        assertTrue(clientEvents.containsAll(List.of(NemesisVisualEventType.THRUSTER, NemesisVisualEventType.SECTOR_PING,
                NemesisVisualEventType.LOCK_ACQUIRED, NemesisVisualEventType.AUTHORIZATION)), clientEvents.toString());
        // The client ends back at HOME, the phase that stopped tickWatching.
        assertEquals(NemesisOrbitPhase.HOME, NemesisOrbitClientState.currentPhase());
    }

    @Test
    void orbitAndCampaignStateSurviveASaveAndReload() {
        ServerPlayer target = NemesisHost.player("OrbitSave", -2900.5D, 1700.5D);
        op.run("ffbox_nemesis_awaken_now OrbitSave");
        // Uptime set to 777000 and then three ticks gives 777003, the value expected in the saved
        // tag and after reload.
        op.run("ffbox_nemesis_set_uptime 777000");
        op.run("ffbox_nemesis_provoke OrbitSave 33 44 saved");
        server.tick(3);
        String campaignBefore = op.out("ffbox_nemesis_campaign_debug OrbitSave");

        ServerLevel overworld = server.m_129783_();
        overworld.m_8895_().save();
        // Reads the data compound from the orbit's saved tag, whose uptime and awakened flag are
        // checked next.
        CompoundTag orbit = overworld.m_8895_().savedTag(NemesisOrbitSavedData.DATA_NAME).m_128469_("data");
        assertEquals(777003L, orbit.m_128454_("ffbox_nemesis_uptime_ticks"));
        assertTrue(orbit.m_128471_("ffbox_nemesis_awakened"));
        // The provocation leaves at least one campaign sector, so the saved Sectors list is not
        // empty.
        assertFalse(overworld.m_8895_().savedTag("ffbox_nemesis_campaign").m_128469_("data").m_128437_("Sectors", 10).isEmpty());

        // After reload the saved data is read anew, and orbit fields and the campaign debug line
        // must match what was written.
        overworld.m_8895_().reload();
        assertTrue(NemesisOrbitSavedData.get(server) != null && NemesisOrbitSavedData.get(server).awakened());
        assertEquals(777003L, NemesisOrbitSavedData.get(server).uptimeTicks());
        assertEquals(campaignBefore, op.out("ffbox_nemesis_campaign_debug OrbitSave"));
        assertTrue(NemesisCampaignSavedData.get(server).hottestSectors(64).stream()
                .anyMatch(sector -> sector.sectorX() == -6 && sector.sectorZ() == 3));
        assertTrue(target.m_6084_());
    }

    @Test
    void reinforcedConcreteRoofKeepsThePlayerHidden() {
        ServerPlayer target = NemesisHost.player("OrbitHidden", -3700.5D, -3700.5D);
        ServerLevel level = server.m_129783_();
        BlockState concrete = ((Block) FFContent.REINFORCED_CONCRETE.get()).m_49966_();
        // Places an 81 by 81 square (dx and dz from -40 to 40) of reinforced concrete at y 67,
        // centred on the player's block at -3701, -3701, three blocks above its y 64.
        for (int dx = -40; dx <= 40; dx++) {
            for (int dz = -40; dz <= 40; dz++) {
                level.m_7731_(new BlockPos(-3701 + dx, 67, -3701 + dz), concrete, 3);
            }
        }
        // A direct sweep pass of 400 at the roofed player, skipping the approach.
        op.run("ffbox_nemesis_pass OrbitHidden sweep 400");

        // Stops on ACQUIRED so a failure shows quickly, or on HOME when the pass ends; otherwise
        // after 700 ticks.
        List<NemesisOrbitPhase> seen = tickWatching(700, new ArrayList<>(), NemesisOrbitPhase.ACQUIRED, NemesisOrbitPhase.HOME);

        assertFalse(seen.contains(NemesisOrbitPhase.ACQUIRED), "client phases " + seen);
        assertFalse(target.messages().contains("TARGET ACQUIRED"));
        // Besides the missing message, the player must not have the f_19619_ effect.
        assertFalse(target.m_21023_(MobEffects.f_19619_));
        // The debug output must report (REINFORCED_CONCRETE) for the roof over the player.
        assertTrue(op.out("ffbox_nemesis_debug").contains("(REINFORCED_CONCRETE)"));
    }
}
