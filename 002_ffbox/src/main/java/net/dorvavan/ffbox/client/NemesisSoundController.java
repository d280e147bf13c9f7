/*
 * Drives the client-side audio for the Nemesis orbital and planetary events. Once per client tick
 * it reads the shared orbit or planetary client state, sets volume and pitch targets for ten
 * looping sound slots, and fires one-shot cues when the phase, sequence or detection serial
 * changes. onVisualEvent plays cues straight away and records the tick, so the tick loop skips its
 * own copy for the next 20 ticks. Every volume is multiplied by an audibility factor from the
 * player's sky exposure and distance. All loops are faded and cleared when the level changes or no
 * player is present.
 */
package net.dorvavan.ffbox.client;

import net.dorvavan.ffbox.common.FFContent;
import net.dorvavan.ffbox.common.nemesis.NemesisOrbitPhase;
import net.dorvavan.ffbox.common.nemesis.NemesisPlanetaryPhase;
import net.dorvavan.ffbox.common.nemesis.NemesisVisualEventType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ffbox", value = Dist.CLIENT)
public final class NemesisSoundController {
    /**
     * Looping slots kept across ticks. updateLoop and startLoopImmediately return the instance to
     * store back here, and stopAll sets them to null so the next audible update builds fresh
     * instances.
     */
    private static NemesisLoopingSoundInstance scanFar;
    private static NemesisLoopingSoundInstance scanMid;
    private static NemesisLoopingSoundInstance scanNear;
    private static NemesisLoopingSoundInstance flyFar;
    private static NemesisLoopingSoundInstance flyMid;
    private static NemesisLoopingSoundInstance flyNear;
    private static NemesisLoopingSoundInstance lockAlarm;
    private static NemesisLoopingSoundInstance alertMusic;
    private static NemesisLoopingSoundInstance coverImpact;
    private static NemesisLoopingSoundInstance escalationAlarm;
    /**
     * Level the current loops and tracking belong to; a different level object on a tick triggers
     * stopAll and resetTracking.
     */
    private static ClientLevel soundLevel;
    /**
     * Orbit sequence seen on the last orbital tick; a change re-arms the sector ping so each new
     * sequence pings its sectors again.
     */
    private static long lastSequence = Long.MIN_VALUE;
    /**
     * Per-cue markers holding the sequence id or detection serial already answered, so each phase
     * cue fires at most once per sequence or serial. Long.MIN_VALUE means none yet.
     */
    private static long awakeningPlayedSequence = Long.MIN_VALUE;
    private static long spottedPlayedSerial = Long.MIN_VALUE;
    private static long tracePlayedSequence = Long.MIN_VALUE;
    private static long convergencePlayedSerial = Long.MIN_VALUE;
    private static long authorizationPlayedSequence = Long.MIN_VALUE;
    private static long targetLostPlayedSequence = Long.MIN_VALUE;
    /**
     * Client game time at which onVisualEvent last played each cue; eventGapElapsed compares
     * against these to avoid doubling the cue from tick().
     */
    private static long lastTraceEventTick = Long.MIN_VALUE;
    private static long lastSpottedEventTick = Long.MIN_VALUE;
    private static long lastConvergenceEventTick = Long.MIN_VALUE;
    private static long lastAuthorizationEventTick = Long.MIN_VALUE;
    private static long lastTargetLostEventTick = Long.MIN_VALUE;
    /**
     * Sector index last pinged during SECTOR_SEARCH; Integer.MIN_VALUE lets the first sector ping.
     */
    private static int lastSectorPing = Integer.MIN_VALUE;
    /**
     * Audibility factor computed near the start of each tick, before the loop updates that
     * multiply by it; stopAll puts it back to 1.
     */
    private static float continuousAudibility = 1.0F;

    private NemesisSoundController() {
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Acting only on the END phase makes tick() run once per client tick instead of twice.
        if (event.phase == TickEvent.Phase.END) {
            tick();
        }
    }

    /**
     * Fire immediate one-shot cues for a Nemesis visual event.
     *
     * <p>Volumes are scaled by the audibility computed from the local player's position.</p>
     */
    public static void onVisualEvent(NemesisVisualEventType type, float intensity) {
        if (type == null) {
            return;
        }
        // Most cues below play only when the local player is the target; SECTOR_PING,
        // DOCTRINE_SHIFT and the two planetary cases play for everyone.
        boolean localTarget = NemesisOrbitClientState.isLocalTarget();
        switch (type) {
            // Volume grows with intensity, e.g. intensity 0.5 gives 0.35 + 0.14 = 0.49 before the
            // Mth.m_14036_ call with 0 and 1.
            case SECTOR_PING -> playOneShot(FFContent.NEMESIS_SECTOR_PING.get(),
                    Mth.m_14036_(0.35F + intensity * 0.28F, 0.0F, 1.0F), 1.0F, SoundSource.AMBIENT);
            case TRACE_FOUND -> {
                if (localTarget) {
                    // Recording the tick here makes tick() skip its own TRACE_RISE if the TRACE
                    // phase arrives within 20 ticks.
                    lastTraceEventTick = clientGameTime();
                    playOneShot(FFContent.NEMESIS_TRACE_RISE.get(), 0.92F, 1.0F, SoundSource.AMBIENT);
                }
            }
            case LOCK_ACQUIRED -> {
                if (localTarget) {
                    lastSpottedEventTick = clientGameTime();
                    playOneShot(FFContent.NEMESIS_SPOTTED_STING.get(), 1.0F, 1.0F, SoundSource.AMBIENT);
                    // The alarm is started at full target volume now, rather than through
                    // updateLoop's 0.20 starting level.
                    lockAlarm = startLoopImmediately(lockAlarm, FFContent.NEMESIS_LOCK_ALARM.get(), 0.98F, 1.0F, SoundSource.AMBIENT);
                }
            }
            case LOCK_CONVERGE -> {
                if (localTarget) {
                    lastConvergenceEventTick = clientGameTime();
                    playOneShot(FFContent.NEMESIS_LOCK_CONVERGE.get(), 0.94F, 1.0F, SoundSource.AMBIENT);
                }
            }
            case TARGET_LOST -> {
                if (localTarget) {
                    lastTargetLostEventTick = clientGameTime();
                    playOneShot(FFContent.NEMESIS_TARGET_LOST.get(), 0.90F, 1.0F, SoundSource.AMBIENT);
                }
            }
            case AUTHORIZATION -> {
                if (localTarget) {
                    lastAuthorizationEventTick = clientGameTime();
                    playOneShot(FFContent.NEMESIS_ESCALATION_MUSIC.get(), 0.94F, 1.0F, SoundSource.AMBIENT);
                    escalationAlarm = startLoopImmediately(escalationAlarm, FFContent.NEMESIS_ESCALATION_ALARM.get(), 0.92F, 1.0F, SoundSource.AMBIENT);
                }
            }
            case HARDPOINT_CHARGE -> {
                // Hardpoint charges are also heard by non-targets while a planetary event is
                // active, at lowered pitch 0.70.
                if (localTarget || NemesisPlanetaryClientState.active()) {
                    playOneShot(FFContent.NEMESIS_LOCK_CONVERGE.get(), Mth.m_14036_(0.42F + intensity * 0.28F, 0.0F, 0.92F), 0.70F, SoundSource.AMBIENT);
                }
            }
            case DOCTRINE_SHIFT -> playOneShot(FFContent.NEMESIS_SECTOR_PING.get(), Mth.m_14036_(0.48F + intensity * 0.20F, 0.0F, 0.96F), 0.76F, SoundSource.AMBIENT);
            case PLANETARY_CORE_CHARGE -> {
                // Planetary core charge plays for everyone with lowered pitch and starts the
                // escalation alarm at once; tickPlanetary then keeps steering that loop.
                playOneShot(FFContent.NEMESIS_ESCALATION_MUSIC.get(), 1.0F, 0.72F, SoundSource.AMBIENT);
                escalationAlarm = startLoopImmediately(escalationAlarm, FFContent.NEMESIS_ESCALATION_ALARM.get(), 1.0F, 0.78F, SoundSource.AMBIENT);
            }
            case PLANETARY_BEAM -> playOneShot(FFContent.NEMESIS_SECTOR_PING.get(), 1.0F, 0.54F, SoundSource.AMBIENT);
            default -> {
            }
        }
    }

    private static void tick() {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        // With no player or level there is nothing to play against, so every loop is faded and all
        // cue markers cleared.
        if (player == null || minecraft.f_91073_ == null) {
            stopAll();
            soundLevel = null;
            resetTracking();
            return;
        }
        // A new level object means the old loops and markers no longer apply; resetting here lets
        // cues play again in the new level.
        if (minecraft.f_91073_ != soundLevel) {
            stopAll();
            soundLevel = minecraft.f_91073_;
            resetTracking();
        }

        // A planetary event takes precedence over the orbit; the orbit markers and lastSequence
        // are left untouched while it runs.
        if (NemesisPlanetaryClientState.active()) {
            tickPlanetary(minecraft);
            return;
        }

        NemesisOrbitPhase phase = NemesisOrbitClientState.currentPhase();
        long sequence = NemesisOrbitClientState.sequenceId();
        if (sequence != lastSequence) {
            lastSequence = sequence;
            lastSectorPing = Integer.MIN_VALUE;
        }
        // In DORMANT or without visible state the loops fade, but the cue markers survive, so a
        // phase that returns within the same sequence does not replay its cue.
        if (phase == NemesisOrbitPhase.DORMANT || !NemesisOrbitClientState.hasVisibleState()) {
            stopAll();
            return;
        }
        float partialTick = minecraft.getPartialTick();
        // Must be set before the updateLoop calls below, which scale by it.
        continuousAudibility = normalAudibility(minecraft, partialTick);
        Vec3 eye = player.m_20299_(partialTick);
        double actualDistance = NemesisOrbitClientState.currentDistanceToCamera(eye, partialTick);
        // Horizontal distance from the player to the target point, used only for locality when the
        // player is not the target.
        double targetDistance = Math.hypot(player.m_20185_() - NemesisOrbitClientState.targetX(),
                player.m_20189_() - NemesisOrbitClientState.targetZ());
        boolean localTarget = NemesisOrbitClientState.isLocalTarget();
        double phaseAge = NemesisOrbitClientState.phaseAgeTicks(partialTick);
        int detectionSerial = NemesisOrbitClientState.detectionSerial();
        long clientTime = minecraft.f_91073_.m_46467_();

        // The awakening intro skips the audibility scaling and the 0.004 cutoff, so it is heard
        // once per sequence regardless of cover or distance.
        if (phase == NemesisOrbitPhase.AWAKENING && awakeningPlayedSequence != sequence) {
            awakeningPlayedSequence = sequence;
            playOneShotUnattenuated(FFContent.NEMESIS_AWAKEN_INTRO.get(), 1.0F, 1.0F, SoundSource.AMBIENT);
        }
        // Pings once per sector index, and only within the first 28 ticks of the phase, so a
        // sector reached late in the phase stays silent.
        if (phase == NemesisOrbitPhase.SECTOR_SEARCH && NemesisOrbitClientState.sectorIndex() != lastSectorPing && phaseAge <= 28.0D) {
            lastSectorPing = NemesisOrbitClientState.sectorIndex();
            playOneShot(FFContent.NEMESIS_SECTOR_PING.get(), 0.62F, 1.0F, SoundSource.AMBIENT);
        }
        // The marker is set even when the gap check suppresses the sound, so a cue already played
        // by onVisualEvent is not repeated later in the same sequence.
        if (phase == NemesisOrbitPhase.TRACE && localTarget && tracePlayedSequence != sequence) {
            tracePlayedSequence = sequence;
            if (eventGapElapsed(clientTime, lastTraceEventTick, 20L)) {
                playOneShot(FFContent.NEMESIS_TRACE_RISE.get(), 0.94F, 1.0F, SoundSource.AMBIENT);
            }
        }
        // Keyed on the detection serial rather than the sequence, so each new detection within one
        // sequence stings again; a serial of 0 or less never triggers.
        if (phase == NemesisOrbitPhase.ACQUIRED && localTarget && detectionSerial > 0
                && spottedPlayedSerial != detectionSerial) {
            spottedPlayedSerial = detectionSerial;
            if (eventGapElapsed(clientTime, lastSpottedEventTick, 20L)) {
                playOneShot(FFContent.NEMESIS_SPOTTED_STING.get(), 1.0F, 1.0F, SoundSource.AMBIENT);
            }
            // The lock alarm starts at once on each new detection, even when the sting was
            // suppressed; the alarmVolume update further down then sets its target.
            lockAlarm = startLoopImmediately(lockAlarm, FFContent.NEMESIS_LOCK_ALARM.get(), 0.98F, 1.0F, SoundSource.AMBIENT);
        }
        // On the first ACQUIRED tick with a new serial this and the sting above both fire in the
        // same tick, each behind its own 20-tick gap.
        if ((phase == NemesisOrbitPhase.ACQUIRED || phase == NemesisOrbitPhase.LOCK)
                && localTarget && detectionSerial > 0 && convergencePlayedSerial != detectionSerial) {
            convergencePlayedSerial = detectionSerial;
            if (eventGapElapsed(clientTime, lastConvergenceEventTick, 20L)) {
                playOneShot(FFContent.NEMESIS_LOCK_CONVERGE.get(), 0.95F, 1.0F, SoundSource.AMBIENT);
            }
        }
        if (phase == NemesisOrbitPhase.AUTHORIZATION && localTarget && authorizationPlayedSequence != sequence) {
            authorizationPlayedSequence = sequence;
            if (eventGapElapsed(clientTime, lastAuthorizationEventTick, 20L)) {
                playOneShot(FFContent.NEMESIS_ESCALATION_MUSIC.get(), 0.96F, 1.0F, SoundSource.AMBIENT);
            }
            escalationAlarm = startLoopImmediately(escalationAlarm, FFContent.NEMESIS_ESCALATION_ALARM.get(), 0.94F, 1.0F, SoundSource.AMBIENT);
        }
        if (phase == NemesisOrbitPhase.REACQUIRE && localTarget && targetLostPlayedSequence != sequence) {
            targetLostPlayedSequence = sequence;
            if (eventGapElapsed(clientTime, lastTargetLostEventTick, 20L)) {
                playOneShot(FFContent.NEMESIS_TARGET_LOST.get(), 0.90F, 1.0F, SoundSource.AMBIENT);
            }
        }

        // Non-targets hear less the farther they are from the target: 2500 or closer gives 0.92,
        // 14000 or farther gives 0.34, and between the two the value comes from Mth.m_144851_.
        float locality = localTarget ? 1.0F : (targetDistance <= 2500.0D ? 0.92F
                : targetDistance >= 14000.0D ? 0.34F
                : (float) Mth.m_144851_(targetDistance, 2500.0D, 14000.0D, 0.92D, 0.34D));
        float far = farWeight(actualDistance);
        float mid = midWeight(actualDistance);
        float near = nearWeight(actualDistance);
        // The three band weights overlap between 2100 and 9000, so dividing by their sum
        // crossfades the far, mid and near loops with a total of 1. At 10000, far is 1 and mid and
        // near are 0.
        float total = far + mid + near;
        // If the weights sum to at most 0.001, one band is picked outright: above 6000 far, above
        // 2600 up to 6000 mid, otherwise near.
        if (total <= 0.001F) {
            far = actualDistance > 6000.0D ? 1.0F : 0.0F;
            mid = actualDistance > 2600.0D && actualDistance <= 6000.0D ? 1.0F : 0.0F;
            near = actualDistance <= 2600.0D ? 1.0F : 0.0F;
        } else {
            far /= total;
            mid /= total;
            near /= total;
        }

        float scanVolume = scanVolumeForPhase(phase) * locality;
        scanFar = updateLoop(scanFar, FFContent.NEMESIS_SCAN_AMBIENCE_FAR.get(), scanVolume * far, 1.0F, SoundSource.AMBIENT);
        scanMid = updateLoop(scanMid, FFContent.NEMESIS_SCAN_AMBIENCE_MID.get(), scanVolume * mid, 1.0F, SoundSource.AMBIENT);
        scanNear = updateLoop(scanNear, FFContent.NEMESIS_SCAN_AMBIENCE_NEAR.get(), scanVolume * near, 1.0F, SoundSource.AMBIENT);

        float flyVolume = flyingVolumeForPhase(phase) * locality;
        flyFar = updateLoop(flyFar, FFContent.NEMESIS_FLYING_ABOVE_FAR.get(), flyVolume * far, 1.0F, SoundSource.AMBIENT);
        flyMid = updateLoop(flyMid, FFContent.NEMESIS_FLYING_ABOVE_MID.get(), flyVolume * mid, 1.0F, SoundSource.AMBIENT);
        flyNear = updateLoop(flyNear, FFContent.NEMESIS_FLYING_ABOVE_NEAR.get(), flyVolume * near, 1.0F, SoundSource.AMBIENT);

        float alarmVolume = localTarget && alarmPhase(phase)
                ? switch (phase) {
                    case ACQUIRED -> 0.98F;
                    case LOCK -> 0.94F;
                    case AUTHORIZATION, INTERDICTION -> 1.0F;
                    // In RETRACT the alarm fades with phase progress, e.g. progress 0.5 gives 0.82
                    // × 0.5 = 0.41, and stays silent if the player was never detected.
                    case RETRACT -> NemesisOrbitClientState.detected()
                            ? (float) (0.82D * (1.0D - NemesisOrbitClientState.phaseProgress(partialTick)))
                            : 0.0F;
                    default -> 0.0F;
                }
                : 0.0F;
        lockAlarm = updateLoop(lockAlarm, FFContent.NEMESIS_LOCK_ALARM.get(), alarmVolume, 1.0F, SoundSource.AMBIENT);

        float alertVolume = localTarget && alertMusicPhase(phase) ? 0.92F : 0.0F;
        alertMusic = updateLoop(alertMusic, FFContent.NEMESIS_ALERT_MUSIC.get(), alertVolume, 1.0F, SoundSource.AMBIENT);

        // Cover impact follows coverStrength only in search or lock phases, e.g. strength 0.5
        // gives 0.26 at pitch 0.94.
        float coverVolume = localTarget && (phase.isSearchPhase() || phase.isLockPhase())
                ? NemesisOrbitClientState.coverStrength() * 0.52F : 0.0F;
        coverImpact = updateLoop(coverImpact, FFContent.NEMESIS_COVER_IMPACT.get(), coverVolume, 0.94F, SoundSource.AMBIENT);

        float escalationVolume = localTarget && (phase == NemesisOrbitPhase.AUTHORIZATION
                || phase == NemesisOrbitPhase.INTERDICTION) ? 0.92F : 0.0F;
        // The escalation alarm started on AUTHORIZATION is held at 0.92 through INTERDICTION and
        // fades in any other phase.
        escalationAlarm = updateLoop(escalationAlarm, FFContent.NEMESIS_ESCALATION_ALARM.get(), escalationVolume, 1.0F, SoundSource.AMBIENT);
    }

    private static void tickPlanetary(Minecraft minecraft) {
        float partialTick = minecraft.getPartialTick();
        NemesisPlanetaryPhase phase = NemesisPlanetaryClientState.phase();
        float severity = NemesisPlanetaryClientState.severity();
        continuousAudibility = planetaryAudibility(minecraft, partialTick);
        // Slow swell between 0.84 and 1.0 from the event's age, applied to the near scan loop
        // below.
        float pulse = 0.92F + 0.08F * (float) Math.sin(NemesisPlanetaryClientState.ageTicks(partialTick) * 0.065D);

        // While venting, only low, lowered-pitch scan and flight loops play, rising slightly with
        // severity; the alert, alarm and cover loops are sent to zero so they fade.
        if (phase == NemesisPlanetaryPhase.VENTING) {
            scanFar = updateLoop(scanFar, FFContent.NEMESIS_SCAN_AMBIENCE_FAR.get(), 0.12F, 0.58F, SoundSource.AMBIENT);
            scanMid = updateLoop(scanMid, FFContent.NEMESIS_SCAN_AMBIENCE_MID.get(), 0.22F + severity * 0.025F, 0.60F, SoundSource.AMBIENT);
            scanNear = updateLoop(scanNear, FFContent.NEMESIS_SCAN_AMBIENCE_NEAR.get(), 0.18F + severity * 0.02F, 0.56F, SoundSource.AMBIENT);
            flyFar = updateLoop(flyFar, FFContent.NEMESIS_FLYING_ABOVE_FAR.get(), 0.08F, 0.56F, SoundSource.AMBIENT);
            flyMid = updateLoop(flyMid, FFContent.NEMESIS_FLYING_ABOVE_MID.get(), 0.28F + severity * 0.03F, 0.60F, SoundSource.AMBIENT);
            flyNear = updateLoop(flyNear, FFContent.NEMESIS_FLYING_ABOVE_NEAR.get(), 0.34F + severity * 0.035F, 0.62F, SoundSource.AMBIENT);
            alertMusic = updateLoop(alertMusic, FFContent.NEMESIS_ALERT_MUSIC.get(), 0.0F, 1.0F, SoundSource.AMBIENT);
            escalationAlarm = updateLoop(escalationAlarm, FFContent.NEMESIS_ESCALATION_ALARM.get(), 0.0F, 1.0F, SoundSource.AMBIENT);
            lockAlarm = updateLoop(lockAlarm, FFContent.NEMESIS_LOCK_ALARM.get(), 0.0F, 1.0F, SoundSource.AMBIENT);
            coverImpact = updateLoop(coverImpact, FFContent.NEMESIS_COVER_IMPACT.get(), 0.0F, 1.0F, SoundSource.AMBIENT);
            return;
        }

        // While returning, only the far and mid flight loops remain at low volume and pitch.
        if (phase == NemesisPlanetaryPhase.RETURNING) {
            scanFar = updateLoop(scanFar, FFContent.NEMESIS_SCAN_AMBIENCE_FAR.get(), 0.0F, 1.0F, SoundSource.AMBIENT);
            scanMid = updateLoop(scanMid, FFContent.NEMESIS_SCAN_AMBIENCE_MID.get(), 0.0F, 1.0F, SoundSource.AMBIENT);
            scanNear = updateLoop(scanNear, FFContent.NEMESIS_SCAN_AMBIENCE_NEAR.get(), 0.0F, 1.0F, SoundSource.AMBIENT);
            flyFar = updateLoop(flyFar, FFContent.NEMESIS_FLYING_ABOVE_FAR.get(), 0.16F, 0.66F, SoundSource.AMBIENT);
            flyMid = updateLoop(flyMid, FFContent.NEMESIS_FLYING_ABOVE_MID.get(), 0.10F, 0.70F, SoundSource.AMBIENT);
            flyNear = updateLoop(flyNear, FFContent.NEMESIS_FLYING_ABOVE_NEAR.get(), 0.0F, 1.0F, SoundSource.AMBIENT);
            alertMusic = updateLoop(alertMusic, FFContent.NEMESIS_ALERT_MUSIC.get(), 0.0F, 1.0F, SoundSource.AMBIENT);
            escalationAlarm = updateLoop(escalationAlarm, FFContent.NEMESIS_ESCALATION_ALARM.get(), 0.0F, 1.0F, SoundSource.AMBIENT);
            lockAlarm = updateLoop(lockAlarm, FFContent.NEMESIS_LOCK_ALARM.get(), 0.0F, 1.0F, SoundSource.AMBIENT);
            coverImpact = updateLoop(coverImpact, FFContent.NEMESIS_COVER_IMPACT.get(), 0.0F, 1.0F, SoundSource.AMBIENT);
            return;
        }

        // Outside CHARGE the charge is taken as 1, so the mid loops below fade to zero and the
        // pitches use the value for a charge of 1.
        float charge = phase == NemesisPlanetaryPhase.CHARGE ? (float) NemesisPlanetaryClientState.chargeProgress(partialTick) : 1.0F;
        float pitch = Mth.m_14179_(charge, 0.68F, 0.92F);
        scanFar = updateLoop(scanFar, FFContent.NEMESIS_SCAN_AMBIENCE_FAR.get(), 0.0F, 1.0F, SoundSource.AMBIENT);
        scanMid = updateLoop(scanMid, FFContent.NEMESIS_SCAN_AMBIENCE_MID.get(), 0.18F * (1.0F - charge), 0.82F, SoundSource.AMBIENT);
        scanNear = updateLoop(scanNear, FFContent.NEMESIS_SCAN_AMBIENCE_NEAR.get(), Mth.m_14036_((0.62F + severity * 0.09F) * pulse, 0.0F, 1.0F), pitch, SoundSource.AMBIENT);

        flyFar = updateLoop(flyFar, FFContent.NEMESIS_FLYING_ABOVE_FAR.get(), 0.0F, 1.0F, SoundSource.AMBIENT);
        flyMid = updateLoop(flyMid, FFContent.NEMESIS_FLYING_ABOVE_MID.get(), 0.16F * (1.0F - charge), 0.80F, SoundSource.AMBIENT);
        flyNear = updateLoop(flyNear, FFContent.NEMESIS_FLYING_ABOVE_NEAR.get(), Mth.m_14036_(0.58F + severity * 0.10F, 0.0F, 0.98F), pitch, SoundSource.AMBIENT);

        // Alert music plays only during CHARGE and rises with charge, e.g. charge 0.5 gives 0.38 +
        // 0.14 = 0.52 before the call with 0 and 0.72.
        float planetaryMusic = phase == NemesisPlanetaryPhase.CHARGE ? Mth.m_14036_(0.38F + charge * 0.28F, 0.0F, 0.72F) : 0.0F;
        alertMusic = updateLoop(alertMusic, FFContent.NEMESIS_ALERT_MUSIC.get(), planetaryMusic, 0.88F, SoundSource.AMBIENT);
        escalationAlarm = updateLoop(escalationAlarm, FFContent.NEMESIS_ESCALATION_ALARM.get(),
                phase == NemesisPlanetaryPhase.CHARGE
                        ? Mth.m_14036_(0.46F + charge * 0.18F + severity * 0.04F, 0.0F, 0.78F)
                        : Mth.m_14036_(0.18F + severity * 0.03F, 0.0F, 0.32F),
                Mth.m_14179_(charge, 0.72F, 0.92F), SoundSource.AMBIENT);
        // PURGE raises the lock alarm with severity, e.g. severity 1 gives 0.56. Other phases use
        // 0.20 × charge, which is 0.20 outside CHARGE.
        lockAlarm = updateLoop(lockAlarm, FFContent.NEMESIS_LOCK_ALARM.get(),
                phase == NemesisPlanetaryPhase.PURGE ? 0.48F + severity * 0.08F : 0.20F * charge,
                0.84F, SoundSource.AMBIENT);
        coverImpact = updateLoop(coverImpact, FFContent.NEMESIS_COVER_IMPACT.get(), 0.0F, 1.0F, SoundSource.AMBIENT);
    }

    /**
     * Phases in which the target hears the alert music; RETRACT counts only after a detection.
     */
    private static boolean alertMusicPhase(NemesisOrbitPhase phase) {
        return phase == NemesisOrbitPhase.PING
                || phase == NemesisOrbitPhase.SWEEP
                || phase == NemesisOrbitPhase.TRACE
                || phase == NemesisOrbitPhase.REACQUIRE
                || phase == NemesisOrbitPhase.JAMMED
                || phase == NemesisOrbitPhase.ACQUIRED
                || phase == NemesisOrbitPhase.LOCK
                || phase == NemesisOrbitPhase.AUTHORIZATION
                || phase == NemesisOrbitPhase.INTERDICTION
                || (phase == NemesisOrbitPhase.RETRACT && NemesisOrbitClientState.detected());
    }

    /**
     * Phases eligible for the lock alarm; the switch in tick() still gives RETRACT zero unless
     * detected.
     */
    private static boolean alarmPhase(NemesisOrbitPhase phase) {
        return phase == NemesisOrbitPhase.ACQUIRED
                || phase == NemesisOrbitPhase.LOCK
                || phase == NemesisOrbitPhase.AUTHORIZATION
                || phase == NemesisOrbitPhase.INTERDICTION
                || phase == NemesisOrbitPhase.RETRACT;
    }

    /**
     * Used for event-driven starts. Because it may run outside tick(), it recomputes audibility
     * instead of using the cached value. An instance that still passes the m_120403_ check is
     * reused, otherwise a new one is created.
     */
    private static NemesisLoopingSoundInstance startLoopImmediately(NemesisLoopingSoundInstance current,
                                                                    net.minecraft.sounds.SoundEvent sound,
                                                                    float volume, float pitch, SoundSource source) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Audibility is applied here, so callers pass unscaled volumes.
        volume *= currentAudibility(minecraft);
        if (current != null && minecraft.m_91106_().m_120403_(current)) {
            current.setImmediate(volume, pitch);
            return current;
        }
        current = new NemesisLoopingSoundInstance(sound, source);
        current.setImmediate(volume, pitch);
        minecraft.m_91106_().m_120367_(current);
        return current;
    }

    private static NemesisLoopingSoundInstance updateLoop(NemesisLoopingSoundInstance current,
                                                          net.minecraft.sounds.SoundEvent sound,
                                                          float volume, float pitch, SoundSource source) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Volumes at or below 0.004 after scaling count as silent, e.g. 0.5 × 0.005 = 0.0025 fades
        // the loop.
        volume *= continuousAudibility;
        if (volume <= 0.004F) {
            if (current != null) {
                current.fadeOutAndStop();
            }
            // The faded instance is kept rather than cleared; once it fails the m_120403_ check, a
            // later audible update replaces it.
            return current;
        }
        // New instances begin at no more than 0.20, and setTargets then carries them toward the
        // requested level.
        if (current == null || !minecraft.m_91106_().m_120403_(current)) {
            current = new NemesisLoopingSoundInstance(sound, source);
            current.setImmediate(Math.min(volume, 0.20F), pitch);
            minecraft.m_91106_().m_120367_(current);
        }
        current.setTargets(volume, pitch);
        return current;
    }

    private static void stopAll() {
        fadeLoop(scanFar);
        fadeLoop(scanMid);
        fadeLoop(scanNear);
        fadeLoop(flyFar);
        fadeLoop(flyMid);
        fadeLoop(flyNear);
        fadeLoop(lockAlarm);
        fadeLoop(alertMusic);
        fadeLoop(coverImpact);
        fadeLoop(escalationAlarm);
        scanFar = null;
        scanMid = null;
        scanNear = null;
        flyFar = null;
        flyMid = null;
        flyNear = null;
        lockAlarm = null;
        alertMusic = null;
        coverImpact = null;
        escalationAlarm = null;
        // Puts the audibility back to 1 so nothing scales by a stale value before the next tick
        // sets it again.
        continuousAudibility = 1.0F;
    }

    /**
     * Clears every cue marker and event tick so each cue can play again.
     */
    private static void resetTracking() {
        lastSequence = Long.MIN_VALUE;
        awakeningPlayedSequence = Long.MIN_VALUE;
        spottedPlayedSerial = Long.MIN_VALUE;
        tracePlayedSequence = Long.MIN_VALUE;
        convergencePlayedSerial = Long.MIN_VALUE;
        authorizationPlayedSequence = Long.MIN_VALUE;
        targetLostPlayedSequence = Long.MIN_VALUE;
        lastTraceEventTick = Long.MIN_VALUE;
        lastSpottedEventTick = Long.MIN_VALUE;
        lastConvergenceEventTick = Long.MIN_VALUE;
        lastAuthorizationEventTick = Long.MIN_VALUE;
        lastTargetLostEventTick = Long.MIN_VALUE;
        lastSectorPing = Integer.MIN_VALUE;
    }

    private static void fadeLoop(NemesisLoopingSoundInstance loop) {
        if (loop != null) {
            loop.fadeOutAndStop();
        }
    }

    /** True when no cue was recorded yet, the clock went backwards, or more than {@code gap} ticks have passed. */
    private static boolean eventGapElapsed(long now, long last, long gap) {
        // With a gap of 20, last 85 and now 100 gives 15, so the cue is suppressed; now 130 gives
        // 45, so it plays.
        return last == Long.MIN_VALUE || now < last || now - last > gap;
    }

    private static long clientGameTime() {
        Minecraft minecraft = Minecraft.m_91087_();
        // Without a level this fixed negative time is returned; it differs from Long.MIN_VALUE, so
        // eventGapElapsed does not treat it as "never recorded".
        return minecraft.f_91073_ == null ? -4611686018427387904L : minecraft.f_91073_.m_46467_();
    }

    private static void playOneShot(net.minecraft.sounds.SoundEvent sound, float volume, float pitch,
                                    SoundSource source) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null) {
            return;
        }
        volume *= currentAudibility(minecraft);
        // One-shots that end up at or below 0.004 after scaling are dropped instead of being
        // played inaudibly.
        if (volume <= 0.004F) {
            return;
        }
        playOneShotUnattenuated(sound, volume, pitch, source);
    }

    private static void playOneShotUnattenuated(net.minecraft.sounds.SoundEvent sound, float volume,
                                                float pitch,
                                                SoundSource source) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null) {
            return;
        }
        // One-shots reuse the looping instance class with a third argument of false, and start at
        // their final volume through setImmediate.
        NemesisLoopingSoundInstance instance = new NemesisLoopingSoundInstance(sound, source, false);
        instance.setImmediate(volume, pitch);
        minecraft.m_91106_().m_120367_(instance);
    }

    /**
     * Volume multiplier for one-shot cues: planetary audibility while a planetary event is active,
     * otherwise the orbital audibility.
     */
    private static float currentAudibility(Minecraft minecraft) {
        if (minecraft == null || minecraft.f_91073_ == null || minecraft.f_91074_ == null) {
            return 0.0F;
        }
        float partialTick = minecraft.getPartialTick();
        return NemesisPlanetaryClientState.active()
                ? planetaryAudibility(minecraft, partialTick)
                : normalAudibility(minecraft, partialTick);
    }

    /**
     * Without sky access at eye level the result is 0. Otherwise the eye block and four blocks two
     * away on each horizontal axis are sampled, and the open share is taken, e.g. the eye plus two
     * of four open gives 3/5 = 0.6.
     */
    private static float skyExposure(Minecraft minecraft) {
        if (minecraft == null || minecraft.f_91073_ == null || minecraft.f_91074_ == null) {
            return 0.0F;
        }
        LocalPlayer player = minecraft.f_91074_;
        BlockPos eye = BlockPos.m_274561_(player.m_20185_(), player.m_20188_(), player.m_20189_());
        if (!minecraft.f_91073_.m_45527_(eye)) {
            return 0.0F;
        }
        int open = 1;
        int samples = 1;
        int[][] offsets = {{2, 0}, {-2, 0}, {0, 2}, {0, -2}};
        for (int[] offset : offsets) {
            samples++;
            if (minecraft.f_91073_.m_45527_(eye.m_7918_(offset[0], 0, offset[1]))) {
                open++;
            }
        }
        return Mth.m_14036_((float) open / samples, 0.18F, 1.0F);
    }

    private static float normalAudibility(Minecraft minecraft, float partialTick) {
        float sky = skyExposure(minecraft);
        if (minecraft.f_91074_ == null) {
            return 0.0F;
        }
        // Under cover the orbit is still heard at a fixed muffled level for most phases; DORMANT,
        // HOME or a null phase give silence.
        if (sky <= 0.0F) {
            NemesisOrbitPhase phase = NemesisOrbitClientState.currentPhase();
            if (!audibleThroughCover(phase)) {
                return 0.0F;
            }
            sky = coverMuffleForPhase(phase);
        }
        double distance = NemesisOrbitClientState.currentDistanceToCamera(
                minecraft.f_91074_.m_20299_(partialTick), partialTick);
        float distanceFactor;
        // A non-finite distance mutes everything. Closer than 2600 gives full volume, and beyond
        // 18000 a faint 0.035 remains.
        if (!Double.isFinite(distance)) {
            distanceFactor = 0.0F;
        } else if (distance <= 2600.0D) {
            distanceFactor = 1.0F;
        } else if (distance <= 7000.0D) {
            distanceFactor = (float) Mth.m_144851_(distance, 2600.0D, 7000.0D, 1.0D, 0.48D);
        } else if (distance <= 18000.0D) {
            distanceFactor = (float) Mth.m_144851_(distance, 7000.0D, 18000.0D, 0.48D, 0.08D);
        } else {
            distanceFactor = 0.035F;
        }
        // Example: under a roof in a lock phase at 2000 blocks gives 0.46 × 1 = 0.46.
        return sky * distanceFactor;
    }

    private static boolean audibleThroughCover(NemesisOrbitPhase phase) {
        return phase != null
                && phase != NemesisOrbitPhase.DORMANT
                && phase != NemesisOrbitPhase.HOME;
    }

    /**
     * The checks run in this order and the first match wins, so a lock or decoy-lock phase gets
     * 0.46 even if it also counts as a search or moving phase.
     */
    private static float coverMuffleForPhase(NemesisOrbitPhase phase) {
        if (phase == null) {
            return 0.0F;
        }
        if (phase.isLockPhase() || phase == NemesisOrbitPhase.DECOY_LOCK) {
            return 0.46F;
        }
        if (phase.isSearchPhase() || phase.moving()) {
            return 0.34F;
        }
        if (phase == NemesisOrbitPhase.AWAKENING) {
            return 0.28F;
        }
        if (phase == NemesisOrbitPhase.RETRACT) {
            return 0.32F;
        }
        return 0.24F;
    }

    /**
     * Unlike the orbit case, there is no cover fallback, so with no sky exposure the result is 0.
     */
    private static float planetaryAudibility(Minecraft minecraft, float partialTick) {
        float sky = skyExposure(minecraft);
        if (sky <= 0.0F || minecraft.f_91074_ == null) {
            return 0.0F;
        }
        Vec3 player = minecraft.f_91074_.m_20299_(partialTick);
        Vec3 beam = NemesisPlanetaryClientState.beamTarget(partialTick);
        Vec3 station = NemesisPlanetaryClientState.stationPosition(partialTick);
        double beamDistance = Math.hypot(player.f_82479_ - beam.f_82479_, player.f_82481_ - beam.f_82481_);
        double stationDistance = Math.hypot(player.f_82479_ - station.f_82479_, player.f_82481_ - station.f_82481_);
        // The nearer of the beam target and the station, measured horizontally, decides loudness,
        // e.g. 500 blocks gives full sky exposure. Beyond 18000 the event is silent.
        double distance = Math.min(beamDistance, stationDistance);
        float distanceFactor;
        if (distance <= 700.0D) distanceFactor = 1.0F;
        else if (distance <= 3000.0D) distanceFactor = (float) Mth.m_144851_(distance, 700.0D, 3000.0D, 1.0D, 0.46D);
        else if (distance <= 9000.0D) distanceFactor = (float) Mth.m_144851_(distance, 3000.0D, 9000.0D, 0.46D, 0.07D);
        else if (distance <= 18000.0D) distanceFactor = (float) Mth.m_144851_(distance, 9000.0D, 18000.0D, 0.07D, 0.018D);
        else distanceFactor = 0.0F;
        return sky * distanceFactor;
    }


    /**
     * Scan ambience level per phase, rising toward the lock phases; any phase not listed gives 0,
     * which updateLoop turns into a fade.
     */
    private static float scanVolumeForPhase(NemesisOrbitPhase phase) {
        return switch (phase) {
            case AWAKENING -> 0.0F;
            case DEORBIT -> 0.32F;
            case APPROACH -> 0.46F;
            case SECTOR_TRANSFER -> 0.48F;
            case SECTOR_SEARCH -> 0.58F;
            case PING -> 0.68F;
            case SWEEP -> 0.78F;
            case TRACE -> 0.88F;
            case REACQUIRE -> 0.82F;
            case JAMMED -> 0.80F;
            case ACQUIRED, DECOY_LOCK -> 0.88F;
            case LOCK -> 0.92F;
            case AUTHORIZATION, INTERDICTION -> 0.94F;
            case EGRESS -> 0.34F;
            case RETURN -> 0.18F;
            case RETRACT -> 0.52F;
            default -> 0.0F;
        };
    }

    /**
     * Flight loop level per phase, following the same shape as the scan table but with AWAKENING
     * left to the default of 0.
     */
    private static float flyingVolumeForPhase(NemesisOrbitPhase phase) {
        return switch (phase) {
            case DEORBIT -> 0.28F;
            case APPROACH -> 0.40F;
            case SECTOR_TRANSFER -> 0.44F;
            case SECTOR_SEARCH -> 0.50F;
            case PING -> 0.54F;
            case SWEEP -> 0.64F;
            case TRACE, REACQUIRE, JAMMED -> 0.70F;
            case ACQUIRED, DECOY_LOCK -> 0.76F;
            case LOCK -> 0.82F;
            case AUTHORIZATION, INTERDICTION -> 0.82F;
            case RETRACT -> 0.50F;
            case EGRESS -> 0.36F;
            case RETURN -> 0.18F;
            default -> 0.0F;
        };
    }

    /**
     * Far band weight: 0 up to 4200 and 1 from 8000, with Mth.m_144851_ between.
     */
    private static float farWeight(double distance) {
        if (distance >= 8000.0D) return 1.0F;
        if (distance <= 4200.0D) return 0.0F;
        return (float) Mth.m_144851_(distance, 4200.0D, 8000.0D, 0.0D, 1.0D);
    }

    /**
     * Mid band weight: 0 at or below 2200 and at or above 9000; between them the two Mth.m_144851_
     * ranges meet at 5000, the highest point.
     */
    private static float midWeight(double distance) {
        if (distance <= 2200.0D || distance >= 9000.0D) return 0.0F;
        if (distance <= 5000.0D) return (float) Mth.m_144851_(distance, 2200.0D, 5000.0D, 0.0D, 1.0D);
        return (float) Mth.m_144851_(distance, 5000.0D, 9000.0D, 1.0D, 0.0D);
    }

    /**
     * Near band weight: 1 up to 2100 and 0 from 5600, with Mth.m_144851_ between.
     */
    private static float nearWeight(double distance) {
        if (distance >= 5600.0D) return 0.0F;
        if (distance <= 2100.0D) return 1.0F;
        return (float) Mth.m_144851_(distance, 2100.0D, 5600.0D, 1.0D, 0.0D);
    }
}
