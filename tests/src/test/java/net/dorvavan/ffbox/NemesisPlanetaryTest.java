/*
 * Drives the operator planetary command end to end and checks both the server's debug line and the
 * client mirror in NemesisPlanetaryClientState. One test starts an event on a player, ticks
 * through the charge into the purge phase, drops a zombie beside the beam and counts changed
 * grass, then stops the event twice. The other checks how severity and duration arguments are
 * reported. The AfterEach stop and hard clear run after every test, so each test begins with no
 * event active.
 */
package net.dorvavan.ffbox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.dorvavan.ffbox.client.NemesisPlanetaryClientState;
import net.dorvavan.ffbox.common.nemesis.NemesisDoctrine;
import net.dorvavan.ffbox.common.nemesis.NemesisPlanetaryPhase;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** B4: planetary annihilation from the operator command: charge, the purge beam on terrain and entities, the client state, stop. */
class NemesisPlanetaryTest {
    /**
     * op runs commands as the operator and keeps their output lines, which the asserts read back
     * through op.out and op.lines.
     */
    private final MinecraftServer server = NemesisHost.server();
    private final NemesisHost.Op op = new NemesisHost.Op();

    /**
     * Runs even when a test fails; stopping with nothing active only yields the "No Planetary
     * Annihilation event is active." reply checked further down, so it is harmless after a clean
     * test.
     */
    @AfterEach
    void stopIt() {
        op.run("ffbox_nemesis_planetary stop");
        op.run("ffbox_nemesis_hard_clear");
    }

    /** The server's beam point, read from the debug line. */
    private Vec3 beam() {
        // The regex replaces the whole debug line with the captured group, so the line must
        // contain " beam=" then digits, signs, dots and commas, then a space; "...
        // beam=12.5,70.0,-3.25 phase=..." splits into "12.5", "70.0" and "-3.25". With no match
        // the whole line comes back and parseDouble throws, which fails the test.
        String[] xyz = op.out("ffbox_nemesis_planetary debug").replaceAll(".* beam=([-0-9.,]+) .*", "$1").split(",");
        return new Vec3(Double.parseDouble(xyz[0]), Double.parseDouble(xyz[1]), Double.parseDouble(xyz[2]));
    }

    @Test
    void chargeThenPurgeScorchesTerrainKillsWhatStandsInTheBeamAndReachesTheClient() {
        // Players sit at coordinates far from every other test's, so the beam and scorching stay
        // inside this test's own ground.
        ServerPlayer target = NemesisHost.player("PlanetTarget", 6100.5D, 6100.5D);

        // Only a duration is given, so the reply reports the default severity 1.
        String started = op.out("ffbox_nemesis_planetary start PlanetTarget 60");
        assertEquals("Planetary Annihilation started around PlanetTarget for 60 seconds at severity 1. Terrain mutation is budget-capped.", started);
        assertTrue(NemesisPlanetaryClientState.active());
        assertEquals(NemesisPlanetaryPhase.CHARGE, NemesisPlanetaryClientState.phase());
        assertEquals("PlanetTarget", NemesisPlanetaryClientState.targetName());
        // The doctrine is kept as an enum ordinal in the player's persistent data and mapped back
        // through values().
        assertEquals(NemesisDoctrine.PLANETARY_ANNIHILATION, NemesisDoctrine.values()[target.getPersistentData().m_128451_("ffbox_nemesis_doctrine")]);
        // the orbit stands down while the event runs
        assertEquals(0, op.run("ffbox_nemesis_sequence PlanetTarget ping"));
        // The refusal is the last output line, as the command returned 0.
        assertEquals("Nemesis sequence could not start.", op.lines.get(op.lines.size() - 1));

        // 605 ticks is a little over 30 seconds at 20 ticks per second; the following asserts need
        // the charge to have ended by then.
        server.tick(605);
        assertTrue(op.out("ffbox_nemesis_planetary debug").contains(" phase=PURGE "));
        assertEquals(NemesisPlanetaryPhase.PURGE, NemesisPlanetaryClientState.phase());

        ServerLevel level = server.m_129783_();
        // Read only after the purge starts, so the zombie and the block scan use the point the
        // beam actually holds.
        Vec3 beam = beam();
        Monster zombie = EntityType.ZOMBIE.m_20615_(level);
        // Three blocks along x from the beam at y 64, close enough that 24 purge ticks must kill
        // it.
        zombie.m_7678_(beam.f_82479_ + 3.0D, 64.0D, beam.f_82481_, 0.0F, 0.0F);
        level.m_7967_(zombie);
        server.tick(24);

        assertFalse(zombie.m_6084_());
        // Scans a 17 by 17 square of 289 columns centred on the beam at y 63 and counts every
        // block there that is no longer grass.
        int scorched = 0;
        // Math.floor rather than a plain cast: for x = -3.5 a cast gives -3 but floor gives -4,
        // the block that actually contains the point.
        int cx = (int) Math.floor(beam.f_82479_);
        int cz = (int) Math.floor(beam.f_82481_);
        for (int dx = -8; dx <= 8; dx++) {
            for (int dz = -8; dz <= 8; dz++) {
                if (!level.m_8055_(new BlockPos(cx + dx, 63, cz + dz)).m_60713_(Blocks.GRASS_BLOCK)) {
                    scorched++;
                }
            }
        }
        assertTrue(scorched > 0);
        String debug = op.out("ffbox_nemesis_planetary debug");
        // Each counter must be a positive integer with no leading zero; the full debug line is the
        // failure message.
        assertTrue(debug.matches(".* scorchedColumns=[1-9]\\d* changedBlocks=[1-9]\\d* damagedEntities=[1-9]\\d* .*"), debug);
        // The extra 20 ticks give the server time to push the counters to the client state.
        server.tick(20);
        assertTrue(NemesisPlanetaryClientState.damagedEntities() > 0 && NemesisPlanetaryClientState.changedBlocks() > 0);

        assertEquals("Planetary Annihilation stopped.", op.out("ffbox_nemesis_planetary stop"));
        assertFalse(NemesisPlanetaryClientState.active());
        // A second stop is told apart from the first by its own reply.
        assertEquals("No Planetary Annihilation event is active.", op.out("ffbox_nemesis_planetary stop"));
        assertTrue(op.out("ffbox_nemesis_planetary debug").startsWith("Nemesis planetary active=false "));
        // The purge kills the zombie beside the beam but leaves the targeted player alive.
        assertTrue(target.m_6084_());
    }

    @Test
    void severityThreeAndTheDefaultDurationAreReported() {
        NemesisHost.player("PlanetSevere", -6100.5D, 6100.5D);
        assertTrue(op.out("ffbox_nemesis_planetary start PlanetSevere 120 3")
                .endsWith("for 120 seconds at severity 3. Admin severity 3 permits severe terrain scarring."));
        assertTrue(op.out("ffbox_nemesis_planetary debug").contains(" severity=3 "));
        assertEquals(3, NemesisPlanetaryClientState.severity());
        op.run("ffbox_nemesis_planetary stop");
        // Without a duration the event runs 21600 seconds, which is six hours.
        assertTrue(op.out("ffbox_nemesis_planetary start PlanetSevere").contains("for 21600 seconds at severity 1."));
        // out of range arguments are refused by the command itself
        assertEquals(0, op.run("ffbox_nemesis_planetary start PlanetSevere 30"));
    }
}
