/*
 * Runs the server-side state machine for the orbital Nemesis presentation. It keeps one immutable
 * PresentationState, replaces it through the begin* transitions, and sends it to overworld players
 * as NemesisOrbitStatePacket. Forge events drive it: each end-phase server tick refreshes target
 * context, scores contact or lock loss, advances expired phases, feeds the spotlight manager,
 * retries the interdiction bridge and sends a throttled broadcast, in that order. Commands and
 * other managers start, force, escalate or clear sequences through the synchronized public
 * methods. Progress lives in the saved data (awakening, uptime, detection serial) and in flags on
 * the target player's persistent NBT, which an external bridge command reads and acknowledges.
 */
package net.dorvavan.ffbox.common.nemesis;

import com.mojang.logging.LogUtils;

import java.util.Locale;
import java.util.UUID;

import net.dorvavan.ffbox.network.FFBoxNetwork;
import net.dorvavan.ffbox.network.NemesisOrbitStatePacket;
import net.dorvavan.ffbox.network.NemesisVisualEventPacket;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.PacketDistributor;

import org.slf4j.Logger;

/**
 * Only INSTANCE exists because the constructor is private. The public mutators and tick are
 * synchronized on it, so a command call and a server tick cannot interleave halfway through a
 * transition.
 */
public final class NemesisOrbitManager {
    public static final NemesisOrbitManager INSTANCE = new NemesisOrbitManager();

    /**
     * Dormant and home states copy HOME_X and HOME_Z into their target and scan X/Z fields, with
     * the Y fields fixed at 64.
     */
    public static final double HOME_X = -23836.0;
    public static final double HOME_Y = 24000.0;
    public static final double HOME_Z = 5011.0;
    public static final double FORTRESS_DIAMETER_BLOCKS = 192.0;
    public static final double SKY_PRESENTATION_DISTANCE = 192.0;

    /**
     * Sentinel for "no target". PresentationState substitutes it for a null UUID. Context refresh,
     * bridge upkeep, extermination checks and packet doctrine lookup all skip their work when the
     * state's target equals it.
     */
    private static final UUID NIL_UUID = new UUID(0L, 0L);
    /**
     * Broadcast throttles used by tick: lock phases resend every 4 ticks, other active phases
     * every 10, and home-like phases every 100. Forced broadcasts from transitions ignore these
     * intervals.
     */
    private static final int ACTIVE_BROADCAST_INTERVAL_TICKS = 10;
    private static final int LOCK_BROADCAST_INTERVAL_TICKS = 4;
    /**
     * After interdiction starts, an unacknowledged bridge command is retried every 20 ticks. It
     * stops after 20 attempts in total, and the immediate call from markInterdictionStarted counts
     * as attempt 1.
     */
    private static final int BRIDGE_RETRY_INTERVAL_TICKS = 20;
    private static final int BRIDGE_MAX_ATTEMPTS = 20;
    private static final int HOME_BROADCAST_INTERVAL_TICKS = 100;
    /**
     * A live target whose horizontal distance from the snapshotted target X/Z exceeds this radius
     * is not scored. Instead its contact decays by 0.45 per tick.
     */
    private static final double TARGET_REGION_RADIUS = 1250.0;
    /**
     * While in TRACE, contact at or below this score sends the search back to REACQUIRE and
     * announces the loss.
     */
    private static final float TRACE_LOST_SCORE = 4.5F;
    /**
     * Outside lock phases the target snapshot refreshes at most every 10 ticks; lock phases use 4.
     * Cover is re-evaluated every 2 ticks, while countermeasures are resampled every tick.
     */
    private static final int TARGET_REFRESH_INTERVAL_TICKS = 10;
    private static final int COUNTERMEASURE_SAMPLE_INTERVAL_TICKS = 2;
    /**
     * maintainLock adds 1, 3 or 5 per tick depending on how blocked the target is. Under
     * reinforced concrete (+5) the lock is lost after 44 ticks; under other strong blocking (+3)
     * after 74 ticks.
     */
    private static final int LOCK_LOST_THRESHOLD_TICKS = 220;
    /**
     * REACQUIRE repeats only while reacquireCycle is below this. Entering REACQUIRE from a
     * finished SWEEP makes it 1; the next expiry makes it 2; the expiry after that announces the
     * final loss and retracts.
     */
    private static final int MAX_REACQUIRE_CYCLES = 2;
    /**
     * Jammer strength at which a search phase is forced into JAMMED. A jammed search resumes
     * sweeping only once strength falls below 0.18.
     */
    private static final float JAMMER_PHASE_THRESHOLD = 0.62F;
    /**
     * The decoy score climbs by 0.36 plus 0.48 times decoy strength per tick. With strength 0.5 it
     * gains 0.60 per tick and reaches 18 after 30 ticks. It diverts to DECOY_LOCK only if real
     * contact is still below 11.
     */
    private static final float DECOY_LOCK_THRESHOLD = 18.0F;
    /**
     * In an extermination sequence, a designation phase (PING, SWEEP, TRACE, REACQUIRE, JAMMED)
     * that has run this many ticks triggers the area siege.
     */
    private static final int EXTERMINATION_AREA_DESIGNATION_TICKS = 120;
    /**
     * These keys live in the target player's persistent NBT and are shared with the bridge
     * command. prepareTargetBridge resets them all to the new sequence id. recordDetection,
     * markInterdictionStarted and markTargetLost raise the pending flags, and a successful bridge
     * call writes the ack keys.
     */
    private static final String NBT_DETECTED_PENDING = "ffbox_nemesis_detected_pending";
    private static final String NBT_DETECTED_SEQUENCE = "ffbox_nemesis_detected_sequence";
    private static final String NBT_DETECTED_KIND = "ffbox_nemesis_detected_kind";
    private static final String NBT_DETECTION_SERIAL = "ffbox_nemesis_detection_serial";
    private static final String NBT_INTERDICTION_AUTHORIZED = "ffbox_nemesis_interdiction_authorized";
    private static final String NBT_INTERDICTION_PENDING = "ffbox_nemesis_interdiction_pending";
    private static final String NBT_INTERDICTION_SEQUENCE = "ffbox_nemesis_interdiction_sequence";
    private static final String NBT_INTERDICTION_SERIAL = "ffbox_nemesis_interdiction_serial";
    private static final String NBT_TARGET_LOST_PENDING = "ffbox_nemesis_target_lost_pending";
    private static final String NBT_TARGET_LOST_SEQUENCE = "ffbox_nemesis_target_lost_sequence";
    private static final String NBT_BRIDGE_ACK = "ffbox_nemesis_bridge_ack";
    private static final String NBT_BRIDGE_ACK_SEQUENCE = "ffbox_nemesis_bridge_ack_sequence";
    private static final String NBT_BRIDGE_LAST_RESULT = "ffbox_nemesis_bridge_last_result";
    private static final String NBT_BRIDGE_LAST_ATTEMPT = "ffbox_nemesis_bridge_last_attempt";
    private static final String NBT_BRIDGE_ATTEMPTS = "ffbox_nemesis_bridge_attempts";

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Replaced on every transition and never mutated. Each assignment in this class comes from a
     * PresentationState factory or a with* copy, so readers in the same tick see one consistent
     * snapshot.
     */
    private PresentationState state = PresentationState.dormant(0L, 0L, 0);
    /**
     * Supplies both sequence ids and path seeds. Every new sequence, home state or dormant state
     * takes the next value, and the counter restarts at 1 when the server stops.
     */
    private long nextSequenceId = 1L;
    /**
     * MIN_VALUE means "never sent", which intervalElapsed treats as elapsed. resetTransientRuntime
     * sets it back so the first broadcast of a new sequence is not throttled.
     */
    private long lastBroadcast = Long.MIN_VALUE;
    /**
     * Tells finishRetract where a RETRACT goes. SECTOR_TRANSFER with a pendingSectorIndex of 0 or
     * more moves to that sector; anything else egresses. beginSectorTransfer, beginEgress and
     * beginReturn reset both fields.
     */
    private RetractDestination retractDestination = RetractDestination.EGRESS;
    private int pendingSectorIndex = -1;
    /**
     * Cover and countermeasures come from updateActiveContext. Contact scoring, lock upkeep,
     * detection NBT and packets read them, and they fall back to open cover and no countermeasures
     * whenever there is no live overworld target.
     */
    private NemesisCoverSystem.CoverResult currentCover = NemesisCoverSystem.CoverResult.open();
    private NemesisCountermeasureRegistry.CountermeasureSample currentCountermeasures = NemesisCountermeasureRegistry.CountermeasureSample.none();
    /**
     * Builds while a decoy is sampled outside JAMMED and decays by 0.30 per tick otherwise. It is
     * capped at 40 and reset to 0 when DECOY_LOCK begins.
     */
    private float decoyContactScore;
    private int reacquireCycle;
    /**
     * Grows while a lock is blocked and shrinks while the target is exposed. Each new ACQUIRED,
     * LOCK or REACQUIRE resets it.
     */
    private int lockLostTicks;
    /**
     * Runtime mirror of NBT_INTERDICTION_AUTHORIZED. When LOCK expires, it decides between
     * INTERDICTION and REACQUIRE, and it is sent in every packet.
     */
    private boolean interdictionAuthorized;
    /**
     * Throttle timestamps for target refresh, cover evaluation, jammer feedback and
     * reinforced-cover feedback. MIN_VALUE means the next check passes at once.
     */
    private long lastTargetRefresh = Long.MIN_VALUE;
    private long lastCountermeasureSample = Long.MIN_VALUE;
    private long lastJammerEvent = Long.MIN_VALUE;
    private long lastCoverFeedback = Long.MIN_VALUE;
    /**
     * When cover blocks line of sight this is the cover hit point; otherwise it is the target
     * position raised by 0.12. It is also the last-known point that markTargetLost stores and that
     * REACQUIRE searches around.
     */
    private Vec3 currentLockFocus = Vec3.f_82478_;
    /**
     * Bridge retry bookkeeping. markInterdictionStarted zeroes it before its first call, and
     * bridgeFailureNotified keeps the give-up error to one log line per interdiction.
     */
    private long lastBridgeAttempt = Long.MIN_VALUE;
    private int bridgeAttempts;
    private boolean bridgeFailureNotified;
    /**
     * The SWEEP intercept cycle currently being watched, and whether the target gained contact
     * during it. Leaving the window without contact reports a dodge.
     */
    private long activeInterceptCycle = Long.MIN_VALUE;
    private boolean interceptContact;
    /**
     * Sticky for the rest of the sequence once the heat manager reports EXTERMINATE or a siege is
     * designated. isExterminationSequence then returns true even if the target goes offline.
     */
    private boolean sequenceReachedExterminate;
    /**
     * graceConsumed makes the next crossing of contact 11 go straight to ACQUIRED instead of
     * TRACE. The announced and cue flags keep each message or visual event to once per sequence or
     * lock.
     */
    private boolean graceConsumed;
    private boolean traceAnnounced;
    private boolean traceLostAnnounced;
    private boolean targetLostAnnounced;
    private boolean authorizationCueSent;
    // Visual event diagnostics reported by the debug output.
    private long visualEventCount;
    /**
     * Unlike the other runtime fields, these counters survive resetTransientRuntime and are
     * cleared only in onServerStopped. visualLaunchEventCount counts only the types accepted by
     * isLaunchVisual.
     */
    private long visualLaunchEventCount;
    private NemesisVisualEventType lastVisualEventType = NemesisVisualEventType.THRUSTER;
    private Vec3 lastVisualEventTarget = Vec3.f_82478_;
    private float lastVisualEventIntensity;
    private long lastVisualEventGameTime = Long.MIN_VALUE;

    private NemesisOrbitManager() {
    }

    /**
     * The spotlight manager recovers and clears leftover lighting from a previous run before any
     * state exists. The state then starts at home if the saved data says the world is awakened, or
     * dormant otherwise, and takes a fresh sequence id.
     */
    @SubscribeEvent
    public synchronized void onServerStarted(ServerStartedEvent event) {
        MinecraftServer server = event.getServer();
        long now = gameTime(server);
        NemesisOrbitSavedData data = NemesisOrbitSavedData.get(server);
        NemesisSpotlightLightingManager.INSTANCE.recoverAndClear(server);
        this.state = data.awakened()
                ? PresentationState.home(now, this.nextSequenceId++, data.detectionSerial())
                : PresentationState.dormant(now, this.nextSequenceId++, data.detectionSerial());
        resetTransientRuntime();
    }

    /**
     * Returns everything in memory to its initial values, including the visual counters and the
     * countermeasure registry. Saved data is left as it is, so the next start restores awakening
     * from disk.
     */
    @SubscribeEvent
    public synchronized void onServerStopped(ServerStoppedEvent event) {
        NemesisSpotlightLightingManager.INSTANCE.clear(event.getServer());
        this.state = PresentationState.dormant(0L, 0L, 0);
        this.nextSequenceId = 1L;
        this.visualEventCount = 0L;
        this.visualLaunchEventCount = 0L;
        this.lastVisualEventType = NemesisVisualEventType.THRUSTER;
        this.lastVisualEventTarget = Vec3.f_82478_;
        this.lastVisualEventIntensity = 0.0F;
        this.lastVisualEventGameTime = Long.MIN_VALUE;
        NemesisCountermeasureRegistry.clear();
        resetTransientRuntime();
    }

    /**
     * Acts only on the END phase, so each tick's transitions run once after the world has updated.
     * This handler is not synchronized, but tick is.
     */
    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.getServer() == null) {
            return;
        }
        tick(event.getServer());
    }

    /**
     * Sends the full current state to a player who joins in the overworld. Otherwise their client
     * would wait for the next periodic broadcast, which is up to 100 ticks while at home.
     */
    @SubscribeEvent
    public synchronized void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.m_20194_() == null || !isOverworld(player)) {
            return;
        }
        FFBoxNetwork.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                packet(player.m_20194_())
        );
    }

    /**
     * Forced start: it marks the world awakened and replaces any running sequence whatever its
     * priority. It is refused only for a null or off-overworld target, or while planetary
     * annihilation is active.
     */
    public synchronized boolean startSequence(
            MinecraftServer server,
            ServerPlayer target,
            NemesisSequenceKind kind,
            float speedMultiplier
    ) {
        if (server == null || target == null || !isOverworld(target)) {
            return false;
        }
        if (NemesisPlanetaryAnnihilationManager.INSTANCE.isActive(server)) {
            return false;
        }
        NemesisOrbitSavedData.get(server).setAwakened(true);
        startSequenceInternal(server, target, kind, speedMultiplier, true);
        return true;
    }

    /**
     * Starts a sequence unless an awakening or an equal-or-higher-priority sequence is already running.
     */
    public synchronized boolean requestSequence(
            MinecraftServer server,
            ServerPlayer target,
            NemesisSequenceKind kind
    ) {
        if (server == null || target == null || !isOverworld(target)) {
            return false;
        }
        if (NemesisPlanetaryAnnihilationManager.INSTANCE.isActive(server)) {
            return false;
        }
        // Unlike startSequence, requests never awaken a dormant world.
        NemesisOrbitSavedData data = NemesisOrbitSavedData.get(server);
        if (!data.awakened()) {
            return false;
        }
        // RETURN does not count as busy, so a new request may interrupt a return home. Any other
        // non-home phase is checked against the running sequence.
        if (isBusy()) {
            if (this.state.sequenceKind == NemesisSequenceKind.AWAKENING) {
                return false;
            }
            // The same kind on the same target reports success without restarting, so repeated
            // requests are idempotent and do not reset progress.
            if (this.state.sequenceKind == kind && this.state.targetUuid.equals(target.m_20148_())) {
                return true;
            }
            // Only a strictly higher priority preempts. For example, a running kind of priority 3
            // rejects requests of priority 3 or lower.
            if (this.state.sequenceKind.priority() >= kind.priority()) {
                return false;
            }
        }
        // Requested sequences always run at speed 1. force=false makes the heat manager record the
        // start and may flag extermination.
        startSequenceInternal(server, target, kind, 1.0F, false);
        return true;
    }

    /**
     * Puts the target into an arbitrary phase immediately, without the normal route. Phases that
     * imply detection also record a detection, fire lock visuals and, for AUTHORIZATION and
     * INTERDICTION, raise the authorization and start the bridge.
     */
    public synchronized boolean startManualPhase(
            MinecraftServer server,
            ServerPlayer target,
            NemesisOrbitPhase phase,
            int requestedDurationTicks
    ) {
        if (server == null || target == null || !isOverworld(target)) {
            return false;
        }
        if (NemesisPlanetaryAnnihilationManager.INSTANCE.isActive(server)) {
            return false;
        }
        NemesisOrbitSavedData data = NemesisOrbitSavedData.get(server);
        data.setAwakened(true);
        long now = gameTime(server);
        TargetSnapshot snapshot = snapshotTarget(target);
        long seed = this.nextSequenceId++;
        // Sector phases are pinned to sector 0 and centered on that sector. Every other phase uses
        // the local sector 4, centered on the target's sampled surface plus 1.05.
        int manualSector = phase == NemesisOrbitPhase.SECTOR_SEARCH || phase == NemesisOrbitPhase.SECTOR_TRANSFER ? 0 : 4;
        Vec3 scanCenter = phase == NemesisOrbitPhase.SECTOR_SEARCH || phase == NemesisOrbitPhase.SECTOR_TRANSFER
                ? NemesisPresentationMath.sectorCenter(snapshot.x, snapshot.z, snapshot.surfaceY, seed, manualSector)
                : new Vec3(snapshot.x, snapshot.surfaceY + 1.05, snapshot.z);
        Vec3 anchor = manualAnchor(phase, snapshot, seed, manualSector);
        // A negative request uses the phase default. Other values are clamped to 0..72000, so
        // 100000 becomes 72000. A duration of 0 never advances.
        int duration = requestedDurationTicks >= 0
                ? Mth.m_14045_(requestedDurationTicks, 0, 72000)
                : manualDefaultDuration(phase);
        // Lighting is cleared, runtime is reset and the bridge NBT is restamped with the new seed
        // before the state is built. That way no flag from the previous sequence is read against
        // the new id.
        NemesisSpotlightLightingManager.INSTANCE.clear(server);
        resetTransientRuntime();
        prepareTargetBridge(target, seed);
        // Only these four phases count as detected. They start at contact 27, the acquire
        // threshold, and evaluate cover from the anchor so the lock focus can land on the cover
        // hit point.
        boolean detected = phase == NemesisOrbitPhase.ACQUIRED
                || phase == NemesisOrbitPhase.LOCK
                || phase == NemesisOrbitPhase.AUTHORIZATION
                || phase == NemesisOrbitPhase.INTERDICTION;
        float contact = detected ? 27.0F : 0.0F;
        this.currentCover = detected
                ? NemesisCoverSystem.evaluate(target.m_284548_(), target, anchor)
                : NemesisCoverSystem.CoverResult.open();
        this.currentLockFocus = this.currentCover.blocksLineOfSight()
                ? this.currentCover.hitLocation()
                : new Vec3(target.m_20185_(), target.m_20186_() + 0.12D, target.m_20189_());
        // Built with kind MANUAL, speed 1 and nonLethal false. The sector count is fixed at 5, as
        // in the normal route.
        this.state = PresentationState.stationary(
                seed,
                NemesisSequenceKind.MANUAL,
                phase,
                snapshot,
                anchor,
                scanCenter.f_82479_,
                scanCenter.f_82481_,
                snapshot.surfaceY,
                manualSector,
                5,
                contact,
                data.detectionSerial(),
                now,
                duration,
                seed,
                detected,
                false,
                1.0F
        );
        // recordDetection increments the saved serial and writes it to the target, so the state
        // must take the returned serial for clients to see the new detection.
        if (detected) {
            int serial = recordDetection(server);
            this.state = this.state.withDetectionSerial(serial);
            sendVisualEvent(server, NemesisVisualEventType.LOCK_ACQUIRED, 1.0F, this.currentLockFocus);
            sendVisualEvent(server, NemesisVisualEventType.LOCK_CONVERGE, 1.0F, this.currentLockFocus);
        } else if (phase.rendersScanner()) {
            sendVisualEvent(server, NemesisVisualEventType.SCAN_PULSE, 0.65F);
        }
        // This has to follow recordDetection, which resets the authorized NBT flag to false;
        // reversing the order would leave the target unauthorized.
        if (phase == NemesisOrbitPhase.AUTHORIZATION || phase == NemesisOrbitPhase.INTERDICTION) {
            this.interdictionAuthorized = true;
            target.getPersistentData().m_128379_(NBT_INTERDICTION_AUTHORIZED, true);
            sendVisualEvent(server, NemesisVisualEventType.AUTHORIZATION, 1.0F, this.currentLockFocus);
        }
        if (phase == NemesisOrbitPhase.INTERDICTION) {
            markInterdictionStarted(server);
        }
        updateSpotlightLighting(server, now);
        broadcast(server, true);
        return true;
    }

    /**
     * Skips straight from a lethal search phase to ACQUIRED for the current target. Contact is set
     * to 40 first so the acquired state and its broadcast carry a full score.
     */
    public synchronized boolean forceDetect(MinecraftServer server, ServerPlayer target) {
        if (server == null || target == null || this.state == null || !this.state.targetUuid.equals(target.m_20148_())) {
            return false;
        }
        if (NemesisPlanetaryAnnihilationManager.INSTANCE.isActive(server)
                || !this.state.phase.isSearchPhase() || this.state.nonLethal) {
            return false;
        }
        this.state = this.state.withContact(40.0F);
        beginAcquired(server, gameTime(server));
        return true;
    }
    /**
     * Builds a detected ACQUIRED state at the lock anchor, records the detection, then replaces it
     * at once with INTERDICTION. Clients never see the ACQUIRED step because the only broadcast
     * comes at the end.
     */
    public synchronized boolean forceFullInterdiction(MinecraftServer server, ServerPlayer target) {
        if (server == null || target == null || !isOverworld(target)) {
            return false;
        }
        if (NemesisPlanetaryAnnihilationManager.INSTANCE.isActive(server)) {
            return false;
        }
        NemesisOrbitSavedData data = NemesisOrbitSavedData.get(server);
        data.setAwakened(true);
        NemesisSpotlightLightingManager.INSTANCE.clear(server);
        long now = gameTime(server);
        TargetSnapshot snapshot = snapshotTarget(target);
        long seed = this.nextSequenceId++;
        resetTransientRuntime();
        prepareTargetBridge(target, seed);
        Vec3 lockAnchor = NemesisPresentationMath.lockAnchor(snapshot.x, snapshot.z, snapshot.surfaceY);
        // Countermeasures and cover are sampled here rather than waiting for the next tick. The
        // detection NBT and the first lock focus then reflect the target's current surroundings.
        this.currentCountermeasures = NemesisCountermeasureRegistry.sample(
                target.m_284548_(),
                new Vec3(target.m_20185_(), target.m_20188_(), target.m_20189_())
        );
        this.currentCover = NemesisCoverSystem.evaluate(target.m_284548_(), target, lockAnchor);
        this.currentLockFocus = this.currentCover.blocksLineOfSight() ? this.currentCover.hitLocation()
                : new Vec3(target.m_20185_(), target.m_20186_() + 0.12D, target.m_20189_());
        this.state = PresentationState.stationary(
                seed,
                NemesisSequenceKind.INTERDICTION,
                NemesisOrbitPhase.ACQUIRED,
                snapshot,
                lockAnchor,
                snapshot.x,
                snapshot.z,
                snapshot.surfaceY,
                4,
                5,
                40.0F,
                data.detectionSerial(),
                now,
                1,
                seed,
                true,
                false,
                1.0F
        );
        int serial = recordDetection(server);
        // The 2200-tick interdiction is passed unscaled here, whereas beginInterdiction scales it
        // by the sequence speed.
        this.state = this.state
                .withDetectionSerial(serial)
                .withStationary(NemesisOrbitPhase.INTERDICTION, lockAnchor, now, 2200, true);
        this.interdictionAuthorized = true;
        target.getPersistentData().m_128379_(NBT_INTERDICTION_AUTHORIZED, true);
        sendVisualEvent(server, NemesisVisualEventType.LOCK_ACQUIRED, 1.0F, this.currentLockFocus);
        sendVisualEvent(server, NemesisVisualEventType.LOCK_CONVERGE, 1.0F, this.currentLockFocus);
        sendVisualEvent(server, NemesisVisualEventType.AUTHORIZATION, 1.0F, this.currentLockFocus);
        markInterdictionStarted(server);
        updateSpotlightLighting(server, now);
        broadcast(server, true);
        return true;
    }

    /**
     * A null target releases whatever is running; otherwise the target must match.
     * beginEgressOrReturn picks the exit route and clears detection flags on the player.
     */
    public synchronized boolean releaseTarget(MinecraftServer server, ServerPlayer target) {
        if (server == null || this.state == null) {
            return false;
        }
        if (target != null && !this.state.targetUuid.equals(target.m_20148_())) {
            return false;
        }
        beginEgressOrReturn(server, gameTime(server));
        return true;
    }

    /**
     * Home-like phases have nowhere to leave from, so they reset instantly; every other phase
     * flies out through beginEgressOrReturn.
     */
    public synchronized void clearSmooth(MinecraftServer server) {
        if (server == null) {
            return;
        }
        if (this.state == null || this.state.phase.isHomeLike()) {
            hardClear(server);
            return;
        }
        beginEgressOrReturn(server, gameTime(server));
    }

    /**
     * Works with a null server: the game time falls back to 0, the state is dormant with serial 0,
     * and broadcast returns without sending.
     */
    public synchronized void hardClear(MinecraftServer server) {
        NemesisSpotlightLightingManager.INSTANCE.clear(server);
        long now = gameTime(server);
        NemesisOrbitSavedData data = server == null ? null : NemesisOrbitSavedData.get(server);
        boolean awakened = data != null && data.awakened();
        int serial = data == null ? 0 : data.detectionSerial();
        this.state = awakened
                ? PresentationState.home(now, this.nextSequenceId++, serial)
                : PresentationState.dormant(now, this.nextSequenceId++, serial);
        resetTransientRuntime();
        broadcast(server, true);
    }

    /**
     * Clears uptime and the awakened flag, so the automatic awakening in tick can happen again
     * once uptime climbs back to its threshold.
     */
    public synchronized void resetAwakening(MinecraftServer server) {
        if (server == null) {
            return;
        }
        NemesisSpotlightLightingManager.INSTANCE.clear(server);
        NemesisOrbitSavedData data = NemesisOrbitSavedData.get(server);
        data.setUptimeTicks(0L);
        data.setAwakened(false);
        this.state = PresentationState.dormant(gameTime(server), this.nextSequenceId++, data.detectionSerial());
        resetTransientRuntime();
        broadcast(server, true);
    }

    /**
     * Negative values are stored as 0.
     */
    public synchronized void setUptimeTicks(MinecraftServer server, long uptimeTicks) {
        if (server != null) {
            NemesisOrbitSavedData.get(server).setUptimeTicks(Math.max(0L, uptimeTicks));
        }
    }

    public synchronized boolean isAwakened(MinecraftServer server) {
        return server != null && NemesisOrbitSavedData.get(server).awakened();
    }

    public synchronized void awakenNow(MinecraftServer server, ServerPlayer target, float speedMultiplier) {
        if (server == null || target == null) {
            return;
        }
        if (NemesisPlanetaryAnnihilationManager.INSTANCE.isActive(server)) {
            return;
        }
        NemesisOrbitSavedData.get(server).setAwakened(true);
        startSequenceInternal(server, target, NemesisSequenceKind.AWAKENING, speedMultiplier, true);
    }

    /**
     * True only when this player is the current target and the phase is ACQUIRED or LOCK.
     * AUTHORIZATION and INTERDICTION do not count.
     */
    public synchronized boolean isAcquiredOrLockedTarget(ServerPlayer target) {
        if (target == null || this.state == null || !this.state.targetUuid.equals(target.m_20148_())) {
            return false;
        }
        return this.state.phase == NemesisOrbitPhase.ACQUIRED || this.state.phase == NemesisOrbitPhase.LOCK;
    }

    /**
     * Reads the serial that recordDetection last wrote for this player, clamped to 0 or more.
     */
    public synchronized int contactSerialFor(ServerPlayer target) {
        if (target == null) {
            return 0;
        }
        return Math.max(0, target.getPersistentData().m_128451_(NBT_DETECTION_SERIAL));
    }

    public synchronized void sendVisualEvent(MinecraftServer server, NemesisVisualEventType type, float intensity) {
        sendVisualEvent(server, type, intensity, null);
    }

    /**
     * Records the event for the debug output, then sends it to every overworld player. The type is
     * sent by ordinal, so the client must share the enum order.
     */
    public synchronized void sendVisualEvent(
            MinecraftServer server,
            NemesisVisualEventType type,
            float intensity,
            Vec3 targetPosition
    ) {
        if (server == null || type == null) {
            return;
        }
        long gameTime = gameTime(server);
        this.visualEventCount++;
        if (isLaunchVisual(type)) {
            this.visualLaunchEventCount++;
        }
        this.lastVisualEventType = type;
        this.lastVisualEventTarget = targetPosition == null ? Vec3.f_82478_ : targetPosition;
        this.lastVisualEventIntensity = intensity;
        this.lastVisualEventGameTime = gameTime;
        // The shorter constructor is used when no world position is given. The longer one carries
        // a has-target flag and the coordinates.
        NemesisVisualEventPacket packet = targetPosition == null
                ? new NemesisVisualEventPacket(type.ordinal(), gameTime, intensity)
                : new NemesisVisualEventPacket(
                        type.ordinal(),
                        gameTime,
                        intensity,
                        true,
                        targetPosition.f_82479_,
                        targetPosition.f_82480_,
                        targetPosition.f_82481_);
        // Only launch-type events and PLANETARY_CORE_CHARGE are logged, with running counts, which
        // keeps frequent scan and lock events out of the log.
        if (isLaunchVisual(type) || type == NemesisVisualEventType.PLANETARY_CORE_CHARGE) {
            LOGGER.info(
                    "[FFBOX_NEMESIS_VISUAL] event={} count={} launchCount={} intensity={} target={}",
                    type.name(),
                    this.visualEventCount,
                    this.visualLaunchEventCount,
                    fmt(intensity),
                    targetPosition == null
                            ? "none"
                            : fmt(targetPosition.f_82479_) + "," + fmt(targetPosition.f_82480_) + "," + fmt(targetPosition.f_82481_)
            );
        }
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (isOverworld(player)) {
                FFBoxNetwork.CHANNEL.send(
                        PacketDistributor.PLAYER.with(() -> player),
                        packet
                );
            }
        }
    }

    /**
     * Decides which events count toward visualLaunchEventCount and get logged.
     */
    private static boolean isLaunchVisual(NemesisVisualEventType type) {
        return type == NemesisVisualEventType.MUZZLE_FLASH
                || type == NemesisVisualEventType.PAYLOAD_LIGHT
                || type == NemesisVisualEventType.PAYLOAD_HEAVY
                || type == NemesisVisualEventType.POD_LAUNCH
                || type == NemesisVisualEventType.KINETIC_LAUNCH
                || type == NemesisVisualEventType.ROD_LAUNCH
                || type == NemesisVisualEventType.HARDPOINT_CHARGE
                || type == NemesisVisualEventType.PLANETARY_SALVO;
    }

    /**
     * Authorizes interdiction for a detected target, or one still in TRACE, without changing the
     * phase. Pending interdiction and target-lost flags are cleared so the bridge side starts from
     * a clean slate. The effect shows when LOCK expires or the authorization cue fires.
     */
    public synchronized boolean escalateDetected(MinecraftServer server, ServerPlayer target) {
        if (server == null || target == null || this.state == null
                || !this.state.targetUuid.equals(target.m_20148_())) {
            return false;
        }
        if (NemesisPlanetaryAnnihilationManager.INSTANCE.isActive(server)) {
            return false;
        }
        if (!this.state.detected && this.state.phase != NemesisOrbitPhase.TRACE) {
            return false;
        }
        this.interdictionAuthorized = true;
        CompoundTag data = target.getPersistentData();
        data.m_128379_(NBT_INTERDICTION_AUTHORIZED, true);
        data.m_128405_(NBT_INTERDICTION_PENDING, 0);
        data.m_128405_(NBT_TARGET_LOST_PENDING, 0);
        broadcast(server, true);
        return true;
    }

    /**
     * Builds one gray diagnostic line. Contact is shown against the acquire threshold 27, and the
     * bridge fields come from the current target's NBT, or an empty tag when the target is
     * offline.
     */
    public synchronized Component debug(ServerPlayer viewer, MinecraftServer server) {
        long now = gameTime(server);
        Vec3 position = this.state == null ? NemesisPresentationMath.homePosition() : this.state.currentPosition(now);
        double distance = viewer == null ? Double.NaN : viewer.m_20182_().m_82554_(position);
        double renderSize = Double.isFinite(distance) ? NemesisPresentationMath.apparentBodySize(distance) : Double.NaN;
        NemesisOrbitSavedData data = server == null ? null : NemesisOrbitSavedData.get(server);
        ServerPlayer target = server == null || this.state == null ? null : server.m_6846_().m_11259_(this.state.targetUuid);
        CompoundTag tag = target == null ? new CompoundTag() : target.getPersistentData();
        return Component.m_237113_("Nemesis sequence="
                        + this.state.sequenceKind.name()
                        + " phase=" + this.state.phase.name()
                        + " sequenceId=" + this.state.sequenceId
                        + " target=" + this.state.targetName
                        + " detected=" + this.state.detected
                        + " authorized=" + this.interdictionAuthorized
                        + " contact=" + fmt(this.state.contactScore) + "/" + fmt(27.0)
                        + " cover=" + fmt(this.currentCover.strength()) + "(" + this.currentCover.kind().name() + ")"
                        + " jammer=" + fmt(this.currentCountermeasures.jammerStrength())
                        + " decoy=" + fmt(this.currentCountermeasures.decoyStrength())
                        + " decoyContact=" + fmt(this.decoyContactScore)
                        + " reacquire=" + this.reacquireCycle + "/" + MAX_REACQUIRE_CYCLES
                        + " graceConsumed=" + this.graceConsumed
                        + " traceAnnounced=" + this.traceAnnounced
                        + " traceLostAnnounced=" + this.traceLostAnnounced
                        + " lockLost=" + this.lockLostTicks + "/" + LOCK_LOST_THRESHOLD_TICKS
                        + " detectionSerial=" + this.state.detectionSerial
                        + " sector=" + this.state.sectorIndex + "/" + this.state.sectorCount
                        + " scanCenter=" + fmt(this.state.scanCenterX) + "," + fmt(this.state.scanSurfaceY)
                        + "," + fmt(this.state.scanCenterZ)
                        + " targetPos=" + fmt(this.state.targetX) + "," + fmt(this.state.sampledSurfaceY)
                        + "," + fmt(this.state.targetZ)
                        + " lockFocus=" + fmt(this.currentLockFocus.f_82479_) + "," + fmt(this.currentLockFocus.f_82480_)
                        + "," + fmt(this.currentLockFocus.f_82481_)
                        + " blockLights=0 projectedLighting=client"
                        + " visualEvents=" + this.visualEventCount
                        + " visualLaunchEvents=" + this.visualLaunchEventCount
                        + " lastVisual=" + this.lastVisualEventType.name() + "@" + this.lastVisualEventGameTime
                        + " lastVisualTarget=" + fmt(this.lastVisualEventTarget.f_82479_) + "," + fmt(this.lastVisualEventTarget.f_82480_) + "," + fmt(this.lastVisualEventTarget.f_82481_)
                        + " bridgeAck=" + tag.m_128451_(NBT_BRIDGE_ACK)
                        + " bridgeAckSeq=" + tag.m_128454_(NBT_BRIDGE_ACK_SEQUENCE)
                        + " bridgeResult=" + tag.m_128451_(NBT_BRIDGE_LAST_RESULT)
                        + " bridgeAttempts=" + tag.m_128451_(NBT_BRIDGE_ATTEMPTS)
                        + " pending=" + tag.m_128451_(NBT_INTERDICTION_PENDING)
                        + " station=" + fmt(position.f_82479_) + "," + fmt(position.f_82480_) + "," + fmt(position.f_82481_)
                        + " distance=" + fmt(distance)
                        + " renderSize=" + fmt(renderSize)
                        + " phaseAge=" + Math.max(0L, now - this.state.phaseStartGameTime)
                        + "/" + this.state.durationTicks
                        + " uptime=" + (data == null ? "n/a" : data.uptimeTicks())
                        + " awakened=" + (data != null && data.awakened()))
                .m_130940_(ChatFormatting.GRAY);
    }

    /**
     * A shorter diagnostic limited to the visual-event counters and the last event.
     */
    public synchronized Component visualDebug() {
        return Component.m_237113_("Nemesis visuals events=" + this.visualEventCount
                        + " launchEvents=" + this.visualLaunchEventCount
                        + " last=" + this.lastVisualEventType.name()
                        + " intensity=" + fmt(this.lastVisualEventIntensity)
                        + " gameTime=" + this.lastVisualEventGameTime
                        + " target=" + fmt(this.lastVisualEventTarget.f_82479_) + "," + fmt(this.lastVisualEventTarget.f_82480_) + "," + fmt(this.lastVisualEventTarget.f_82481_))
                .m_130940_(ChatFormatting.GRAY);
    }

    /**
     * Reads this player's NBT directly, so it works even when the player is not the current
     * target. The ffw_* keys are the ones the bridge command writes and bridgeQueueActive checks.
     */
    public synchronized Component bridgeDebug(ServerPlayer target) {
        if (target == null) {
            return Component.m_237113_("Nemesis bridge: no target.").m_130940_(ChatFormatting.RED);
        }
        CompoundTag data = target.getPersistentData();
        return Component.m_237113_("Nemesis bridge"
                + " target=" + target.m_36316_().getName()
                + " detectedPending=" + data.m_128451_(NBT_DETECTED_PENDING)
                + " detectedSequence=" + data.m_128454_(NBT_DETECTED_SEQUENCE)
                + " interdictionPending=" + data.m_128451_(NBT_INTERDICTION_PENDING)
                + " interdictionSequence=" + data.m_128454_(NBT_INTERDICTION_SEQUENCE)
                + " authorized=" + data.m_128471_(NBT_INTERDICTION_AUTHORIZED)
                + " ack=" + data.m_128451_(NBT_BRIDGE_ACK)
                + " ackSequence=" + data.m_128454_(NBT_BRIDGE_ACK_SEQUENCE)
                + " commandResult=" + data.m_128451_(NBT_BRIDGE_LAST_RESULT)
                + " attempts=" + data.m_128451_(NBT_BRIDGE_ATTEMPTS)
                + " waiting=" + data.m_128451_("ffw_waitingNemesisInterdiction")
                + " queued=" + data.m_128451_("ffw_detectedInterdictionQueued")
                + " startedSequence=" + data.m_128454_("ffw_interdictionStartedSequence")
                + " seqType=" + data.m_128461_("ffw_seqType")).m_130940_(ChatFormatting.GRAY);
    }

    /**
     * Holds the monitor for the whole tick, so commands cannot interleave between scoring,
     * advancement and broadcast.
     */
    private synchronized void tick(MinecraftServer server) {
        long now = gameTime(server);
        NemesisOrbitSavedData data = NemesisOrbitSavedData.get(server);
        // Uptime grows on every server tick, whether or not the world is awakened.
        data.addUptimeTick();

        if (this.state == null) {
            this.state = data.awakened()
                    ? PresentationState.home(now, this.nextSequenceId++, data.detectionSerial())
                    : PresentationState.dormant(now, this.nextSequenceId++, data.detectionSerial());
        }

        // While awakened, the root advancement is granted to overworld players every 200 ticks,
        // which covers players who join later.
        if (data.awakened() && now % 200L == 0L) {
            NemesisAdvancementManager.grantAllOverworld(server, "root");
        }

        // Automatic awakening happens only while dormant and unawakened, once uptime reaches
        // 5184000 ticks and an eligible player exists. It uses force=false, so the deorbit starts
        // from the home position.
        if (!data.awakened()
                && data.uptimeTicks() >= 5184000L
                && this.state.phase == NemesisOrbitPhase.DORMANT) {
            ServerPlayer target = firstEligiblePlayer(server);
            if (target != null) {
                data.setAwakened(true);
                startSequenceInternal(server, target, NemesisSequenceKind.AWAKENING, 1.0F, false);
            }
        }

        // The order matters. Context refresh supplies the cover and countermeasures that scoring
        // reads, scoring may start a transition before advance checks expiry, and lighting and the
        // broadcast then reflect the final phase of the tick.
        updateActiveContext(server, now);
        updateContactAndLock(server, now);
        advance(server, now);
        updateSpotlightLighting(server, now);
        maintainInterdictionBridge(server, now);
        // Picks the broadcast interval for the current phase. For example, a LOCK state last sent
        // at tick 100 resends at 104.
        int interval = this.state.phase.isHomeLike()
                ? HOME_BROADCAST_INTERVAL_TICKS
                : this.state.phase.isLockPhase() ? LOCK_BROADCAST_INTERVAL_TICKS : ACTIVE_BROADCAST_INTERVAL_TICKS;
        if (intervalElapsed(now, this.lastBroadcast, interval)) {
            broadcast(server, false);
        }
    }

    /**
     * Shared start path. force=true (command or awakenNow) departs from the current position. A
     * non-forced start from DORMANT departs from home, and only non-forced starts of ordinary
     * kinds update sector heat.
     */
    private void startSequenceInternal(
            MinecraftServer server,
            ServerPlayer target,
            NemesisSequenceKind kind,
            float speedMultiplier,
            boolean force
    ) {
        // Speed is clamped to 0.25..8, the same range PresentationState enforces.
        float speed = Mth.m_14036_(speedMultiplier, 0.25F, 8.0F);
        long now = gameTime(server);
        TargetSnapshot snapshot = snapshotTarget(target);
        long seed = this.nextSequenceId++;
        Vec3 origin = this.state == null ? NemesisPresentationMath.homePosition() : this.state.currentPosition(now);
        if (!force && this.state != null && this.state.phase == NemesisOrbitPhase.DORMANT) {
            origin = NemesisPresentationMath.homePosition();
        }
        int detectionSerial = NemesisOrbitSavedData.get(server).detectionSerial();
        NemesisSpotlightLightingManager.INSTANCE.clear(server);
        // resetTransientRuntime clears sequenceReachedExterminate, so the doctrine check below
        // must come after it.
        resetTransientRuntime();
        this.currentLockFocus = new Vec3(snapshot.x, snapshot.y, snapshot.z);
        prepareTargetBridge(target, seed);
        if (!force && kind != NemesisSequenceKind.AWAKENING && kind != NemesisSequenceKind.MANUAL) {
            NemesisSectorHeatManager.INSTANCE.markSequenceStarted(target, kind);
            this.sequenceReachedExterminate = NemesisSectorHeatManager.INSTANCE.doctrineFor(target) == NemesisDoctrine.EXTERMINATE;
        }

        // Awakening hovers at home for a scaled 480 ticks with nonLethal true. When it expires,
        // advance begins the deorbit toward the target.
        if (kind == NemesisSequenceKind.AWAKENING) {
            NemesisAdvancementManager.grantAllOverworld(server, "root");
            Vec3 awakeningPosition = NemesisPresentationMath.homePosition();
            this.state = PresentationState.stationary(
                    seed,
                    kind,
                    NemesisOrbitPhase.AWAKENING,
                    snapshot,
                    awakeningPosition,
                    snapshot.x,
                    snapshot.z,
                    snapshot.surfaceY,
                    -1,
                    5,
                    0.0F,
                    detectionSerial,
                    now,
                    NemesisPresentationMath.scaledDuration(480, speed),
                    seed,
                    false,
                    true,
                    speed
            );
        } else {
            // Other kinds go straight into DEORBIT along a path from the origin to the target
            // area. The duration comes from the path length and speed.
            NemesisPresentationMath.Path path = NemesisPresentationMath.deorbitPath(origin, snapshot.x, snapshot.z, snapshot.surfaceY, seed);
            this.state = PresentationState.path(
                    seed,
                    kind,
                    NemesisOrbitPhase.DEORBIT,
                    snapshot,
                    path,
                    snapshot.x,
                    snapshot.z,
                    snapshot.surfaceY,
                    -1,
                    5,
                    0.0F,
                    detectionSerial,
                    now,
                    NemesisPresentationMath.deorbitDurationTicks(path.start(), path.end(), speed),
                    seed,
                    false,
                    false,
                    speed
            );
            sendVisualEvent(server, NemesisVisualEventType.THRUSTER, 0.7F);
        }
        broadcast(server, true);
    }

    /**
     * With no live overworld target, cover, countermeasures and lock focus fall back to neutral
     * values. Otherwise the method refreshes the target snapshot, samples countermeasures and
     * cover, recomputes the lock focus, and sends throttled jammer and reinforced-cover feedback.
     */
    private void updateActiveContext(MinecraftServer server, long now) {
        if (this.state == null || this.state.phase.isHomeLike() || NIL_UUID.equals(this.state.targetUuid)) {
            this.currentCover = NemesisCoverSystem.CoverResult.open();
            this.currentCountermeasures = NemesisCountermeasureRegistry.CountermeasureSample.none();
            this.currentLockFocus = Vec3.f_82478_;
            return;
        }
        ServerPlayer target = server.m_6846_().m_11259_(this.state.targetUuid);
        if (target == null || !isOverworld(target)) {
            this.currentCover = NemesisCoverSystem.CoverResult.open();
            this.currentCountermeasures = NemesisCountermeasureRegistry.CountermeasureSample.none();
            this.currentLockFocus = Vec3.f_82478_;
            return;
        }
        int targetRefreshInterval = this.state.phase.isLockPhase()
                ? 4
                : TARGET_REFRESH_INTERVAL_TICKS;
        double phaseAge = Math.max(0.0D, now - this.state.phaseStartGameTime);
        // During frozen stretches of a SWEEP intercept, and throughout REACQUIRE and JAMMED, the
        // snapshot is held. The search then keeps working on the last known area instead of
        // following the player.
        boolean freezeInterceptTarget = this.state.phase == NemesisOrbitPhase.SWEEP
                && NemesisPresentationMath.isInterceptTrackingFrozen(this.state.sequenceId, phaseAge);
        boolean freezeLastKnownArea = this.state.phase == NemesisOrbitPhase.REACQUIRE
                || this.state.phase == NemesisOrbitPhase.JAMMED;
        if (!freezeInterceptTarget
                && !freezeLastKnownArea
                && intervalElapsed(now, this.lastTargetRefresh, targetRefreshInterval)
                && (this.state.phase.isSearchPhase() || this.state.phase.isLockPhase() || this.state.phase == NemesisOrbitPhase.DECOY_LOCK)) {
            this.lastTargetRefresh = now;
            TargetSnapshot refreshed = snapshotTarget(target);
            this.state = this.state.withTarget(refreshed);
            // In the final local sector (for example index 4 of 5), the scan center moves with the
            // refreshed target. A final SECTOR_SEARCH keeps its fixed sector center.
            if (this.state.sectorIndex >= this.state.sectorCount - 1 && this.state.phase != NemesisOrbitPhase.SECTOR_SEARCH) {
                this.state = this.state.withScanContext(refreshed.x, refreshed.z, refreshed.surfaceY, this.state.sectorIndex, this.state.sectorCount);
            }
        }
        Vec3 eye = new Vec3(target.m_20185_(), target.m_20188_(), target.m_20189_());
        this.currentCountermeasures = NemesisCountermeasureRegistry.sample(target.m_284548_(), eye);
        if (intervalElapsed(now, this.lastCountermeasureSample, COUNTERMEASURE_SAMPLE_INTERVAL_TICKS)) {
            this.lastCountermeasureSample = now;
            // Cover is evaluated from the ship's current position, so it changes as the ship moves
            // along its path.
            this.currentCover = NemesisCoverSystem.evaluate(target.m_284548_(), target, this.state.currentPosition(now));
        }
        this.currentLockFocus = this.currentCover.blocksLineOfSight() ? this.currentCover.hitLocation()
                : new Vec3(target.m_20185_(), target.m_20186_() + 0.12D, target.m_20189_());
        // A jammer of at least 0.25 during search or lock sends heat and a JAMMER_HIT visual at
        // most every 48 ticks. Its intensity is 0.65 plus the strength.
        if (this.currentCountermeasures.jammerStrength() >= 0.25F
                && (this.state.phase.isSearchPhase() || this.state.phase.isLockPhase())
                && intervalElapsed(now, this.lastJammerEvent, 48L)) {
            this.lastJammerEvent = now;
            NemesisSectorHeatManager.INSTANCE.markJammerActive(target, this.currentCountermeasures.jammerStrength());
            sendVisualEvent(server, NemesisVisualEventType.JAMMER_HIT, 0.65F + this.currentCountermeasures.jammerStrength(), this.currentCountermeasures.jammerPosition());
        }
        // Reinforced concrete cover grants its advancement at most every 80 ticks while the target
        // is being searched for or locked.
        if (this.currentCover.reinforcedConcrete()
                && intervalElapsed(now, this.lastCoverFeedback, 80L)
                && (this.state.phase.isSearchPhase() || this.state.phase.isLockPhase())) {
            this.lastCoverFeedback = now;
            NemesisAdvancementManager.grant(target, "reinforced_cover");
        }
    }

    /**
     * The client lock spotlight is on only for a detected state in a lock phase or a detected
     * RETRACT, with a finite focus whose m_82556_ is above 1e-8. The strength depends on the
     * phase.
     */
    private void updateSpotlightLighting(MinecraftServer server, long now) {
        boolean clientLockActive = this.state != null
                && this.state.detected
                && (this.state.phase.isLockPhase() || (this.state.phase == NemesisOrbitPhase.RETRACT && this.state.detected))
                && this.currentLockFocus != null
                && Double.isFinite(this.currentLockFocus.f_82479_)
                && Double.isFinite(this.currentLockFocus.f_82480_)
                && Double.isFinite(this.currentLockFocus.f_82481_)
                && this.currentLockFocus.m_82556_() > 1.0E-8D;
        // INTERDICTION and AUTHORIZATION are brightest at 1.20, LOCK is 0.95, ACQUIRED 0.78 and
        // RETRACT 0.55. Every other phase sends 0.
        float strength = switch (this.state == null ? NemesisOrbitPhase.HOME : this.state.phase) {
            case ACQUIRED -> 0.78F;
            case LOCK -> 0.95F;
            case AUTHORIZATION, INTERDICTION -> 1.20F;
            case RETRACT -> 0.55F;
            default -> 0.0F;
        };
        // The lighting itself is projected client-side; the manager is fed the current lock state.
        NemesisSpotlightLightingManager.INSTANCE.update(
                server,
                this.state == null ? 0L : this.state.sequenceId,
                clientLockActive,
                this.currentLockFocus,
                strength,
                now
        );
    }

    /**
     * Runs only during INTERDICTION with an online target. It stops once the bridge is
     * acknowledged, logs one error after 20 attempts, and otherwise retries on the 20-tick
     * interval.
     */
    private void maintainInterdictionBridge(MinecraftServer server, long now) {
        if (this.state == null || this.state.phase != NemesisOrbitPhase.INTERDICTION || NIL_UUID.equals(this.state.targetUuid)) {
            return;
        }
        ServerPlayer target = server.m_6846_().m_11259_(this.state.targetUuid);
        if (target == null) {
            return;
        }
        CompoundTag data = target.getPersistentData();
        // A later ack resets the failure flag, so a future give-up would be logged again.
        if (bridgeAcknowledged(data, this.state.sequenceId)) {
            this.bridgeFailureNotified = false;
            return;
        }
        if (this.bridgeAttempts >= BRIDGE_MAX_ATTEMPTS) {
            if (!this.bridgeFailureNotified) {
                this.bridgeFailureNotified = true;
                LOGGER.error("[FFBOX_NEMESIS] KubeJS payload bridge failed after {} attempts for target={} sequence={} lastResult={}",
                        this.bridgeAttempts, target.m_36316_().getName(), this.state.sequenceId, data.m_128451_(NBT_BRIDGE_LAST_RESULT));
            }
            return;
        }
        if (!intervalElapsed(now, this.lastBridgeAttempt, BRIDGE_RETRY_INTERVAL_TICKS)) {
            return;
        }
        invokeKubeJsInterdictionBridge(server, target, now);
    }

    /**
     * Stamps the attempt on the player first, then runs the bridge command through the server
     * dispatcher. A positive result writes the ack and the sequence id to the NBT.
     */
    private boolean invokeKubeJsInterdictionBridge(MinecraftServer server, ServerPlayer target, long now) {
        if (server == null || target == null) {
            return false;
        }
        this.lastBridgeAttempt = now;
        this.bridgeAttempts++;
        CompoundTag data = target.getPersistentData();
        data.m_128356_(NBT_BRIDGE_LAST_ATTEMPT, now);
        data.m_128405_(NBT_BRIDGE_ATTEMPTS, this.bridgeAttempts);
        String targetName = target.m_36316_().getName();
        long sequenceId = this.state == null ? 0L : this.state.sequenceId;
        // The command carrying the sequence id is tried first. The form without an id is tried
        // only when that returns 0 or less.
        String sequenceCommand = "ffw_nemesis_bridge_start " + targetName + ' ' + sequenceId;
        String legacyCommand = "ffw_nemesis_bridge_start " + targetName;

        int result = 0;
        try {
            CommandSourceStack source = target.m_20203_().m_81325_(4);
            LOGGER.info("[FFBOX_NEMESIS] Invoking KubeJS payload bridge target={} sequence={} attempt={} command='{}'",
                    targetName, this.state == null ? -1L : this.state.sequenceId, this.bridgeAttempts, sequenceCommand);
            result = server.m_129892_().m_230957_(source, sequenceCommand);
            if (result <= 0) {
                result = server.m_129892_().m_230957_(source, legacyCommand);
            }
        } catch (RuntimeException exception) {
            LOGGER.error("[FFBOX_NEMESIS] KubeJS payload bridge command threw for target={} sequence={} attempt={}",
                    targetName, this.state == null ? -1L : this.state.sequenceId, this.bridgeAttempts, exception);
            result = 0;
        }
        data.m_128405_(NBT_BRIDGE_LAST_RESULT, result);
        if (result > 0) {
            data.m_128405_(NBT_BRIDGE_ACK, 1);
            data.m_128356_(NBT_BRIDGE_ACK_SEQUENCE, sequenceId);
            data.m_128405_(NBT_BRIDGE_ATTEMPTS, this.bridgeAttempts);
            this.bridgeFailureNotified = false;
            LOGGER.info("[FFBOX_NEMESIS] payload bridge accepted target={} sequence={} attempt={} result={}",
                    targetName, sequenceId, this.bridgeAttempts, result);
        }
        LOGGER.info("[FFBOX_NEMESIS] KubeJS payload bridge result target={} sequence={} attempt={} result={} ack={} ackSeq={}",
                targetName,
                this.state == null ? -1L : this.state.sequenceId,
                this.bridgeAttempts,
                result,
                data.m_128451_(NBT_BRIDGE_ACK),
                data.m_128454_(NBT_BRIDGE_ACK_SEQUENCE));
        return result > 0;
    }

    /**
     * A non-positive sequence id never counts as acknowledged. Otherwise the ack must match this
     * exact sequence, so an ack left over from an earlier sequence does not stop the retries.
     */
    private static boolean bridgeAcknowledged(CompoundTag data, long sequenceId) {
        if (data == null || sequenceId <= 0L) {
            return false;
        }
        if (data.m_128451_(NBT_BRIDGE_ACK) == 1 && data.m_128454_(NBT_BRIDGE_ACK_SEQUENCE) == sequenceId) {
            return true;
        }
        // If KubeJS has already queued or is running this sequence, don't restart the command.
        return bridgeQueueActive(data, sequenceId);
    }

    /**
     * The bridge side reports progress through its own keys. It counts as active only when its
     * started sequence equals this one and it is either queued or running the
     * detected_interdiction type.
     */
    private static boolean bridgeQueueActive(CompoundTag data, long sequenceId) {
        if (data == null || sequenceId <= 0L) {
            return false;
        }
        long startedSequence = data.m_128454_("ffw_interdictionStartedSequence");
        boolean queued = data.m_128451_("ffw_detectedInterdictionQueued") == 1;
        boolean activeType = "detected_interdiction".equals(data.m_128461_("ffw_seqType"));
        return startedSequence == sequenceId && (queued || activeType);
    }

    /**
     * Runs the test artillery command for a player and returns its result. An exception or an
     * active planetary annihilation gives 0.
     */
    public synchronized int testArtilleryBridge(MinecraftServer server, ServerPlayer target) {
        if (server == null || target == null) {
            return 0;
        }
        if (NemesisPlanetaryAnnihilationManager.INSTANCE.isActive(server)) {
            return 0;
        }
        String command = "ffw_nemesis_test_artillery " + target.m_36316_().getName();
        try {
            CommandSourceStack source = target.m_20203_().m_81325_(4);
            int result = server.m_129892_().m_230957_(source, command);
            LOGGER.info("[FFBOX_NEMESIS] Artillery bridge test target={} result={}",
                    target.m_36316_().getName(), result);
            return result;
        } catch (RuntimeException exception) {
            LOGGER.error("[FFBOX_NEMESIS] Artillery bridge test failed for target={}",
                    target.m_36316_().getName(), exception);
            return 0;
        }
    }

    /**
     * Every tick this either maintains a lock or scores contact for an undetected lethal search.
     * Cover and jammer lower the gain, decoys and jammers can divert or stall the search, and
     * crossing 11 or 27 starts TRACE or ACQUIRED.
     */
    private void updateContactAndLock(MinecraftServer server, long now) {
        if (this.state == null || this.state.nonLethal) {
            return;
        }
        if (this.state.phase.isLockPhase()) {
            maintainLock(server, now);
            return;
        }
        // Non-search phases and already-detected states are not scored. Sector searches 0..3 are
        // nonLethal and returned on earlier, so their contact never grows.
        if (!this.state.phase.isSearchPhase() || this.state.detected) {
            return;
        }
        ServerPlayer target = server.m_6846_().m_11259_(this.state.targetUuid);
        if (target == null || !isOverworld(target)) {
            decayContact(server, now, 0.45F);
            return;
        }
        double regionDistance = horizontalDistance(target.m_20185_(), target.m_20189_(), this.state.targetX, this.state.targetZ);
        if (regionDistance > TARGET_REGION_RADIUS) {
            decayContact(server, now, 0.45F);
            return;
        }
        // Age of the current phase, used for the extermination designation check.
        long areaSearchAge = Math.max(0L, now - this.state.phaseStartGameTime);
        if (isExterminationSequence(server)
                && isExterminationDesignationPhase(this.state.phase)
                && areaSearchAge >= EXTERMINATION_AREA_DESIGNATION_TICKS) {
            beginExterminationAreaSiege(server, now, target, "area_dwell");
            return;
        }

        float jammer = this.currentCountermeasures.jammerStrength();
        float decoy = this.currentCountermeasures.decoyStrength();
        float cover = this.currentCover.strength();
        // While decoy contact is building, diversion wins only if real contact is still under 11.
        // A search already closing in on the real target is not diverted.
        if (decoy > 0.01F && this.state.phase != NemesisOrbitPhase.JAMMED) {
            this.decoyContactScore = Math.min(
                    40.0F,
                    this.decoyContactScore + 0.36F + decoy * 0.48F
            );
            if (this.decoyContactScore >= DECOY_LOCK_THRESHOLD && this.state.contactScore < 11.0) {
                beginDecoyLock(server, now);
                return;
            }
        } else {
            this.decoyContactScore = Math.max(0.0F, this.decoyContactScore - 0.30F);
        }

        // REACQUIRE is excluded so a jammer cannot interrupt the last-known-area search. A jammed
        // search resumes sweeping when strength drops below 0.18, before JAMMED expires.
        if (jammer >= JAMMER_PHASE_THRESHOLD && this.state.phase != NemesisOrbitPhase.JAMMED && this.state.phase != NemesisOrbitPhase.REACQUIRE) {
            beginJammed(server, now);
            return;
        }
        if (this.state.phase == NemesisOrbitPhase.JAMMED && jammer < 0.18F) {
            resumeSweep(server, now);
            return;
        }

        double age = Math.max(0.0D, now - this.state.phaseStartGameTime);
        double progress = NemesisPresentationMath.phaseProgress(this.state.phaseStartGameTime, this.state.durationTicks, now);
        boolean interceptWarning = this.state.phase == NemesisOrbitPhase.SWEEP
                && NemesisPresentationMath.isInterceptWarningWindow(this.state.sequenceId, age);
        boolean interceptWindow = this.state.phase == NemesisOrbitPhase.SWEEP
                && NemesisPresentationMath.isInterceptWindow(this.state.sequenceId, age);
        long interceptCycle = NemesisPresentationMath.interceptCycle(age);
        // Entering a warning or intercept window of a new cycle marks the start and sends a strong
        // scan pulse at the target. Leaving it without contact reports a dodge to the heat
        // manager.
        if ((interceptWarning || interceptWindow) && this.activeInterceptCycle != interceptCycle) {
            this.activeInterceptCycle = interceptCycle;
            this.interceptContact = false;
            NemesisSectorHeatManager.INSTANCE.markInterceptStarted(target);
            sendVisualEvent(server, NemesisVisualEventType.SCAN_PULSE, 1.25F,
                    new Vec3(target.m_20185_(), target.m_20186_(), target.m_20189_()));
        } else if (!interceptWarning && !interceptWindow && this.activeInterceptCycle != Long.MIN_VALUE) {
            if (!this.interceptContact) {
                NemesisSectorHeatManager.INSTANCE.markInterceptDodged(target);
            }
            this.activeInterceptCycle = Long.MIN_VALUE;
            this.interceptContact = false;
        }
        Vec3 station = this.state.currentPosition(now);
        Vec3 body = new Vec3(target.m_20185_(), target.m_20186_() + 0.90D, target.m_20189_());
        int activeSearchBeams = NemesisPresentationMath.activeSearchBeamCount(
                this.state.phase,
                age,
                this.state.sectorIndex,
                this.state.sectorCount
        );
        // Takes the nearest of all active search beams. Each beam footprint is wobbled by the
        // jammer and pulled toward the decoy.
        double beamDistance = Double.POSITIVE_INFINITY;
        for (int beam = 0; beam < activeSearchBeams; beam++) {
            Vec3 beamFootprint = NemesisPresentationMath.searchBeamTargetWorldPosition(
                    this.state.phase,
                    beam,
                    this.state.sequenceId,
                    age,
                    progress,
                    this.state.targetX,
                    this.state.targetZ,
                    this.state.sampledSurfaceY,
                    this.state.scanCenterX,
                    this.state.scanCenterZ,
                    this.state.scanSurfaceY,
                    this.state.sectorIndex
            );
            beamFootprint = NemesisPresentationMath.applyJammerWobble(beamFootprint, beam, age, jammer);
            if (decoy > 0.01F) {
                // The pull blends the footprint toward the decoy position. With decoy 0.5, beam 0
                // moves 45% of the way and the other beams 16%.
                double pull = decoy * (beam == 0 ? 0.90D : 0.32D);
                beamFootprint = beamFootprint.m_82490_(1.0D - pull).m_82549_(this.currentCountermeasures.decoyPosition().m_82490_(pull));
            }
            double currentDistance = distanceToSegment(station, beamFootprint, body);
            beamDistance = Math.min(beamDistance, currentDistance);
        }
        Vec3 mainFootprint = NemesisPresentationMath.mainScanTargetWorldPosition(
                this.state.phase,
                this.state.sequenceId,
                age,
                this.state.targetX,
                this.state.targetZ,
                this.state.sampledSurfaceY,
                this.state.scanCenterX,
                this.state.scanCenterZ,
                this.state.scanSurfaceY,
                this.state.sectorIndex
        );
        // The main scan uses wobble index 7, apart from the beam indices. The decoy pull is not
        // applied to it.
        mainFootprint = NemesisPresentationMath.applyJammerWobble(mainFootprint, 7, age, jammer);
        double mainDistance = distanceToSegment(station, mainFootprint, body);
        // The better of the two distances decides the raw delta. For example, main 20 (0.40) and
        // beam 10 (0.52) give 0.52.
        float raw = contactDelta(mainDistance, beamDistance);
        if (interceptWindow && raw > 0.0F) {
            this.interceptContact = true;
        }
        // For positive raw, the gain is raw × (1 − cover) × max(0.04, 1 − 0.92·jammer). With raw
        // 0.52, cover 0.3 and jammer 0.5 that is 0.52 × 0.7 × 0.54 ≈ 0.197. Cover of at least 0.70
        // subtracts another 0.45, and cover of at least 0.985 forces −1.6.
        float visibility = Math.max(0.0F, 1.0F - cover);
        float jammerMultiplier = Math.max(0.04F, 1.0F - jammer * 0.92F);
        float delta;
        if (raw > 0.0F) {
            delta = raw * visibility * jammerMultiplier;
            if (cover >= 0.985F) {
                delta = -1.6F;
            } else if (cover >= 0.70F) {
                delta -= 0.45F;
            }
        } else {
            // Without a hit, both cover and jammer speed up the decay. Raw −0.22 with cover 0.3
            // and jammer 0.5 gives −0.22 − 0.216 − 0.18 = −0.616.
            delta = raw - cover * 0.72F - jammer * 0.36F;
        }
        float updated = Mth.m_14036_(this.state.contactScore + delta, 0.0F, 40.0F);
        this.state = this.state.withContact(updated);
        // TRACE acquires only after contact reaches 27 and the phase has run a scaled 50 ticks, so
        // a lucky spike cannot skip the trace. Falling to 4.5 or below abandons the trace.
        if (this.state.phase == NemesisOrbitPhase.TRACE) {
            long traceAge = Math.max(0L, now - this.state.phaseStartGameTime);
            int minimumAcquireAge = NemesisPresentationMath.scaledDuration(
                    50,
                    this.state.speedMultiplier
            );
            if (updated >= 27.0 && traceAge >= minimumAcquireAge) {
                beginAcquired(server, now);
            } else if (updated <= TRACE_LOST_SCORE) {
                beginReacquire(server, now, false, true);
            }
        } else if (updated >= 11.0) {
            if (this.graceConsumed) {
                beginAcquired(server, now);
            } else {
                enterTrace(server, now);
            }
        }
    }

    /**
     * Outside extermination, it tracks lock loss and reacquires at 220. In both cases an
     * authorized LOCK emits the authorization cue once, at the scaled 20-tick lead before LOCK
     * expires.
     */
    private void maintainLock(MinecraftServer server, long now) {
        ServerPlayer target = server.m_6846_().m_11259_(this.state.targetUuid);
        if (isExterminationSequence(server)) {
            // Extermination locks never lapse; the focus follows the cover hit point while line of sight is blocked.
            this.lockLostTicks = 0;
            if (target != null && isOverworld(target) && this.currentCover != null && this.currentCover.blocksLineOfSight()) {
                this.currentLockFocus = this.currentCover.hitLocation();
            }
            if (this.state.phase == NemesisOrbitPhase.LOCK && this.interdictionAuthorized) {
                int authorizationLead = NemesisPresentationMath.scaledDuration(
                        20,
                        this.state.speedMultiplier
                );
                long phaseAge = Math.max(0L, now - this.state.phaseStartGameTime);
                if (phaseAge >= Math.max(0, this.state.durationTicks - authorizationLead)) {
                    emitAuthorizationCue(server);
                }
            }
            return;
        }
        if (target == null || !isOverworld(target)) {
            this.lockLostTicks += 3; // A missing or off-world target keeps losing the lock.
        } else {
            float cover = this.currentCover.strength();
            float jammer = this.currentCountermeasures.jammerStrength();
            // Strong blocking adds 3 per tick (5 under reinforced concrete), exposure subtracts 3
            // down to 0, and partial cover adds 1. For example, steady cover of 0.6 loses the lock
            // after 220 ticks.
            boolean stronglyBlocked = cover >= 0.80F || jammer >= 0.68F;
            boolean exposed = cover < 0.42F && jammer < 0.45F;
            if (stronglyBlocked) {
                this.lockLostTicks += this.currentCover.reinforcedConcrete() ? 5 : 3;
            } else if (exposed) {
                this.lockLostTicks = Math.max(0, this.lockLostTicks - 3);
            } else {
                this.lockLostTicks++;
            }
        }
        if (this.lockLostTicks >= LOCK_LOST_THRESHOLD_TICKS) {
            beginReacquire(server, now, true, true);
            return;
        }
        // With durationTicks 180 and a lead of 20, the cue fires once phase age reaches 160. The
        // authorizationCueSent flag keeps it from repeating on later ticks.
        if (this.state.phase == NemesisOrbitPhase.LOCK && this.interdictionAuthorized) {
            int authorizationLead = NemesisPresentationMath.scaledDuration(
                    20,
                    this.state.speedMultiplier
            );
            long phaseAge = Math.max(0L, now - this.state.phaseStartGameTime);
            if (phaseAge >= Math.max(0, this.state.durationTicks - authorizationLead)) {
                emitAuthorizationCue(server);
            }
        }
    }

    /**
     * Lowers contact without scoring beams, for a target that is offline, off the overworld or
     * outside the region. In TRACE a drop to 4.5 or below falls back to REACQUIRE.
     */
    private void decayContact(MinecraftServer server, long now, float amount) {
        if (this.state.contactScore <= 0.0F) {
            return;
        }
        float updated = Math.max(0.0F, this.state.contactScore - amount);
        this.state = this.state.withContact(updated);
        if (this.state.phase == NemesisOrbitPhase.TRACE && updated <= TRACE_LOST_SCORE) {
            beginReacquire(server, now, false, true);
        }
    }

    /**
     * Fires once a phase's age reaches its duration. Phases with duration 0 or less, such as HOME
     * and DORMANT, never expire here.
     */
    private void advance(MinecraftServer server, long now) {
        if (this.state == null || this.state.durationTicks <= 0 || now - this.state.phaseStartGameTime < this.state.durationTicks) {
            return;
        }
        switch (this.state.phase) {
            case AWAKENING -> beginDeorbit(server, now);
            case DEORBIT -> beginApproach(server, now);
            case APPROACH -> {
                // Awakening and global sweeps walk the five sectors before pinging. Other kinds
                // ping the target area directly after the approach.
                if (usesSectorSearchRoute(this.state.sequenceKind)) {
                    beginSectorSearch(server, now, 0);
                } else {
                    beginPing(server, now);
                }
            }
            case SECTOR_SEARCH -> {
                int next = this.state.sectorIndex + 1;
                // Sectors 0..3 are followed by a retract and a transfer to the next sector. After
                // sector 4 (next equals sectorCount 5) comes the final ping.
                if (next < this.state.sectorCount) {
                    beginRetractToSector(server, now, next);
                } else {
                    beginPing(server, now);
                }
            }
            case RETRACT -> finishRetract(server, now);
            case SECTOR_TRANSFER -> beginSectorSearch(server, now, this.state.sectorIndex);
            case PING -> {
                // A PING_PASS sequence only pings and then leaves; every other kind goes on to
                // sweep.
                if (this.state.sequenceKind == NemesisSequenceKind.PING_PASS) {
                    beginRetract(server, now, RetractDestination.EGRESS, -1);
                } else {
                    beginSweep(server, now);
                }
            }
            case SWEEP -> {
                // An extermination sweep that ends without acquiring sieges the last area instead
                // of reacquiring.
                if (isExterminationSequence(server)) {
                    beginExterminationAreaSiege(server, now, server.m_6846_().m_11259_(this.state.targetUuid), "sweep_complete");
                } else {
                    beginReacquire(server, now, false, false);
                }
            }
            case TRACE -> {
                if (this.state.contactScore >= 27.0) {
                    beginAcquired(server, now);
                } else {
                    beginReacquire(server, now, false, true);
                }
            }
            case ACQUIRED -> beginLock(server, now);
            case LOCK -> {
                // INTERDICTION sequences fire even without runtime authorization; other kinds need
                // interdictionAuthorized, or else they are treated as a lost lock.
                if (this.interdictionAuthorized || this.state.sequenceKind == NemesisSequenceKind.INTERDICTION) {
                    beginInterdiction(server, now);
                } else {
                    beginReacquire(server, now, true, true);
                }
            }
            case AUTHORIZATION -> beginInterdiction(server, now);
            case INTERDICTION -> beginRetract(server, now, RetractDestination.EGRESS, -1);
            // Reaching 27 during REACQUIRE still acquires. Otherwise extermination sieges, the
            // cycle limit allows another pass, or the final loss is announced and the ship leaves.
            case REACQUIRE -> {
                if (this.state.contactScore >= 27.0) {
                    beginAcquired(server, now);
                } else if (isExterminationSequence(server)) {
                    beginExterminationAreaSiege(server, now, server.m_6846_().m_11259_(this.state.targetUuid), "reacquire_complete");
                } else if (this.reacquireCycle < MAX_REACQUIRE_CYCLES) {
                    beginReacquire(server, now, false, false);
                } else {
                    announceFinalSearchLost(server);
                    beginRetract(server, now, RetractDestination.EGRESS, -1);
                }
            }
            // When a jam times out, a weakened jammer lets the search reacquire; one still strong
            // makes the ship give up and egress.
            case JAMMED -> {
                if (this.currentCountermeasures.jammerStrength() < 0.18F) {
                    beginReacquire(server, now, false, false);
                } else {
                    beginRetract(server, now, RetractDestination.EGRESS, -1);
                }
            }
            case DECOY_LOCK -> beginReacquire(server, now, false, false);
            case EGRESS -> beginReturn(server, now);
            case RETURN -> finishHome(server, now);
            default -> {
            }
        }
    }

    /**
     * Starts from wherever the ship is now, so a deorbit after awakening begins at home. Contact
     * is zeroed for the descent.
     */
    private void beginDeorbit(MinecraftServer server, long now) {
        Vec3 start = this.state.currentPosition(now);
        NemesisPresentationMath.Path path = NemesisPresentationMath.deorbitPath(
                start, this.state.targetX, this.state.targetZ, this.state.sampledSurfaceY, this.state.pathSeed);
        this.state = this.state.withPath(NemesisOrbitPhase.DEORBIT, path, now,
                        NemesisPresentationMath.deorbitDurationTicks(path.start(), path.end(), this.state.speedMultiplier), false)
                .withContact(0.0F);
        sendVisualEvent(server, NemesisVisualEventType.THRUSTER, 0.85F);
        broadcast(server, true);
    }

    /**
     * The target snapshot is refreshed, or the previous one kept if the target is offline, before
     * the approach path is planned.
     */
    private void beginApproach(MinecraftServer server, long now) {
        Vec3 start = this.state.currentPosition(now);
        TargetSnapshot refreshed = refreshTarget(server, this.state);
        Vec3 scanCenter;
        NemesisPresentationMath.Path path;
        int sectorIndex;
        if (usesSectorSearchRoute(this.state.sequenceKind)) {
            // Sector-search sequences approach the first sector instead of the player.
            sectorIndex = 0;
            scanCenter = NemesisPresentationMath.sectorCenter(
                    refreshed.x, refreshed.z, refreshed.surfaceY, this.state.pathSeed, sectorIndex);
            path = NemesisPresentationMath.approachToSectorPath(start, refreshed.x, refreshed.z, refreshed.surfaceY, this.state.pathSeed);
        } else {
            // Other sequences approach the local sector around the player.
            sectorIndex = 4;
            scanCenter = new Vec3(refreshed.x, refreshed.surfaceY, refreshed.z);
            path = NemesisPresentationMath.approachPath(start, refreshed.x, refreshed.z, refreshed.surfaceY, this.state.pathSeed);
        }
        this.state = this.state
                .withTarget(refreshed)
                .withScanContext(scanCenter.f_82479_, scanCenter.f_82481_, refreshed.surfaceY, sectorIndex, 5)
                .withPath(NemesisOrbitPhase.APPROACH, path, now,
                NemesisPresentationMath.scaledDuration(460, this.state.speedMultiplier), false)
                .withContact(0.0F);
        broadcast(server, true);
    }

    /**
     * The sector index is clamped to 0..4. The last sector searches for a scaled 400 ticks and is
     * lethal; the others last 260 and are nonLethal, so they pulse without scoring contact.
     */
    private void beginSectorSearch(MinecraftServer server, long now, int sectorIndex) {
        int clampedSector = Mth.m_14045_(sectorIndex, 0, 4);
        Vec3 center = NemesisPresentationMath.sectorCenter(
                this.state.targetX, this.state.targetZ, this.state.sampledSurfaceY, this.state.pathSeed, clampedSector);
        Vec3 anchor = NemesisPresentationMath.sectorAnchor(
                this.state.targetX, this.state.targetZ, this.state.sampledSurfaceY, this.state.pathSeed, clampedSector);
        boolean finalSector = clampedSector >= 4;
        int searchDuration = finalSector
                ? 400
                : 260;
        this.state = this.state
                .withScanContext(center.f_82479_, center.f_82481_, this.state.sampledSurfaceY, clampedSector, 5)
                .withStationary(NemesisOrbitPhase.SECTOR_SEARCH, anchor, now,
                        NemesisPresentationMath.scaledDuration(searchDuration, this.state.speedMultiplier), false)
                .withContact(0.0F)
                .withNonLethal(!finalSector);
        NemesisSectorHeatManager.INSTANCE.markFirstSectorPulse(server);
        sendVisualEvent(server, NemesisVisualEventType.SECTOR_PING, 4.0F, center);
        broadcast(server, true);
    }

    private void beginRetractToSector(MinecraftServer server, long now, int nextSectorIndex) {
        beginRetract(server, now, RetractDestination.SECTOR_TRANSFER, nextSectorIndex);
    }

    /**
     * Does nothing while already retracting, so a second request cannot overwrite the pending
     * destination. The ship stays at its current position for a scaled 72 ticks and keeps its
     * detected flag, which lets a detected retract keep the spotlight.
     */
    private void beginRetract(MinecraftServer server, long now, RetractDestination destination, int nextSectorIndex) {
        if (this.state.phase == NemesisOrbitPhase.RETRACT) {
            return;
        }
        NemesisSpotlightLightingManager.INSTANCE.clear(server);
        this.retractDestination = destination;
        this.pendingSectorIndex = nextSectorIndex;
        Vec3 anchor = this.state.currentPosition(now);
        this.state = this.state.withStationary(
                NemesisOrbitPhase.RETRACT,
                anchor,
                now,
                NemesisPresentationMath.scaledDuration(72, this.state.speedMultiplier),
                this.state.detected
        );
        broadcast(server, true);
    }

    /**
     * Falls back to egress unless a sector transfer with a valid index is pending.
     */
    private void finishRetract(MinecraftServer server, long now) {
        if (this.retractDestination == RetractDestination.SECTOR_TRANSFER && this.pendingSectorIndex >= 0) {
            beginSectorTransfer(server, now, this.pendingSectorIndex);
        } else {
            beginEgress(server, now);
        }
    }

    /**
     * Moves along a transfer path to the next sector and sets the scan context to that sector. The
     * consumed retract destination is then cleared so a later retract defaults to egress.
     */
    private void beginSectorTransfer(MinecraftServer server, long now, int nextSectorIndex) {
        int clampedSector = Mth.m_14045_(nextSectorIndex, 0, 4);
        Vec3 start = this.state.currentPosition(now);
        Vec3 center = NemesisPresentationMath.sectorCenter(
                this.state.targetX, this.state.targetZ, this.state.sampledSurfaceY, this.state.pathSeed, clampedSector);
        NemesisPresentationMath.Path path = NemesisPresentationMath.sectorTransferPath(
                start, this.state.targetX, this.state.targetZ, this.state.sampledSurfaceY, this.state.pathSeed, clampedSector);
        this.state = this.state
                .withScanContext(center.f_82479_, center.f_82481_, this.state.sampledSurfaceY, clampedSector, 5)
                .withPath(
                        NemesisOrbitPhase.SECTOR_TRANSFER,
                        path,
                        now,
                        NemesisPresentationMath.sectorTransferDurationTicks(path.start(), path.end(), this.state.speedMultiplier),
                        false
                )
                .withContact(0.0F);
        this.retractDestination = RetractDestination.EGRESS;
        this.pendingSectorIndex = -1;
        sendVisualEvent(server, NemesisVisualEventType.THRUSTER, 0.52F);
        broadcast(server, true);
    }

    /**
     * Sector routes ping from where the last sector left the ship; others move to the scan anchor
     * over the target. Either way the scan context becomes the target area as sector 4, and the
     * ping is lethal.
     */
    private void beginPing(MinecraftServer server, long now) {
        Vec3 anchor = usesSectorSearchRoute(this.state.sequenceKind)
                ? this.state.currentPosition(now)
                : NemesisPresentationMath.scanAnchor(this.state.targetX, this.state.targetZ, this.state.sampledSurfaceY);
        this.state = this.state
                .withScanContext(this.state.targetX, this.state.targetZ, this.state.sampledSurfaceY, 4, 5)
                .withStationary(NemesisOrbitPhase.PING, anchor, now,
                        NemesisPresentationMath.scaledDuration(160, this.state.speedMultiplier), false)
                .withContact(0.0F)
                .withNonLethal(false);
        sendVisualEvent(server, NemesisVisualEventType.SCAN_PULSE, 0.80F);
        broadcast(server, true);
    }

    /**
     * Contact is not reset here, so anything gained during PING carries into the sweep. The sweep
     * lasts a scaled 1320 ticks.
     */
    private void beginSweep(MinecraftServer server, long now) {
        Vec3 anchor = this.state.currentPosition(now);
        this.state = this.state
                .withScanContext(this.state.targetX, this.state.targetZ, this.state.sampledSurfaceY, 4, 5)
                .withStationary(NemesisOrbitPhase.SWEEP, anchor, now,
                        NemesisPresentationMath.scaledDuration(1320, this.state.speedMultiplier), false)
                .withNonLethal(false);
        broadcast(server, true);
    }

    /**
     * Restarts a full-length sweep from the current position after a jam clears.
     */
    private void resumeSweep(MinecraftServer server, long now) {
        Vec3 anchor = this.state.currentPosition(now);
        // Contact kept from before the jam stays below the trace threshold.
        float retained = Math.min(this.state.contactScore, 6.05F);
        this.state = this.state
                .withStationary(NemesisOrbitPhase.SWEEP, anchor, now,
                        NemesisPresentationMath.scaledDuration(1320, this.state.speedMultiplier), false)
                .withContact(retained)
                .withNonLethal(false);
        broadcast(server, true);
    }

    /**
     * Ignored when already tracing or detected. Contact starts at 11 or more, and TRACE_FOUND is
     * sent only the first time in a sequence.
     */
    private void enterTrace(MinecraftServer server, long now) {
        if (this.state.phase == NemesisOrbitPhase.TRACE || this.state.detected) {
            return;
        }
        Vec3 anchor = this.state.currentPosition(now);
        float retained = Math.max(this.state.contactScore, 11.0F);
        this.state = this.state
                .withStationary(NemesisOrbitPhase.TRACE, anchor, now,
                NemesisPresentationMath.scaledDuration(60, this.state.speedMultiplier), false)
                .withContact(retained)
                .withNonLethal(false);
        if (!this.traceAnnounced) {
            this.traceAnnounced = true;
            sendVisualEvent(server, NemesisVisualEventType.TRACE_FOUND, 1.0F,
                    new Vec3(this.state.targetX, this.state.sampledSurfaceY, this.state.targetZ));
        }
        broadcast(server, true);
    }

    /**
     * Contact is capped just under 7.15, below the TRACE threshold of 11, so the search must
     * rebuild contact after the jam.
     */
    private void beginJammed(MinecraftServer server, long now) {
        ServerPlayer target = server.m_6846_().m_11259_(this.state.targetUuid);
        if (target != null) {
            NemesisSectorHeatManager.INSTANCE.markJammerActive(target, this.currentCountermeasures.jammerStrength());
        }
        Vec3 anchor = this.state.currentPosition(now);
        this.state = this.state
                .withStationary(NemesisOrbitPhase.JAMMED, anchor, now,
                NemesisPresentationMath.scaledDuration(360, this.state.speedMultiplier), false)
                .withContact(Math.min(this.state.contactScore, 7.1499996F));
        sendVisualEvent(server, NemesisVisualEventType.JAMMER_HIT, 0.80F + this.currentCountermeasures.jammerStrength(), this.currentCountermeasures.jammerPosition());
        broadcast(server, true);
    }

    /**
     * The burnt-out decoy is removed from the registry at its block position, so the same decoy
     * cannot divert the next pass. The target's real contact is zeroed as well.
     */
    private void beginDecoyLock(MinecraftServer server, long now) {
        Vec3 anchor = this.state.currentPosition(now);
        Vec3 decoy = this.currentCountermeasures.decoyPosition();
        // The search locks onto the decoy for a short while, then the decoy burns out.
        this.state = this.state
                .withStationary(NemesisOrbitPhase.DECOY_LOCK, anchor, now,
                NemesisPresentationMath.scaledDuration(220, this.state.speedMultiplier), false)
                .withContact(0.0F);
        this.decoyContactScore = 0.0F;
        sendVisualEvent(server, NemesisVisualEventType.DECOY_LOCK, 1.0F, decoy);
        ServerPlayer target = server.m_6846_().m_11259_(this.state.targetUuid);
        if (target != null) {
            NemesisSectorHeatManager.INSTANCE.markSuppressed(target, false, true, this.currentCover);
            NemesisCountermeasureRegistry.burnOutDecoy(
                    target.m_284548_(),
                    BlockPos.m_274561_(decoy.f_82479_, decoy.f_82480_, decoy.f_82481_)
            );
            NemesisSectorHeatManager.INSTANCE.markDecoyDestroyed(target);
            target.m_5661_(
                    Component.m_237113_("FALSE SIGNATURE ACCEPTED \u2014 NEMESIS DIVERTED")
                            .m_130940_(ChatFormatting.AQUA),
                    true
            );
        }
        broadcast(server, true);
    }

    /**
     * Restamps every bridge key with the new sequence id and clears the pending, authorized and
     * ack flags. The ack sequence becomes −1, which a positive sequence id never matches.
     */
    private static void prepareTargetBridge(ServerPlayer target, long sequenceId) {
        if (target == null) {
            return;
        }
        CompoundTag data = target.getPersistentData();
        data.m_128405_(NBT_DETECTED_PENDING, 0);
        data.m_128356_(NBT_DETECTED_SEQUENCE, sequenceId);
        data.m_128405_(NBT_INTERDICTION_PENDING, 0); data.m_128356_(NBT_INTERDICTION_SEQUENCE, sequenceId);
        data.m_128405_(NBT_INTERDICTION_SERIAL, 0); data.m_128405_(NBT_TARGET_LOST_PENDING, 0);
        data.m_128356_(NBT_TARGET_LOST_SEQUENCE, sequenceId); data.m_128379_(NBT_INTERDICTION_AUTHORIZED, false); data.m_128405_(NBT_BRIDGE_ACK, 0); data.m_128356_(NBT_BRIDGE_ACK_SEQUENCE, -1L);
        data.m_128405_(NBT_BRIDGE_LAST_RESULT, 0);
        data.m_128356_(NBT_BRIDGE_LAST_ATTEMPT, 0L);
        data.m_128405_(NBT_BRIDGE_ATTEMPTS, 0);
    }

    /**
     * Raises the interdiction pending flag for this sequence and serial, clears any old ack,
     * updates heat, and resets the retry counters. The bridge is then called immediately instead
     * of waiting up to 20 ticks for maintainInterdictionBridge.
     */
    private void markInterdictionStarted(MinecraftServer server) {
        ServerPlayer target = server.m_6846_().m_11259_(this.state.targetUuid);
        if (target == null) return;
        CompoundTag data = target.getPersistentData();
        data.m_128405_(NBT_INTERDICTION_PENDING, 1); data.m_128356_(NBT_INTERDICTION_SEQUENCE, this.state.sequenceId);
        data.m_128405_(NBT_INTERDICTION_SERIAL, this.state.detectionSerial); data.m_128405_(NBT_TARGET_LOST_PENDING, 0);
        data.m_128379_(NBT_INTERDICTION_AUTHORIZED, true); data.m_128405_(NBT_BRIDGE_ACK, 0); data.m_128356_(NBT_BRIDGE_ACK_SEQUENCE, -1L);
        NemesisSectorHeatManager.INSTANCE.markInterdiction(target);
        this.sequenceReachedExterminate |= NemesisSectorHeatManager.INSTANCE.doctrineFor(target) == NemesisDoctrine.EXTERMINATE;
        this.bridgeAttempts = 0; this.bridgeFailureNotified = false; this.lastBridgeAttempt = Long.MIN_VALUE;
        invokeKubeJsInterdictionBridge(server, target, gameTime(server));
    }

    /**
     * Tells the bridge side the target was lost. It stores the last known point (the lock focus if
     * finite, otherwise the snapshot surface position) and withdraws any pending interdiction and
     * authorization.
     */
    private void markTargetLost(MinecraftServer server) {
        ServerPlayer target = server.m_6846_().m_11259_(this.state.targetUuid);
        if (target == null) {
            return;
        }
        CompoundTag data = target.getPersistentData();
        data.m_128405_(NBT_TARGET_LOST_PENDING, 1);
        data.m_128356_(NBT_TARGET_LOST_SEQUENCE, this.state.sequenceId);
        Vec3 lastKnown = this.currentLockFocus != null
                && Double.isFinite(this.currentLockFocus.f_82479_)
                && Double.isFinite(this.currentLockFocus.f_82480_)
                && Double.isFinite(this.currentLockFocus.f_82481_)
                ? this.currentLockFocus
                : new Vec3(this.state.targetX, this.state.sampledSurfaceY, this.state.targetZ);
        data.m_128347_("ffbox_nemesis_last_known_x", lastKnown.f_82479_);
        data.m_128347_("ffbox_nemesis_last_known_y", lastKnown.f_82480_);
        data.m_128347_("ffbox_nemesis_last_known_z", lastKnown.f_82481_);
        data.m_128405_(NBT_INTERDICTION_PENDING, 0);
        data.m_128379_(NBT_INTERDICTION_AUTHORIZED, false);
    }

    /**
     * In extermination, a lost detected, authorized or locked target turns into an area siege
     * instead. Otherwise the ship stays put, searches around the last known point, drops
     * detection, and keeps some contact: 5 after a lost lock, or at most 7 otherwise.
     */
    private void beginReacquire(MinecraftServer server, long now, boolean fromLock, boolean announceLoss) {
        if (isExterminationSequence(server) && (fromLock || this.state.detected || this.interdictionAuthorized)) {
            beginExterminationAreaSiege(
                    server,
                    now,
                    server.m_6846_().m_11259_(this.state.targetUuid),
                    "lock_occluded"
            );
            return;
        }
        NemesisSpotlightLightingManager.INSTANCE.clear(server);
        Vec3 anchor = this.state.currentPosition(now);
        // Only a search that had detected, authorized or locked the target writes the target-lost
        // flags for the bridge.
        boolean suppressionRequested = fromLock || this.state.detected || this.interdictionAuthorized;
        if (suppressionRequested) {
            markTargetLost(server);
        }
        if (fromLock) {
            this.graceConsumed = true;
        }
        this.reacquireCycle++;
        this.lockLostTicks = 0; this.interdictionAuthorized = false;
        this.authorizationCueSent = false; float retained = fromLock ? 5.0F : Math.min(this.state.contactScore, 7.0F);
        Vec3 searchCenter = this.currentLockFocus != null
                && Double.isFinite(this.currentLockFocus.f_82479_)
                && Double.isFinite(this.currentLockFocus.f_82480_)
                && Double.isFinite(this.currentLockFocus.f_82481_)
                ? this.currentLockFocus
                : new Vec3(this.state.targetX, this.state.sampledSurfaceY, this.state.targetZ);
        // withScanContext takes X, Z, then Y, so the Y of the search center becomes the scan
        // surface height.
        this.state = this.state.withStationary(NemesisOrbitPhase.REACQUIRE, anchor, now,
                        NemesisPresentationMath.scaledDuration(360, this.state.speedMultiplier), false)
                .withScanContext(searchCenter.f_82479_, searchCenter.f_82481_, searchCenter.f_82480_, this.state.sectorIndex, this.state.sectorCount)
                .withContact(retained).withNonLethal(false);
        LOGGER.info("[FFBOX_NEMESIS_SEARCH] sentinel reacquire sequence={} cycle={} fromLock={} announceLoss={} lastKnown={},{},{} retainedContact={} interdictionSuppressionRequested={}",
                this.state.sequenceId, this.reacquireCycle, fromLock, announceLoss,
                fmt(searchCenter.f_82479_), fmt(searchCenter.f_82480_), fmt(searchCenter.f_82481_), fmt(retained), suppressionRequested);
        if (announceLoss) {
            announceSearchLoss(server, fromLock);
        }
        broadcast(server, true);
    }

    /**
     * Skipped once the interdiction or authorization phases are reached. Otherwise it marks the
     * sequence as extermination, authorizes it, aims at the cover hit point, the live target or
     * the snapshot in that order, and forces acquisition.
     */
    private void beginExterminationAreaSiege(MinecraftServer server, long now, ServerPlayer target, String reason) {
        if (this.state == null
                || this.state.phase == NemesisOrbitPhase.INTERDICTION
                || this.state.phase == NemesisOrbitPhase.AUTHORIZATION) {
            return;
        }
        this.sequenceReachedExterminate = true;
        this.graceConsumed = true;
        this.interdictionAuthorized = true;
        this.lockLostTicks = 0;

        Vec3 focus;
        if (this.currentCover != null && this.currentCover.blocksLineOfSight()) {
            focus = this.currentCover.hitLocation();
        } else if (target != null && isOverworld(target)) {
            focus = new Vec3(target.m_20185_(), target.m_20186_() + 0.15D, target.m_20189_());
        } else {
            focus = new Vec3(this.state.targetX, this.state.sampledSurfaceY, this.state.targetZ);
        }
        this.currentLockFocus = focus;
        this.state = this.state.withScanContext(
                focus.f_82479_,
                focus.f_82481_,
                focus.f_82480_,
                this.state.sectorIndex,
                this.state.sectorCount
        ).withContact(40.0F).withNonLethal(false);

        LOGGER.warn("[FFBOX_NEMESIS_EXTERMINATION] area siege designated sequence={} reason={} focus={},{},{} cover={} targetOnline={}",
                this.state.sequenceId,
                reason,
                fmt(focus.f_82479_),
                fmt(focus.f_82480_),
                fmt(focus.f_82481_),
                this.currentCover == null ? "unknown" : fmt(this.currentCover.strength()),
                target != null);
        beginAcquired(server, now);
        // beginAcquired's detection record resets the NBT flag to false, so authorization is
        // written again afterwards.
        this.interdictionAuthorized = true;
        if (target != null) {
            target.getPersistentData().m_128379_(NBT_INTERDICTION_AUTHORIZED, true);
        }
    }

    /**
     * The sticky flag answers first. Otherwise it asks the heat manager about the live target, so
     * an offline target counts as non-extermination until the flag is set.
     */
    private boolean isExterminationSequence(MinecraftServer server) {
        if (this.sequenceReachedExterminate) {
            return true;
        }
        if (server == null || this.state == null || NIL_UUID.equals(this.state.targetUuid)) {
            return false;
        }
        ServerPlayer target = server.m_6846_().m_11259_(this.state.targetUuid);
        return target != null
                && NemesisSectorHeatManager.INSTANCE.doctrineFor(target) == NemesisDoctrine.EXTERMINATE;
    }

    private static boolean isExterminationDesignationPhase(NemesisOrbitPhase phase) {
        return phase == NemesisOrbitPhase.PING
                || phase == NemesisOrbitPhase.SWEEP
                || phase == NemesisOrbitPhase.TRACE
                || phase == NemesisOrbitPhase.REACQUIRE
                || phase == NemesisOrbitPhase.JAMMED;
    }

    /**
     * A lost lock and a lost trace each have their own message, visual intensity and heat report,
     * and each is announced at most once per sequence. Both cases consume the grace.
     */
    private void announceSearchLoss(MinecraftServer server, boolean fromLock) {
        ServerPlayer target = server.m_6846_().m_11259_(this.state.targetUuid);
        Vec3 targetPosition = new Vec3(this.state.targetX, this.state.sampledSurfaceY, this.state.targetZ);
        if (fromLock) {
            this.graceConsumed = true;
            if (this.targetLostAnnounced) {
                return;
            }
            this.targetLostAnnounced = true;
            sendVisualEvent(server, NemesisVisualEventType.TARGET_LOST, 1.0F, targetPosition);
            if (target != null) {
                NemesisSectorHeatManager.INSTANCE.markTraceLost(target, this.currentCover, true);
                if (this.currentCountermeasures.jammerStrength() > 0.15F
                        || this.currentCountermeasures.decoyStrength() > 0.01F
                        || this.currentCover.reinforcedConcrete()) {
                    NemesisSectorHeatManager.INSTANCE.markSuppressed(
                            target,
                            this.currentCountermeasures.jammerStrength() > 0.15F,
                            this.currentCountermeasures.decoyStrength() > 0.01F,
                            this.currentCover
                    );
                }
                target.m_5661_(
                        Component.m_237113_("TARGET LOST \u2014 SEARCH RESUMED").m_130940_(ChatFormatting.DARK_RED),
                        true
                );
            }
            return;
        }
        this.graceConsumed = true;
        if (this.traceLostAnnounced) {
            return;
        }
        this.traceLostAnnounced = true;
        sendVisualEvent(server, NemesisVisualEventType.TARGET_LOST, 0.65F, targetPosition);
        if (target != null) {
            NemesisSectorHeatManager.INSTANCE.markTraceLost(target, this.currentCover, false);
            target.m_5661_(
                    Component.m_237113_("TRACE LOST").m_130940_(ChatFormatting.DARK_RED),
                    true
            );
        }
    }

    /**
     * Shares the targetLostAnnounced flag with a lost lock, so a target already told "TARGET LOST"
     * gets no second message.
     */
    private void announceFinalSearchLost(MinecraftServer server) {
        if (this.targetLostAnnounced) {
            return;
        }
        this.targetLostAnnounced = true;
        sendVisualEvent(server, NemesisVisualEventType.TARGET_LOST, 0.75F,
                new Vec3(this.state.targetX, this.state.sampledSurfaceY, this.state.targetZ));
        ServerPlayer target = server.m_6846_().m_11259_(this.state.targetUuid);
        if (target != null) {
            target.m_5661_(Component.m_237113_("SEARCH TERMINATED \u2014 TARGET LOST")
                    .m_130940_(ChatFormatting.DARK_RED), true);
        }
    }

    /**
     * Ignored when already detected in ACQUIRED. Each call records a new detection serial, clears
     * loss counters and settles the ship onto the lock anchor over a scaled 30 ticks. The sequence
     * kind decides whether interdiction is pre-authorized.
     */
    private void beginAcquired(MinecraftServer server, long now) {
        if (this.state.detected && this.state.phase == NemesisOrbitPhase.ACQUIRED) {
            return;
        }
        Vec3 start = this.state.currentPosition(now);
        Vec3 anchor = NemesisPresentationMath.lockAnchor(this.state.targetX, this.state.targetZ, this.state.sampledSurfaceY);
        int serial = recordDetection(server);
        this.lockLostTicks = 0; this.reacquireCycle = 0; this.graceConsumed = true;
        // AWAKENING, GLOBAL_SWEEP, INTERDICTION and MANUAL sequences, and any extermination, are
        // authorized on acquisition. Other kinds need escalateDetected or a siege to fire when
        // LOCK expires.
        this.authorizationCueSent = false; this.interdictionAuthorized = this.sequenceReachedExterminate || this.state.sequenceKind == NemesisSequenceKind.AWAKENING || this.state.sequenceKind == NemesisSequenceKind.GLOBAL_SWEEP || this.state.sequenceKind == NemesisSequenceKind.INTERDICTION || this.state.sequenceKind == NemesisSequenceKind.MANUAL;
        NemesisPresentationMath.Path path = NemesisPresentationMath.settlePath(start, anchor);
        this.state = this.state.withPath(NemesisOrbitPhase.ACQUIRED, path, now,
                        NemesisPresentationMath.scaledDuration(30, this.state.speedMultiplier), true)
                .withContact(40.0F)
                .withDetectionSerial(serial)
                .withNonLethal(false);
        Vec3 focus = this.currentCover.blocksLineOfSight() ? this.currentCover.hitLocation()
                : new Vec3(this.state.targetX, this.state.targetY, this.state.targetZ);
        ServerPlayer acquiredTarget = server.m_6846_().m_11259_(this.state.targetUuid); if (acquiredTarget != null) { NemesisSectorHeatManager.INSTANCE.markAcquired(acquiredTarget, this.currentCover); }
        sendVisualEvent(server, NemesisVisualEventType.LOCK_ACQUIRED, 1.0F, focus);
        sendVisualEvent(server, NemesisVisualEventType.LOCK_CONVERGE, 1.0F, focus);
        broadcast(server, true);
    }

    /**
     * Increments the saved serial even when the target is offline. An online target gets detection
     * NBT with position, cover and jammer, a 160-tick effect and a message, and its authorization
     * and pending flags are cleared.
     */
    private int recordDetection(MinecraftServer server) {
        NemesisOrbitSavedData data = NemesisOrbitSavedData.get(server);
        int serial = data.nextDetectionSerial();
        ServerPlayer target = server.m_6846_().m_11259_(this.state.targetUuid);
        if (target != null) {
            CompoundTag nbt = target.getPersistentData();
            nbt.m_128405_(NBT_DETECTED_PENDING, 1); nbt.m_128356_(NBT_DETECTED_SEQUENCE, this.state.sequenceId);
            nbt.m_128359_(NBT_DETECTED_KIND, this.state.sequenceKind.name());
            nbt.m_128405_(NBT_DETECTION_SERIAL, serial); nbt.m_128350_("ffbox_nemesis_detected_cover", this.currentCover.strength());
            nbt.m_128350_("ffbox_nemesis_detected_jammer", this.currentCountermeasures.jammerStrength()); nbt.m_128347_("ffbox_nemesis_detected_x", target.m_20185_());
            nbt.m_128347_("ffbox_nemesis_detected_y", target.m_20186_()); nbt.m_128347_("ffbox_nemesis_detected_z", target.m_20189_());
            nbt.m_128379_(NBT_INTERDICTION_AUTHORIZED, false); nbt.m_128405_(NBT_INTERDICTION_PENDING, 0);
            nbt.m_128405_(NBT_TARGET_LOST_PENDING, 0);
            target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 160, 0, false, false));
            target.m_5661_(Component.m_237113_("TARGET ACQUIRED").m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD), true);
        }
        return serial;
    }

    /**
     * Holds over the lock anchor for a scaled 180 ticks and resets the lock-loss counter and the
     * cue, so maintainLock starts counting afresh.
     */
    private void beginLock(MinecraftServer server, long now) {
        Vec3 anchor = NemesisPresentationMath.lockAnchor(this.state.targetX, this.state.targetZ, this.state.sampledSurfaceY);
        this.state = this.state.withStationary(NemesisOrbitPhase.LOCK, anchor, now,
                NemesisPresentationMath.scaledDuration(180, this.state.speedMultiplier), true)
                .withNonLethal(false);
        this.lockLostTicks = 0; this.authorizationCueSent = false;
        sendVisualEvent(server, NemesisVisualEventType.LOCK_CONVERGE, 1.0F, this.currentCover.blocksLineOfSight() ? this.currentCover.hitLocation() : new Vec3(this.state.targetX, this.state.targetY, this.state.targetZ));
        broadcast(server, true);
    }

    /**
     * Holds a short scaled 20-tick AUTHORIZATION at the lock anchor, authorizes, and emits the
     * cue. Its expiry in advance leads to interdiction.
     */
    private void beginAuthorization(MinecraftServer server, long now) {
        Vec3 anchor = NemesisPresentationMath.lockAnchor(this.state.targetX, this.state.targetZ, this.state.sampledSurfaceY);
        this.state = this.state.withStationary(NemesisOrbitPhase.AUTHORIZATION, anchor, now,
                        NemesisPresentationMath.scaledDuration(20, this.state.speedMultiplier), true)
                .withNonLethal(false);
        this.interdictionAuthorized = true; emitAuthorizationCue(server);
        broadcast(server, true);
    }
    /**
     * One cue per lock: it sends the AUTHORIZATION visual and sets the target's authorized flag.
     * beginAcquired, beginLock and beginReacquire clear authorizationCueSent.
     */
    private void emitAuthorizationCue(MinecraftServer server) {
        if (this.authorizationCueSent) return; this.authorizationCueSent = true;
        sendVisualEvent(server, NemesisVisualEventType.AUTHORIZATION, 1.0F, new Vec3(this.state.targetX, this.state.sampledSurfaceY, this.state.targetZ));
        ServerPlayer target = server.m_6846_().m_11259_(this.state.targetUuid);
        if (target != null) { target.getPersistentData().m_128379_(NBT_INTERDICTION_AUTHORIZED, true); target.m_5661_(Component.m_237113_("INTERDICTION AUTHORIZED").m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD), true); }
    }
    /**
     * Holds over the lock anchor for a scaled 2200 ticks. The authorization cue fires if not yet
     * sent, and markInterdictionStarted starts the bridge with an immediate first call.
     */
    private void beginInterdiction(MinecraftServer server, long now) {
        Vec3 anchor = NemesisPresentationMath.lockAnchor(this.state.targetX, this.state.targetZ, this.state.sampledSurfaceY);
        this.state = this.state.withStationary(NemesisOrbitPhase.INTERDICTION, anchor, now,
                        NemesisPresentationMath.scaledDuration(2200, this.state.speedMultiplier), true)
                .withNonLethal(false);
        this.interdictionAuthorized = true; emitAuthorizationCue(server); markInterdictionStarted(server);
        sendVisualEvent(server, NemesisVisualEventType.MUZZLE_FLASH, 0.8F, new Vec3(this.state.targetX, this.state.sampledSurfaceY, this.state.targetZ));
        broadcast(server, true);
    }
    /**
     * Ignored during RETRACT. Loss flags are written unless interdiction is already running.
     * Scanning or locking phases retract first, transit phases head straight home, and anything
     * else egresses.
     */
    private void beginEgressOrReturn(MinecraftServer server, long now) {
        if (this.state.phase == NemesisOrbitPhase.RETRACT) {
            return;
        }
        if ((this.state.detected || this.interdictionAuthorized) && this.state.phase != NemesisOrbitPhase.INTERDICTION) {
            markTargetLost(server);
        }
        if (this.state.phase.rendersScanner() || this.state.phase.locking()) {
            beginRetract(server, now, RetractDestination.EGRESS, -1);
        } else if (this.state.phase == NemesisOrbitPhase.DEORBIT
                || this.state.phase == NemesisOrbitPhase.APPROACH
                || this.state.phase == NemesisOrbitPhase.SECTOR_TRANSFER
                || this.state.phase == NemesisOrbitPhase.AWAKENING) {
            beginReturn(server, now);
        } else {
            beginEgress(server, now);
        }
    }

    /**
     * Egress keeps the detected flag and zeroes contact. Its expiry in advance starts the return
     * home.
     */
    private void beginEgress(MinecraftServer server, long now) {
        Vec3 start = this.state.currentPosition(now);
        NemesisPresentationMath.Path path = NemesisPresentationMath.egressPath(
                start, this.state.targetX, this.state.targetZ, this.state.sampledSurfaceY, this.state.pathSeed);
        this.state = this.state.withPath(NemesisOrbitPhase.EGRESS, path, now,
                        NemesisPresentationMath.scaledDuration(360, this.state.speedMultiplier), this.state.detected)
                .withContact(0.0F);
        resetRetractState();
        sendVisualEvent(server, NemesisVisualEventType.THRUSTER, 0.75F);
        broadcast(server, true);
    }

    private void beginReturn(MinecraftServer server, long now) {
        Vec3 start = this.state.currentPosition(now);
        NemesisPresentationMath.Path path = NemesisPresentationMath.returnPath(start, this.state.pathSeed);
        this.state = this.state.withPath(NemesisOrbitPhase.RETURN, path, now,
                        NemesisPresentationMath.returnDurationTicks(path.start(), path.end(), this.state.speedMultiplier), this.state.detected)
                .withContact(0.0F);
        resetRetractState();
        broadcast(server, true);
    }

    /**
     * Clears the previous target's authorization and reports disengagement with the extermination
     * flag at the snapshot surface position. It then starts a fresh home state with a new sequence
     * id and the current serial.
     */
    private void finishHome(MinecraftServer server, long now) {
        NemesisSpotlightLightingManager.INSTANCE.clear(server);
        ServerPlayer previousTarget = this.state == null
                ? null
                : server.m_6846_().m_11259_(this.state.targetUuid);
        if (previousTarget != null) {
            previousTarget.getPersistentData().m_128379_(NBT_INTERDICTION_AUTHORIZED, false);
            NemesisSectorHeatManager.INSTANCE.markDisengaged(
                    previousTarget,
                    this.sequenceReachedExterminate,
                    BlockPos.m_274561_(
                            this.state.targetX,
                            this.state.sampledSurfaceY,
                            this.state.targetZ
                    )
            );
        }
        int serial = NemesisOrbitSavedData.get(server).detectionSerial();
        this.state = PresentationState.home(now, this.nextSequenceId++, serial);
        resetTransientRuntime();
        broadcast(server, true);
    }

    /**
     * Non-forced calls send at most once per game tick. The packet is built once and sent to each
     * overworld player.
     */
    private void broadcast(MinecraftServer server, boolean force) {
        if (server == null || this.state == null) {
            return;
        }
        long now = gameTime(server);
        if (!force && now == this.lastBroadcast) {
            return;
        }
        this.lastBroadcast = now;
        NemesisOrbitStatePacket packet = packet(server);
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (isOverworld(player)) {
                FFBoxNetwork.CHANNEL.send(
                        PacketDistributor.PLAYER.with(() -> player),
                        packet
                );
            }
        }
    }

    /**
     * Doctrine tier and the secondary target come from the primary target only while it is online
     * in the overworld. At LOCKDOWN tier or above a secondary target is chosen; otherwise the
     * secondary point defaults to the scan center 1.05 above the surface.
     */
    private NemesisOrbitStatePacket packet(MinecraftServer server) {
        int doctrineTier = 0;
        UUID secondaryTarget = NIL_UUID;
        Vec3 secondaryPosition = new Vec3(
                this.state.scanCenterX,
                this.state.scanSurfaceY + 1.05D,
                this.state.scanCenterZ
        );
        if (server != null && this.state != null && !NIL_UUID.equals(this.state.targetUuid)) {
            ServerPlayer primary = server.m_6846_().m_11259_(this.state.targetUuid);
            if (primary != null && isOverworld(primary)) {
                doctrineTier = NemesisSectorHeatManager.INSTANCE.doctrineFor(primary).threatTier();
                if (doctrineTier >= NemesisDoctrine.LOCKDOWN.threatTier()) {
                    SecondaryTarget selected = chooseSecondaryTarget(server, primary);
                    secondaryTarget = selected.uuid();
                    secondaryPosition = selected.position();
                }
            }
        }
        return this.state.toPacket(
                this.currentCover,
                this.currentLockFocus,
                this.currentCountermeasures.jammerStrength(),
                this.currentCountermeasures.jammerPosition(),
                this.currentCountermeasures.decoyStrength(),
                this.currentCountermeasures.decoyPosition(),
                this.reacquireCycle,
                this.interdictionAuthorized,
                doctrineTier,
                secondaryTarget,
                secondaryPosition
        );
    }

    /**
     * Picks the nearest other overworld player whose m_6084_ is true, comparing m_20280_ against
     * 1536 squared. On ties the first candidate in list order wins because the comparison is
     * strict. With no candidate, the scan-center fallback is used.
     */
    private SecondaryTarget chooseSecondaryTarget(MinecraftServer server, ServerPlayer primary) {
        ServerPlayer best = null;
        double bestDistance = 1_536.0D * 1_536.0D;
        for (ServerPlayer candidate : server.m_6846_().m_11314_()) {
            if (candidate == primary || !isOverworld(candidate) || !candidate.m_6084_()) {
                continue;
            }
            double distance = candidate.m_20280_(primary);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = candidate;
            }
        }
        if (best == null) {
            return new SecondaryTarget(NIL_UUID, new Vec3(
                    this.state.scanCenterX,
                    this.state.scanSurfaceY + 1.05D,
                    this.state.scanCenterZ
            ));
        }
        return new SecondaryTarget(best.m_20148_(), new Vec3(
                best.m_20185_(),
                best.m_20186_() + best.m_20206_() * 0.55D,
                best.m_20189_()
        ));
    }

    /**
     * RETURN is already heading home, so it is not busy and requestSequence may replace it.
     */
    private boolean isBusy() {
        return this.state != null
                && !this.state.phase.isHomeLike()
                && this.state.phase != NemesisOrbitPhase.RETURN;
    }

    /**
     * Restores every per-sequence field: throttles, counters, one-shot flags, the extermination
     * flag and the retract plan. The visual-event counters and nextSequenceId are left as they
     * are.
     */
    private void resetTransientRuntime() {
        this.lastBroadcast = Long.MIN_VALUE;
        this.currentCover = NemesisCoverSystem.CoverResult.open();
        this.currentCountermeasures = NemesisCountermeasureRegistry.CountermeasureSample.none();
        this.decoyContactScore = 0.0F; this.reacquireCycle = 0;
        this.lockLostTicks = 0; this.interdictionAuthorized = false;
        this.lastTargetRefresh = Long.MIN_VALUE;
        this.lastCountermeasureSample = Long.MIN_VALUE;
        this.lastJammerEvent = Long.MIN_VALUE;
        this.lastCoverFeedback = Long.MIN_VALUE;
        this.currentLockFocus = Vec3.f_82478_;
        this.lastBridgeAttempt = Long.MIN_VALUE;
        this.bridgeAttempts = 0; this.bridgeFailureNotified = false;
        this.activeInterceptCycle = Long.MIN_VALUE; this.interceptContact = false;
        this.sequenceReachedExterminate = false;
        this.graceConsumed = false; this.traceAnnounced = false; this.traceLostAnnounced = false;
        this.targetLostAnnounced = false; this.authorizationCueSent = false; resetRetractState();
    }

    private void resetRetractState() {
        this.retractDestination = RetractDestination.EGRESS;
        this.pendingSectorIndex = -1;
    }

    /**
     * Falls back to the previous snapshot when the target is offline or off the overworld, so a
     * transition can still plan a path.
     */
    private static TargetSnapshot refreshTarget(MinecraftServer server, PresentationState previous) {
        ServerPlayer target = server.m_6846_().m_11259_(previous.targetUuid);
        return target != null && isOverworld(target)
                ? snapshotTarget(target)
                : new TargetSnapshot(
                previous.targetUuid,
                previous.targetName,
                previous.targetX,
                previous.targetY,
                previous.targetZ,
                previous.sampledSurfaceY
        );
    }

    /**
     * The switch has no default, so the compiler requires every NemesisOrbitPhase constant to be
     * listed. A new phase has to be added here and in manualDefaultDuration.
     */
    private static Vec3 manualAnchor(
            NemesisOrbitPhase phase,
            TargetSnapshot target,
            long seed,
            int sectorIndex) {
        return switch (phase) {
            case HOME, AWAKENING, RETURN, DORMANT -> NemesisPresentationMath.homePosition();
            case DEORBIT -> NemesisPresentationMath.entryPoint(target.x, target.z, target.surfaceY, seed);
            case APPROACH, PING, SWEEP, TRACE, REACQUIRE, JAMMED ->
                NemesisPresentationMath.scanAnchor(target.x, target.z, target.surfaceY);
            case SECTOR_SEARCH, SECTOR_TRANSFER ->
                NemesisPresentationMath.sectorAnchor(target.x, target.z, target.surfaceY, seed, sectorIndex);
            case ACQUIRED, LOCK, AUTHORIZATION, INTERDICTION, DECOY_LOCK ->
                NemesisPresentationMath.lockAnchor(target.x, target.z, target.surfaceY);
            case RETRACT -> NemesisPresentationMath.scanAnchor(target.x, target.z, target.surfaceY);
            case EGRESS -> NemesisPresentationMath.exitPoint(target.x, target.z, target.surfaceY, seed);
        };
    }

    /**
     * Returns base durations matching the unscaled values of the normal transitions. A value of 0
     * leaves the manual state stationary indefinitely, because advance skips it and
     * currentPosition returns the path end.
     */
    private static int manualDefaultDuration(NemesisOrbitPhase phase) {
        return switch (phase) {
            case ACQUIRED -> 30;
            case LOCK -> 180;
            case AUTHORIZATION -> 20;
            case INTERDICTION -> 2200;
            case RETRACT -> 72;
            case AWAKENING -> 480;
            case APPROACH -> 460;
            case SECTOR_SEARCH -> 260;
            case PING -> 160;
            case SWEEP -> 1320;
            case TRACE -> 60;
            case REACQUIRE -> 360;
            case JAMMED -> 360;
            case DECOY_LOCK -> 220;
            case EGRESS -> 360;
            case DORMANT, HOME, DEORBIT, SECTOR_TRANSFER, RETURN -> 0;
        };
    }

    /**
     * True for a non-null player whose level key equals Level.f_46428_. Every packet send and
     * target check in this class is gated on it.
     */
    private static boolean isOverworld(ServerPlayer player) {
        return player != null && Level.f_46428_.equals(player.m_9236_().m_46472_());
    }

    /**
     * Returns false when m_6047_ is true or m_20186_ is 58 or below. Otherwise it returns true if
     * m_45527_ holds at the eye block, or if m_20186_ is at least 96.
     */
    private static boolean isExposed(ServerPlayer player) {
        if (player.m_6047_() || player.m_20186_() <= 58.0D) {
            return false;
        }
        ServerLevel level = player.m_284548_();
        BlockPos eye = BlockPos.m_274561_(player.m_20185_(), player.m_20188_(), player.m_20189_());
        return level.m_45527_(eye) || player.m_20186_() >= 96.0D;
    }

    /**
     * Returns the first player in server list order who is in the overworld and for whom m_5833_
     * is false, or null.
     */
    private static ServerPlayer firstEligiblePlayer(MinecraftServer server) {
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (isOverworld(player) && !player.m_5833_()) {
                return player;
            }
        }
        return null;
    }

    /**
     * Treats "never" (MIN_VALUE) and a clock that went backwards as elapsed. With last 100 and
     * interval 10, tick 109 returns false and tick 110 returns true.
     */
    private static boolean intervalElapsed(long now, long last, long interval) {
        return last == Long.MIN_VALUE || now < last || now - last >= interval;
    }

    /**
     * Game time comes from the level returned by m_129783_. It is 0 when the server or that level
     * is null.
     */
    private static long gameTime(MinecraftServer server) {
        ServerLevel overworld = server == null ? null : server.m_129783_();
        return overworld == null ? 0L : overworld.m_46467_();
    }

    /**
     * Captures the target's identity, position and ground height at this moment. Later checks and
     * paths use this snapshot until the next refresh.
     */
    private static TargetSnapshot snapshotTarget(ServerPlayer target) {
        double x = target.m_20185_();
        // Aim slightly below eye level.
        double y = target.m_20188_() - 0.35D;
        double z = target.m_20189_();
        double surfaceY = sampleSurface(target.m_284548_(), x, z, target.m_20186_());
        return new TargetSnapshot(target.m_20148_(), target.m_36316_().getName(), x, y, z, surfaceY);
    }

    /**
     * Reads the MOTION_BLOCKING_NO_LEAVES height at the column given by Mth.m_14107_ of x and z. A
     * runtime exception returns the fallback height instead.
     */
    private static double sampleSurface(ServerLevel level, double x, double z, double fallback) {
        try {
            return level.m_6924_(
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    Mth.m_14107_(x),
                    Mth.m_14107_(z)
            );
        } catch (RuntimeException ignored) {
            return fallback;
        }
    }

    /**
     * Ignores height, so a target straight above the snapshot point is at distance 0. For example,
     * offsets of 3 and 4 give 5.
     */
    private static double horizontalDistance(double ax, double az, double bx, double bz) {
        return Math.hypot(ax - bx, az - bz);
    }

    /**
     * Projects the point onto segment a–b, clamps to the ends, and measures to the closest point.
     * With a (0,0,0), b (10,0,0) and point (5,3,0), t is 0.5 and the distance 3. With point
     * (−4,3,0), t clamps to 0 and the distance is 5. A degenerate segment measures to a.
     */
    private static double distanceToSegment(Vec3 a, Vec3 b, Vec3 point) {
        if (a == null || b == null || point == null) {
            return Double.POSITIVE_INFINITY;
        }
        Vec3 segment = b.m_82546_(a);
        double lengthSquared = segment.m_82556_();
        if (!Double.isFinite(lengthSquared) || lengthSquared < 1.0E-8D) {
            return point.m_82554_(a);
        }
        double scalar = point.m_82546_(a).m_82526_(segment) / lengthSquared;
        double t = Mth.m_14008_(scalar, 0.0D, 1.0D);
        return point.m_82554_(a.m_82549_(segment.m_82490_(t)));
    }

    /**
     * Turns distances into a per-tick contact change using bands. The main scan scores out to 58
     * blocks and the beams out to 44; beyond those bands each gives −0.22. The larger of the two
     * is returned.
     */
    private static float contactDelta(double mainDistance, double needleDistance) {
        float main = mainDistance <= 14.0D ? 0.65F
                : mainDistance <= 26.0D ? 0.40F
                : mainDistance <= 44.0D ? 0.22F
                : mainDistance <= 58.0D ? 0.10F
                : -0.22F;
        float needle = needleDistance <= 14.0D ? 0.52F
                : needleDistance <= 26.0D ? 0.26F
                : needleDistance <= 44.0D ? 0.08F
                : -0.22F;
        return Math.max(main, needle);
    }

    /**
     * Only these two kinds walk the five-sector route before pinging.
     */
    private static boolean usesSectorSearchRoute(NemesisSequenceKind kind) {
        return kind == NemesisSequenceKind.AWAKENING || kind == NemesisSequenceKind.GLOBAL_SWEEP;
    }

    /**
     * Uses two decimals with Locale.ROOT, so the decimal point is always '.'. NaN and infinities
     * print as "n/a".
     */
    private static String fmt(double value) {
        return Double.isFinite(value) ? String.format(Locale.ROOT, "%.2f", value) : "n/a";
    }

    /**
     * Destination of a RETRACT, consumed by finishRetract.
     */
    private enum RetractDestination {
        EGRESS,
        SECTOR_TRANSFER
    }

    /**
     * Nulls are replaced with the no-target sentinel and the fallback vector, so packet code
     * always has values to send.
     */
    private record SecondaryTarget(UUID uuid, Vec3 position) {
        private SecondaryTarget {
            uuid = uuid == null ? NIL_UUID : uuid;
            position = position == null ? Vec3.f_82478_ : position;
        }
    }

    /**
     * A point-in-time copy of the target. y sits 0.35 below eye height and surfaceY is the sampled
     * ground height.
     */
    private record TargetSnapshot(
            UUID uuid,
            String name,
            double x,
            double y,
            double z,
            double surfaceY
    ) {
    }

    /**
     * Immutable snapshot of the whole presentation. Transitions build a new instance through the
     * factories or with* copies, and toPacket turns it into the network packet.
     */
    private static final class PresentationState {
        private final long sequenceId;
        private final NemesisSequenceKind sequenceKind;
        private final NemesisOrbitPhase phase;
        private final boolean visible;
        private final UUID targetUuid;
        private final String targetName;
        private final double targetX;
        private final double targetY;
        private final double targetZ;
        private final double sampledSurfaceY;
        private final double scanCenterX;
        private final double scanCenterZ;
        private final double scanSurfaceY;
        /**
         * sectorIndex −1 means no sector (home, dormant, awakening, deorbit). Sectors run 0..4
         * with sectorCount 5, and 4 is also used for the local target area.
         */
        private final int sectorIndex;
        private final int sectorCount;
        private final float contactScore;
        private final int detectionSerial;
        private final long phaseStartGameTime;
        private final int durationTicks;
        private final long pathSeed;
        private final NemesisPresentationMath.Path path;
        private final boolean detected;
        private final boolean nonLethal;
        private final float speedMultiplier;

        /**
         * The constructor normalizes its inputs. A null target becomes the sentinel and a null
         * name becomes empty. sectorCount is at least 1, contact is clamped to 0..40, the serial
         * is at least 0, and speed is clamped to 0.25..8.
         */
        private PresentationState(
                long sequenceId,
                NemesisSequenceKind sequenceKind,
                NemesisOrbitPhase phase,
                boolean visible,
                UUID targetUuid,
                String targetName,
                double targetX,
                double targetY,
                double targetZ,
                double sampledSurfaceY,
                double scanCenterX,
                double scanCenterZ,
                double scanSurfaceY,
                int sectorIndex,
                int sectorCount,
                float contactScore,
                int detectionSerial,
                long phaseStartGameTime,
                int durationTicks,
                long pathSeed,
                NemesisPresentationMath.Path path,
                boolean detected,
                boolean nonLethal,
                float speedMultiplier
        ) {
            this.sequenceId = sequenceId;
            this.sequenceKind = sequenceKind;
            this.phase = phase;
            this.visible = visible;
            this.targetUuid = targetUuid == null ? NIL_UUID : targetUuid;
            this.targetName = targetName == null ? "" : targetName;
            this.targetX = targetX;
            this.targetY = targetY;
            this.targetZ = targetZ;
            this.sampledSurfaceY = sampledSurfaceY;
            this.scanCenterX = scanCenterX;
            this.scanCenterZ = scanCenterZ;
            this.scanSurfaceY = scanSurfaceY;
            this.sectorIndex = sectorIndex;
            this.sectorCount = Math.max(1, sectorCount);
            this.contactScore = Mth.m_14036_(contactScore, 0.0F, 40.0F);
            this.detectionSerial = Math.max(0, detectionSerial);
            this.phaseStartGameTime = phaseStartGameTime;
            this.durationTicks = durationTicks;
            this.pathSeed = pathSeed;
            this.path = path;
            this.detected = detected;
            this.nonLethal = nonLethal;
            this.speedMultiplier = Mth.m_14036_(speedMultiplier, 0.25F, 8.0F);
        }

        /**
         * Invisible and nonLethal, parked at home with zero duration, so advance never moves it.
         */
        static PresentationState dormant(long now, long sequenceId, int detectionSerial) {
            Vec3 home = NemesisPresentationMath.homePosition();
            return new PresentationState(
                    sequenceId,
                    NemesisSequenceKind.NONE,
                    NemesisOrbitPhase.DORMANT,
                    false,
                    NIL_UUID,
                    "",
                    HOME_X,
                    64.0,
                    HOME_Z,
                    64.0,
                    HOME_X,
                    HOME_Z,
                    64.0,
                    -1,
                    5,
                    0.0F,
                    detectionSerial,
                    now,
                    0,
                    sequenceId,
                    new NemesisPresentationMath.Path(home, home, home, home),
                    false,
                    true,
                    1.0F
            );
        }

        /**
         * Like dormant but visible and not nonLethal.
         */
        static PresentationState home(long now, long sequenceId, int detectionSerial) {
            Vec3 home = NemesisPresentationMath.homePosition();
            return new PresentationState(
                    sequenceId,
                    NemesisSequenceKind.NONE,
                    NemesisOrbitPhase.HOME,
                    true,
                    NIL_UUID,
                    "",
                    HOME_X,
                    64.0,
                    HOME_Z,
                    64.0,
                    HOME_X,
                    HOME_Z,
                    64.0,
                    -1,
                    5,
                    0.0F,
                    detectionSerial,
                    now,
                    0,
                    sequenceId,
                    new NemesisPresentationMath.Path(home, home, home, home),
                    false,
                    false,
                    1.0F
            );
        }

        /**
         * Builds a degenerate path whose four points are the same position, so the ship holds
         * still. A null position becomes home, and the state is visible unless the phase is
         * DORMANT.
         */
        static PresentationState stationary(
                long sequenceId,
                NemesisSequenceKind kind,
                NemesisOrbitPhase phase,
                TargetSnapshot target,
                Vec3 position,
                double scanCenterX,
                double scanCenterZ,
                double scanSurfaceY,
                int sectorIndex,
                int sectorCount,
                float contactScore,
                int detectionSerial,
                long phaseStartGameTime,
                int durationTicks,
                long pathSeed,
                boolean detected,
                boolean nonLethal,
                float speedMultiplier
        ) {
            Vec3 safe = position == null ? NemesisPresentationMath.homePosition() : position;
            return new PresentationState(
                    sequenceId,
                    kind,
                    phase,
                    phase != NemesisOrbitPhase.DORMANT,
                    target.uuid,
                    target.name,
                    target.x,
                    target.y,
                    target.z,
                    target.surfaceY,
                    scanCenterX,
                    scanCenterZ,
                    scanSurfaceY,
                    sectorIndex,
                    sectorCount,
                    contactScore,
                    detectionSerial,
                    phaseStartGameTime,
                    durationTicks,
                    pathSeed,
                    new NemesisPresentationMath.Path(safe, safe, safe, safe),
                    detected,
                    nonLethal,
                    speedMultiplier
            );
        }

        /**
         * Always visible and follows the given four-point path over durationTicks.
         */
        static PresentationState path(
                long sequenceId,
                NemesisSequenceKind kind,
                NemesisOrbitPhase phase,
                TargetSnapshot target,
                NemesisPresentationMath.Path path,
                double scanCenterX,
                double scanCenterZ,
                double scanSurfaceY,
                int sectorIndex,
                int sectorCount,
                float contactScore,
                int detectionSerial,
                long phaseStartGameTime,
                int durationTicks,
                long pathSeed,
                boolean detected,
                boolean nonLethal,
                float speedMultiplier
        ) {
            return new PresentationState(
                    sequenceId,
                    kind,
                    phase,
                    true,
                    target.uuid,
                    target.name,
                    target.x,
                    target.y,
                    target.z,
                    target.surfaceY,
                    scanCenterX,
                    scanCenterZ,
                    scanSurfaceY,
                    sectorIndex,
                    sectorCount,
                    contactScore,
                    detectionSerial,
                    phaseStartGameTime,
                    durationTicks,
                    pathSeed,
                    path,
                    detected,
                    nonLethal,
                    speedMultiplier
            );
        }

        /**
         * With a duration of 0 or less, the position is the path end. Otherwise the path is
         * sampled at the phase progress computed from the start time and duration.
         */
        Vec3 currentPosition(long now) {
            if (this.durationTicks <= 0) {
                return this.path.end();
            }
            return this.path.sample(NemesisPresentationMath.phaseProgress(this.phaseStartGameTime, this.durationTicks, now));
        }

        /**
         * Updates the target fields but keeps the phase, path and timing, so a refresh never
         * restarts the current phase.
         */
        PresentationState withTarget(TargetSnapshot target) {
            return copy(
                    this.phase,
                    this.visible,
                    target.uuid,
                    target.name,
                    target.x,
                    target.y,
                    target.z,
                    target.surfaceY,
                    this.scanCenterX,
                    this.scanCenterZ,
                    this.scanSurfaceY,
                    this.sectorIndex,
                    this.sectorCount,
                    this.contactScore,
                    this.detectionSerial,
                    this.phaseStartGameTime,
                    this.durationTicks,
                    this.path,
                    this.detected
            );
        }

        /**
         * Restarts phase timing at now and forces visibility. The sequence id, kind, seed,
         * nonLethal and speed carry over through copy.
         */
        PresentationState withPath(
                NemesisOrbitPhase phase,
                NemesisPresentationMath.Path path,
                long now,
                int durationTicks,
                boolean detected
        ) {
            return copy(
                    phase,
                    true,
                    this.targetUuid,
                    this.targetName,
                    this.targetX,
                    this.targetY,
                    this.targetZ,
                    this.sampledSurfaceY,
                    this.scanCenterX,
                    this.scanCenterZ,
                    this.scanSurfaceY,
                    this.sectorIndex,
                    this.sectorCount,
                    this.contactScore,
                    this.detectionSerial,
                    now,
                    durationTicks,
                    path,
                    detected
            );
        }

        PresentationState withStationary(
                NemesisOrbitPhase phase,
                Vec3 position,
                long now,
                int durationTicks,
                boolean detected
        ) {
            NemesisPresentationMath.Path stationary =
                    new NemesisPresentationMath.Path(position, position, position, position);
            return withPath(phase, stationary, now, durationTicks, detected);
        }

        /**
         * Sets where the scanners look and which sector is active, independent of where the ship
         * sits.
         */
        PresentationState withScanContext(
                double scanCenterX,
                double scanCenterZ,
                double scanSurfaceY,
                int sectorIndex,
                int sectorCount
        ) {
            return copy(
                    this.phase,
                    this.visible,
                    this.targetUuid,
                    this.targetName,
                    this.targetX,
                    this.targetY,
                    this.targetZ,
                    this.sampledSurfaceY,
                    scanCenterX,
                    scanCenterZ,
                    scanSurfaceY,
                    sectorIndex,
                    sectorCount,
                    this.contactScore,
                    this.detectionSerial,
                    this.phaseStartGameTime,
                    this.durationTicks,
                    this.path,
                    this.detected
            );
        }

        PresentationState withContact(float contactScore) {
            return copy(
                    this.phase,
                    this.visible,
                    this.targetUuid,
                    this.targetName,
                    this.targetX,
                    this.targetY,
                    this.targetZ,
                    this.sampledSurfaceY,
                    this.scanCenterX,
                    this.scanCenterZ,
                    this.scanSurfaceY,
                    this.sectorIndex,
                    this.sectorCount,
                    contactScore,
                    this.detectionSerial,
                    this.phaseStartGameTime,
                    this.durationTicks,
                    this.path,
                    this.detected
            );
        }

        PresentationState withDetectionSerial(int detectionSerial) {
            return copy(
                    this.phase,
                    this.visible,
                    this.targetUuid,
                    this.targetName,
                    this.targetX,
                    this.targetY,
                    this.targetZ,
                    this.sampledSurfaceY,
                    this.scanCenterX,
                    this.scanCenterZ,
                    this.scanSurfaceY,
                    this.sectorIndex,
                    this.sectorCount,
                    this.contactScore,
                    detectionSerial,
                    this.phaseStartGameTime,
                    this.durationTicks,
                    this.path,
                    this.detected
            );
        }

        /**
         * The only way to change nonLethal, because copy always carries the current value forward.
         * Transitions call it after the copy methods.
         */
        PresentationState withNonLethal(boolean nonLethal) {
            return new PresentationState(
                    this.sequenceId,
                    this.sequenceKind,
                    this.phase,
                    this.visible,
                    this.targetUuid,
                    this.targetName,
                    this.targetX,
                    this.targetY,
                    this.targetZ,
                    this.sampledSurfaceY,
                    this.scanCenterX,
                    this.scanCenterZ,
                    this.scanSurfaceY,
                    this.sectorIndex,
                    this.sectorCount,
                    this.contactScore,
                    this.detectionSerial,
                    this.phaseStartGameTime,
                    this.durationTicks,
                    this.pathSeed,
                    this.path,
                    this.detected,
                    nonLethal,
                    this.speedMultiplier
            );
        }

        /**
         * The shared copy keeps sequence id, kind, path seed, nonLethal and speed fixed for the
         * life of a sequence.
         */
        private PresentationState copy(
                NemesisOrbitPhase phase,
                boolean visible,
                UUID targetUuid,
                String targetName,
                double targetX,
                double targetY,
                double targetZ,
                double sampledSurfaceY,
                double scanCenterX,
                double scanCenterZ,
                double scanSurfaceY,
                int sectorIndex,
                int sectorCount,
                float contactScore,
                int detectionSerial,
                long phaseStartGameTime,
                int durationTicks,
                NemesisPresentationMath.Path path,
                boolean detected
        ) {
            return new PresentationState(
                    this.sequenceId,
                    this.sequenceKind,
                    phase,
                    visible,
                    targetUuid,
                    targetName,
                    targetX,
                    targetY,
                    targetZ,
                    sampledSurfaceY,
                    scanCenterX,
                    scanCenterZ,
                    scanSurfaceY,
                    sectorIndex,
                    sectorCount,
                    contactScore,
                    detectionSerial,
                    phaseStartGameTime,
                    durationTicks,
                    this.pathSeed,
                    path,
                    detected,
                    this.nonLethal,
                    this.speedMultiplier
            );
        }

        /**
         * Sends the kind and phase as ordinals, so the client's enums must match in order. Missing
         * jammer and decoy positions become the fallback vector, and the secondary point defaults
         * to the scan center. A missing or non-finite lock focus falls back to the target
         * position, and so does the cover hit when line of sight is clear.
         */
        NemesisOrbitStatePacket toPacket(
                NemesisCoverSystem.CoverResult cover,
                Vec3 lockFocus,
                float jammerStrength,
                Vec3 jammerPosition,
                float decoyStrength,
                Vec3 decoyPosition,
                int reacquireCycle,
                boolean interdictionAuthorized,
                int doctrineTier,
                UUID secondaryTargetUuid,
                Vec3 secondaryTargetPosition
        ) {
            Vec3 jammer = jammerPosition == null ? Vec3.f_82478_ : jammerPosition;
            Vec3 decoy = decoyPosition == null ? Vec3.f_82478_ : decoyPosition;
            Vec3 secondary = secondaryTargetPosition == null
                    ? new Vec3(this.scanCenterX, this.scanSurfaceY + 1.05D, this.scanCenterZ)
                    : secondaryTargetPosition;
            NemesisCoverSystem.CoverResult safeCover = cover == null ? NemesisCoverSystem.CoverResult.open() : cover;
            Vec3 coverHit = safeCover.blocksLineOfSight()
                    ? safeCover.hitLocation()
                    : new Vec3(this.targetX, this.targetY, this.targetZ);
            Vec3 focus = lockFocus != null
                    && Double.isFinite(lockFocus.f_82479_)
                    && Double.isFinite(lockFocus.f_82480_)
                    && Double.isFinite(lockFocus.f_82481_)
                    ? lockFocus : new Vec3(this.targetX, this.targetY, this.targetZ);
            return new NemesisOrbitStatePacket(
                    this.sequenceId,
                    this.sequenceKind.ordinal(),
                    this.phase.ordinal(),
                    this.visible,
                    this.targetUuid,
                    this.targetName,
                    this.targetX,
                    this.targetY,
                    this.targetZ,
                    this.sampledSurfaceY,
                    this.scanCenterX,
                    this.scanCenterZ,
                    this.scanSurfaceY,
                    this.sectorIndex,
                    this.sectorCount,
                    this.contactScore,
                    this.detectionSerial,
                    safeCover.strength(),
                    coverHit.f_82479_,
                    coverHit.f_82480_,
                    coverHit.f_82481_,
                    safeCover.blocksLineOfSight(),
                    safeCover.reinforcedConcrete(),
                    focus.f_82479_,
                    focus.f_82480_,
                    focus.f_82481_,
                    jammerStrength,
                    jammer.f_82479_,
                    jammer.f_82480_,
                    jammer.f_82481_,
                    decoyStrength,
                    decoy.f_82479_,
                    decoy.f_82480_,
                    decoy.f_82481_,
                    reacquireCycle,
                    interdictionAuthorized,
                    this.phaseStartGameTime,
                    this.durationTicks,
                    this.pathSeed,
                    this.path.start().f_82479_,
                    this.path.start().f_82480_,
                    this.path.start().f_82481_,
                    this.path.control1().f_82479_,
                    this.path.control1().f_82480_,
                    this.path.control1().f_82481_,
                    this.path.control2().f_82479_,
                    this.path.control2().f_82480_,
                    this.path.control2().f_82481_,
                    this.path.end().f_82479_,
                    this.path.end().f_82480_,
                    this.path.end().f_82481_,
                    doctrineTier,
                    secondaryTargetUuid,
                    secondary.f_82479_,
                    secondary.f_82480_,
                    secondary.f_82481_,
                    this.detected,
                    this.nonLethal
            );
        }
    }
}
