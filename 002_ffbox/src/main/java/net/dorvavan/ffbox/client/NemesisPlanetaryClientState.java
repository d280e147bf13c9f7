/*
 * Holds the latest planetary-strike state sent by the server as one static packet and derives
 * render-time values from it. setState swaps in each non-null packet and logs only when the active
 * flag, event, phase, waypoint or campaign fields differ from the previous packet. The timing
 * methods combine the client level's game time plus the partial tick with the absolute tick stamps
 * carried in the packet. beamTarget interpolates along the current sweep segment and snaps to
 * terrain. stationPosition, beamIntensity and whiteoutIntensity build on beamTarget, the phase and
 * the severity.
 */
package net.dorvavan.ffbox.client;

import com.mojang.logging.LogUtils;

import java.util.Locale;
import java.util.UUID;

import net.dorvavan.ffbox.common.nemesis.NemesisPlanetaryPhase;
import net.dorvavan.ffbox.common.nemesis.NemesisPresentationMath;
import net.dorvavan.ffbox.network.NemesisPlanetaryStatePacket;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

public final class NemesisPlanetaryClientState {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Returned by targetUuid when no state is held, so callers always get a non-null UUID.
     */
    private static final UUID NIL_UUID = new UUID(0L, 0L);

    /**
     * Height above the beam target at which the station hovers outside venting and returning;
     * VENT_STATION_ALTITUDE is the height above the vent point while venting and at the start of
     * the return leg.
     */
    private static final double PURGE_STATION_ALTITUDE = 5000.0;
    private static final double VENT_STATION_ALTITUDE = 2300.0;

    /**
     * setState ignores null, so this field holds a packet from class load onward and the accessors
     * read the inactive packet until the first server update.
     */
    private static NemesisPlanetaryStatePacket state = NemesisPlanetaryStatePacket.inactive(0L, 0L);

    private NemesisPlanetaryClientState() {
    }

    public static void setState(NemesisPlanetaryStatePacket packet) {
        if (packet == null) {
            return;
        }

        // The change flags must be computed before state is overwritten. Counters such as scorched
        // columns, blocks or salvos are not compared, so an update that only changes them is not
        // logged.
        boolean activeChanged = state == null || packet.active() != state.active();
        boolean eventChanged = state == null || packet.eventId() != state.eventId();
        boolean phaseChanged = state == null || packet.phaseId() != state.phaseId();
        boolean waypointChanged = state == null || packet.waypointIndex() != state.waypointIndex();
        boolean campaignChanged = state == null
                || packet.campaignIndex() != state.campaignIndex()
                || packet.campaignActive() != state.campaignActive();

        state = packet;

        if (activeChanged || eventChanged || phaseChanged || waypointChanged || campaignChanged) {
            LOGGER.info(
                    "[FFBOX_NEMESIS_PLANETARY_CLIENT_STATE] active={} event={} phase={} target={} severity={} waypoint={} campaign={}/{} scorched={} blocks={} entities={} salvos={} gas={}",
                    packet.active(),
                    packet.eventId(),
                    packet.phase().name(),
                    packet.targetName(),
                    packet.severity(),
                    packet.waypointIndex(),
                    packet.campaignIndex(),
                    packet.campaignActive(),
                    packet.scorchedColumns(),
                    packet.changedBlocks(),
                    packet.damagedEntities(),
                    packet.salvos(),
                    packet.gasRounds()
            );
        }
    }

    public static boolean active() {
        return state != null && state.active();
    }

    public static NemesisPlanetaryPhase phase() {
        return state == null ? NemesisPlanetaryPhase.INACTIVE : state.phase();
    }

    public static boolean beamVisible() {
        return active() && phase().beamVisible();
    }

    public static long eventId() {
        return state == null ? 0L : state.eventId();
    }

    public static UUID targetUuid() {
        return state == null ? NIL_UUID : state.targetUuid();
    }

    public static String targetName() {
        return state == null ? "" : state.targetName();
    }

    public static int severity() {
        // Severity falls back to 1 rather than 0, so the severity terms in the intensity formulas
        // stay nonzero.
        return state == null ? 1 : state.severity();
    }

    public static long seed() {
        return state == null ? 0L : state.seed();
    }

    public static int waypointIndex() {
        return state == null ? 0 : state.waypointIndex();
    }

    public static int campaignIndex() {
        return state == null ? 0 : state.campaignIndex();
    }

    public static boolean campaignActive() {
        return state != null && state.campaignActive();
    }

    public static long scorchedColumns() {
        return state == null ? 0L : state.scorchedColumns();
    }

    public static long changedBlocks() {
        return state == null ? 0L : state.changedBlocks();
    }

    public static long damagedEntities() {
        return state == null ? 0L : state.damagedEntities();
    }

    public static long salvos() {
        return state == null ? 0L : state.salvos();
    }

    public static long gasRounds() {
        return state == null ? 0L : state.gasRounds();
    }

    /**
     * Returns a fractional tick, the world's game time plus the render partial tick, so beam
     * motion stays smooth between ticks. Returns 0 when the client has no level.
     */
    public static double gameTime(float partialTick) {
        Minecraft minecraft = Minecraft.m_91087_();

        if (minecraft.f_91073_ == null) {
            return 0.0;
        }

        return minecraft.f_91073_.m_46467_() + partialTick;
    }

    public static double ageTicks(float partialTick) {
        if (state == null) {
            return 0.0;
        }

        // Clamped at zero so that a start time ahead of the local clock gives an age of 0 rather
        // than a negative value.
        return Math.max(0.0, gameTime(partialTick) - state.startGameTime());
    }

    public static double phaseAgeTicks(float partialTick) {
        if (state == null) {
            return 0.0;
        }

        return Math.max(0.0, gameTime(partialTick) - state.phaseStartTime());
    }

    public static double phaseRemainingTicks(float partialTick) {
        if (state == null || !active()) {
            return 0.0;
        }

        double now = gameTime(partialTick);

        // Each phase ends at its own absolute tick from the packet. INACTIVE maps to now, so its
        // remaining time is zero.
        long end = switch (phase()) {
            case CHARGE -> state.chargeEndTime();
            case PURGE -> state.purgeEndTime();
            case VENTING -> state.ventEndTime();
            case RETURNING -> state.returnEndTime();
            case INACTIVE -> (long) now;
        };

        return Math.max(0.0, end - now);
    }

    public static double chargeProgress(float partialTick) {
        if (state == null) {
            return 0.0;
        }

        // Charge runs from startGameTime to chargeEndTime, and the max(1) floor avoids division by
        // zero when they coincide. Example: start 1000, end 1100, time 1050 gives 50 / 100 = 0.5.
        double duration = Math.max(1.0, state.chargeEndTime() - state.startGameTime());
        return Mth.m_14008_((gameTime(partialTick) - state.startGameTime()) / duration, 0.0, 1.0);
    }

    public static double purgeProgress(float partialTick) {
        if (state == null) {
            return 0.0;
        }

        // Purge begins where charge ends. Before chargeEndTime the ratio is negative and clamps to
        // 0, and after purgeEndTime it holds at 1.
        double duration = Math.max(1.0, state.purgeEndTime() - state.chargeEndTime());
        return Mth.m_14008_((gameTime(partialTick) - state.chargeEndTime()) / duration, 0.0, 1.0);
    }

    /**
     * At or past the phase's end tick the remaining time is 0, so a firing phase still reports
     * false until the next packet changes the phase.
     */
    public static boolean firing(float partialTick) {
        return active()
                && phase().firing()
                && phaseRemainingTicks(partialTick) > 0.0;
    }

    public static Vec3 beamTarget(float partialTick) {
        if (state == null) {
            return Vec3.f_82478_;
        }

        // While venting and returning, the beam stays pinned at the vent point, with no segment
        // interpolation and no terrain snap.
        if (phase() == NemesisPlanetaryPhase.VENTING
                || phase() == NemesisPlanetaryPhase.RETURNING) {
            return new Vec3(state.ventX(), state.ventY(), state.ventZ());
        }

        // Fraction of the current segment covered: 0 at segmentStartTime, reaching 1 after
        // segmentDuration ticks and held there. Example: duration 40 and 10 ticks elapsed give
        // 0.25, so x, y and z sit a quarter of the way from start to end.
        double progress = Mth.m_14008_(
                (gameTime(partialTick) - state.segmentStartTime())
                        / Math.max(1.0, state.segmentDuration()),
                0.0,
                1.0
        );

        double x = Mth.m_14139_(progress, state.segmentStartX(), state.segmentEndX());
        double z = Mth.m_14139_(progress, state.segmentStartZ(), state.segmentEndZ());
        double y = Mth.m_14139_(progress, state.segmentStartY(), state.segmentEndY());

        Minecraft minecraft = Minecraft.m_91087_();

        if (minecraft.f_91073_ != null) {
            // The position is floored to a block. If that block is not loaded, the interpolated y
            // is kept instead of the surface height.
            BlockPos pos = BlockPos.m_274561_(x, y, z);

            // Snap the beam to the terrain surface where the chunk is loaded.
            if (minecraft.f_91073_.m_46805_(pos)) {
                y = minecraft.f_91073_.m_6924_(
                        Heightmap.Types.WORLD_SURFACE,
                        Mth.m_14107_(x),
                        Mth.m_14107_(z)
                );
            }
        }

        return new Vec3(x, y, z);
    }

    public static Vec3 stationPosition(float partialTick) {
        // Inactive or missing state parks the station at the shared home position.
        if (state == null || !active()) {
            return NemesisPresentationMath.homePosition();
        }

        Vec3 ventStation = new Vec3(
                state.ventX(),
                state.ventY() + VENT_STATION_ALTITUDE,
                state.ventZ()
        );

        if (phase() == NemesisPlanetaryPhase.VENTING) {
            return ventStation;
        }

        if (phase() == NemesisPlanetaryPhase.RETURNING) {
            // The return leg runs from ventEndTime to returnEndTime. Eased progress moves the
            // station from above the vent back to home; raw 0.25 becomes 0.15625 and 0.5 stays
            // 0.5.
            double duration = Math.max(1.0, state.returnEndTime() - state.ventEndTime());
            double progress = smoothstep(
                    Mth.m_14008_((gameTime(partialTick) - state.ventEndTime()) / duration, 0.0, 1.0)
            );

            return ventStation.m_165921_(NemesisPresentationMath.homePosition(), progress);
        }

        // In the remaining phases the station hovers PURGE_STATION_ALTITUDE above the beam target,
        // so it follows the sweep and the terrain snap.
        Vec3 target = beamTarget(partialTick);

        return new Vec3(
                target.f_82479_,
                target.f_82480_ + PURGE_STATION_ALTITUDE,
                target.f_82481_
        );
    }

    public static float beamIntensity(float partialTick) {
        if (!beamVisible()) {
            return 0.0F;
        }

        // During charge, intensity ramps linearly from 0.22 to 1.0 as chargeProgress goes from 0
        // to 1.
        if (phase() == NemesisPlanetaryPhase.CHARGE) {
            return Mth.m_14036_((float) (0.22 + chargeProgress(partialTick) * 0.78), 0.0F, 1.10F);
        }

        // After charge: 1.02 plus 0.22 per severity level plus a ±0.045 sine pulse, capped at
        // 1.78. Example: severity 3 gives 1.68 ± 0.045.
        double pulse = Math.sin(ageTicks(partialTick) * 0.11) * 0.045;
        return Mth.m_14036_((float) (1.02 + severity() * 0.220 + pulse), 0.0F, 1.78F);
    }

    public static float whiteoutIntensity(float partialTick) {
        if (!beamVisible()) {
            return 0.0F;
        }

        // The pulse runs from 0 to 1. Outside charge with severity 3 the base is 0.16 + 0.18 +
        // 0.18 = 0.52, plus up to 0.06 from the pulse, within the 0.72 cap.
        double pulse = 0.50 + 0.50 * Math.sin(ageTicks(partialTick) * 0.083);

        double phaseWeight = phase() == NemesisPlanetaryPhase.CHARGE
                ? chargeProgress(partialTick)
                : 1.0;

        float base = (float) (0.16 + phaseWeight * 0.18 + severity() * 0.060 + pulse * 0.060);

        return Mth.m_14036_(base, 0.0F, 0.72F);
    }

    /**
     * Builds a one-line summary. It calls beamTarget and stationPosition, so it reads the client
     * level just as rendering does.
     */
    public static String debug(float partialTick) {
        Vec3 target = beamTarget(partialTick);
        Vec3 station = stationPosition(partialTick);

        return "active=" + active()
                + " event=" + eventId()
                + " phase=" + phase().name()
                + " target=" + targetName()
                + " severity=" + severity()
                + " phaseRemaining=" + (long) phaseRemainingTicks(partialTick)
                + " purge=" + format(purgeProgress(partialTick))
                + " beam=" + format(target.f_82479_) + "," + format(target.f_82480_) + "," + format(target.f_82481_)
                + " station=" + format(station.f_82479_) + "," + format(station.f_82480_) + "," + format(station.f_82481_)
                + " waypoint=" + waypointIndex()
                + " campaign=" + campaignIndex() + "/" + campaignActive()
                + " scorched=" + scorchedColumns()
                + " blocks=" + changedBlocks()
                + " entities=" + damagedEntities()
                + " salvos=" + salvos()
                + " gas=" + gasRounds();
    }

    /**
     * Computes 3t² − 2t³ on the clamped input, which has zero slope at 0 and 1, so the station
     * eases out of the vent and into home.
     */
    private static double smoothstep(double value) {
        double t = Mth.m_14008_(value, 0.0, 1.0);
        return t * t * (3.0 - 2.0 * t);
    }

    /**
     * Locale.ROOT keeps a dot as the decimal separator whatever the user's locale.
     */
    private static String format(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }
}
