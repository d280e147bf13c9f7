/*
 * Runs a two-phase player teleport request system driven by chat commands and server ticks. /tpa
 * stores one request object in two maps keyed by requester and by target, and /tpaccept turns it
 * into a session. Each server tick expires old requests and advances every session. A session
 * first needs both players to stay near their accept-time positions, then fixes the target's
 * position and, after a travel delay, moves the requester there. Cancelling, logging out, dying,
 * moving or changing dimension all end in the same removal path, so the request maps and the
 * session maps must always be updated together.
 */
package net.dorvavan.ffbox.common.tpa;

import com.mojang.brigadier.CommandDispatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class FFTpaManager {

    /**
     * The only instance, since the constructor is private; all request and session state lives in
     * its maps, and its handler methods carry event subscription annotations.
     */
    public static final FFTpaManager INSTANCE = new FFTpaManager();

    private static final int STILLNESS_TICKS = 200; // 10 seconds
    private static final int TRAVEL_TICKS = 400; // 20 seconds
    /**
     * Requests are measured against this from their creation tick in expireOldRequests, not from
     * acceptance.
     */
    private static final int REQUEST_TIMEOUT_TICKS = 1800; // 90 seconds
    private static final double MOVE_TOLERANCE = 0.08D;
    /**
     * Equal to 0.08 squared; moved() tests the position difference against this value.
     */
    private static final double MOVE_TOLERANCE_SQ = 0.0064D;
    /**
     * Key of a boolean flag in the player's persistent data marking that the /tpc tip has already
     * been shown.
     */
    private static final String HINT_KEY = "ffbox_tpa_cancel_hint_seen";

    /**
     * Pending requests keyed by requester UUID; the same TpaRequest object sits in
     * incomingRequests under the target's UUID, and both entries are added and removed together,
     * so a player has at most one outgoing and at most one incoming request.
     */
    private final Map<UUID, TpaRequest> outgoingRequests = new HashMap<>();
    private final Map<UUID, TpaRequest> incomingRequests = new HashMap<>();
    /**
     * One entry per active session, keyed by requester; tick() iterates this map so each session
     * advances once per tick.
     */
    private final Map<UUID, TpaSession> sessionsByRequester = new HashMap<>();
    /**
     * Two entries per session, under requester and under target, so either player can be found for
     * blocking new requests and for cancellation.
     */
    private final Map<UUID, TpaSession> sessionsByPlayer = new HashMap<>();

    private FFTpaManager() {
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // /tpa takes one player argument; /tpc and /tpac below both go to the same cancel handler,
        // and each handler returns 1 on success and 0 on failure.
        dispatcher.register(Commands.m_82127_("tpa")
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(ctx -> requestTeleport(ctx.getSource(), EntityArgument.m_91474_(ctx, "player")))));
        dispatcher.register(Commands.m_82127_("tpaccept")
                .executes(ctx -> acceptTeleport(ctx.getSource())));
        dispatcher.register(Commands.m_82127_("tpc")
                .executes(ctx -> cancelTeleport(ctx.getSource())));
        dispatcher.register(Commands.m_82127_("tpac")
                .executes(ctx -> cancelTeleport(ctx.getSource())));
    }

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // The tick event fires in more than one phase; handling only END keeps the state machine
        // advancing once per server tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return;
        }

        tick(server, currentTick(server));
    }

    @SubscribeEvent
    public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Clears any request or session the leaving player is part of and tells the other
            // side.
            cancelForDisconnect(player.f_8924_, player.m_20148_());
        }
    }

    /**
     * Rejects self-targets, either player already being in a session, and a second outgoing
     * request from the same requester, in that order, before storing the new request.
     */
    private int requestTeleport(CommandSourceStack source, ServerPlayer target) {
        ServerPlayer requester;
        try {
            // Obtaining the player throws when the source is not a player, such as the server
            // console; the command then fails with 0 and no message.
            requester = source.m_81375_();
        } catch (Exception e) {
            return 0;
        }

        MinecraftServer server = source.m_81377_();
        UUID requesterId = requester.m_20148_();
        UUID targetId = target.m_20148_();

        if (requesterId.equals(targetId)) {
            message(requester, ChatFormatting.RED, "You cannot send a TPA request to yourself.");
            return 0;
        }

        if (isInActiveSession(requesterId) || isInActiveSession(targetId)) {
            message(requester, ChatFormatting.RED, "That player is already involved in a teleport.");
            return 0;
        }

        if (outgoingRequests.containsKey(requesterId)) {
            message(requester, ChatFormatting.RED, "You already have an outgoing TPA request. Use /tpc to cancel it.");
            return 0;
        }

        // A target holds only one incoming request, so a newer request displaces the older one:
        // the old requester's outgoing entry is dropped as well and that player is told, while the
        // target gets no notice of the replacement.
        TpaRequest replaced = incomingRequests.remove(targetId);
        if (replaced != null) {
            outgoingRequests.remove(replaced.requesterId);
            ServerPlayer oldRequester = getPlayer(server, replaced.requesterId);
            if (oldRequester != null) {
                message(oldRequester, ChatFormatting.YELLOW, "Your previous TPA request was replaced.");
            }
        }

        // Names are copied now so later messages can use them even after a player goes offline;
        // the tick stamp starts the timeout.
        TpaRequest request = new TpaRequest(
                requesterId,
                targetId,
                requester.m_36316_().getName(),
                target.m_36316_().getName(),
                currentTick(server)
        );

        outgoingRequests.put(requesterId, request);
        incomingRequests.put(targetId, request);

        message(requester, ChatFormatting.AQUA, "TPA request sent to " + request.targetName + ".");
        showCancelHintOnce(requester);
        message(target, ChatFormatting.LIGHT_PURPLE, request.requesterName + " wants to teleport to you. Use /tpaccept to accept.");
        message(target, ChatFormatting.GRAY, "Use /tpc to cancel the request.");
        return 1;
    }

    private int acceptTeleport(CommandSourceStack source) {
        ServerPlayer target;
        try {
            target = source.m_81375_();
        } catch (Exception e) {
            return 0;
        }

        MinecraftServer server = source.m_81377_();
        UUID targetId = target.m_20148_();
        // The request is removed before the checks below, so an accept that fails because the
        // requester is offline, dead or busy still consumes it and a fresh /tpa is needed.
        TpaRequest request = incomingRequests.remove(targetId);
        if (request == null) {
            message(target, ChatFormatting.RED, "You do not have a pending TPA request.");
            return 0;
        }

        outgoingRequests.remove(request.requesterId);

        ServerPlayer requester = getPlayer(server, request.requesterId);
        if (requester == null) {
            message(target, ChatFormatting.RED, "That player is no longer online.");
            return 0;
        }

        if (!requester.m_6084_() || !target.m_6084_()) {
            message(target, ChatFormatting.RED, "Teleport cancelled because someone is not alive.");
            message(requester, ChatFormatting.RED, "Teleport cancelled because someone is not alive.");
            return 0;
        }

        if (isInActiveSession(request.requesterId) || isInActiveSession(targetId)) {
            message(target, ChatFormatting.RED, "A teleport is already active.");
            message(requester, ChatFormatting.RED, "A teleport is already active.");
            return 0;
        }

        // The session constructor captures both players' positions and dimensions now, and the
        // stillness phase measures against those; the session then goes into both session maps.
        TpaSession session = new TpaSession(request, currentTick(server), requester, target);
        sessionsByRequester.put(request.requesterId, session);
        sessionsByPlayer.put(request.requesterId, session);
        sessionsByPlayer.put(targetId, session);

        message(requester, ChatFormatting.LIGHT_PURPLE, request.targetName + " accepted your TPA request.");
        message(target, ChatFormatting.LIGHT_PURPLE, "Accepted " + request.requesterName + "'s TPA request.");
        message(requester, ChatFormatting.GOLD, "Stand still for 10 seconds to lock the teleport.");
        message(target, ChatFormatting.GOLD, "Stand still for 10 seconds to lock the teleport.");
        return 1;
    }

    private int cancelTeleport(CommandSourceStack source) {
        ServerPlayer player;
        try {
            player = source.m_81375_();
        } catch (Exception e) {
            return 0;
        }

        // cancelForPlayer returns how many of outgoing request, incoming request and session it
        // removed, from 0 to 3; any nonzero count is treated as success.
        int cancelled = cancelForPlayer(source.m_81377_(), player.m_20148_(), "Teleport cancelled.", ChatFormatting.YELLOW);
        if (cancelled == 0) {
            message(player, ChatFormatting.GRAY, "No TPA request to cancel.");
            return 0;
        }

        message(player, ChatFormatting.YELLOW, "Teleport cancelled.");
        return 1;
    }

    private void tick(MinecraftServer server, long now) {
        expireOldRequests(server, now);

        // Iterates a copy because cancelling or finishing a session removes it from
        // sessionsByRequester during the loop.
        for (TpaSession session : new ArrayList<>(sessionsByRequester.values())) {
            // Skips sessions already marked cancelled that still appear in the copied list.
            if (session.cancelled) {
                continue;
            }
            if (session.phase == TpaPhase.STILLNESS) {
                tickStillness(server, session, now);
            } else {
                tickTravel(server, session, now);
            }
        }
    }

    /**
     * Each check cancels the whole session and returns, so only the first failing check runs and
     * its order decides which reason players see.
     */
    private void tickStillness(MinecraftServer server, TpaSession session, long now) {
        ServerPlayer requester = getPlayer(server, session.requesterId);
        ServerPlayer target = getPlayer(server, session.targetId);
        if (requester == null || target == null) {
            cancelSession(server, session, "Teleport cancelled because someone disconnected.", ChatFormatting.RED);
            return;
        }

        if (!requester.m_6084_() || !target.m_6084_()) {
            cancelSession(server, session, "Teleport cancelled because someone died.", ChatFormatting.RED);
            return;
        }

        if (!requester.m_9236_().m_46472_().equals(session.requesterStartDimension)
                || !target.m_9236_().m_46472_().equals(session.targetStartDimension)) {
            cancelSession(server, session, "Teleport cancelled because someone changed dimension.", ChatFormatting.RED);
            return;
        }

        // Positions are compared with those at acceptance, not with the previous tick, so slow
        // drift adds up; an offset beyond the tolerance for either player cancels.
        if (moved(requester.m_20182_(), session.requesterStartPos) || moved(target.m_20182_(), session.targetStartPos)) {
            cancelSession(server, session, "Teleport cancelled because someone moved.", ChatFormatting.RED);
            return;
        }

        spawnStillnessParticles(requester, target, now, now - session.phaseStartTick);

        // elapsed counts from acceptance, so a session accepted at tick 5000 locks on tick 5200 if
        // nobody moved.
        if (now - session.phaseStartTick >= STILLNESS_TICKS) {
            lockTeleport(server, session, requester, target, now);
        }
    }

    /**
     * Only the requester is checked here; the target may move or change dimension because the
     * destination was fixed at lock time, though a target logout still cancels through the logout
     * handler.
     */
    private void tickTravel(MinecraftServer server, TpaSession session, long now) {
        ServerPlayer requester = getPlayer(server, session.requesterId);
        if (requester == null) {
            cancelSession(server, session, "Teleport cancelled because someone disconnected.", ChatFormatting.RED);
            return;
        }

        if (!requester.m_6084_()) {
            cancelSession(server, session, "Teleport cancelled because someone died.", ChatFormatting.RED);
            return;
        }

        if (!requester.m_9236_().m_46472_().equals(session.requesterStartDimension)) {
            cancelSession(server, session, "Teleport cancelled because you changed dimension.", ChatFormatting.RED);
            return;
        }

        long elapsed = now - session.phaseStartTick;
        spawnTravelParticles(requester, now, elapsed);

        // elapsed rises by one each tick, so this matches only on the tick with exactly 60 ticks
        // left, when elapsed is 340.
        if (TRAVEL_TICKS - elapsed == 60L) {
            message(requester, ChatFormatting.LIGHT_PURPLE, "Teleport arriving soon.");
        }

        if (elapsed >= TRAVEL_TICKS) {
            finishTeleport(server, session, requester);
        }
    }

    /**
     * The destination is the target's position, facing and dimension at this tick; later target
     * movement does not change it. Resetting phaseStartTick restarts elapsed at 0 for the travel
     * phase.
     */
    private void lockTeleport(MinecraftServer server, TpaSession session, ServerPlayer requester, ServerPlayer target, long now) {
        session.phase = TpaPhase.TRAVEL;
        session.phaseStartTick = now;
        session.destinationDimension = target.m_9236_().m_46472_();
        session.destinationX = target.m_20185_();
        session.destinationY = target.m_20186_();
        session.destinationZ = target.m_20189_();
        session.destinationYaw = target.m_146908_();
        session.destinationPitch = target.m_146909_();

        spawnLockParticles(requester);
        message(requester, ChatFormatting.AQUA, "Teleport locked. Arrival in 20 seconds.");
        message(target, ChatFormatting.AQUA, "Teleport locked. You can move freely now.");
    }

    private void finishTeleport(MinecraftServer server, TpaSession session, ServerPlayer requester) {
        // Only lockTeleport sets destinationDimension, so this guards against finishing a session
        // that never locked.
        if (session.destinationDimension == null) {
            cancelSession(server, session, "Teleport cancelled because the destination was invalid.", ChatFormatting.RED);
            return;
        }

        // A null level for the stored dimension key cancels instead of teleporting.
        ServerLevel destination = server.m_129880_(session.destinationDimension);
        if (destination == null) {
            cancelSession(server, session, "Teleport cancelled because the destination dimension was unavailable.", ChatFormatting.RED);
            return;
        }

        // Departure effects are spawned before the move so they appear at the old position;
        // arrival effects use the stored destination.
        spawnFinalDeparture(requester);
        requester.m_8999_(destination, session.destinationX, session.destinationY, session.destinationZ,
                session.destinationYaw, session.destinationPitch);
        spawnArrival(destination, session.destinationX, session.destinationY, session.destinationZ);

        message(requester, ChatFormatting.GREEN, "Teleport complete.");
        ServerPlayer target = getPlayer(server, session.targetId);
        if (target != null) {
            message(target, ChatFormatting.GREEN, session.requesterName + "'s teleport is complete.");
        }
        // removeSession rather than cancelSession, so no cancel message follows the success
        // message.
        removeSession(session);
    }

    private void expireOldRequests(MinecraftServer server, long now) {
        // Only outgoingRequests is scanned since every request is in both maps; a copy is iterated
        // because entries are removed inside the loop.
        for (TpaRequest request : new ArrayList<>(outgoingRequests.values())) {
            // Example: a request created at tick 1000 stays while now is below 2800 and is dropped
            // on the first tick at or after 2800.
            if (now - request.createdTick < REQUEST_TIMEOUT_TICKS) {
                continue;
            }

            outgoingRequests.remove(request.requesterId);
            incomingRequests.remove(request.targetId);

            ServerPlayer requester = getPlayer(server, request.requesterId);
            ServerPlayer target = getPlayer(server, request.targetId);
            if (requester != null) {
                message(requester, ChatFormatting.GRAY, "Your TPA request to " + request.targetName + " expired.");
            }
            if (target != null) {
                message(target, ChatFormatting.GRAY, "TPA request from " + request.requesterName + " expired.");
            }
        }
    }

    /**
     * The given message and color go to the other party of each removed request and to both
     * session players through cancelSession; the caller is not messaged here for the requests.
     */
    private int cancelForPlayer(MinecraftServer server, UUID playerId, String message, ChatFormatting color) {
        int cancelled = 0;

        TpaRequest outgoing = outgoingRequests.remove(playerId);
        if (outgoing != null) {
            incomingRequests.remove(outgoing.targetId);
            ServerPlayer target = getPlayer(server, outgoing.targetId);
            if (target != null) {
                message(target, color, message);
            }
            cancelled++;
        }

        TpaRequest incoming = incomingRequests.remove(playerId);
        if (incoming != null) {
            outgoingRequests.remove(incoming.requesterId);
            ServerPlayer requester = getPlayer(server, incoming.requesterId);
            if (requester != null) {
                message(requester, color, message);
            }
            cancelled++;
        }

        // Uses get, not remove, because cancelSession clears both players' entries through
        // removeSession.
        TpaSession session = sessionsByPlayer.get(playerId);
        if (session != null) {
            cancelSession(server, session, message, color);
            cancelled++;
        }

        return cancelled;
    }

    private void cancelForDisconnect(MinecraftServer server, UUID playerId) {
        cancelForPlayer(server, playerId, "Teleport cancelled because someone disconnected.", ChatFormatting.RED);
    }

    private void cancelSession(MinecraftServer server, TpaSession session, String message, ChatFormatting color) {
        // The cancelled flag makes repeat calls do nothing, so each session sends its cancel
        // message once.
        if (session.cancelled) {
            return;
        }

        session.cancelled = true;

        ServerPlayer requester = getPlayer(server, session.requesterId);
        ServerPlayer target = getPlayer(server, session.targetId);
        if (requester != null) {
            message(requester, color, message);
        }
        // Skips the target message when target and requester are the same player, which would
        // otherwise send it twice.
        if (target != null && !target.m_20148_().equals(session.requesterId)) {
            message(target, color, message);
        }
        removeSession(session);
    }

    /**
     * Removes all three map entries of a session, mirroring the three puts in acceptTeleport.
     */
    private void removeSession(TpaSession session) {
        sessionsByRequester.remove(session.requesterId);
        sessionsByPlayer.remove(session.requesterId);
        sessionsByPlayer.remove(session.targetId);
    }

    /**
     * Only session membership counts here; a pending request does not.
     */
    private boolean isInActiveSession(UUID playerId) {
        return sessionsByPlayer.containsKey(playerId);
    }

    private boolean moved(Vec3 current, Vec3 start) {
        return current.m_82557_(start) > MOVE_TOLERANCE_SQ;
    }

    private ServerPlayer getPlayer(MinecraftServer server, UUID id) {
        return server.m_6846_().m_11259_(id);
    }

    private long currentTick(MinecraftServer server) {
        // Requests and sessions take every tick stamp from this one source, so differences between
        // them stay comparable; the 60-tick notice in tickTravel needs consecutive reads to differ
        // by one.
        return server.m_129783_().m_46467_();
    }

    private void message(ServerPlayer player, ChatFormatting color, String message) {
        player.m_213846_(Component.m_237113_(message).m_130940_(color));
    }

    private void showCancelHintOnce(ServerPlayer player) {
        // The flag is set on the first request, so later requests skip the tip while it stays set.
        if (player.getPersistentData().m_128471_(HINT_KEY)) {
            return;
        }

        player.getPersistentData().m_128379_(HINT_KEY, true);
        message(player, ChatFormatting.GRAY, "Tip: use /tpc to cancel a TPA request or active teleport.");
    }

    private void spawnStillnessParticles(ServerPlayer requester, ServerPlayer target, long now, long elapsed) {
        // Runs only on every 4th tick.
        if (now % 4L != 0L) {
            return;
        }

        ServerLevel level = requester.m_284548_();
        // The radius shrinks linearly from 1.15 to 0.6 as progress goes from 0 to 1; for example,
        // elapsed 100 gives progress 0.5 and radius 0.875, tightening the ring as the lock nears.
        double progress = Math.min(1.0D, elapsed / (double) STILLNESS_TICKS);
        double radius = 1.15D - progress * 0.55D;
        double baseAngle = now * 0.22D;
        double x = requester.m_20185_();
        double y = requester.m_20186_();
        double z = requester.m_20189_();

        // Seven points step 0.9 radians apart and 0.29 upward, from y+0.2 to y+1.94, and baseAngle
        // grows with now so the spiral turns between bursts.
        for (int i = 0; i < 7; i++) {
            double angle = baseAngle + i * 0.9D;
            double yy = y + 0.2D + i * 0.29D;
            double px = x + Math.cos(angle) * radius;
            double pz = z + Math.sin(angle) * radius;
            level.m_8767_(ParticleTypes.f_123810_, px, yy, pz, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        }

        level.m_8767_(ParticleTypes.f_123760_, x, y + 1.0D, z, 6, radius * 0.25D, 0.45D, radius * 0.25D, 0.02D);

        // This is reached only when now is a multiple of 4, so the target burst runs when now is a
        // multiple of both 4 and 10, which is every 20 ticks.
        if (now % 10L == 0L) {
            ServerLevel targetLevel = target.m_284548_();
            targetLevel.m_8767_(ParticleTypes.f_123789_, target.m_20185_(), target.m_20186_() + 1.0D, target.m_20189_(),
                    5, 0.25D, 0.35D, 0.25D, 0.01D);
        }
    }

    private void spawnLockParticles(ServerPlayer requester) {
        ServerLevel level = requester.m_284548_();
        double x = requester.m_20185_();
        double y = requester.m_20186_();
        double z = requester.m_20189_();

        level.m_8767_(ParticleTypes.f_123789_, x, y + 1.0D, z, 28, 0.35D, 0.75D, 0.35D, 0.035D);
        level.m_8767_(ParticleTypes.f_123799_, x, y + 1.0D, z, 12, 0.18D, 0.45D, 0.18D, 0.01D);
        level.m_5594_(null, requester.m_20183_(), SoundEvents.f_11736_, SoundSource.PLAYERS, 0.7F, 1.45F);
    }

    private void spawnTravelParticles(ServerPlayer requester, long now, long elapsed) {
        // Runs only on every 5th tick.
        if (now % 5L != 0L) {
            return;
        }

        ServerLevel level = requester.m_284548_();
        double progress = Math.min(1.0D, elapsed / (double) TRAVEL_TICKS);
        // Intensity rises from 0.45 to 0.75 with progress and jumps to 1.0 for the final 60 ticks.
        double intensity = elapsed >= TRAVEL_TICKS - 60L ? 1.0D : 0.45D + progress * 0.30D;
        double baseAngle = now * 0.16D;
        double x = requester.m_20185_();
        double y = requester.m_20186_();
        double z = requester.m_20189_();
        double radius = 0.26D;

        for (int i = 0; i < 5; i++) {
            double angle = baseAngle + i * 1.25D;
            double yy = y + i * 0.45D;
            double px = x + Math.cos(angle) * radius;
            double pz = z + Math.sin(angle) * radius;
            level.m_8767_(ParticleTypes.f_123789_, px, yy + 0.2D, pz, 1, 0.0D, 0.02D, 0.0D, 0.0D);
        }

        // The count is (int)(3 × intensity) but at least 1: elapsed 200 gives intensity 0.6 and 1
        // particle, elapsed 339 gives about 0.70 and 2, and the final stretch gives 3.
        level.m_8767_(ParticleTypes.f_123810_, x, y + 1.0D, z, Math.max(1, (int) (3.0D * intensity)), 0.12D, 0.9D, 0.12D, 0.01D);
    }

    private void spawnFinalDeparture(ServerPlayer requester) {
        ServerLevel level = requester.m_284548_();
        double x = requester.m_20185_();
        double y = requester.m_20186_();
        double z = requester.m_20189_();

        level.m_8767_(ParticleTypes.f_123760_, x, y + 1.0D, z, 70, 0.45D, 0.9D, 0.45D, 0.08D);
        level.m_8767_(ParticleTypes.f_123789_, x, y + 1.0D, z, 38, 0.18D, 0.55D, 0.18D, 0.04D);
        level.m_8767_(ParticleTypes.f_123810_, x, y + 1.0D, z, 22, 0.18D, 1.0D, 0.18D, 0.04D);
        level.m_5594_(null, requester.m_20183_(), SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0F, 0.7F);
    }

    /**
     * Uses the stored destination coordinates in the destination level, after the requester has
     * been moved there.
     */
    private void spawnArrival(ServerLevel level, double x, double y, double z) {
        level.m_8767_(ParticleTypes.f_123760_, x, y + 1.0D, z, 55, 0.45D, 0.9D, 0.45D, 0.07D);
        level.m_8767_(ParticleTypes.f_123810_, x, y + 1.0D, z, 30, 0.25D, 1.1D, 0.25D, 0.04D);
        level.m_8767_(ParticleTypes.f_123799_, x, y + 0.7D, z, 18, 0.35D, 0.35D, 0.35D, 0.01D);
        level.m_6263_(null, x, y, z, SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0F, 1.2F);
    }

    /**
     * Fixed record of one pending request, shared by both request maps; createdTick drives expiry.
     */
    private static final class TpaRequest {
        private final UUID requesterId;
        private final UUID targetId;
        private final String requesterName;
        private final String targetName;
        private final long createdTick;

        private TpaRequest(UUID requesterId, UUID targetId, String requesterName, String targetName, long createdTick) {
            this.requesterId = requesterId;
            this.targetId = targetId;
            this.requesterName = requesterName;
            this.targetName = targetName;
            this.createdTick = createdTick;
        }
    }

    private enum TpaPhase {
        STILLNESS,
        TRAVEL
    }

    /**
     * Session state: start positions and dimensions fixed at acceptance for the stillness checks,
     * phase and phaseStartTick as the state machine clock, and destination fields filled only at
     * lock time.
     */
    private static final class TpaSession {
        private final UUID requesterId;
        private final UUID targetId;
        private final String requesterName;
        private final Vec3 requesterStartPos;
        private final Vec3 targetStartPos;
        private final ResourceKey<Level> requesterStartDimension;
        private final ResourceKey<Level> targetStartDimension;
        private TpaPhase phase = TpaPhase.STILLNESS;
        private long phaseStartTick;
        /**
         * Set by cancelSession before the session's map entries are removed.
         */
        private boolean cancelled;

        private ResourceKey<Level> destinationDimension;
        private double destinationX;
        private double destinationY;
        private double destinationZ;
        private float destinationYaw;
        private float destinationPitch;

        private TpaSession(TpaRequest request, long startTick, ServerPlayer requester, ServerPlayer target) {
            this.requesterId = request.requesterId;
            this.targetId = request.targetId;
            this.requesterName = request.requesterName;
            this.phaseStartTick = startTick;
            this.requesterStartPos = requester.m_20182_();
            this.targetStartPos = target.m_20182_();
            this.requesterStartDimension = requester.m_9236_().m_46472_();
            this.targetStartDimension = target.m_9236_().m_46472_();
        }
    }
}
