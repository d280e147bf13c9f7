/*
 * Runs a long server-side event in the overworld. After a short charge, a beam point moves along a
 * seeded route of waypoints, clearing terrain columns under it, killing or removing entities and
 * calling in up to three artillery campaigns. It then holds at a fixed vent point through long
 * venting and return phases before it ends. All durable state lives in NemesisPlanetarySavedData,
 * and phases are worked out from absolute end times stored there, so the event resumes correctly
 * after a restart; this singleton keeps only throttle timestamps and a column cursor, which
 * resetRuntime clears. The server tick drives everything through tick(). Players' persistent data
 * is flagged so normal directors stay muted while the event runs, and state packets keep overworld
 * clients in step.
 */
package net.dorvavan.ffbox.common.nemesis;

import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import net.dorvavan.ffbox.network.FFBoxNetwork;
import net.dorvavan.ffbox.network.NemesisPlanetaryStatePacket;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.PacketDistributor;

import org.slf4j.Logger;

/**
 * Planetary Annihilation controller.
 *
 * Drives the planetary objective through its phases: charge, sweep,
 * vent/immobilise, return, then completion.
 */
public final class NemesisPlanetaryAnnihilationManager {
    /**
     * Single shared instance with a private constructor. Every method that changes state is
     * synchronized on it, so ticks, player events and command calls run one at a time against the
     * same saved data.
     */
    public static final NemesisPlanetaryAnnihilationManager INSTANCE = new NemesisPlanetaryAnnihilationManager();
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Purge length is given in seconds. start() clamps requests to MIN..MAX (60 to 86,400 s) and
     * multiplies by 20, so a 21,600-second purge becomes 432,000 ticks.
     */
    public static final int DEFAULT_DURATION_SECONDS = 21_600;
    public static final int MIN_DURATION_SECONDS = 60;
    public static final int MAX_DURATION_SECONDS = 86_400;
    /**
     * Phase lengths in ticks, at the 20-per-second rate the conversions here assume. Charge is
     * 600, vent is 18 hours = 1,296,000, and return is 20 minutes = 24,000.
     */
    public static final int CHARGE_TICKS = 30 * 20;
    public static final long VENT_TICKS = 18L * 60L * 60L * 20L;
    public static final long RETURN_TICKS = 20L * 60L * 20L;
    /**
     * Horizontal radius around the centre of the world spawn block. Scorch columns inside it are
     * skipped, and route points, the initial point and campaign targets are pushed sideways out of
     * it.
     */
    public static final double SPAWN_SAFE_RADIUS = 192.0D;

    /**
     * Tick intervals used with elapsed(): state broadcast every 20 ticks, progress log every 600,
     * terrain scorch every 4, and entity damage on every tick.
     */
    private static final int BROADCAST_INTERVAL = 20;
    private static final int LOG_INTERVAL = 600;
    private static final int SCORCH_INTERVAL = 4;
    private static final int DAMAGE_INTERVAL = 1;
    /**
     * Per-event caps on data.changedBlocks() by severity. Once a cap is reached, canMutateTerrain
     * blocks all further scorching for that event, while damage and campaigns carry on.
     */
    private static final long MAX_CHANGED_BLOCKS_PER_EVENT_SEVERITY_1 = 1_200_000L;
    private static final long MAX_CHANGED_BLOCKS_PER_EVENT_SEVERITY_2 = 4_000_000L;
    private static final long MAX_CHANGED_BLOCKS_PER_EVENT_SEVERITY_3 = 20_000_000L;
    /**
     * Purge-progress thresholds that start campaigns 1, 2 and 3. With a 432,000-tick purge they
     * start 864, 155,520 and 311,040 ticks after the beam comes online.
     */
    private static final double[] CAMPAIGN_FRACTIONS = new double[]{0.002D, 0.36D, 0.72D};
    private static final double GOLDEN_ANGLE = 2.399963229728653D;
    /**
     * A stored target UUID equal to this makes resolveTarget return null, so campaigns fall back
     * to the theatre point.
     */
    private static final UUID NIL_UUID = new UUID(0L, 0L);

    /**
     * Next id handed out by start(). onServerStarted re-seeds it from the saved id plus one, so
     * ids keep rising across restarts instead of starting again at 1.
     */
    private long nextEventId = 1L;
    /**
     * Game time of the last broadcast, scorch, damage pass and log. Long.MIN_VALUE means never,
     * and elapsed() treats that as due at once.
     */
    private long lastBroadcast = Long.MIN_VALUE;
    private long lastScorch = Long.MIN_VALUE;
    private long lastDamage = Long.MIN_VALUE;
    private long lastLog = Long.MIN_VALUE;
    private long beamStartedEventId = Long.MIN_VALUE;
    /**
     * The cursor walks the spiral column pattern used at severities 1 and 2 and carries on across
     * scorch calls. It is tied to vaporEventId, so a new event starts again from index 0.
     */
    private long vaporEventId = Long.MIN_VALUE;
    private int vaporColumnCursor = 0;
    /**
     * Cached copy of the saved active flag, refreshed on every tick and on start, stop and
     * completion. The no-argument isActive() reads it because it has no server to consult.
     */
    private volatile boolean currentServerActive = false;

    private NemesisPlanetaryAnnihilationManager() {}

    @SubscribeEvent
    public synchronized void onServerStarted(ServerStartedEvent event) {
        MinecraftServer server = event.getServer();
        NemesisPlanetarySavedData data = NemesisPlanetarySavedData.get(server);
        nextEventId = Math.max(1L, data.eventId() + 1L);
        resetRuntime();
        if (!data.active()) return;

        // Reconciling with restoring=true means an event whose every window passed while the
        // server was down completes here, with reason restored_complete, and the method returns
        // before re-isolating anyone.
        long now = server.m_129783_().m_46467_();
        reconcileLifecycle(server, data, now, true);
        currentServerActive = data.active();
        if (!currentServerActive) return;

        LOGGER.warn("[FFBOX_NEMESIS_PLANETARY] restoring event={} phase={} target={} severity={} phaseRemaining={}",
                data.eventId(), data.phase().name(), data.targetName(), data.severity(), phaseRemaining(data, now));
        // For an event still running, the orbit manager is hard-cleared, mute flags are re-applied
        // to players already online, and a forced broadcast lets clients rebuild their state.
        NemesisOrbitManager.INSTANCE.hardClear(server);
        isolateNormalDirectors(server);
        broadcast(server, true);
    }

    @SubscribeEvent
    public synchronized void onServerStopped(ServerStoppedEvent event) {
        resetRuntime();
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Handles only the END phase, so tick() runs once per server tick, after that tick's world
        // update.
        if (event.phase != TickEvent.Phase.END || event.getServer() == null) return;
        tick(event.getServer());
    }

    @SubscribeEvent
    public synchronized void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // A player who was offline when the event ended still carries the mute flag, so it is
        // cleared on login. The state packet is sent either way.
        if (event.getEntity() instanceof ServerPlayer player) {
            // A player who was offline when the event ended still carries the mute flag.
            if (player.m_20194_() != null && !isActive(player.m_20194_())
                    && player.getPersistentData().m_128451_("ffw_planetaryDirectorMuted") != 0) {
                restoreNormalDirector(player);
            }
            syncPlayer(player);
        }
    }

    @SubscribeEvent
    public synchronized void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // Syncs only when a player arrives in the overworld; players leaving it get no packet
        // here.
        if (event.getEntity() instanceof ServerPlayer player && player.m_284548_().m_46472_() == Level.f_46428_) syncPlayer(player);
    }

    private void syncPlayer(ServerPlayer player) {
        // Ignores players outside the overworld. While the event runs, it re-applies the mute
        // flags before sending the current state packet, or the inactive packet when nothing runs.
        if (player == null || player.m_20194_() == null || player.m_284548_().m_46472_() != Level.f_46428_) return;
        if (isActive(player.m_20194_())) isolatePlayer(player);
        FFBoxNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet(player.m_20194_()));
    }

    /**
     * Returns false unless the target is in the overworld. Duration is clamped to 60..86,400 s and
     * severity to 1..3, so severity 7 runs as 3.
     */
    public synchronized boolean start(MinecraftServer server, ServerPlayer target, int durationSeconds, int severity) {
        if (server == null || target == null || target.m_284548_().m_46472_() != Level.f_46428_) return false;
        durationSeconds = Mth.m_14045_(durationSeconds, MIN_DURATION_SECONDS, MAX_DURATION_SECONDS);
        severity = Mth.m_14045_(severity, 1, 3);

        ServerLevel level = server.m_129783_();
        long now = level.m_46467_();
        // The seed mixes the level seed, both halves of the target's UUID and the start time times
        // 31. Every random choice below and in later waypoints and campaigns derives from it, so
        // the route can be reproduced from saved data.
        long seed = level.m_7328_() ^ target.m_20148_().getMostSignificantBits()
                ^ target.m_20148_().getLeastSignificantBits() ^ (now * 31L);

        // Clears the orbit manager and marks orbit data awakened before any position is chosen.
        NemesisOrbitManager.INSTANCE.hardClear(server);
        NemesisOrbitSavedData.get(server).setAwakened(true);
        Vec3 theatre = chooseInitialTheatre(server, target);

        Random random = new Random(seed ^ 0x5deece66dL);
        double headingAngle = random.nextDouble() * Math.PI * 2.0D;
        double headingX = Math.cos(headingAngle);
        double headingZ = Math.sin(headingAngle);
        double side = random.nextBoolean() ? 1.0D : -1.0D;
        // (-headingZ, headingX) is the heading turned 90 degrees. The start point sits 240 to 380
        // blocks sideways from the theatre on a random side. With heading angle 0, heading is (1,
        // 0), so only z moves: z = theatre z plus offset times side.
        double initialOffset = 240.0D + random.nextDouble() * 140.0D;
        double initialX = theatre.f_82479_ - headingZ * initialOffset * side;
        double initialZ = theatre.f_82481_ + headingX * initialOffset * side;
        // If that point falls inside the spawn radius, the start is instead placed 316.8 blocks
        // (192 × 1.65) sideways from the spawn centre, along the same perpendicular and side.
        if (insideSpawnSafety(server, initialX, initialZ)) {
            BlockPos spawn = level.m_220360_();
            initialX = spawn.m_123341_() + 0.5D - headingZ * SPAWN_SAFE_RADIUS * 1.65D * side;
            initialZ = spawn.m_123343_() + 0.5D + headingX * SPAWN_SAFE_RADIUS * 1.65D * side;
        }
        int initialY = surfaceY(level, Mth.m_14107_(initialX), Mth.m_14107_(initialZ));
        Vec3 initial = new Vec3(initialX, initialY, initialZ);

        NemesisPlanetarySavedData data = NemesisPlanetarySavedData.get(server);
        long eventId = nextEventId++;
        // Stores all phase end times from the current time and the durations, then sets the first
        // segment toward waypoint 1. chooseNextWaypoint reads seed and heading from data, so
        // data.start must come first.
        data.start(eventId, target.m_20148_(), target.m_36316_().getName(), now, CHARGE_TICKS,
                durationSeconds * 20L, VENT_TICKS, RETURN_TICKS, severity, seed,
                initial.f_82479_, initial.f_82480_, initial.f_82481_, headingX, headingZ);
        Vec3 next = chooseNextWaypoint(server, data, initial, 1);
        data.setSegment(now, segmentDuration(initial, next, severity), initial.f_82479_, initial.f_82480_, initial.f_82481_,
                next.f_82479_, next.f_82480_, next.f_82481_);

        // resetRuntime also sets currentServerActive to false, so the flag is set back to true
        // only afterwards. The cleared timestamps let scorch, damage and log run on the next tick.
        resetRuntime();
        currentServerActive = true;
        isolateNormalDirectors(server);
        // Grants the planetary_annihilation advancement through grantAllOverworld and sends the
        // charge visual at the start point before the forced broadcast.
        NemesisAdvancementManager.grantAllOverworld(server, "planetary_annihilation");
        NemesisOrbitManager.INSTANCE.sendVisualEvent(server, NemesisVisualEventType.PLANETARY_CORE_CHARGE,
                2.0F, initial);
        LOGGER.warn("[FFBOX_NEMESIS_PLANETARY] START event={} target={} purgeSeconds={} ventTicks={} returnTicks={} severity={} seed={} theatre={} initial={} next={} speedBlocksPerSecond={}",
                eventId, target.m_36316_().getName(), durationSeconds, VENT_TICKS, RETURN_TICKS, severity, seed,
                vector(theatre), vector(initial), vector(next), fmt(routeSpeedBlocksPerSecond(severity)));
        broadcast(server, true);
        return true;
    }

    /**
     * Returns false when no event is active. The counters are read before data.stop() so the log
     * line reports them as they stood when the event was stopped.
     */
    public synchronized boolean stop(MinecraftServer server, String reason) {
        if (server == null) return false;
        NemesisPlanetarySavedData data = NemesisPlanetarySavedData.get(server);
        if (!data.active()) return false;
        long eventId = data.eventId();
        NemesisPlanetaryPhase phase = data.phase();
        long scorched = data.scorchedColumns();
        long changed = data.changedBlocks();
        long damaged = data.damagedEntities();
        long salvos = data.salvos();
        long gas = data.gasRounds();
        data.stop();
        currentServerActive = false;
        // Clears the mute flag for every online player and refreshes doctrine for those in the
        // overworld, then sends TARGET_LOST and a forced broadcast.
        restoreNormalDirectors(server);
        NemesisOrbitManager.INSTANCE.sendVisualEvent(server, NemesisVisualEventType.TARGET_LOST, 1.4F);
        broadcast(server, true);
        LOGGER.warn("[FFBOX_NEMESIS_PLANETARY] STOP event={} phase={} reason={} scorchedColumns={} changedBlocks={} damagedEntities={} salvos={} gasRounds={}",
                eventId, phase.name(), reason == null ? "unknown" : reason, scorched, changed, damaged, salvos, gas);
        return true;
    }

    public synchronized boolean isActive() { return currentServerActive; }
    /**
     * Reads the saved data directly, so between ticks it can differ from the cached flag returned
     * by isActive().
     */
    public synchronized boolean isActive(MinecraftServer server) { return server != null && NemesisPlanetarySavedData.get(server).active(); }

    /**
     * True only while an event is active and its current phase reports sensorsOffline().
     */
    public synchronized boolean sensorsOffline(MinecraftServer server) {
        if (server == null) return false;
        NemesisPlanetarySavedData data = NemesisPlanetarySavedData.get(server);
        return data.active() && data.phase().sensorsOffline();
    }

    /**
     * Builds a one-line status text for a command caller. Remaining times are floored at zero, and
     * the beam position comes from currentPoint, so in VENTING or RETURNING it shows the vent
     * point.
     */
    public synchronized Component debug(MinecraftServer server) {
        if (server == null) return Component.m_237113_("Nemesis planetary: no server");
        NemesisPlanetarySavedData data = NemesisPlanetarySavedData.get(server);
        long now = server.m_129783_().m_46467_();
        Vec3 point = currentPoint(data, now);
        return Component.m_237113_("Nemesis planetary active=" + data.active()
                + " event=" + data.eventId()
                + " phase=" + data.phase().name()
                + " target=" + data.targetName()
                + " severity=" + data.severity()
                + " phaseAge=" + Math.max(0L, now - data.phaseStartTime())
                + " phaseRemaining=" + phaseRemaining(data, now)
                + " purgeRemaining=" + Math.max(0L, data.purgeEndTime() - now)
                + " ventRemaining=" + Math.max(0L, data.ventEndTime() - now)
                + " returnRemaining=" + Math.max(0L, data.returnEndTime() - now)
                + " waypoint=" + data.waypointIndex()
                + " beam=" + vector(point)
                + " vent=" + fmt(data.ventX()) + "," + fmt(data.ventY()) + "," + fmt(data.ventZ())
                + " campaign=" + data.campaignIndex() + "/" + data.campaignActive()
                + " campaignTarget=" + fmt(data.campaignTargetX()) + "," + fmt(data.campaignTargetZ())
                + " scorchedColumns=" + data.scorchedColumns()
                + " changedBlocks=" + data.changedBlocks()
                + " damagedEntities=" + data.damagedEntities()
                + " salvos=" + data.salvos()
                + " gasRounds=" + data.gasRounds());
    }

    /**
     * Refreshes the cached flag from saved data, then reconciles the phase and refreshes it again,
     * because reconciliation can end the event on this tick.
     */
    private synchronized void tick(MinecraftServer server) {
        NemesisPlanetarySavedData data = NemesisPlanetarySavedData.get(server);
        currentServerActive = data.active();
        if (!data.active()) return;
        ServerLevel level = server.m_129783_();
        long now = level.m_46467_();
        reconcileLifecycle(server, data, now, false);
        currentServerActive = data.active();
        if (!data.active()) return;

        // The route also advances during CHARGE, so the beam point is already moving along its
        // first segment when the purge begins.
        if (data.phase() == NemesisPlanetaryPhase.CHARGE || data.phase() == NemesisPlanetaryPhase.PURGE) {
            advanceRouteIfNeeded(server, data, now);
        }

        // PURGE work order: particles every tick, column vaporising every 4 ticks, entity damage
        // every tick, then the campaign check.
        if (data.phase() == NemesisPlanetaryPhase.PURGE) {
            Vec3 beam = currentPoint(data, now);
            spawnBeamParticles(level, beam, data, now);
            if (elapsed(now, lastScorch, SCORCH_INTERVAL)) {
                lastScorch = now;
                scorchAt(server, level, beam, data, now);
            }
            if (elapsed(now, lastDamage, DAMAGE_INTERVAL)) {
                lastDamage = now;
                damageExposedEntities(level, beam, data);
            }
            tickLongRangeCampaigns(server, level, data, now);
        }

        // A progress log every 600 ticks (30 s), reporting the same counters the packet carries.
        if (elapsed(now, lastLog, LOG_INTERVAL)) {
            lastLog = now;
            Vec3 beam = currentPoint(data, now);
            LOGGER.info("[FFBOX_NEMESIS_PLANETARY] tick event={} phase={} phaseRemaining={} purgeProgress={} beam={} waypoint={} campaign={}/{} scorched={} blocks={} entities={} salvos={} gas={} target={}",
                    data.eventId(), data.phase().name(), phaseRemaining(data, now),
                    fmt(purgeProgress(data, now)), vector(beam), data.waypointIndex(), data.campaignIndex(),
                    data.campaignActive(), data.scorchedColumns(), data.changedBlocks(), data.damagedEntities(),
                    data.salvos(), data.gasRounds(), data.targetName());
        }

        // Non-forced broadcast every 20 ticks. A forced broadcast elsewhere also updates
        // lastBroadcast and so restarts this interval.
        if (elapsed(now, lastBroadcast, BROADCAST_INTERVAL)) broadcast(server, false);
    }

    /**
     * The desired phase comes only from comparing now with the stored end times. For example, if
     * charge ends at 1,600 and purge at 433,600, then now = 500 gives CHARGE and now = 500,000
     * gives VENTING, even if PURGE was never seen.
     */
    private void reconcileLifecycle(MinecraftServer server, NemesisPlanetarySavedData data, long now, boolean restoring) {
        NemesisPlanetaryPhase desired;
        if (now < data.chargeEndTime()) desired = NemesisPlanetaryPhase.CHARGE;
        else if (now < data.purgeEndTime()) desired = NemesisPlanetaryPhase.PURGE;
        else if (now < data.ventEndTime()) desired = NemesisPlanetaryPhase.VENTING;
        else if (now < data.returnEndTime()) desired = NemesisPlanetaryPhase.RETURNING;
        else desired = NemesisPlanetaryPhase.INACTIVE;

        NemesisPlanetaryPhase previous = data.phase();
        // Past the return end, the event completes straight away, whatever phase was recorded.
        if (desired == NemesisPlanetaryPhase.INACTIVE) {
            completeLifecycle(server, data, restoring ? "restored_complete" : "return_complete");
            return;
        }
        // No change: only the beam-started marker is refreshed; nothing is logged or broadcast.
        if (previous == desired) {
            if (desired == NemesisPlanetaryPhase.PURGE && beamStartedEventId != data.eventId()) beamStartedEventId = data.eventId();
            return;
        }
        // The vent point must be stored before setPhase. Once the phase is VENTING or RETURNING,
        // currentPoint returns the stored vent point, not the route position. Clamping now to the
        // purge end fixes where the beam stopped, even when a restore jumps straight past PURGE.
        if (desired == NemesisPlanetaryPhase.VENTING || desired == NemesisPlanetaryPhase.RETURNING) {
            Vec3 ventPoint = currentPoint(data, Math.min(now, data.purgeEndTime()));
            data.setVentPoint(ventPoint.f_82479_, ventPoint.f_82480_, ventPoint.f_82481_);
        }
        data.setPhase(desired, now);
        LOGGER.warn("[FFBOX_NEMESIS_PLANETARY] PHASE event={} {} -> {} now={} phaseRemaining={}",
                data.eventId(), previous.name(), desired.name(), now, phaseRemaining(data, now));
        switch (desired) {
            case PURGE -> {
                beamStartedEventId = data.eventId();
                NemesisOrbitManager.INSTANCE.sendVisualEvent(server, NemesisVisualEventType.PLANETARY_BEAM,
                        2.2F, currentPoint(data, now));
                LOGGER.warn("[FFBOX_NEMESIS_PLANETARY] BEAM ONLINE event={} severity={}", data.eventId(), data.severity());
            }
            // Ending any running campaign here keeps artillery from carrying on into the vent.
            // Overworld players for which m_6084_ holds receive survive_planetary.
            case VENTING -> {
                data.finishCampaign();
                for (ServerPlayer player : server.m_6846_().m_11314_()) {
                    if (player.m_284548_().m_46472_() == Level.f_46428_ && player.m_6084_()) {
                        NemesisAdvancementManager.grant(player, "survive_planetary");
                    }
                }
                NemesisOrbitManager.INSTANCE.sendVisualEvent(server, NemesisVisualEventType.TARGET_LOST,
                        2.0F, new Vec3(data.ventX(), data.ventY(), data.ventZ()));
                NemesisOrbitManager.INSTANCE.sendVisualEvent(server, NemesisVisualEventType.THRUSTER,
                        1.8F, new Vec3(data.ventX(), data.ventY(), data.ventZ()));
                LOGGER.warn("[FFBOX_NEMESIS_PLANETARY] PURGE COMPLETE event={} ventTicks={} stationImmobilized=true sensorsOffline=true",
                        data.eventId(), Math.max(0L, data.ventEndTime() - now));
            }
            case RETURNING -> {
                NemesisOrbitManager.INSTANCE.sendVisualEvent(server, NemesisVisualEventType.THRUSTER,
                        1.4F, new Vec3(data.ventX(), data.ventY(), data.ventZ()));
                LOGGER.warn("[FFBOX_NEMESIS_PLANETARY] RETURN BURN event={} durationTicks={}",
                        data.eventId(), Math.max(0L, data.returnEndTime() - now));
            }
            default -> {}
        }
        // Every real phase change ends with a forced broadcast so clients see the new phase on the
        // same tick.
        broadcast(server, true);
    }

    /**
     * Same teardown as stop(), but reached from reconciliation with a completion reason. The
     * counters are read first so the log shows the final totals.
     */
    private void completeLifecycle(MinecraftServer server, NemesisPlanetarySavedData data, String reason) {
        long eventId = data.eventId();
        long scorched = data.scorchedColumns();
        long blocks = data.changedBlocks();
        long entities = data.damagedEntities();
        long salvos = data.salvos();
        long gas = data.gasRounds();
        data.stop();
        currentServerActive = false;
        restoreNormalDirectors(server);
        NemesisOrbitManager.INSTANCE.sendVisualEvent(server, NemesisVisualEventType.TARGET_LOST, 0.8F);
        broadcast(server, true);
        LOGGER.warn("[FFBOX_NEMESIS_PLANETARY] LIFECYCLE COMPLETE event={} reason={} scorched={} blocks={} entities={} salvos={} gas={}",
                eventId, reason, scorched, blocks, entities, salvos, gas);
    }

    /**
     * Ticks left until the current phase's stored end, never below zero. It returns 0 for an
     * inactive event.
     */
    private static long phaseRemaining(NemesisPlanetarySavedData data, long now) {
        if (data == null || !data.active()) return 0L;
        long end = switch (data.phase()) {
            case CHARGE -> data.chargeEndTime();
            case PURGE -> data.purgeEndTime();
            case VENTING -> data.ventEndTime();
            case RETURNING -> data.returnEndTime();
            case INACTIVE -> now;
        };
        return Math.max(0L, end - now);
    }

    /**
     * Fraction of the purge window that has passed, clamped to 0..1. The divisor is at least 1 to
     * avoid dividing by zero. Example: charge end 1,000, purge end 433,000, now 1,864 gives 864 /
     * 432,000 = 0.002, the first campaign threshold.
     */
    private static double purgeProgress(NemesisPlanetarySavedData data, long now) {
        if (data == null) return 0.0D;
        double duration = Math.max(1.0D, data.purgeEndTime() - data.chargeEndTime());
        return Mth.m_14008_((now - data.chargeEndTime()) / duration, 0.0D, 1.0D);
    }

    /**
     * Does nothing until the current segment's time has run out. The new segment starts from the
     * interpolated point, which equals the old end once t is clamped to 1, so the path stays
     * continuous. Each advance pings the next waypoint with SECTOR_PING.
     */
    private static void advanceRouteIfNeeded(MinecraftServer server, NemesisPlanetarySavedData data, long now) {
        if (now < data.segmentStartTime() + data.segmentDuration()) return;
        Vec3 start = currentPoint(data, now);
        Vec3 end = chooseNextWaypoint(server, data, start, data.waypointIndex() + 1);
        int duration = segmentDuration(start, end, data.severity());
        data.setSegment(now, duration, start.f_82479_, start.f_82480_, start.f_82481_, end.f_82479_, end.f_82480_, end.f_82481_);
        NemesisOrbitManager.INSTANCE.sendVisualEvent(server, NemesisVisualEventType.SECTOR_PING, 2.6F, end);
        LOGGER.info("[FFBOX_NEMESIS_PLANETARY] route event={} waypoint={} from={} to={} distance={} durationTicks={} speed={}",
                data.eventId(), data.waypointIndex(), vector(start), vector(end), fmt(start.m_82554_(end)), duration,
                fmt(routeSpeedBlocksPerSecond(data.severity())));
    }

    /**
     * Looks at up to four entries from hottestSectors. If the target stands in one of them, that
     * sector's centre is used; otherwise the first entry. Y always comes from the target. With no
     * recorded sectors, the target's own position is the theatre.
     */
    private static Vec3 chooseInitialTheatre(MinecraftServer server, ServerPlayer target) {
        List<NemesisCampaignSavedData.SectorSnapshot> hot = NemesisCampaignSavedData.get(server).hottestSectors(4);
        if (!hot.isEmpty()) {
            NemesisCampaignSavedData.SectorSnapshot targetSector = null;
            // Sectors are 512 blocks wide and floorDiv keeps negatives consistent: x = -1 maps to
            // sector -1 and x = 511 to sector 0.
            int targetSectorX = Math.floorDiv(target.m_20183_().m_123341_(), 512);
            int targetSectorZ = Math.floorDiv(target.m_20183_().m_123343_(), 512);
            for (NemesisCampaignSavedData.SectorSnapshot snapshot : hot) {
                if (snapshot.sectorX() == targetSectorX && snapshot.sectorZ() == targetSectorZ) {
                    targetSector = snapshot;
                    break;
                }
            }
            NemesisCampaignSavedData.SectorSnapshot chosen = targetSector == null ? hot.get(0) : targetSector;
            return new Vec3(chosen.centerX(), target.m_20186_(), chosen.centerZ());
        }
        return new Vec3(target.m_20185_(), target.m_20186_(), target.m_20189_());
    }

    private static Vec3 chooseNextWaypoint(MinecraftServer server, NemesisPlanetarySavedData data, Vec3 start, int index) {
        ServerLevel level = server.m_129783_();
        // The waypoint index is mixed into the saved seed with a fixed multiplier, so each index
        // gets its own repeatable random stream, and the same index always gives the same turn and
        // distance.
        Random random = new Random(data.seed() ^ (index * -7046029254386353131L));
        // Turn is uniform within ±11 degrees (a 22-degree span) and is applied to the heading
        // stored in data. It is not added to the turns of earlier waypoints inside this method.
        double turn = (random.nextDouble() - 0.5D) * Math.toRadians(22.0D);
        double cos = Math.cos(turn);
        double sin = Math.sin(turn);
        double headingX = data.headingX() * cos - data.headingZ() * sin;
        double headingZ = data.headingX() * sin + data.headingZ() * cos;
        // Normalises the rotated heading; a near-zero vector falls back to +x so the step always
        // has unit length.
        double length = Math.hypot(headingX, headingZ);
        if (length < 0.00001D) { headingX = 1.0D; headingZ = 0.0D; }
        else { headingX /= length; headingZ /= length; }
        // Each leg runs 900 to 1,800 blocks. If it lands within 192 blocks of spawn, it is shifted
        // 288 blocks (192 × 1.5) sideways to a random side before the surface height is read.
        double distance = 900.0D + random.nextDouble() * 900.0D;
        double x = start.f_82479_ + headingX * distance;
        double z = start.f_82481_ + headingZ * distance;
        BlockPos spawn = level.m_220360_();
        double spawnDx = x - (spawn.m_123341_() + 0.5D);
        double spawnDz = z - (spawn.m_123343_() + 0.5D);
        if (spawnDx * spawnDx + spawnDz * spawnDz < 192.0D * 192.0D) {
            double side = random.nextBoolean() ? 1.0D : -1.0D;
            x += -headingZ * SPAWN_SAFE_RADIUS * 1.5D * side;
            z += headingX * SPAWN_SAFE_RADIUS * 1.5D * side;
        }
        int y = surfaceY(level, Mth.m_14107_(x), Mth.m_14107_(z));
        return new Vec3(x, y, z);
    }

    /**
     * Ticks to cross the horizontal distance at the severity's speed, clamped to 1,200..144,000.
     * Example: 1,350 blocks at severity 1 (3.0 b/s = 0.15 per tick) gives 9,000 ticks; 100 blocks
     * would be raised to 1,200.
     */
    private static int segmentDuration(Vec3 start, Vec3 end, int severity) {
        double horizontal = Math.hypot(end.f_82479_ - start.f_82479_, end.f_82481_ - start.f_82481_);
        double speedPerTick = routeSpeedBlocksPerSecond(severity) / 20.0D;
        return Mth.m_14045_((int) Math.ceil(horizontal / Math.max(0.001D, speedPerTick)), 1_200, 144_000);
    }

    /** Route speed is measured in blocks per second on the horizontal battlefield plane. */
    private static double routeSpeedBlocksPerSecond(int severity) {
        return switch (severity) {
            case 2 -> 3.2D;
            case 3 -> 3.5D;
            default -> 3.0D;
        };
    }

    /**
     * Linear interpolation along the saved segment, with t clamped to 0..1 and the duration
     * floored at 1. Example: a 9,000-tick segment 4,500 ticks in is the midpoint. VENTING and
     * RETURNING return the stored vent point instead.
     */
    private static Vec3 currentPoint(NemesisPlanetarySavedData data, long now) {
        if (data == null) return Vec3.f_82478_;
        if (data.phase() == NemesisPlanetaryPhase.VENTING || data.phase() == NemesisPlanetaryPhase.RETURNING) {
            return new Vec3(data.ventX(), data.ventY(), data.ventZ());
        }
        double t = Mth.m_14008_((double) (now - data.segmentStartTime()) / Math.max(1, data.segmentDuration()), 0.0D, 1.0D);
        return new Vec3(Mth.m_14139_(t, data.segmentStartX(), data.segmentEndX()),
                Mth.m_14139_(t, data.segmentStartY(), data.segmentEndY()),
                Mth.m_14139_(t, data.segmentStartZ(), data.segmentEndZ()));
    }

    /**
     * Fetches the chunk at x >> 4, z >> 4 (16-block chunk coordinates; x = -1 gives -1) before
     * reading the WORLD_SURFACE heightmap. The result is the first y above the top non-air block.
     */
    private static int surfaceY(ServerLevel level, int x, int z) {
        level.m_6325_(x >> 4, z >> 4);
        return level.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z);
    }

    private void scorchAt(MinecraftServer server, ServerLevel level, Vec3 center, NemesisPlanetarySavedData data, long now) {
        if (level == null || center == null) return;

        // When a new event is seen, the spiral cursor restarts at 0.
        if (vaporEventId != data.eventId()) {
            vaporEventId = data.eventId();
            vaporColumnCursor = 0;
        }
        // Checks the per-event cap before doing any work. The extra warning fires only on ticks
        // that are multiples of 1,024.
        if (!canMutateTerrain(data, now)) {
            if ((now & 1023L) == 0L) {
                LOGGER.warn("[FFBOX_NEMESIS_PLANETARY] terrain budget exhausted event={} severity={} changedBlocks={} cap={}",
                        data.eventId(), data.severity(), data.changedBlocks(), maxChangedBlocksPerEvent(data.severity()));
            }
            return;
        }

        int radius = destructiveRadius(data.severity());
        // Spiral size is the disc area scaled by 1.05: severity 1 (radius 8) gives ceil(211.1) =
        // 212 positions, and severity 2 (radius 16) gives 845.
        int totalColumns = Math.max(1, (int) Math.ceil(Math.PI * radius * radius * 1.05D));
        int budget = columnBudget(data.severity());
        long remainingBlockBudget = Math.max(0L, maxChangedBlocksPerEvent(data.severity()) - data.changedBlocks());
        // Near the cap, the column budget shrinks to the remaining blocks divided by depth + 4,
        // with at least 1. Example: severity 1 with 100 blocks left gives ceil(100 / 16) = 7
        // columns, not 12.
        budget = Math.min(budget, Math.max(1, (int) Math.ceil(remainingBlockBudget / Math.max(1.0D, vaporDepth(data.severity()) + 4.0D))));
        // A fresh random stream per scorch tick, so the lava rolls repeat for the same seed and
        // time.
        Random random = new Random(data.seed() ^ (now * -4417276706812531889L));
        long changedColumns = 0L;
        long changedBlocks = 0L;
        int centerX = Mth.m_14107_(center.f_82479_);
        int centerZ = Mth.m_14107_(center.f_82481_);
        // Severity 3 scans the whole disc row by row from dz = -radius on every call. It stops
        // after 96 changed columns or once the block budget is used up. Columns that change
        // nothing or lie in the spawn radius do not count toward the 96.
        if (data.severity() >= 3) {
            for (int dz = -radius; dz <= radius && changedBlocks < remainingBlockBudget; dz++) {
                for (int dx = -radius; dx <= radius && changedBlocks < remainingBlockBudget; dx++) {
                    if (dx * dx + dz * dz > radius * radius) continue;
                    int x = centerX + dx;
                    int z = centerZ + dz;
                    if (insideSpawnSafety(server, x + 0.5D, z + 0.5D)) continue;
                    level.m_6325_(x >> 4, z >> 4);
                    int top = level.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
                    int changed = vaporizeColumn(level, x, z, top, data.severity(), random);
                    if (changed > 0) { changedColumns++; changedBlocks += changed; }
                    if (changedColumns >= budget) break;
                }
                if (changedColumns >= budget) break;
            }
        } else {
            // Severities 1 and 2 take budget positions from the spiral, resuming from the shared
            // cursor and wrapping with floorMod. Positions are relative to the current beam
            // centre, which moves between calls. A step skipped for spawn safety still uses up one
            // of the budget.
            for (int step = 0; step < budget; step++) {
                int index = Math.floorMod(vaporColumnCursor++, totalColumns);
                // Radius grows with the square root of the index, for even area coverage, and each
                // index turns by GOLDEN_ANGLE. Severity 1, index 0: radial = 8 × sqrt(0.5 / 212) ≈
                // 0.39 and angle 0, so the offset floors to (0, 0).
                double radial = radius * Math.sqrt((index + 0.5D) / totalColumns);
                double angle = index * GOLDEN_ANGLE;
                int x = centerX + Mth.m_14107_(Math.cos(angle) * radial);
                int z = centerZ + Mth.m_14107_(Math.sin(angle) * radial);
                if (insideSpawnSafety(server, x + 0.5D, z + 0.5D)) continue;
                level.m_6325_(x >> 4, z >> 4);
                int top = level.m_6924_(Heightmap.Types.WORLD_SURFACE, x, z) - 1;
                int changed = vaporizeColumn(level, x, z, top, data.severity(), random);
                if (changed > 0) { changedColumns++; changedBlocks += changed; }
            }
        }
        // Totals are updated and logged only when at least one column changed.
        if (changedColumns <= 0L) return;
        data.addScorchResult(changedColumns, changedBlocks);
        LOGGER.debug("[FFBOX_NEMESIS_PLANETARY] vaporize event={} center={} radius={} columns={} blocks={} cursor={}/{} totals={}/{}",
                data.eventId(), vector(center), radius, changedColumns, changedBlocks, Math.floorMod(vaporColumnCursor, totalColumns),
                totalColumns, data.scorchedColumns(), data.changedBlocks());
    }

    /**
     * Clears one column from the surface down. Overwrites blocks with the default state of
     * Blocks.f_50016_ from top + overhead down to top - depth, never below the build minimum + 1,
     * and stops at the first block planetaryImmutable accepts. Returns every block written,
     * including any floor and molten replacement.
     */
    private static int vaporizeColumn(ServerLevel level, int x, int z, int top, int severity, Random random) {
        if (top <= level.m_141937_() + 1) return 0;
        int depth = vaporDepth(severity);
        int overhead = vaporOverhead(severity);
        int minY = Math.max(level.m_141937_() + 1, top - depth);
        int changed = 0;
        int lowestCleared = Integer.MAX_VALUE;
        BlockState lowestClearedState = Blocks.f_50016_.m_49966_();
        boolean clearedStoneLike = false;
        // Example: severity 1 with top = 70 scans y = 74 down to 58. Blocks for which m_60795_
        // holds are skipped and not counted.
        for (int y = Math.min(top + overhead, level.m_151558_() - 1); y >= minY; y--) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = level.m_8055_(pos);
            if (state.m_60795_()) continue;
            if (planetaryImmutable(state, level, pos)) break;
            if (planetaryStoneLike(state)) clearedStoneLike = true;
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 18);
            if (y < lowestCleared) { lowestCleared = y; lowestClearedState = state; }
            changed++;
        }
        // If nothing was cleared, the column keeps its floor and gets no molten block.
        if (lowestCleared == Integer.MAX_VALUE) return changed;
        BlockPos floor = new BlockPos(x, Math.max(level.m_141937_() + 1, lowestCleared - 1), z);
        BlockState floorState = level.m_8055_(floor);
        // The substrate counts as stone-like if the floor, the lowest cleared block or anything
        // cleared above it matched planetaryStoneLike.
        boolean stoneSubstrate = planetaryStoneLike(floorState) || planetaryStoneLike(lowestClearedState) || clearedStoneLike;
        // Lava needs at least five cleared levels below top. In the top = 70 example, clearing
        // down to 58 qualifies (58 ≤ 65); clearing only to 67 does not.
        boolean deepEnoughForLava = lowestCleared <= top - 5;
        // A non-empty floor that isn't immutable becomes Blocks.f_50450_. An immutable or empty
        // floor is left as it is.
        if (!floorState.m_60795_() && !planetaryImmutable(floorState, level, floor)) {
            level.m_7731_(floor, Blocks.f_50450_.m_49966_(), 18);
            changed++;
        }
        BlockPos molten = floor.m_7494_();
        if (level.m_46859_(molten)) {
            // If the spot above the floor is empty, it gets Blocks.f_49991_ with a chance of 5.5%,
            // 15% or 30% by severity, when stone-like and deep enough. Otherwise it gets
            // Blocks.f_50083_ where m_60710_ allows.
            float lavaChance = severity >= 3 ? 0.30F : severity == 2 ? 0.15F : 0.055F;
            if (stoneSubstrate && deepEnoughForLava && random.nextFloat() < lavaChance) {
                level.m_7731_(molten, Blocks.f_49991_.m_49966_(), 18);
                changed++;
            } else if (Blocks.f_50083_.m_49966_().m_60710_(level, molten)) {
                level.m_7731_(molten, Blocks.f_50083_.m_49966_(), 18);
                changed++;
            }
        }
        return changed;
    }

    private static boolean planetaryStoneLike(BlockState state) {
        if (state == null || state.m_60795_()) return false;
        // Stone-like means matching one of three block tags or being one of a fixed list of
        // blocks. Null and empty states never match.
        if (state.m_204336_(BlockTags.f_13061_) || state.m_204336_(BlockTags.f_144266_) || state.m_204336_(BlockTags.f_144267_)) return true;
        Block block = state.m_60734_();
        return block == Blocks.f_50069_ || block == Blocks.f_50652_ || block == Blocks.f_152550_
                || block == Blocks.f_152551_ || block == Blocks.f_152496_ || block == Blocks.f_152497_
                || block == Blocks.f_50122_ || block == Blocks.f_50228_ || block == Blocks.f_50334_
                || block == Blocks.f_50137_ || block == Blocks.f_152597_ || block == Blocks.f_50730_;
    }

    private static boolean planetaryImmutable(BlockState state, ServerLevel level, BlockPos pos) {
        Block block = state.m_60734_();
        // A fixed list of blocks is never cleared. Neither is any block whose m_60800_ value at
        // that position is negative; the column scan stops at such a block.
        if (block == Blocks.f_50752_ || block == Blocks.f_50375_ || block == Blocks.f_50677_
                || block == Blocks.f_50678_ || block == Blocks.f_50272_ || block == Blocks.f_50448_
                || block == Blocks.f_50447_ || block == Blocks.f_50257_ || block == Blocks.f_50258_
                || block == Blocks.f_50142_) return true;
        return state.m_60800_(level, pos) < 0.0F;
    }

    private static int beamRadius(int severity) { return visualBeamRadius(severity); }
    /**
     * Per-severity tables for levels 1, 2 and 3, with any other value using the level-1 entry.
     * Visual beam radius 18/27/38, destructive radius 8/16/30, depth 12/26/64, overhead 4/8/16,
     * columns per scorch 12/32/96.
     */
    private static int visualBeamRadius(int severity) { return switch (severity) { case 2 -> 27; case 3 -> 38; default -> 18; }; }
    private static int destructiveRadius(int severity) { return switch (severity) { case 2 -> 16; case 3 -> 30; default -> 8; }; }
    private static int vaporDepth(int severity) { return switch (severity) { case 2 -> 26; case 3 -> 64; default -> 12; }; }
    private static int vaporOverhead(int severity) { return switch (severity) { case 2 -> 8; case 3 -> 16; default -> 4; }; }
    private static int columnBudget(int severity) { return switch (severity) { case 2 -> 32; case 3 -> 96; default -> 12; }; }

    /**
     * True while the event's changed-block total is below its severity cap. After that the event
     * changes no more terrain.
     */
    private static boolean canMutateTerrain(NemesisPlanetarySavedData data, long now) {
        long cap = maxChangedBlocksPerEvent(data.severity());
        if (data.changedBlocks() < cap) return true;
        if ((now & 1023L) == 0L) {
            LOGGER.warn("[FFBOX_NEMESIS_PLANETARY] terrain sanity budget exhausted event={} severity={} changedBlocks={} cap={}",
                    data.eventId(), data.severity(), data.changedBlocks(), cap);
        }
        return false;
    }

    private static long maxChangedBlocksPerEvent(int severity) {
        return switch (severity) {
            case 2 -> MAX_CHANGED_BLOCKS_PER_EVENT_SEVERITY_2;
            case 3 -> MAX_CHANGED_BLOCKS_PER_EVENT_SEVERITY_3;
            default -> MAX_CHANGED_BLOCKS_PER_EVENT_SEVERITY_1;
        };
    }

    private static void damageExposedEntities(ServerLevel level, Vec3 center, NemesisPlanetarySavedData data) {
        // Damage radius is the larger of 56% of the visual radius and the destructive radius +
        // 1.5. Severity 1 gives 10.08, severity 2 gives 17.5 and severity 3 gives 31.5.
        double radius = Math.max(visualBeamRadius(data.severity()) * 0.56D, destructiveRadius(data.severity()) + 1.5D);
        // The box spans the full build height, so height doesn't matter; the later check cuts the
        // square down to a circle on x and z.
        AABB bounds = new AABB(center.f_82479_ - radius, level.m_141937_(), center.f_82481_ - radius,
                center.f_82479_ + radius, level.m_151558_(), center.f_82481_ + radius);
        long hit = 0L;
        long vaporized = 0L;
        List<Entity> entities = level.m_6249_((Entity) null, bounds, entity -> entity.m_6084_() && !entity.m_5833_());
        for (Entity entity : entities) {
            double dx = entity.m_20185_() - center.f_82479_;
            double dz = entity.m_20189_() - center.f_82481_;
            if (dx * dx + dz * dz > radius * radius) continue;
            // Living entities get m_20254_(30) and a Float.MAX_VALUE hit, then m_6074_ if m_6084_
            // still holds. Every other entity is removed with m_146870_. Both kinds count toward
            // damagedEntities.
            if (entity instanceof LivingEntity living) {
                living.m_20254_(30);
                living.m_6469_(level.m_269111_().m_269549_(), Float.MAX_VALUE);
                if (living.m_6084_()) living.m_6074_();
                hit++;
            } else {
                entity.m_146870_();
                vaporized++;
            }
        }
        if (hit + vaporized > 0L) {
            data.addDamagedEntities(hit + vaporized);
            LOGGER.warn("[FFBOX_NEMESIS_PLANETARY] beam vaporization event={} center={} living={} nonliving={} radius={}",
                    data.eventId(), vector(center), hit, vaporized, fmt(radius));
        }
    }

    private static void spawnBeamParticles(ServerLevel level, Vec3 center, NemesisPlanetarySavedData data, long now) {
        // Particle spread is the visual radius minus 2, at least 10: 16, 25 or 36 by severity.
        // Counts rise with severity: lava 38/52/66, flame 64/86/108.
        int radius = Math.max(10, visualBeamRadius(data.severity()) - 2);
        int surface = surfaceY(level, Mth.m_14107_(center.f_82479_), Mth.m_14107_(center.f_82481_));
        // Pulse swings between 0.64 and 1.0 with a period of about 33 ticks (2π / 0.19) and scales
        // the first two particle speeds.
        double pulse = 0.82D + 0.18D * Math.sin(now * 0.19D);
        int lavaCount = 24 + data.severity() * 14;
        int flameCount = 42 + data.severity() * 22;
        level.m_8767_(ParticleTypes.f_123756_, center.f_82479_, surface + 5.0D, center.f_82481_,
                lavaCount, radius * 0.72D, 12.0D, radius * 0.72D, 0.22D * pulse);
        level.m_8767_(ParticleTypes.f_123744_, center.f_82479_, surface + 8.0D, center.f_82481_,
                flameCount, radius * 0.78D, 18.0D, radius * 0.78D, 0.16D * pulse);
        level.m_8767_(ParticleTypes.f_123777_, center.f_82479_, surface + 14.0D, center.f_82481_,
                16 + data.severity() * 8, radius * 0.62D, 20.0D, radius * 0.62D, 0.05D);
    }

    private static void tickLongRangeCampaigns(MinecraftServer server, ServerLevel level, NemesisPlanetarySavedData data, long now) {
        // While a campaign runs, it fires one round every 20 ticks. It ends once its end time
        // passes or data.campaignSecond() reaches 5, and ending takes a tick of its own.
        if (data.campaignActive()) {
            if (now >= data.campaignEndTime() || data.campaignSecond() >= 5) {
                LOGGER.warn("[FFBOX_NEMESIS_PLANETARY] campaign complete event={} campaign={} target={},{} salvos={} gasRounds={}",
                        data.eventId(), data.campaignIndex(), fmt(data.campaignTargetX()), fmt(data.campaignTargetZ()), data.salvos(), data.gasRounds());
                data.finishCampaign();
                return;
            }
            if (now >= data.campaignNextShotTime()) {
                fireCampaignSecond(server, level, data, now);
                data.advanceCampaignSecond(now + 20L);
            }
            return;
        }
        // With no campaign running, the next one (index + 1, at most 3) starts once purge progress
        // passes its threshold from CAMPAIGN_FRACTIONS.
        int next = data.campaignIndex() + 1;
        if (next > CAMPAIGN_FRACTIONS.length) return;
        if (purgeProgress(data, now) < CAMPAIGN_FRACTIONS[next - 1]) return;
        Vec3 target = chooseCampaignTarget(server, data, next);
        data.beginCampaign(next, now, target.f_82479_, target.f_82481_);
        NemesisOrbitManager.INSTANCE.sendVisualEvent(server, NemesisVisualEventType.HARDPOINT_CHARGE, 2.0F, target);
        LOGGER.warn("[FFBOX_NEMESIS_PLANETARY] campaign start event={} campaign={} purgeProgress={} target={} source=recorded_heat",
                data.eventId(), next, fmt(purgeProgress(data, now)), vector(target));
    }

    /**
     * Targets rotate through up to eight hot sectors: campaign n uses entry (n-1) mod size, so
     * with two sectors, campaign 3 goes back to the first. With no sectors, it uses the target
     * player if resolvable, else the stored theatre point.
     */
    private static Vec3 chooseCampaignTarget(MinecraftServer server, NemesisPlanetarySavedData data, int campaign) {
        List<NemesisCampaignSavedData.SectorSnapshot> sectors = NemesisCampaignSavedData.get(server).hottestSectors(8);
        double x;
        double z;
        String source;
        if (!sectors.isEmpty()) {
            NemesisCampaignSavedData.SectorSnapshot snapshot = sectors.get((campaign - 1) % sectors.size());
            x = snapshot.centerX();
            z = snapshot.centerZ();
            source = "sector=" + snapshot.sectorX() + "," + snapshot.sectorZ() + " score=" + fmt(snapshot.score());
        } else {
            ServerPlayer target = resolveTarget(server, data);
            x = target == null ? data.theatreX() : target.m_20185_();
            z = target == null ? data.theatreZ() : target.m_20189_();
            source = target == null ? "theatre" : "target_player";
        }
        Random random = new Random(data.seed() ^ (campaign * -3335678366873096957L));
        // Jitters both axes by up to ±80 blocks from a per-campaign stream. A point inside the
        // spawn radius is then shifted by +307.2 on x and +153.6 on z (192 × 1.6 and × 0.8).
        x += random.nextDouble() * 160.0D - 80.0D;
        z += random.nextDouble() * 160.0D - 80.0D;
        BlockPos spawn = server.m_129783_().m_220360_();
        double dx = x - (spawn.m_123341_() + 0.5D);
        double dz = z - (spawn.m_123343_() + 0.5D);
        if (dx * dx + dz * dz < SPAWN_SAFE_RADIUS * SPAWN_SAFE_RADIUS) { x += SPAWN_SAFE_RADIUS * 1.6D; z += SPAWN_SAFE_RADIUS * 0.8D; }
        int y = surfaceY(server.m_129783_(), Mth.m_14107_(x), Mth.m_14107_(z));
        LOGGER.info("[FFBOX_NEMESIS_PLANETARY] campaign target selected event={} campaign={} source={} position={},{},{}",
                data.eventId(), campaign, source, fmt(x), y, fmt(z));
        return new Vec3(x, y, z);
    }

    private static void fireCampaignSecond(MinecraftServer server, ServerLevel level, NemesisPlanetarySavedData data, long now) {
        int second = data.campaignSecond();
        // The stream is keyed by campaign index and second, so the same campaign and second always
        // pick the same impact points.
        Random random = new Random(data.seed() ^ (data.campaignIndex() * -7723592293110705685L)
                ^ (second * 1609587929392839161L));
        int gasSuccess = 0;
        // Each round sends three gas shots 40 to 260 blocks from the campaign target, in random
        // directions.
        for (int index = 0; index < 3; index++) {
            double angle = random.nextDouble() * Math.PI * 2.0D;
            double radius = 40.0D + random.nextDouble() * 220.0D;
            int x = Mth.m_14107_(data.campaignTargetX() + Math.cos(angle) * radius);
            int z = Mth.m_14107_(data.campaignTargetZ() + Math.sin(angle) * radius);
            if (spawnGasArtillery(server, level, data, x, z, random)) gasSuccess++;
        }
        int artillerySuccess = 0;
        // Rounds 0, 2 and 4 add 1, 2 or 3 artillery shells by severity, 24 to 144 blocks out. At
        // severity 3 the last shell each time is a cluster bomb with a slower fall speed (-4.85
        // against -6.25).
        if (second == 0 || second == 2 || second == 4) {
            int count = data.severity() >= 3 ? 3 : data.severity() == 2 ? 2 : 1;
            for (int index = 0; index < count; index++) {
                double angle = random.nextDouble() * Math.PI * 2.0D;
                double radius = 24.0D + random.nextDouble() * 120.0D;
                int x = Mth.m_14107_(data.campaignTargetX() + Math.cos(angle) * radius);
                int z = Mth.m_14107_(data.campaignTargetZ() + Math.sin(angle) * radius);
                String entity = data.severity() >= 3 && index == count - 1
                        ? "crusty_chunks:cluster_bomb_projectile"
                        : "crusty_chunks:artillery_fire_projectile";
                if (spawnCampaignProjectile(server, level, data, x, z, entity,
                        entity.contains("cluster") ? -4.85D : -6.25D,
                        entity.contains("cluster") ? NemesisVisualEventType.PAYLOAD_HEAVY : NemesisVisualEventType.KINETIC_LAUNCH,
                        entity.contains("cluster") ? 1.7F : 1.35F)) artillerySuccess++;
            }
        }
        LOGGER.info("[FFBOX_NEMESIS_PLANETARY] campaign second event={} campaign={} second={} gasSuccess={}/3 artillerySuccess={} target={},{}",
                data.eventId(), data.campaignIndex(), second, gasSuccess, artillerySuccess,
                fmt(data.campaignTargetX()), fmt(data.campaignTargetZ()));
    }

    /**
     * Tries the gas artillery entity first and falls back to the gas bomb only if that summon
     * fails. gasRounds rises once per success, and salvos rises inside spawnCampaignProjectile.
     */
    private static boolean spawnGasArtillery(MinecraftServer server, ServerLevel level, NemesisPlanetarySavedData data, int x, int z, Random random) {
        boolean success = spawnCampaignProjectile(server, level, data, x, z,
                "crusty_chunks:gas_artillery_projectile", -3.2D, NemesisVisualEventType.PAYLOAD_LIGHT, 1.2F);
        if (!success) {
            success = spawnCampaignProjectile(server, level, data, x, z,
                    "crusty_chunks:gas_bomb_projectile", -3.2D, NemesisVisualEventType.PAYLOAD_LIGHT, 1.1F);
        }
        if (success) data.incrementGasRounds();
        return success;
    }

    private static boolean spawnCampaignProjectile(MinecraftServer server, ServerLevel level,
                                                   NemesisPlanetarySavedData data, int x, int z, String entityId,
                                                   double velocityY, NemesisVisualEventType visualType, float intensity) {
        // Spawns 240 blocks above the MOTION_BLOCKING surface, capped 16 below the build top.
        // Example: surface 64 gives y = 304 unless the build top is lower than 320.
        level.m_6325_(x >> 4, z >> 4);
        int surface = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z);
        int spawnY = Math.min(level.m_151558_() - 16, surface + 240);
        // The summon command carries the downward motion and three tags. Locale.ROOT keeps the
        // decimal point a '.' in the motion value.
        String command = String.format(Locale.ROOT,
                "execute in minecraft:overworld positioned %d %d %d run summon %s ~ ~ ~ {Motion:[0.0d,%.2fd,0.0d],Tags:[\"ffbox_nemesis_payload\",\"ffbox_planetary_annihilation\",\"ffbox_planetary_campaign\"]}",
                x, spawnY, z, entityId, velocityY);
        int result = runCommand(server, command);
        // A command result of zero or less counts as failure: it is logged with the full command,
        // and no salvo or visual is recorded.
        if (result <= 0) {
            LOGGER.error("[FFBOX_NEMESIS_PLANETARY] campaign summon failed event={} campaign={} entity={} position={},{},{} command={}",
                    data.eventId(), data.campaignIndex(), entityId, x, spawnY, z, command);
            return false;
        }
        // Visuals and the distant sound are placed at the surface impact column; the sound plays
        // 80 blocks above it for every player within 4,096 blocks.
        Vec3 impact = new Vec3(x + 0.5D, surface, z + 0.5D);
        data.incrementSalvos();
        NemesisOrbitManager.INSTANCE.sendVisualEvent(server, visualType, intensity, impact);
        NemesisOrbitManager.INSTANCE.sendVisualEvent(server, NemesisVisualEventType.PLANETARY_SALVO, intensity, impact);
        runCommand(server, String.format(Locale.ROOT,
                "execute in minecraft:overworld positioned %d %d %d run playsound crusty_chunks:cannonfar ambient @a[distance=..4096] ~ ~ ~ 2.8 0.62 0.0",
                x, surface + 80, z));
        LOGGER.info("[FFBOX_NEMESIS_PLANETARY] campaign projectile event={} campaign={} entity={} result={} impact={},{},{} spawnY={} visual={}",
                data.eventId(), data.campaignIndex(), entityId, result, x, surface, z, spawnY, visualType.name());
        return true;
    }

    private static ServerPlayer resolveTarget(MinecraftServer server, NemesisPlanetarySavedData data) {
        // Returns the target only if the stored UUID isn't NIL_UUID, the player is online and they
        // are in the overworld; otherwise null.
        if (server == null || data == null || NIL_UUID.equals(data.targetUuid())) return null;
        ServerPlayer player = server.m_6846_().m_11259_(data.targetUuid());
        return player != null && player.m_284548_().m_46472_() == Level.f_46428_ ? player : null;
    }

    private static boolean insideSpawnSafety(MinecraftServer server, double x, double z) {
        // Measures from the centre of the spawn block. The strict < means a point exactly 192
        // blocks away is outside.
        BlockPos spawn = server.m_129783_().m_220360_();
        double dx = spawn.m_123341_() + 0.5D - x;
        double dz = spawn.m_123343_() + 0.5D - z;
        return dx * dx + dz * dz < SPAWN_SAFE_RADIUS * SPAWN_SAFE_RADIUS;
    }

    /**
     * Flags every online overworld player and logs how many were flagged.
     */
    private static void isolateNormalDirectors(MinecraftServer server) {
        if (server == null) return;
        int isolated = 0;
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (player.m_284548_().m_46472_() != Level.f_46428_) continue;
            isolatePlayer(player);
            isolated++;
        }
        LOGGER.info("[FFBOX_NEMESIS_PLANETARY] isolated normal directors players={}", isolated);
    }

    private static void isolatePlayer(ServerPlayer player) {
        if (player == null || player.m_284548_().m_46472_() != Level.f_46428_) return;
        // Writes to the player's persistent data: the doctrine ordinal, the mute flag set to 1,
        // and zeros or "none" for the other director keys, ending any pending sequence,
        // interdiction or burst state.
        CompoundTag data = player.getPersistentData();
        data.m_128405_("ffbox_nemesis_doctrine", NemesisDoctrine.PLANETARY_ANNIHILATION.ordinal());
        data.m_128405_("ffw_planetaryDirectorMuted", 1);
        data.m_128405_("ffw_active", 0);
        data.m_128359_("ffw_seqType", "none");
        data.m_128405_("ffw_seqAdd", 0);
        data.m_128405_("ffw_waitingNemesisInterdiction", 0);
        data.m_128405_("ffw_detectedInterdictionQueued", 0);
        data.m_128405_("ffbox_nemesis_interdiction_pending", 0);
        data.m_128405_("ffbox_nemesis_target_lost_pending", 0);
        data.m_128405_("ffw_pBurstCd", 0);
        data.m_128405_("ffw_pBurstLeft", 0);
        data.m_128405_("ffw_pBurstStep", 0);
    }

    /**
     * Restores every online player, not just overworld ones, so no mute flag is left set in any
     * dimension.
     */
    private static void restoreNormalDirectors(MinecraftServer server) {
        if (server == null) return;
        for (ServerPlayer player : server.m_6846_().m_11314_()) restoreNormalDirector(player);
    }

    private static void restoreNormalDirector(ServerPlayer player) {
        // The flag is cleared in any dimension, but doctrine is refreshed only for overworld
        // players. Others get it through the login or dimension-change paths.
        player.getPersistentData().m_128405_("ffw_planetaryDirectorMuted", 0);
        if (player.m_284548_().m_46472_() == Level.f_46428_) NemesisSectorHeatManager.INSTANCE.refreshDoctrine(player);
    }

    /**
     * Runs a command as a server source built with level 4 and returns its result. Blank input or
     * a thrown RuntimeException gives 0, which callers read as failure.
     */
    private static int runCommand(MinecraftServer server, String command) {
        if (server == null || command == null || command.isBlank()) return 0;
        try {
            CommandSourceStack source = server.m_129893_().m_81325_(4).m_81324_();
            return server.m_129892_().m_230957_(source, command);
        } catch (RuntimeException exception) {
            LOGGER.error("[FFBOX_NEMESIS_PLANETARY] command threw command={}", command, exception);
            return 0;
        }
    }

    /**
     * Non-forced calls are skipped if a broadcast already went out on this tick; forced calls
     * always send. One packet is built and sent to each overworld player.
     */
    private synchronized void broadcast(MinecraftServer server, boolean force) {
        if (server == null) return;
        long now = server.m_129783_().m_46467_();
        if (!force && now == lastBroadcast) return;
        lastBroadcast = now;
        NemesisPlanetaryStatePacket packet = packet(server);
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (player.m_284548_().m_46472_() == Level.f_46428_) {
                FFBoxNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
            }
        }
    }

    private static NemesisPlanetaryStatePacket packet(MinecraftServer server) {
        NemesisPlanetarySavedData data = NemesisPlanetarySavedData.get(server);
        // An inactive event gets a small packet with only the event id and current time; an active
        // one sends the full saved state and counters.
        if (!data.active()) return NemesisPlanetaryStatePacket.inactive(data.eventId(), server.m_129783_().m_46467_());
        return new NemesisPlanetaryStatePacket(data.eventId(), true, data.phase().ordinal(), data.targetUuid(),
                data.targetName(), data.startGameTime(), data.phaseStartTime(), data.chargeEndTime(),
                data.purgeEndTime(), data.ventEndTime(), data.returnEndTime(), data.severity(), data.seed(),
                data.segmentStartTime(), data.segmentDuration(), data.segmentStartX(), data.segmentStartY(),
                data.segmentStartZ(), data.segmentEndX(), data.segmentEndY(), data.segmentEndZ(),
                data.waypointIndex(), data.headingX(), data.headingZ(), data.ventX(), data.ventY(), data.ventZ(),
                data.campaignIndex(), data.campaignActive(), data.campaignTargetX(), data.campaignTargetZ(),
                data.scorchedColumns(), data.changedBlocks(), data.damagedEntities(), data.salvos(), data.gasRounds());
    }

    /**
     * Clears the timestamps to the never sentinel and resets the cursor and active flag. Callers
     * that start or restore an event set the flag again afterwards.
     */
    private void resetRuntime() {
        lastBroadcast = Long.MIN_VALUE;
        lastScorch = Long.MIN_VALUE;
        lastDamage = Long.MIN_VALUE;
        lastLog = Long.MIN_VALUE;
        beamStartedEventId = Long.MIN_VALUE;
        vaporEventId = Long.MIN_VALUE;
        vaporColumnCursor = 0;
        currentServerActive = false;
    }

    private static boolean elapsed(long now, long previous, long interval) {
        // Due if never run, if the clock went backwards, or if the interval has passed. With
        // previous = 100 and interval 4, time 103 isn't due but 104 is.
        return previous == Long.MIN_VALUE || now < previous || now - previous >= interval;
    }

    private static String vector(Vec3 value) {
        // Formats to one decimal place with Locale.ROOT so log output always uses a '.' decimal
        // point.
        return value == null ? "null" : String.format(Locale.ROOT, "%.1f,%.1f,%.1f", value.f_82479_, value.f_82480_, value.f_82481_);
    }

    private static String fmt(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }
}
