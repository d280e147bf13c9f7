/*
 * Tracks whether each player is a Nemesis combatant and keeps all of that state in the player's
 * persistent tag, so it survives logouts. A player counts as a combatant while a voluntary flag is
 * set, or while a stored forced-until game time is still ahead. The END-phase server tick samples
 * players at most once per 20 ticks. For each sampled player, sampleStructureContract warns a
 * civilian standing in a structure from one of the listed namespaces and marks them forced after a
 * grace period. markForced is the only method that writes the forced deadline, and on a first
 * marking it also raises the wanted value, grants an advancement and adds sector provocation.
 */
package net.dorvavan.ffbox.common.nemesis;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.logging.LogUtils;

import java.util.Locale;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.slf4j.Logger;

public final class NemesisCombatantManager {
    public static final NemesisCombatantManager INSTANCE = new NemesisCombatantManager();
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Keys in the player's persistent tag. The three warning keys hold per-visit state, which
     * clearWarning removes when the player is outside a matching structure, becomes a combatant or
     * is cleared.
     */
    private static final String NBT_VOLUNTARY = "ffbox_nemesis_voluntary_combatant";
    private static final String NBT_FORCED_UNTIL = "ffbox_nemesis_forced_combatant_until";
    private static final String NBT_REASON = "ffbox_nemesis_combatant_reason";
    private static final String NBT_WARNING_STRUCTURE = "ffbox_nemesis_warning_structure";
    private static final String NBT_WARNING_SINCE = "ffbox_nemesis_warning_since";
    private static final String NBT_WARNING_SENT = "ffbox_nemesis_warning_sent";
    private static final String NBT_EXTERMINATE_REWARD = "ffbox_nemesis_exterminate_rewarded";

    /**
     * Compared against ticks since the first warning. Because sampling runs every 20 ticks,
     * marking lands on the first sample at least 200 ticks later: a warning at 1000 is followed by
     * samples at 1020 through 1200, and marking happens at 1200.
     */
    private static final long STRUCTURE_GRACE_TICKS = 200L;        // 10s before automatic combatant marking
    /**
     * Minimum forced length applied by markWariumCombatant; markForced never moves an existing
     * later deadline back.
     */
    private static final long FORCED_COMBATANT_TICKS = 432000L; // 6 hours
    private static final int SAMPLE_INTERVAL_TICKS = 20;

    /**
     * Game time of the last sample. Long.MIN_VALUE means no sample has run yet, so the first END
     * tick always samples.
     */
    private long lastSample = Long.MIN_VALUE;

    private NemesisCombatantManager() {}

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase is handled, so each server tick is processed once.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        MinecraftServer server = event.getServer();
        if (server == null) {
            return;
        }

        long now = server.m_129783_().m_46467_();
        // Skips until 20 ticks have passed: with lastSample at 100, the tick at 119 is skipped and
        // the tick at 120 samples. If time ran backwards (now < lastSample), it samples at once
        // and restarts the interval from the new time.
        if (lastSample != Long.MIN_VALUE && now >= lastSample && (now - lastSample) < SAMPLE_INTERVAL_TICKS) {
            return;
        }
        lastSample = now;

        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            // Only players in the dimension matching that Level key who also pass the second
            // entity check are sampled; skipped players keep their warning keys untouched until a
            // later sample.
            if (player.m_284548_().m_46472_() != Level.f_46428_ || !player.m_6084_()) {
                continue;
            }
            sampleStructureContract(player, now);
        }
    }

    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Only a reminder; logging in changes no stored state.
        if (isCombatant(player)) {
            player.m_213846_(Component.m_237113_("§8Nemesis combatant profile remains active. /nemesis_contract status§r"));
        }
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        dispatcher.register((Commands.m_82127_("nemesis_contract")
                .then(Commands.m_82127_("status")
                        .executes(context -> selfStatus(context.getSource())))
                .then(Commands.m_82127_("engage")
                        .executes(context -> selfEngage(context.getSource())))
                .then(Commands.m_82127_("peaceful")
                        .executes(context -> selfPeaceful(context.getSource())))));

        // The operator variant requires the source to pass a level 2 permission check and acts on
        // the one player named by the target argument.
        dispatcher.register((Commands.m_82127_("ffbox_nemesis_combatant")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82129_("target", EntityArgument.m_91466_())
                        .then(Commands.m_82127_("status")
                                .executes(context -> adminStatus(context.getSource(), EntityArgument.m_91474_(context, "target"))))
                        .then(Commands.m_82127_("mark")
                                .executes(context -> adminMark(context.getSource(), EntityArgument.m_91474_(context, "target"))))
                        .then(Commands.m_82127_("clear")
                                .executes(context -> adminClear(context.getSource(), EntityArgument.m_91474_(context, "target")))))));
    }

    /**
     * Missing keys read as false and zero, so a player who has never been marked is a civilian.
     */
    public boolean isCombatant(ServerPlayer player) {
        if (player == null) {
            return false;
        }
        CompoundTag tag = player.getPersistentData();
        long now = player.m_284548_().m_46467_();
        return tag.m_128471_(NBT_VOLUNTARY)
                || tag.m_128454_(NBT_FORCED_UNTIL) > now;
    }

    /**
     * Checks only the timed part; a voluntary-only player returns false here, which lets
     * sampleStructureContract and setVoluntary tell the two cases apart.
     */
    public boolean isForcedCombatant(ServerPlayer player) {
        return player != null
                && player.getPersistentData().m_128454_(NBT_FORCED_UNTIL) > player.m_284548_().m_46467_();
    }

    public String reason(ServerPlayer player) {
        if (player == null) {
            return "none";
        }
        // An absent reason reads as an empty string, which is reported as none.
        String reason = player.getPersistentData().m_128461_(NBT_REASON);
        return reason == null || reason.isBlank() ? "none" : reason;
    }

    public void markWariumCombatant(ServerPlayer player, String reason) {
        // Warium defaults: a six-hour deadline, wanted raised to at least 28, and anger 8 with
        // certainty 26, which reach sector heat only on a first marking.
        markForced(player, reason == null ? "warium_contact" : reason, FORCED_COMBATANT_TICKS, 28f, 8f, 26f);
    }

    /**
     * The deadline only moves forward. With now at 1000, no prior deadline and a duration of
     * 432000, the result is 433000; a duration under 20 still gives 1020; an earlier deadline of
     * 500000 stays 500000. While a forced period is running, the stored reason is kept unless it
     * is blank.
     */
    public void markForced(ServerPlayer player, String reason, long durationTicks, float wantedFloor, float anger, float certainty) {
        // Returns before touching the tag when the player's server lookup gives null.
        if (player == null || player.m_20194_() == null) {
            return;
        }

        CompoundTag tag = player.getPersistentData();
        long now = player.m_284548_().m_46467_();
        // Read before any write, so the first-marking branch sees the old state. A voluntary-only
        // player already counts as a combatant, so they get no messages, advancement or
        // provocation here.
        boolean wasCombatant = isCombatant(player);

        long previousUntil = tag.m_128454_(NBT_FORCED_UNTIL);
        boolean wasForced = previousUntil > now;

        long forcedUntil = Math.max(previousUntil, now + Math.max(20L, durationTicks));
        tag.m_128356_(NBT_FORCED_UNTIL, forcedUntil);
        if (!wasForced || tag.m_128461_(NBT_REASON).isBlank()) {
            tag.m_128359_(NBT_REASON, reason == null ? "forced" : reason);
        }

        // The wanted value only rises: 12 with a floor of 28 becomes 28, while 40 stays 40. An
        // absent value reads as zero.
        double currentWanted = tag.m_128457_("ffw_wanted");
        tag.m_128350_("ffw_wanted", (float) Math.max(currentWanted, wantedFloor));

        // Drops any pending structure warning, so the grace timer cannot trigger a second marking.
        clearWarning(tag);

        if (!wasCombatant) {
            player.m_213846_(Component.m_237113_("§4WARIUM COMBATANT PROFILE RECORDED§r"));
            player.m_213846_(Component.m_237113_("§8Nemesis may now escalate beyond WATCH. /nemesis_contract status§r"));
            LOGGER.warn(
                    "[FFBOX_NEMESIS_COMBATANT] marked player={} reason={} forcedUntil={} wantedFloor={} anger={} certainty={}",
                    player.m_36316_().getName(),
                    reason,
                    forcedUntil,
                    wantedFloor,
                    anger,
                    certainty
            );
            NemesisAdvancementManager.grant(player, "warium_warzone");
            NemesisSectorHeatManager.INSTANCE.addProvocation(
                    player,
                    anger,
                    certainty,
                    "combatant:" + (reason == null ? "unknown" : reason)
            );
            NemesisSectorHeatManager.INSTANCE.refreshDoctrine(player);
        } else if (forcedUntil > previousUntil + 1_200L) {
            LOGGER.debug(
                    "[FFBOX_NEMESIS_COMBATANT] extended player={} reason={} forcedUntil={}",
                    player.m_36316_().getName(),
                    reason,
                    forcedUntil
            );
        }
    }

    /**
     * Enabling always overwrites the reason, even for a forced player. Disabling removes the
     * reason only when no forced period is running. Doctrine is refreshed after the tag change in
     * every case.
     */
    public void setVoluntary(ServerPlayer player, boolean enabled) {
        if (player == null) {
            return;
        }

        player.getPersistentData().m_128379_(NBT_VOLUNTARY, enabled);
        if (enabled) {
            player.getPersistentData().m_128359_(NBT_REASON, "voluntary_contract");
            player.m_213846_(Component.m_237113_("§4Nemesis contract engaged.§r You may be targeted beyond WATCH."));
            // Provocation is added on each enable, even when the flag was already set.
            NemesisSectorHeatManager.INSTANCE.addProvocation(player, 2f, 10f, "voluntary_contract");
        } else if (isForcedCombatant(player)) {
            player.m_213846_(Component.m_237113_("§cVoluntary targeting disabled, but Warium combatant status remains active.§r"));
        } else {
            player.getPersistentData().m_128473_(NBT_REASON);
            player.m_213846_(Component.m_237113_("§7Nemesis contract set to peaceful. Automatic doctrine is capped at WATCH.§r"));
        }

        NemesisSectorHeatManager.INSTANCE.refreshDoctrine(player);
        LOGGER.info(
                "[FFBOX_NEMESIS_COMBATANT] voluntary player={} enabled={} forced={} reason={}",
                player.m_36316_().getName(),
                enabled,
                isForcedCombatant(player),
                reason(player)
        );
    }

    /**
     * Removes the voluntary, forced and warning state, but leaves the extermination reward flag
     * and the wanted value as they are.
     */
    public void clear(ServerPlayer player) {
        if (player == null) {
            return;
        }

        CompoundTag tag = player.getPersistentData();
        tag.m_128473_(NBT_VOLUNTARY);
        tag.m_128473_(NBT_FORCED_UNTIL);
        tag.m_128473_(NBT_REASON);
        clearWarning(tag);
        NemesisSectorHeatManager.INSTANCE.refreshDoctrine(player);
        LOGGER.warn("[FFBOX_NEMESIS_COMBATANT] cleared player={}", player.m_36316_().getName());
    }

    /**
     * One-shot per player: the first call sets the flag and returns true, and every later call
     * returns false. clear does not reset this flag.
     */
    public boolean claimExterminationReward(ServerPlayer player) {
        if (player == null) {
            return false;
        }

        CompoundTag tag = player.getPersistentData();
        if (tag.m_128471_(NBT_EXTERMINATE_REWARD)) {
            return false;
        }

        tag.m_128379_(NBT_EXTERMINATE_REWARD, true);
        return true;
    }

    public String statusLine(ServerPlayer player) {
        if (player == null) {
            return "Nemesis contract: unavailable";
        }

        CompoundTag tag = player.getPersistentData();
        long now = player.m_284548_().m_46467_();
        // Clamped at zero, so an expired or absent deadline shows 0 rather than a negative count.
        long forcedRemaining = Math.max(0L, tag.m_128454_(NBT_FORCED_UNTIL) - now);
        return "Nemesis contract=" + (isCombatant(player) ? "COMBATANT" : "CIVILIAN")
                + " voluntary=" + tag.m_128471_(NBT_VOLUNTARY)
                + " forcedRemainingTicks=" + forcedRemaining
                + " reason=" + reason(player);
    }

    /**
     * Outside a matching structure, the warning is dropped. Inside one, a voluntary-only combatant
     * is turned into a forced combatant at once, while a forced one gets no extension here. A
     * civilian gets one warning per structure id and is marked once the grace period since that
     * warning has passed.
     */
    private void sampleStructureContract(ServerPlayer player, long now) {
        ResourceLocation structureId = wariumStructureAt(player.m_284548_(), player.m_20183_());
        CompoundTag tag = player.getPersistentData();

        if (structureId == null) {
            clearWarning(tag);
            return;
        }

        String id = structureId.toString();

        if (isCombatant(player)) {
            if (!isForcedCombatant(player)) {
                markWariumCombatant(player, "structure:" + id);
            }
            clearWarning(tag);
            return;
        }

        String previous = tag.m_128461_(NBT_WARNING_STRUCTURE);
        // A new or different structure id restarts the grace timer and allows a fresh warning. An
        // absent stored id reads as empty, so it never matches.
        if (!id.equals(previous)) {
            tag.m_128359_(NBT_WARNING_STRUCTURE, id);
            tag.m_128356_(NBT_WARNING_SINCE, now);
            tag.m_128379_(NBT_WARNING_SENT, false);
        }

        // The sent flag lets the warning messages fire once per visit rather than on every 20-tick
        // sample.
        if (!tag.m_128471_(NBT_WARNING_SENT)) {
            tag.m_128379_(NBT_WARNING_SENT, true);
            player.m_213846_(Component.m_237113_("§6WARIUM THEATRE ENTERED§r"));
            player.m_213846_(Component.m_237113_("§8Leave within 10 seconds to remain civilian. Military salvage carries Nemesis risk.§r"));
            player.m_5661_(Component.m_237113_("§6WARIUM THEATRE — NEMESIS COMBATANT WARNING§r"), true);
            LOGGER.warn(
                    "[FFBOX_NEMESIS_COMBATANT] structure warning player={} structure={} position={}",
                    player.m_36316_().getName(),
                    id,
                    player.m_20183_()
            );
        }

        // Elapsed ticks since the warning started decide marking: a start of 1000 and a current
        // time of 1200 give 200, which meets the grace period and marks the player.
        if (!isForcedCombatant(player) && now - tag.m_128454_(NBT_WARNING_SINCE) >= STRUCTURE_GRACE_TICKS) {
            markWariumCombatant(player, "structure:" + id);
        }
    }

    /**
     * Returns the id of the first structure at the position whose namespace is listed and whose
     * start passes its check; the order is the map's key order. Any runtime exception is logged at
     * debug level and treated as no structure, which clears the warning.
     */
    private static ResourceLocation wariumStructureAt(ServerLevel level, BlockPos pos) {
        try {
            Map<Structure, ?> structures = level.m_215010_().m_220522_(pos);
            if (structures == null || structures.isEmpty()) {
                return null;
            }

            Registry<Structure> registry = level.m_9598_().m_175515_(Registries.f_256944_);
            for (Structure structure : structures.keySet()) {
                ResourceLocation id = registry.m_7981_(structure);
                if (id == null || !isWariumNamespace(id.m_135827_())) {
                    continue;
                }

                StructureStart start = level.m_215010_().m_220524_(pos, structure);
                if (start != null && start.m_73603_()) {
                    return id;
                }
            }
        } catch (RuntimeException exception) {
            LOGGER.debug("[FFBOX_NEMESIS_COMBATANT] structure lookup failed position={}", pos, exception);
        }
        return null;
    }

    /**
     * Case-insensitive match against a fixed list of namespaces; a null namespace never matches.
     */
    private static boolean isWariumNamespace(String namespace) {
        if (namespace == null) {
            return false;
        }
        String normalized = namespace.toLowerCase(Locale.ROOT);
        return normalized.equals("crusty_chunks")
                || normalized.equals("warium")
                || normalized.equals("valkyrien_warium")
                || normalized.equals("warium_additions")
                || normalized.equals("warium_extras");
    }

    private static void clearWarning(CompoundTag tag) {
        tag.m_128473_(NBT_WARNING_STRUCTURE);
        tag.m_128473_(NBT_WARNING_SINCE);
        tag.m_128473_(NBT_WARNING_SENT);
    }

    /**
     * Any exception, including one from resolving the source to a player, is reported as needing a
     * player and returns 0, so the command counts as failed.
     */
    private int selfStatus(CommandSourceStack source) {
        try {
            ServerPlayer player = source.m_81375_();
            source.m_288197_(() -> Component.m_237113_(statusLine(player)), false);
            return 1;
        } catch (Exception exception) {
            source.m_81352_(Component.m_237113_("This command requires a player."));
            return 0;
        }
    }

    /**
     * Same error handling as selfStatus; all tag changes and messages go through setVoluntary.
     */
    private int selfEngage(CommandSourceStack source) {
        try {
            setVoluntary(source.m_81375_(), true);
            return 1;
        } catch (Exception exception) {
            source.m_81352_(Component.m_237113_("This command requires a player."));
            return 0;
        }
    }

    private int selfPeaceful(CommandSourceStack source) {
        try {
            setVoluntary(source.m_81375_(), false);
            return 1;
        } catch (Exception exception) {
            source.m_81352_(Component.m_237113_("This command requires a player."));
            return 0;
        }
    }

    /**
     * Operator commands take the player from the target argument, so the source itself need not be
     * a player.
     */
    private int adminStatus(CommandSourceStack source, ServerPlayer target) {
        source.m_288197_(() -> Component.m_237113_(statusLine(target)), false);
        return 1;
    }

    private int adminMark(CommandSourceStack source, ServerPlayer target) {
        // Uses the Warium defaults with reason operator; if the target is already forced, the
        // reason on record stays unchanged.
        markWariumCombatant(target, "operator");
        source.m_288197_(() -> Component.m_237113_("Marked " + target.m_36316_().getName() + " as Nemesis combatant."), true);
        return 1;
    }

    private int adminClear(CommandSourceStack source, ServerPlayer target) {
        clear(target);
        source.m_288197_(() -> Component.m_237113_("Cleared Nemesis combatant state for " + target.m_36316_().getName() + "."), true);
        return 1;
    }
}
