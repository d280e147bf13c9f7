/*
 * Holds the client's one copy of the orbital station's state packet and derives from it what
 * rendering reads: phase, timing, station position, beam and spotlight targets, alpha, intensity
 * and width. Packets enter through setState, or through set for a state built locally, and replace
 * the current one unless they rank older for the same level. A level change or a new sequence
 * resets the smoothing caches. Visual event packets enter through addVisualEvent into a bounded
 * queue that eventImpulse and recentVisualEvents read and prune. All fields are static with no
 * locking, and the position getters write their smoothing caches as they read.
 */
package net.dorvavan.ffbox.client;

import com.mojang.logging.LogUtils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.dorvavan.ffbox.common.nemesis.NemesisOrbitPhase;
import net.dorvavan.ffbox.common.nemesis.NemesisPresentationMath;
import net.dorvavan.ffbox.common.nemesis.NemesisSequenceKind;
import net.dorvavan.ffbox.common.nemesis.NemesisVisualEventType;
import net.dorvavan.ffbox.network.NemesisOrbitStatePacket;
import net.dorvavan.ffbox.network.NemesisVisualEventPacket;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

@SuppressWarnings({"UnstableApiUsage", "NullableProblems"})
public final class NemesisOrbitClientState {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final UUID NIL_UUID = new UUID(0L, 0L);
    // Starts as a home packet at game time 0 with sequence id 0, so any setState or set packet
    // with a higher sequence id replaces it.
    private static NemesisOrbitStatePacket state = homePacket(0L);
    // Level the current state was received in. setState compares it by reference to the client's
    // current level to detect a world change.
    private static ClientLevel stateLevel;
    private static Vec3 smoothedLockTarget = Vec3.f_82478_;
    private static double lastLockTargetUpdateTime = Double.NaN;
    // Long.MIN_VALUE never equals a real sequence id, so the first trackedLockTarget call reseeds
    // the cache.
    private static long smoothedLockSequence = Long.MIN_VALUE;
    private static Vec3 smoothedStationPosition = Vec3.f_82478_;
    private static double lastStationPositionUpdateTime = Double.NaN;
    // False after a reset. The next smoothStationPosition call then jumps straight to the raw
    // position instead of gliding from the old cache.
    private static boolean stationPositionSmoothingReady;
    private static NemesisVisualEventType lastEventType = NemesisVisualEventType.THRUSTER;
    // Integer.MIN_VALUE means no event has arrived yet. visualEventAgeTicks() then reports
    // Integer.MAX_VALUE.
    private static int lastEventClientTick = Integer.MIN_VALUE;
    private static float lastEventIntensity;
    private static boolean lastEventHasTarget;
    private static Vec3 lastEventTarget = Vec3.f_82478_;
    // Ordered oldest first. Capped at MAX_RECENT_VISUAL_EVENTS by addVisualEvent and trimmed by
    // age in pruneVisualEvents.
    private static final ArrayDeque<VisualEventSnapshot> recentEvents = new ArrayDeque<>();
    // Incremented once per accepted visual event and kept across level changes, so serials keep
    // rising for the whole session.
    private static long nextVisualEventSerial = 1L;
    private static final int MAX_RECENT_VISUAL_EVENTS = 32;

    private NemesisOrbitClientState() {
    }

    // Builds a stationary state from a bare phase id and focus point, bypassing the ordering
    // checks of setState and leaving both smoothing caches untouched. phaseId goes through
    // Mth.m_14045_ with bounds 0 and 4 before the switch, so for example 2 maps to PING and 9 is
    // treated like 4, giving LOCK.
    public static void set(int phaseId, int ticks, double focusX, double focusZ) {
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        long gameTime = level == null ? 0L : level.m_46467_();
        NemesisOrbitPhase phase = switch (Mth.m_14045_(phaseId, 0, 4)) {
            case 3 -> NemesisOrbitPhase.SWEEP;
            case 1, 2 -> NemesisOrbitPhase.PING;
            case 4 -> NemesisOrbitPhase.LOCK;
            default -> NemesisOrbitPhase.HOME;
        };
        // Only HOME sits at the fixed home point. Every other phase is placed by scanAnchor above
        // the focus, using a fixed surface height of 64.
        Vec3 position = phase == NemesisOrbitPhase.HOME
            ? NemesisPresentationMath.homePosition()
            : NemesisPresentationMath.scanAnchor(focusX, focusZ, 64.0D);
        stateLevel = level;
        // The sequence id is the game time with a floor of 1. At game time 0 it becomes 1, which
        // still outranks the home packet's id of 0. Negative ticks become a duration of 0.
        state = stationaryPacket(Math.max(1L, gameTime), NemesisSequenceKind.MANUAL, phase, "", focusX, focusZ, 64.0D, gameTime, Math.max(0, ticks), position);
    }

    // Replaces the state with a packet from the server. Within the same level, a packet is dropped
    // when its sequence id is lower, or when the id is equal and its phase starts earlier.
    // Example: the current state has seq 7 starting at 1200. A packet with seq 7 starting at 1180
    // is dropped, seq 7 at 1200 replaces it, and seq 8 at 100 replaces it.
    public static void setState(NemesisOrbitStatePacket packet) {
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        // A null packet falls back to a home packet at the current game time. Only station
        // smoothing is reset here; the lock cache reseeds on its own because the sequence id
        // changes to 0.
        if (packet == null) {
            stateLevel = level;
            state = homePacket(level == null ? 0L : level.m_46467_());
            resetStationPositionSmoothing();
            return;
        }
        // When the level differs, no ordering check is made, so a new world accepts any sequence
        // id, even a lower one.
        boolean sameLevel = level == stateLevel;
        if (sameLevel && state != null) {
            if (packet.sequenceId() < state.sequenceId()) return;
            if (packet.sequenceId() == state.sequenceId() && packet.phaseStartGameTime() < state.phaseStartGameTime()) return;
        }
        // Computed before state is overwritten. Afterwards the comparison would always find the
        // ids equal.
        boolean sequenceChanged = state == null || packet.sequenceId() != state.sequenceId();
        stateLevel = level;
        state = packet;
        // A world change discards queued events and the last-event fields so that effects from the
        // old world do not replay. The serial counter is kept.
        if (!sameLevel) {
            recentEvents.clear();
            lastEventType = NemesisVisualEventType.THRUSTER;
            lastEventClientTick = Integer.MIN_VALUE;
            lastEventIntensity = 0.0F;
            lastEventHasTarget = false;
            lastEventTarget = Vec3.f_82478_;
            resetStationPositionSmoothing();
        }
        // Reseeds the lock cache from the new packet's lockFocusPosition, so a new sequence never
        // glides from the previous target.
        if (!sameLevel || sequenceChanged) {
            resetLockTargetSmoothing();
        }
    }

    // Records one visual event in two places: the last-event fields keep the packet's raw values,
    // and the queue keeps a snapshot normalized by VisualEventSnapshot. For example, an intensity
    // of 6.0 stays 6.0 in lastEventIntensity but is passed through Mth.m_14036_ with bounds 0 and
    // 4 in the snapshot. The client tick comes from the local player's f_19797_ counter, or is 0
    // when there is no player.
    public static void addVisualEvent(NemesisVisualEventPacket packet) {
        if (packet == null) return;
        Minecraft minecraft = Minecraft.m_91087_();
        int clientTick = minecraft.f_91074_ == null ? 0 : minecraft.f_91074_.f_19797_;
        lastEventClientTick = clientTick;
        lastEventType = packet.eventType();
        lastEventIntensity = packet.intensity();
        lastEventHasTarget = packet.hasTarget();
        lastEventTarget = packet.hasTarget() ? packet.targetPosition() : Vec3.f_82478_;

        // The serial is taken and then incremented, so the log line below reports
        // nextVisualEventSerial - 1 as this event's serial.
        recentEvents.addLast(new VisualEventSnapshot(
            nextVisualEventSerial++,
            lastEventType,
            clientTick,
            lastEventIntensity,
            lastEventHasTarget,
            lastEventTarget,
            packet.serverGameTime()));
        while (recentEvents.size() > MAX_RECENT_VISUAL_EVENTS) recentEvents.removeFirst();
        // Age pruning runs after the size cap with a window of 160 ticks, the same window
        // eventImpulse uses.
        pruneVisualEvents(clientTick, 20 * 8);
        // Only weapon, charge and doctrine types are logged. Frequent scan and thruster events are
        // not.
        if (isAuditedVisualEvent(lastEventType)) {
            LOGGER.info("[FFBOX_NEMESIS_VISUAL_CLIENT] serial={} type={} intensity={} target={} serverTime={} queue={}",
                nextVisualEventSerial - 1L,
                lastEventType.name(),
                format(lastEventIntensity),
                lastEventHasTarget ? format(lastEventTarget.f_82479_) + "," + format(lastEventTarget.f_82480_) + "," + format(lastEventTarget.f_82481_) : "none",
                packet.serverGameTime(),
                recentEvents.size());
        }
        // The sound controller gets the raw packet intensity, not the normalized snapshot value.
        NemesisSoundController.onVisualEvent(lastEventType, lastEventIntensity);
    }

    // Both visible() and a non-DORMANT phase are required.
    public static boolean hasVisibleState() {
        return state != null && state.visible() && state.phase() != NemesisOrbitPhase.DORMANT;
    }

    public static NemesisOrbitPhase currentPhase() { return state == null ? NemesisOrbitPhase.DORMANT : state.phase(); }
    public static NemesisSequenceKind currentSequenceKind() { return state == null ? NemesisSequenceKind.NONE : state.sequenceKind(); }
    public static long sequenceId() { return state == null ? 0L : state.sequenceId(); }
    public static UUID targetUuid() { return state == null ? NIL_UUID : state.targetUuid(); }
    public static String targetName() { return state == null ? "" : state.targetName(); }
    // These fallback coordinates are the same focus values that homePacket builds its state from.
    public static double targetX() { return state == null ? -23836.0D : state.targetX(); }
    public static double targetY() { return state == null ? 64.0D : state.targetY(); }
    public static double targetZ() { return state == null ? 5011.0D : state.targetZ(); }
    public static double sampledSurfaceY() { return state == null ? 64.0D : state.sampledSurfaceY(); }
    // The scan-centre fallbacks chain to the target getters, so a missing state yields one
    // consistent point.
    public static double scanCenterX() { return state == null ? targetX() : state.scanCenterX(); }
    public static double scanCenterZ() { return state == null ? targetZ() : state.scanCenterZ(); }
    public static double scanSurfaceY() { return state == null ? sampledSurfaceY() : state.scanSurfaceY(); }
    public static int sectorIndex() { return state == null ? -1 : state.sectorIndex(); }
    public static int sectorCount() { return state == null ? 5 : state.sectorCount(); }
    public static float contactScore() { return state == null ? 0.0F : state.contactScore(); }
    public static int detectionSerial() { return state == null ? 0 : state.detectionSerial(); }
    public static float coverStrength() { return state == null ? 0.0F : state.coverStrength(); }
    // Cover hit and lock focus fall back to the target point made from the three target getters.
    public static Vec3 coverHitPosition() { return state == null ? new Vec3(targetX(), targetY(), targetZ()) : state.coverHitPosition(); }
    public static Vec3 lockFocusPosition() { return state == null ? new Vec3(targetX(), targetY(), targetZ()) : state.lockFocusPosition(); }
    public static boolean coverBlocked() { return state != null && state.coverBlocked(); }
    public static boolean reinforcedCover() { return state != null && state.reinforcedCover(); }
    public static float jammerStrength() { return state == null ? 0.0F : state.jammerStrength(); }
    public static Vec3 jammerPosition() { return state == null ? Vec3.f_82478_ : state.jammerPosition(); }
    public static float decoyStrength() { return state == null ? 0.0F : state.decoyStrength(); }
    public static Vec3 decoyPosition() { return state == null ? Vec3.f_82478_ : state.decoyPosition(); }
    public static int reacquireCycle() { return state == null ? 0 : state.reacquireCycle(); }
    public static boolean interdictionAuthorized() { return state != null && state.interdictionAuthorized(); }
    public static int durationTicks() { return state == null ? 0 : state.durationTicks(); }
    public static int doctrineTier() { return state == null ? 0 : state.doctrineTier(); }
    public static UUID secondaryTargetUuid() { return state == null ? NIL_UUID : state.secondaryTargetUuid(); }
    // The fallback sits 1.05 above the scan surface, the same offset stationaryPacket uses for the
    // secondary target.
    public static Vec3 secondaryTargetPosition() {
        return state == null
            ? new Vec3(scanCenterX(), scanSurfaceY() + 1.05D, scanCenterZ())
            : state.secondaryTargetPosition();
    }
    public static boolean detected() { return state != null && state.detected(); }
    public static boolean nonLethal() { return state != null && state.nonLethal(); }

    // Age counts in game ticks plus the partial tick since the phase began, with a floor of 0.
    // Example: game time 1010, partial 0.5, phase start 1000 gives 10.5. It is 0 when there is no
    // level.
    public static double phaseAgeTicks(float partialTick) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (state == null || minecraft.f_91073_ == null) return 0.0D;
        return Math.max(0.0D, minecraft.f_91073_.m_46467_() + partialTick - state.phaseStartGameTime());
    }

    // Age divided by duration, then passed through Mth.m_14008_ with bounds 0 and 1. Example: age
    // 10.5 with duration 42 gives 0.25. A duration of 0 or less always gives 0, so stationary
    // packets never advance.
    public static double phaseProgress(float partialTick) {
        int duration = durationTicks();
        return duration <= 0 ? 0.0D : Mth.m_14008_(phaseAgeTicks(partialTick) / duration, 0.0D, 1.0D);
    }

    // The raw point comes from the packet's positionAt at fractional game time, then goes through
    // smoothStationPosition, which updates the station cache. Repeated calls in one frame with the
    // same partial tick return the cached point once dt is zero.
    public static Vec3 stationWorldPosition(float partialTick) {
        Minecraft minecraft = Minecraft.m_91087_();
        double nowGameTime = minecraft.f_91073_ == null ? 0.0D : minecraft.f_91073_.m_46467_() + partialTick;
        // Read into a local once, so positionAt and the phase passed to smoothing come from the
        // same packet.
        NemesisOrbitStatePacket snapshot = state;
        Vec3 raw = snapshot == null ? NemesisPresentationMath.homePosition() : snapshot.positionAt(nowGameTime);
        return smoothStationPosition(raw, nowGameTime, snapshot == null ? NemesisOrbitPhase.DORMANT : snapshot.phase());
    }

    public static Vec3 stationWorldPosition() {
        return stationWorldPosition(Minecraft.m_91087_().getPartialTick());
    }

    // Each search beam starts from the shared math. When a decoy is active during a search phase,
    // the point is combined with a spot 0.80 above the decoy using weights (1 - pull) and pull.
    // Pull is 0.92, 0.42 or 0.16 for beam 0, beam 1 and any higher index, times decoyStrength.
    // Example: beam 1 with decoy strength 0.5 gives pull 0.21.
    public static Vec3 searchBeamTargetWorldPosition(int beamIndex, float partialTick) {
        Vec3 base = NemesisPresentationMath.searchBeamTargetWorldPosition(
            effectiveScannerPhase(),
            beamIndex,
            sequenceId(),
            phaseAgeTicks(partialTick),
            phaseProgress(partialTick),
            targetX(),
            targetZ(),
            sampledSurfaceY(),
            scanCenterX(),
            scanCenterZ(),
            scanSurfaceY(),
            sectorIndex());
        // The 0.01 threshold ignores tiny decoy strengths.
        if (decoyStrength() > 0.01F && usesSearchBeams()) {
            double pull = beamIndex == 0 ? 0.92D : beamIndex == 1 ? 0.42D : 0.16D;
            pull *= decoyStrength();
            Vec3 decoy = decoyPosition();
            Vec3 decoyTarget = new Vec3(decoy.f_82479_, decoy.f_82480_ + 0.80D, decoy.f_82481_);
            base = base.m_82490_(1.0D - pull).m_82549_(decoyTarget.m_82490_(pull));
        }
        // Beams pass their own index to applyJammerWobble. The main beam passes 7 and spotlights
        // pass their index plus 12.
        return NemesisPresentationMath.applyJammerWobble(base, beamIndex, phaseAgeTicks(partialTick), jammerStrength());
    }

    // Undetected RETRACT in the last sector keeps all three beams. In every other case the count
    // comes from the math for the effective phase.
    public static int activeSearchBeamCount(float partialTick) {
        if (currentPhase() == NemesisOrbitPhase.RETRACT && !detected() && sectorIndex() >= sectorCount() - 1) return 3;
        return NemesisPresentationMath.activeSearchBeamCount(effectiveScannerPhase(), phaseAgeTicks(partialTick), sectorIndex(), sectorCount());
    }

    // DECOY_LOCK aims 0.80 above the decoy. Other locking phases aim at the smoothed lock target.
    // Search phases use the shared math plus a smaller decoy pull of decoyStrength times 0.28.
    // Example: strength 0.5 gives pull 0.14, against up to 0.46 for search beam 0.
    public static Vec3 mainScanTargetWorldPosition(float partialTick) {
        NemesisOrbitPhase phase = effectiveScannerPhase();
        Vec3 base;
        if (phase == NemesisOrbitPhase.DECOY_LOCK) {
            Vec3 decoy = decoyPosition();
            base = new Vec3(decoy.f_82479_, decoy.f_82480_ + 0.80D, decoy.f_82481_);
        } else if (phase.locking()) {
            // This call advances the lock smoothing cache as a side effect.
            base = trackedLockTarget(partialTick);
        } else {
            base = NemesisPresentationMath.mainScanTargetWorldPosition(
                phase,
                sequenceId(),
                phaseAgeTicks(partialTick),
                targetX(),
                targetZ(),
                sampledSurfaceY(),
                scanCenterX(),
                scanCenterZ(),
                scanSurfaceY(),
                sectorIndex());
            if (decoyStrength() > 0.01F && usesSearchBeams()) {
                double pull = decoyStrength() * 0.28D;
                Vec3 decoy = decoyPosition();
                Vec3 decoyTarget = new Vec3(decoy.f_82479_, decoy.f_82480_ + 0.80D, decoy.f_82481_);
                base = base.m_82490_(1.0D - pull).m_82549_(decoyTarget.m_82490_(pull));
            }
        }
        return NemesisPresentationMath.applyJammerWobble(base, 7, phaseAgeTicks(partialTick), jammerStrength());
    }

    // Needs doctrine tier 3 or more and a visible state. Unlike usesSearchBeams, this covers the
    // lock phases but leaves out RETRACT and DECOY_LOCK.
    public static boolean usesSecondaryMainBeam() {
        if (doctrineTier() < 3 || !hasVisibleState()) return false;
        NemesisOrbitPhase phase = currentPhase();
        return phase == NemesisOrbitPhase.SECTOR_SEARCH
            || phase == NemesisOrbitPhase.PING
            || phase == NemesisOrbitPhase.SWEEP
            || phase == NemesisOrbitPhase.TRACE
            || phase == NemesisOrbitPhase.REACQUIRE
            || phase == NemesisOrbitPhase.JAMMED
            || phase == NemesisOrbitPhase.ACQUIRED
            || phase == NemesisOrbitPhase.LOCK
            || phase == NemesisOrbitPhase.AUTHORIZATION
            || phase == NemesisOrbitPhase.INTERDICTION;
    }

    // A loaded secondary player is aimed at directly. Its coordinates are blended between previous
    // and current by partialTick, raised by 0.55 times m_20206_, and then clipped against blocks.
    public static Vec3 secondaryMainTargetWorldPosition(float partialTick) {
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        UUID secondaryUuid = secondaryTargetUuid();
        if (level != null && !NIL_UUID.equals(secondaryUuid)) {
            Player secondary = level.m_46003_(secondaryUuid);
            if (secondary != null) {
                Vec3 target = new Vec3(
                    Mth.m_14139_(partialTick, secondary.f_19790_, secondary.m_20185_()),
                    Mth.m_14139_(partialTick, secondary.f_19791_, secondary.m_20186_()) + secondary.m_20206_() * 0.55D,
                    Mth.m_14139_(partialTick, secondary.f_19792_, secondary.m_20189_()));
                return clipVisualTarget(target, partialTick);
            }
        }

        // Without a loaded secondary player, a synthetic point is built from the anchor. Its lane
        // and perp directions come from a single angle derived from the sequence id, so the
        // pattern stays fixed for one sequence.
        Vec3 anchor = secondaryTargetPosition();
        Vec3 primary = mainScanTargetWorldPosition(partialTick);
        double age = phaseAgeTicks(partialTick);
        double angle = NemesisPresentationMath.stableAngle(sequenceId() ^ 0x5ec0d4a7L);
        Vec3 lane = new Vec3(Math.cos(angle), 0.0D, Math.sin(angle));
        Vec3 perp = new Vec3(-lane.f_82481_, 0.0D, lane.f_82479_);
        // The 74-tick shift offsets this weave from any other wave driven by phase age. Locking
        // uses a shorter period of 360 ticks against 440.
        double weave = triangleWave(age + 74.0D, currentPhase().locking() ? 360.0D : 440.0D);
        double separation = doctrineTier() >= 4 ? 260.0D : 185.0D;
        // Example: weave 0.5 at tier 3 puts the point 92.5 along perp and 92 along lane from the
        // anchor.
        if (currentPhase() == NemesisOrbitPhase.REACQUIRE || currentPhase() == NemesisOrbitPhase.JAMMED) {
            return anchor.m_82549_(perp.m_82490_(weave * separation)).m_82549_(lane.m_82490_(92.0D));
        }
        if (currentPhase().locking()) {
            // While locking, the secondary marker weaves close beside its anchor
            // instead of mirroring the primary beam.
            return anchor
                .m_82549_(perp.m_82490_(weave * 52.0D))
                .m_82549_(lane.m_82490_(58.0D));
        }
        // Built from twice the anchor and the primary target, then offset along perp by 130 at
        // tier 4 or above, or by 88 below that.
        Vec3 mirrored = anchor.m_82490_(2.0D).m_82546_(primary);
        return mirrored.m_82549_(perp.m_82490_(doctrineTier() >= 4 ? 130.0D : 88.0D));
    }

    // Decoy mode aims at the decoy position itself, without the 0.80 lift the main beam adds. Note
    // that the target coordinates are passed in the order x, z, then y, matching the math method's
    // parameters as called here.
    public static Vec3 lockSpotlightTargetWorldPosition(int spotlightIndex, float partialTick) {
        boolean decoyMode = currentPhase() == NemesisOrbitPhase.DECOY_LOCK;
        Vec3 target = decoyMode ? decoyPosition() : trackedLockTarget(partialTick);
        Vec3 base = NemesisPresentationMath.lockSpotlightTargetWorldPosition(
            spotlightIndex,
            effectiveScannerPhase(),
            sequenceId(),
            phaseAgeTicks(partialTick),
            phaseProgress(partialTick),
            target.f_82479_,
            target.f_82481_,
            target.f_82480_);
        return NemesisPresentationMath.applyJammerWobble(base, spotlightIndex + 12, phaseAgeTicks(partialTick), jammerStrength());
    }

    public static Vec3 scanTargetWorldPosition(float partialTick) {
        return mainScanTargetWorldPosition(partialTick);
    }

    // Smooths the live lock target over time. The target comes from the resolved player point. If
    // that point is not finite, the cover hit lifted 0.055 is used when cover blocks with strength
    // above 0.08, and the packet target otherwise. The cache reseeds whenever the sequence id
    // changes or no update time is recorded. After that, each call moves toward the target by
    // alpha = 1 - retained^dt, where dt is passed through Mth.m_14008_ with bounds 0 and 3.
    private static Vec3 trackedLockTarget(float partialTick) {
        Minecraft minecraft = Minecraft.m_91087_();
        double nowGameTime = minecraft.f_91073_ == null ? 0.0D : minecraft.f_91073_.m_46467_() + partialTick;
        Vec3 target = resolveInterpolatedLockTarget(partialTick);
        if (!isFinite(target)) {
            if (coverBlocked() && coverStrength() > 0.08F) {
                target = coverHitPosition().m_82520_(0.0D, 0.055D, 0.0D);
            } else {
                target = new Vec3(targetX(), targetY(), targetZ());
            }
        }

        // All three reseed conditions return the unsmoothed target immediately and record the
        // time, so the first frame of a lock never lags.
        if (smoothedLockSequence != sequenceId()
            || !Double.isFinite(lastLockTargetUpdateTime)
            || !isFinite(smoothedLockTarget)) {
            smoothedLockTarget = target;
            smoothedLockSequence = sequenceId();
            lastLockTargetUpdateTime = nowGameTime;
            return smoothedLockTarget;
        }

        double dt = Mth.m_14008_(nowGameTime - lastLockTargetUpdateTime, 0.0D, 3.0D);
        // A second call at the same time returns the cache unchanged, so several beams read per
        // frame do not compound the smoothing.
        if (dt <= 0.00001D) return smoothedLockTarget;

        // ACQUIRED keeps 12% of the gap per tick and other phases keep 4%. At dt 1 alpha is 0.88
        // or 0.96. At dt 0.5 with 0.04, alpha is 1 - 0.2 = 0.8.
        double retainedPerTick = currentPhase() == NemesisOrbitPhase.ACQUIRED ? 0.12D : 0.04D;
        double alpha = 1.0D - Math.pow(retainedPerTick, dt);
        Vec3 next = smoothedLockTarget.m_165921_(target, Mth.m_14008_(alpha, 0.0D, 1.0D));
        Vec3 delta = next.m_82546_(smoothedLockTarget);
        // Movement is limited to 96 world units per tick of dt. Example: at dt 0.5 a jump of 200
        // is cut to 48 along the same direction. The 1.0E-8 guard avoids normalizing a near-zero
        // delta.
        double maxStep = 96.0D * dt;
        if (delta.m_82556_() > maxStep * maxStep && delta.m_82556_() > 1.0E-8D) {
            next = smoothedLockTarget.m_82549_(delta.m_82541_().m_82490_(maxStep));
        }
        smoothedLockTarget = next;
        lastLockTargetUpdateTime = nowGameTime;
        return smoothedLockTarget;
    }

    // Falls back to the packet's lock focus when there is no level, no target UUID, or the target
    // player is not loaded on this client.
    private static Vec3 resolveInterpolatedLockTarget(float partialTick) {
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        if (level == null) return lockFocusPosition();
        Player player = NIL_UUID.equals(targetUuid()) ? null : level.m_46003_(targetUuid());
        if (player == null) return lockFocusPosition();

        Vec3 target = new Vec3(
            Mth.m_14139_(partialTick, player.f_19790_, player.m_20185_()),
            Mth.m_14139_(partialTick, player.f_19791_, player.m_20186_()) + player.m_20206_() * 0.55D,
            Mth.m_14139_(partialTick, player.f_19792_, player.m_20189_()));
        return clipVisualTarget(target, partialTick);
    }

    // Moves a target point back to the first block surface on the line from the station, so beams
    // end on cover rather than passing through it. This calls stationWorldPosition, which advances
    // station smoothing. Without a level or local player, or with non-finite points, the target is
    // returned as given.
    private static Vec3 clipVisualTarget(Vec3 target, float partialTick) {
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        Vec3 origin = stationWorldPosition(partialTick);
        if (level == null || minecraft.f_91074_ == null || !isFinite(origin) || !isFinite(target)) return target;

        double sampleY = level.m_151558_() + 20.0D;
        Vec3 clipOrigin = origin;
        // When the station is higher than sampleY, the ray starts from the point on the
        // station-to-target line at that height. Example: target f_82480_ 70, origin 1070, sampleY
        // 340 gives t = 270/1000 = 0.27. A line with no change in that coordinate just starts at
        // sampleY above the station.
        if (origin.f_82480_ > sampleY) {
            Vec3 direction = origin.m_82546_(target);
            if (Math.abs(direction.f_82480_) > 1.0E-6D) {
                double t = (sampleY - target.f_82480_) / direction.f_82480_;
                clipOrigin = target.m_82549_(direction.m_82490_(Mth.m_14008_(t, 0.0D, 1.0D)));
            } else {
                clipOrigin = new Vec3(origin.f_82479_, sampleY, origin.f_82481_);
            }
        }

        // Only collision shapes block the ray; fluids are ignored. The local player is the entity
        // given to ClipContext.
        BlockHitResult hit = level.m_45547_(new ClipContext(
            clipOrigin,
            target,
            ClipContext.Block.COLLIDER,
            ClipContext.Fluid.NONE,
            minecraft.f_91074_));
        if (hit.m_6662_() != HitResult.Type.BLOCK) return target;
        Direction face = hit.m_82434_();
        Vec3 normal = new Vec3(face.m_122429_(), face.m_122430_(), face.m_122431_());
        // The hit point is pushed 0.04 out along the hit face's direction so the marker sits just
        // in front of the surface.
        return hit.m_82450_().m_82549_(normal.m_82490_(0.04D));
    }

    // t is the fractional position within one period. The triangle rises from -1 to 1 over the
    // first half and falls back over the second. The magnitude then goes through smootherStep and
    // the sign is restored. Example with period 440: age 110 gives t 0.25 and triangle 0, and age
    // 220 gives triangle 1. A period below 1 is treated as 1.
    private static double triangleWave(double ageTicks, double periodTicks) {
        double t = ageTicks / Math.max(1.0D, periodTicks);
        t -= Math.floor(t);
        double triangle = t < 0.5D ? t * 4.0D - 1.0D : 3.0D - t * 4.0D;
        double shaped = NemesisPresentationMath.smootherStep(Math.abs(triangle));
        return Math.copySign(shaped, triangle);
    }

    // Seeds the cache from the packet but sets the time to NaN, so the next trackedLockTarget call
    // reseeds from the live target anyway.
    private static void resetLockTargetSmoothing() {
        smoothedLockTarget = state == null ? Vec3.f_82478_ : state.lockFocusPosition();
        smoothedLockSequence = state == null ? Long.MIN_VALUE : state.sequenceId();
        lastLockTargetUpdateTime = Double.NaN;
    }

    // Home-like or invisible states snap straight to the raw point and mark the cache ready, so
    // leaving home later smooths from the real home point. Otherwise it uses the same scheme as
    // trackedLockTarget, keeping 36% of the gap per tick: alpha is 0.64 at dt 1. The limit is 1800
    // world units per tick, large enough for fast orbital travel.
    private static Vec3 smoothStationPosition(Vec3 target, double nowGameTime, NemesisOrbitPhase phase) {
        if (!isFinite(target)) target = NemesisPresentationMath.homePosition();
        if (state == null || !state.visible() || phase.isHomeLike()) {
            smoothedStationPosition = target;
            lastStationPositionUpdateTime = nowGameTime;
            stationPositionSmoothingReady = true;
            return target;
        }
        if (!stationPositionSmoothingReady
            || !Double.isFinite(lastStationPositionUpdateTime)
            || !isFinite(smoothedStationPosition)) {
            smoothedStationPosition = target;
            lastStationPositionUpdateTime = nowGameTime;
            stationPositionSmoothingReady = true;
            return smoothedStationPosition;
        }

        double dt = Mth.m_14008_(nowGameTime - lastStationPositionUpdateTime, 0.0D, 3.0D);
        if (dt <= 0.00001D) return smoothedStationPosition;

        double retainedPerTick = 0.36D;
        double alpha = 1.0D - Math.pow(retainedPerTick, dt);
        Vec3 next = smoothedStationPosition.m_165921_(target, Mth.m_14008_(alpha, 0.0D, 1.0D));
        Vec3 delta = next.m_82546_(smoothedStationPosition);
        double maxStep = 1800.0D * dt;
        if (delta.m_82556_() > maxStep * maxStep && delta.m_82556_() > 1.0E-8D) {
            next = smoothedStationPosition.m_82549_(delta.m_82541_().m_82490_(maxStep));
        }
        smoothedStationPosition = next;
        lastStationPositionUpdateTime = nowGameTime;
        return smoothedStationPosition;
    }

    // Sets ready to false so the next smoothing call snaps to the raw position instead of gliding
    // from the seeded point.
    private static void resetStationPositionSmoothing() {
        smoothedStationPosition = state == null ? Vec3.f_82478_ : state.positionAt(state.phaseStartGameTime());
        lastStationPositionUpdateTime = Double.NaN;
        stationPositionSmoothingReady = false;
    }

    private static boolean isFinite(Vec3 value) {
        return value != null && Double.isFinite(value.f_82479_) && Double.isFinite(value.f_82480_) && Double.isFinite(value.f_82481_);
    }

    // During RETRACT, beams keep the shape of the phase they are retracting from. Detected gives
    // LOCK. A sector index from 0 up to but not including the last gives SECTOR_SEARCH, so with 5
    // sectors, index 2 gives SECTOR_SEARCH. Index 4 or -1 gives SWEEP.
    private static NemesisOrbitPhase effectiveScannerPhase() {
        if (currentPhase() != NemesisOrbitPhase.RETRACT) return currentPhase();
        if (detected()) return NemesisOrbitPhase.LOCK;
        if (sectorIndex() >= 0 && sectorIndex() < sectorCount() - 1) return NemesisOrbitPhase.SECTOR_SEARCH;
        return NemesisOrbitPhase.SWEEP;
    }

    // No phase satisfies both this and usesLockSpotlights, because RETRACT is split on detected().
    public static boolean usesSearchBeams() {
        NemesisOrbitPhase phase = currentPhase();
        return phase == NemesisOrbitPhase.SECTOR_SEARCH
            || phase == NemesisOrbitPhase.PING
            || phase == NemesisOrbitPhase.SWEEP
            || phase == NemesisOrbitPhase.TRACE
            || phase == NemesisOrbitPhase.REACQUIRE
            || phase == NemesisOrbitPhase.JAMMED
            || (phase == NemesisOrbitPhase.RETRACT && !detected());
    }

    public static boolean usesLockSpotlights() {
        NemesisOrbitPhase phase = currentPhase();
        return phase == NemesisOrbitPhase.DECOY_LOCK
            || phase == NemesisOrbitPhase.ACQUIRED
            || phase == NemesisOrbitPhase.LOCK
            || phase == NemesisOrbitPhase.AUTHORIZATION
            || phase == NemesisOrbitPhase.INTERDICTION
            || (phase == NemesisOrbitPhase.RETRACT && detected());
    }

    // Rises from 0 to the smootherStep of phaseProgress during RETRACT and is 0 in every other
    // phase. Intensity and width scale by one minus this value.
    public static double beamRetraction(float partialTick) {
        if (currentPhase() != NemesisOrbitPhase.RETRACT) return 0.0D;
        return NemesisPresentationMath.smootherStep(phaseProgress(partialTick));
    }

    // A null camera gives infinite distance. The call also advances station smoothing.
    public static double currentDistanceToCamera(Vec3 cameraPosition, float partialTick) {
        if (cameraPosition == null) return Double.POSITIVE_INFINITY;
        return cameraPosition.m_82554_(stationWorldPosition(partialTick));
    }

    // The result has a floor of 0, so a station below the sampled surface reports zero altitude.
    public static double currentAltitudeAboveTarget(float partialTick) {
        return Math.max(0.0D, stationWorldPosition(partialTick).f_82480_ - sampledSurfaceY());
    }

    public static boolean isLocalTarget() {
        Minecraft minecraft = Minecraft.m_91087_();
        return minecraft.f_91074_ != null
            && !NIL_UUID.equals(targetUuid())
            && targetUuid().equals(minecraft.f_91074_.m_20148_());
    }

    // A switch over the enum with no default must cover every NemesisOrbitPhase constant, so
    // adding a phase will not compile until it is handled here. entryFade is a 24-tick ramp used
    // only by DEORBIT. An active jammer scales the result between 0.82 and 1.0. RETURN fades from
    // 0.90 to 0.68 over the phase.
    public static double bodyAlpha(float partialTick) {
        if (!hasVisibleState()) return 0.0D;
        double age = phaseAgeTicks(partialTick);
        double entryFade = smoothStep(Mth.m_14008_(age / 24.0D, 0.0D, 1.0D));
        double jamFlicker = jammerStrength() <= 0.01F ? 1.0D : 0.82D + 0.18D * Math.abs(Math.sin(age * 0.77D));
        double base = switch (currentPhase()) {
            case DORMANT -> 0.0D;
            case HOME -> 0.68D;
            case AWAKENING -> 0.60D + 0.22D * (0.5D + 0.5D * Math.sin(age * 0.13D));
            case DEORBIT -> 0.82D * entryFade;
            case APPROACH, SECTOR_TRANSFER -> 0.92D;
            case SECTOR_SEARCH, PING -> 0.94D;
            case SWEEP, REACQUIRE, JAMMED -> 0.96D;
            case TRACE, DECOY_LOCK -> 0.98D;
            case ACQUIRED, LOCK, AUTHORIZATION, INTERDICTION -> 1.0D;
            case RETRACT -> 1.0D;
            case EGRESS -> 0.96D;
            case RETURN -> lerp(smoothStep(phaseProgress(partialTick)), 0.90D, 0.68D);
        };
        return base * jamFlicker;
    }

    // Lock phases enlarge the body slightly, DORMANT hides it, and every other phase keeps scale
    // 1.
    public static double bodyScaleMultiplier(float partialTick) {
        return switch (currentPhase()) {
            case DORMANT -> 0.0D;
            case ACQUIRED, DECOY_LOCK -> 1.02D;
            case LOCK, AUTHORIZATION, INTERDICTION -> 1.04D;
            default -> 1.0D;
        };
    }

    // Search phases fade in over 12 ticks, while later phases start at full strength. Example:
    // SWEEP at age 6 gives fadeIn smoothStep(0.5) = 0.5 and pulse about 0.966, so intensity is
    // about (0.68 + 0.174) * 0.5 = 0.427. A jammer then cuts between 42% and 64% of the value per
    // unit of strength. The result never falls below 0.
    public static double beamIntensity(float partialTick) {
        double age = phaseAgeTicks(partialTick);
        double pulse = 0.5D + 0.5D * Math.sin(age * 0.20D);
        double fadeIn = smoothStep(Mth.m_14008_(age / 12.0D, 0.0D, 1.0D));
        double intensity = switch (currentPhase()) {
            case SECTOR_SEARCH -> (0.42D + 0.14D * pulse) * fadeIn;
            case PING -> (0.58D + 0.24D * pulse) * fadeIn;
            case SWEEP -> (0.68D + 0.18D * pulse) * fadeIn;
            case TRACE -> 0.84D + 0.12D * pulse;
            case REACQUIRE -> 0.76D + 0.16D * pulse;
            case JAMMED -> 0.66D + 0.22D * pulse;
            case DECOY_LOCK -> 0.92D;
            case ACQUIRED -> 0.94D + 0.06D * pulse;
            case LOCK -> 0.97D + 0.03D * pulse;
            case AUTHORIZATION, INTERDICTION -> 1.0D;
            case RETRACT -> (detected() ? 0.98D : 0.70D) * (1.0D - beamRetraction(partialTick));
            default -> 0.0D;
        };
        intensity *= 1.0D - jammerStrength() * (0.42D + 0.22D * Math.abs(Math.sin(age * 0.91D)));
        return Math.max(0.0D, intensity);
    }

    // Widths are fixed per phase and shrink with retraction in RETRACT. Phases without beams get
    // 0.
    public static double beamWidthMultiplier(float partialTick) {
        return switch (currentPhase()) {
            case SECTOR_SEARCH -> 0.72D;
            case PING -> 0.76D;
            case SWEEP -> 0.82D;
            case TRACE -> 0.74D;
            case REACQUIRE -> 0.70D;
            case DECOY_LOCK -> 0.82D;
            case JAMMED -> 0.70D;
            case ACQUIRED -> 0.82D;
            case LOCK -> 0.88D;
            case AUTHORIZATION -> 0.96D;
            case INTERDICTION -> 1.02D;
            case RETRACT -> (detected() ? 0.90D : 0.72D) * (1.0D - beamRetraction(partialTick));
            default -> 0.0D;
        };
    }

    // Queued events older than 160 ticks are pruned, but only events up to 80 ticks old count.
    // Each adds kindScale times intensity times the square of a decay that falls from 1 to 0 over
    // 80 ticks. Example: ROD_LAUNCH with intensity 1 at age 40 gives decay 0.5, squared 0.25, so
    // it adds 0.02375. The sum is capped at 0.26. Negative ages, which occur after the tick
    // counter restarts, are skipped.
    public static float eventImpulse(float partialTick) {
        Minecraft minecraft = Minecraft.m_91087_();
        int clientTick = minecraft.f_91074_ == null ? 0 : minecraft.f_91074_.f_19797_;
        final int lifetimeTicks = 80;
        pruneVisualEvents(clientTick, 20 * 8);
        float impulse = 0.0F;
        for (VisualEventSnapshot event : recentEvents) {
            int ageTicks = clientTick - event.clientTick();
            if (ageTicks < 0 || ageTicks > lifetimeTicks) continue;

            // As at bodyAlpha, this enum switch has no default, so every NemesisVisualEventType
            // constant needs a case.
            float kindScale = switch (event.type()) {
                case KINETIC_LAUNCH -> 0.070F;
                case ROD_LAUNCH -> 0.095F;
                case POD_LAUNCH, MUZZLE_FLASH -> 0.038F;
                case PAYLOAD_LIGHT -> 0.038F;
                case PAYLOAD_HEAVY -> 0.070F;
                case HARDPOINT_CHARGE -> 0.026F;
                case PLANETARY_CORE_CHARGE -> 0.090F;
                case PLANETARY_SALVO -> 0.095F;
                case LOCK_CONVERGE -> 0.048F;
                case TRACE_FOUND -> 0.030F;
                case LOCK_ACQUIRED -> 0.048F;
                case JAMMER_HIT -> 0.020F;
                case DECOY_LOCK -> 0.030F;
                case AUTHORIZATION -> 0.055F;
                case DOCTRINE_SHIFT -> 0.055F;
                case TARGET_LOST -> 0.020F;
                case SECTOR_PING, SCAN_PULSE, PLANETARY_BEAM -> 0.022F;
                case THRUSTER -> 0.015F;
            };
            float decay = 1.0F - Mth.m_14036_((ageTicks + partialTick) / (float) lifetimeTicks, 0.0F, 1.0F);
            decay = decay * decay;
            impulse += kindScale * event.intensity() * decay;
        }
        return Math.min(0.26F, impulse);
    }

    // Pruning uses the larger of 160 ticks and the request, so asking for a long window does not
    // drop events early, though the 32-entry cap still applies. A negative request becomes 0 and
    // returns only events from the current tick. The result is an unmodifiable copy.
    public static List<VisualEventSnapshot> recentVisualEvents(int maxAgeTicks) {
        Minecraft minecraft = Minecraft.m_91087_();
        int nowTick = minecraft.f_91074_ == null ? 0 : minecraft.f_91074_.f_19797_;
        int safeMaxAge = Math.max(0, maxAgeTicks);
        pruneVisualEvents(nowTick, Math.max(20 * 8, safeMaxAge));
        List<VisualEventSnapshot> events = new ArrayList<>();
        for (VisualEventSnapshot event : recentEvents) {
            int age = nowTick - event.clientTick();
            if (age >= 0 && age <= safeMaxAge) events.add(event);
        }
        return List.copyOf(events);
    }

    // A null event reports Integer.MAX_VALUE. The age can be negative if the player's tick counter
    // restarted.
    public static int visualEventAgeTicks(VisualEventSnapshot event) {
        Minecraft minecraft = Minecraft.m_91087_();
        int nowTick = minecraft.f_91074_ == null ? 0 : minecraft.f_91074_.f_19797_;
        return event == null ? Integer.MAX_VALUE : nowTick - event.clientTick();
    }

    private static boolean isAuditedVisualEvent(NemesisVisualEventType type) {
        return type == NemesisVisualEventType.HARDPOINT_CHARGE
            || type == NemesisVisualEventType.MUZZLE_FLASH
            || type == NemesisVisualEventType.PAYLOAD_LIGHT
            || type == NemesisVisualEventType.PAYLOAD_HEAVY
            || type == NemesisVisualEventType.POD_LAUNCH
            || type == NemesisVisualEventType.KINETIC_LAUNCH
            || type == NemesisVisualEventType.ROD_LAUNCH
            || type == NemesisVisualEventType.DOCTRINE_SHIFT
            || type == NemesisVisualEventType.PLANETARY_CORE_CHARGE
            || type == NemesisVisualEventType.PLANETARY_BEAM
            || type == NemesisVisualEventType.PLANETARY_SALVO;
    }

    private static void pruneVisualEvents(int nowTick, int maxAgeTicks) {
        while (!recentEvents.isEmpty()) {
            VisualEventSnapshot oldest = recentEvents.peekFirst();
            // Pruning works from the front and stops at the first entry still inside the window.
            // Entries behind it are kept even if older. Negative ages count as outside the window.
            if (oldest == null) break;
            // Example: now 500 with a window of 160. An entry at tick 300 has age 200 and is
            // removed. An entry at tick 350 has age 150 and stops the loop.
            int age = nowTick - oldest.clientTick();
            if (age >= 0 && age <= maxAgeTicks) break;
            recentEvents.removeFirst();
        }
    }

    // These return the latest packet values as received, not the normalized queue values.
    public static NemesisVisualEventType lastEventType() { return lastEventType; }
    public static float lastEventIntensity() { return lastEventIntensity; }
    public static boolean lastEventHasTarget() { return lastEventHasTarget; }
    public static Vec3 lastEventTarget() { return lastEventTarget; }
    public static int visualEventAgeTicks() {
        Minecraft minecraft = Minecraft.m_91087_();
        int nowTick = minecraft.f_91074_ == null ? 0 : minecraft.f_91074_.f_19797_;
        return lastEventClientTick == Integer.MIN_VALUE ? Integer.MAX_VALUE : nowTick - lastEventClientTick;
    }

    // Building the line advances station smoothing, may advance lock smoothing through
    // mainScanTargetWorldPosition, and prunes the event queue. A null camera makes distance NaN,
    // and renderSize then prints as n/a.
    public static String telemetryLine(float partialTick, Vec3 cameraPosition) {
        Vec3 station = stationWorldPosition(partialTick);
        Vec3 scan = mainScanTargetWorldPosition(partialTick);
        double distance = cameraPosition == null ? Double.NaN : cameraPosition.m_82554_(station);
        double renderSize = Double.isFinite(distance)
            ? NemesisPresentationMath.apparentBodySize(distance) * bodyScaleMultiplier(partialTick)
            : Double.NaN;
        return "seq=" + sequenceId()
            + " kind=" + currentSequenceKind().name()
            + " phase=" + currentPhase().name()
            + " age=" + fmt(phaseAgeTicks(partialTick)) + "/" + durationTicks()
            + " sector=" + sectorIndex() + "/" + sectorCount()
            + " contact=" + fmt(contactScore())
            + " cover=" + fmt(coverStrength()) + (reinforcedCover() ? "[reinforced]" : "")
            + " coverBlocked=" + coverBlocked()
            + " jam=" + fmt(jammerStrength())
            + " decoy=" + fmt(decoyStrength())
            + " reacquire=" + reacquireCycle()
            + " authorized=" + interdictionAuthorized()
            + " doctrine=" + doctrineTier()
            + " secondary=" + (NIL_UUID.equals(secondaryTargetUuid()) ? "sector" : secondaryTargetUuid())
            + " detectionSerial=" + detectionSerial()
            + " station=" + fmt(station.f_82479_) + "," + fmt(station.f_82480_) + "," + fmt(station.f_82481_)
            + " scan=" + fmt(scan.f_82479_) + "," + fmt(scan.f_82480_) + "," + fmt(scan.f_82481_)
            + " distance=" + fmt(distance)
            + " renderSize=" + fmt(renderSize)
            + " target=" + targetName()
            + " detected=" + detected()
            + " visualQueue=" + recentVisualEvents(20 * 8).size()
            + " lastVisual=" + lastEventType.name()
            + " lastVisualAge=" + visualEventAgeTicks();
    }

    // Uses sequence id 0, kind NONE and duration 0, so phaseProgress stays 0 and any real packet
    // with a positive id replaces it.
    private static NemesisOrbitStatePacket homePacket(long gameTime) {
        Vec3 home = NemesisPresentationMath.homePosition();
        return stationaryPacket(0L, NemesisSequenceKind.NONE, NemesisOrbitPhase.HOME, "", -23836.0D, 5011.0D, 64.0D, gameTime, 0, home);
    }

    private static NemesisOrbitStatePacket stationaryPacket(long sequenceId,
                                                            NemesisSequenceKind sequenceKind,
                                                            NemesisOrbitPhase phase,
                                                            String targetName,
                                                            double targetX,
                                                            double targetZ,
                                                            double surfaceY,
                                                            long startGameTime,
                                                            int durationTicks,
                                                            Vec3 position) {
        // Visible unless the phase is DORMANT. The same position fills all four coordinate
        // triples. Target points sit 1.60 above the surface and the secondary point 1.05 above it,
        // matching the fallback in secondaryTargetPosition.
        return new NemesisOrbitStatePacket(sequenceId, sequenceKind.ordinal(), phase.ordinal(), phase != NemesisOrbitPhase.DORMANT,
            NIL_UUID, targetName, targetX, surfaceY + 1.60D, targetZ, surfaceY,
            targetX, targetZ, surfaceY, 4, 5, 0.0F, 0, 0.0F,
            targetX, surfaceY + 1.60D, targetZ, false, false,
            targetX, surfaceY + 1.60D, targetZ,
            0.0F, 0.0D, 0.0D, 0.0D,
            0.0F, 0.0D, 0.0D, 0.0D,
            0, false, startGameTime, durationTicks, sequenceId,
            position.f_82479_, position.f_82480_, position.f_82481_,
            position.f_82479_, position.f_82480_, position.f_82481_,
            position.f_82479_, position.f_82480_, position.f_82481_,
            position.f_82479_, position.f_82480_, position.f_82481_,
            0, NIL_UUID, targetX, surfaceY + 1.05D, targetZ, phase.locking(), false);
    }

    // Locale.ROOT keeps a dot as the decimal separator in any locale. Non-finite values print as
    // n/a.
    private static String fmt(double value) {
        return Double.isFinite(value) ? String.format(Locale.ROOT, "%.2f", value) : "n/a";
    }

    private static String format(double value) {
        return fmt(value);
    }

    public record VisualEventSnapshot(long serial,
                                      NemesisVisualEventType type,
                                      int clientTick,
                                      float intensity,
                                      boolean hasTarget,
                                      Vec3 target,
                                      long serverGameTime) {
        /**
         * Normalizes every snapshot. A null type becomes THRUSTER and a null target becomes
         * Vec3.f_82478_. A non-finite intensity becomes 1.0; otherwise it goes through
         * Mth.m_14036_ with bounds 0 and 4, so for example 6.0 becomes 4.0.
         */
        public VisualEventSnapshot {
            type = type == null ? NemesisVisualEventType.THRUSTER : type;
            intensity = Float.isFinite(intensity) ? Mth.m_14036_(intensity, 0.0F, 4.0F) : 1.0F;
            target = target == null ? Vec3.f_82478_ : target;
        }
    }

    // Cubic ease 3x² - 2x³ after Mth.m_14008_ with bounds 0 and 1. Example: 0.5 gives 0.5 and 0.25
    // gives 0.15625.
    private static double smoothStep(double value) {
        double clamped = Mth.m_14008_(value, 0.0D, 1.0D);
        return clamped * clamped * (3.0D - 2.0D * clamped);
    }

    // t = 0 gives a and t = 1 gives b. bodyAlpha passes an eased t, so RETURN goes from 0.90 to
    // 0.68.
    private static double lerp(double t, double a, double b) {
        return a + (b - a) * t;
    }
}
