/*
 * Tracks an entropi state in item tags and turns it into penalties, limit-break surges and repair
 * rites, driven by Forge events. A player tick, throttled to every 20 ticks, migrates each
 * inventory item, computes its load from enchantment overcaps, tag text and stored debt, and tags
 * heavy or freshly table-enchanted items with a flaw. Equipped items then run flaw timers, and the
 * heaviest one sets the carry penalties. Hurt and death events feed and spend limit charge, while
 * damper or anchor clicks and the UI entry points run seal and repair rites. State lives in item
 * tags, player persistent data and the static BOSS_BURSTS map.
 */
package net.dorvavan.ffapothentropia;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.dorvavan.ffapothentropia.common.blockentity.EntropiAnchorBlockEntity;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ffapothentropia")
public final class EntropiInstabilityEvents {
    /**
     * Public item tag keys. KEY_MARKED flags a tracked item. KEY_LIMIT_CHARGE holds 0–100 charge,
     * KEY_LIMIT_ACTIVE_UNTIL holds the game time a limit break ends, KEY_LIMIT_BONUS holds its
     * multiplier (1 standard, 2 apex) and KEY_LIMIT_ENCHANT holds the enchantment id the surge
     * favours.
     */
    public static final String KEY_MARKED = "ff_entropia_marked";
    public static final String KEY_LIMIT_CHARGE = "ff_limit_charge";
    public static final String KEY_LIMIT_ACTIVE_UNTIL = "ff_limit_active_until";
    public static final String KEY_LIMIT_BONUS = "ff_limit_bonus";
    public static final String KEY_LIMIT_ENCHANT = "ff_limit_enchant";
    /**
     * Wherever this class adds to them, fractures are kept within 0–99, repair debt within 0–9999
     * and instability within 0–480. Reductions only floor them at 0.
     */
    public static final String KEY_SEAL_FRACTURES = "ff_seal_fractures";
    public static final String KEY_REPAIR_DEBT = "ff_repair_debt";
    public static final String KEY_ENTROPIA_INSTABILITY = "ff_entropia_instability";
    /**
     * A permanent seal names one enchantment id, and allowedCapFor raises that enchantment's
     * allowed cap to its base cap plus one.
     */
    public static final String KEY_PERMANENT_SEAL = "ff_permanent_seal";
    public static final String KEY_PERMANENT_SEAL_ENCHANT = "ff_permanent_seal_enchant";
    /**
     * Records how far the largest overcap was cut by suppressPermanentOvercaps, stored as at most
     * 16. A positive value alone is enough to make hasSealCandidate true.
     */
    public static final String KEY_SUPPRESSED_OVER = "ff_suppressed_overcap";
    /**
     * Version stamp for migrateLoadModel. Items below LOAD_MODEL_VERSION get their instability
     * adjusted once and then carry the stamp.
     */
    public static final String KEY_LOAD_MODEL_VERSION = "ff_entropia_load_model";
    public static final String KEY_SCAR_FLOOR = "ff_entropia_scar_floor";

    /**
     * Private keys for the disabled-enchantment list and its expiry, the suppression cooldown, and
     * the next trigger time of each flaw. They are all stored on the item, so each stack keeps its
     * own timers.
     */
    private static final String KEY_DISABLED_ENCHANTS = "ff_entropia_disabled_enchants";
    private static final String KEY_DISABLED_UNTIL = "ff_entropia_disabled_until";
    private static final String KEY_DISABLE_COOLDOWN = "ff_entropia_disable_cd";
    private static final String KEY_NEXT_SCAR_TICK = "ff_entropia_next_scar";
    private static final String KEY_NEXT_COLLAPSE_TICK = "ff_entropia_next_collapse";
    private static final String KEY_NEXT_GNAW_TICK = "ff_entropia_next_gnaw";
    private static final String KEY_NEXT_HEX_TICK = "ff_entropia_next_hex";
    /**
     * Location in player persistent data of the RPG class id read by rpgClassId, either nested
     * under RPG_ROOT or at the top level.
     */
    private static final String RPG_ROOT = "FantasticRPGSystem";
    private static final String RPG_CLASS_ID = "classId";

    private static final int LOAD_MODEL_VERSION = 2;
    /**
     * CORRUPT_THRESHOLD gates arming a table session and table tagging. OVERLOAD_THRESHOLD is
     * where overload and starting volatility begin. AUTO_TAG_LOAD_THRESHOLD is the
     * resistance-reduced load that triggers load-based tagging. SCAN_INTERVAL spaces inventory
     * scans in game ticks.
     */
    private static final int CORRUPT_THRESHOLD = 35;
    private static final int OVERLOAD_THRESHOLD = 100;
    private static final int AUTO_TAG_LOAD_THRESHOLD = 85;
    private static final int SCAN_INTERVAL = 20;
    /**
     * Charge runs from 0 to 100. A standard limit break costs 40 and lasts 1200 ticks at
     * multiplier 1. At full charge the apex version spends all 100 and lasts 240 ticks at
     * multiplier 2.
     */
    private static final int LIMIT_CHARGE_MAX = 100;
    private static final int LIMIT_STANDARD_COST = 40;
    private static final int LIMIT_STANDARD_TICKS = 20 * 60;
    private static final int LIMIT_APEX_TICKS = 20 * 12;
    /**
     * Boss burst tracking sums damage over a 40-tick window; crossing the threshold starts 60
     * ticks of stronger dampening.
     */
    private static final int BURST_WINDOW_TICKS = 40;
    private static final int BURST_DAMPEN_TICKS = 60;

    /**
     * Matched against the lowercased tag text: 'attack_damage', then any run without a closing
     * brace or bracket, then 'amount', then ':' or '=', then a signed decimal captured as group 1.
     */
    private static final Pattern DAMAGE_AMOUNT = Pattern.compile(
            "attack_damage[^}\\]]*amount\\s*[:=]\\s*([-+]?\\d+(?:\\.\\d+)?)",
            Pattern.CASE_INSENSITIVE);

    /**
     * Group 1 captures one of the listed attribute names. Group 2 lazily captures the first signed
     * decimal after it that comes before any closing brace or bracket.
     */
    private static final Pattern APOTH_NUMBER = Pattern.compile(
            "(armor_pierce|armor_shred|crit_damage|current_hp_damage|overheal|draw_speed|arrow_velocity)[^}\\]]*?([-+]?\\d+(?:\\.\\d+)?)",
            Pattern.CASE_INSENSITIVE);

    /**
     * Keyed by 'targetUUID:playerUUID', so each attacker tracks bursts on each boss separately.
     * The map is static and shared by every player on the server. Entries are pruned in
     * applyBossBurstDampening and removed by prefix when the target dies to a player.
     */
    private static final Map<String, BurstState> BOSS_BURSTS = new HashMap<>();
    /**
     * Entity types in the ffapothentropia:entropi_bosses tag count as bosses in isBossOrElite
     * before any other check.
     */
    private static final TagKey<EntityType<?>> ENTROPI_BOSSES = TagKey.m_203882_(Registries.f_256939_,
            new ResourceLocation("ffapothentropia", "entropi_bosses"));

    /**
     * For these ids, capFor uses this cap in place of the enchantment's own m_6586_ value; any id
     * not listed falls back to m_6586_. A level above the cap counts as an overcap for load,
     * tagging and sealing.
     */
    private static final Map<String, Integer> ENCHANT_CAPS = Map.ofEntries(
            Map.entry("minecraft:protection", 4),
            Map.entry("minecraft:fire_protection", 4),
            Map.entry("minecraft:feather_falling", 4),
            Map.entry("minecraft:blast_protection", 4),
            Map.entry("minecraft:projectile_protection", 4),
            Map.entry("minecraft:respiration", 3),
            Map.entry("minecraft:aqua_affinity", 1),
            Map.entry("minecraft:thorns", 3),
            Map.entry("minecraft:depth_strider", 3),
            Map.entry("minecraft:frost_walker", 2),
            Map.entry("minecraft:soul_speed", 3),
            Map.entry("minecraft:swift_sneak", 3),
            Map.entry("minecraft:sharpness", 5),
            Map.entry("minecraft:smite", 5),
            Map.entry("minecraft:bane_of_arthropods", 5),
            Map.entry("minecraft:knockback", 2),
            Map.entry("minecraft:fire_aspect", 2),
            Map.entry("minecraft:looting", 3),
            Map.entry("minecraft:sweeping", 3),
            Map.entry("minecraft:efficiency", 5),
            Map.entry("minecraft:silk_touch", 1),
            Map.entry("minecraft:unbreaking", 3),
            Map.entry("minecraft:fortune", 3),
            Map.entry("minecraft:power", 5),
            Map.entry("minecraft:punch", 2),
            Map.entry("minecraft:flame", 1),
            Map.entry("minecraft:infinity", 1),
            Map.entry("minecraft:luck_of_the_sea", 3),
            Map.entry("minecraft:lure", 3),
            Map.entry("minecraft:loyalty", 3),
            Map.entry("minecraft:impaling", 5),
            Map.entry("minecraft:riptide", 3),
            Map.entry("minecraft:channeling", 1),
            Map.entry("minecraft:multishot", 1),
            Map.entry("minecraft:quick_charge", 3),
            Map.entry("minecraft:piercing", 4),
            Map.entry("minecraft:mending", 1),
            Map.entry("apotheosis:miners_fervor", 2),
            Map.entry("apotheosis:capturing", 1));

    /**
     * Full registry ids that are treated as bosses even when their path matches none of the
     * substring checks.
     */
    private static final Set<String> EXPLICIT_BOSS_IDS = Set.of(
            "cataclysm:ender_guardian",
            "cataclysm:netherite_monstrosity",
            "cataclysm:ignis",
            "cataclysm:the_harbinger",
            "cataclysm:the_leviathan",
            "cataclysm:ancient_remnant",
            "cataclysm:maledictus",
            "mowziesmobs:ferrous_wroughtnaut",
            "mowziesmobs:frostmaw",
            "mowziesmobs:umvuthi",
            "mowziesmobs:naga");

    /**
     * The class holds only static members and handlers and is not meant to be instantiated.
     */
    private EntropiInstabilityEvents() {
    }

    /**
     * Read-only marker check for display. Unlike the scan path it never migrates or writes, so a
     * marker that carries only zero or empty values reads as unmarked.
     */
    public static boolean isMarkedForUi(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128471_(KEY_MARKED) && hasMeaningfulLegacyEntropiData(stack, tag);
    }

    public static boolean hasEnchantmentsForUi(ItemStack stack) {
        return hasEnchantments(stack);
    }

    /**
     * Returns the charge clamped to 0–100, or 0 when the stack has no tag.
     */
    public static int limitChargeForUi(ItemStack stack) {
        return limitCharge(stack);
    }

    /**
     * True exactly when tryAnchorQuench would find something to reduce: any positive instability,
     * repair debt, fractures or scar floor on a marked stack.
     */
    public static boolean needsQuenchForUi(ItemStack stack) {
        if (stack.m_41619_() || !isMarked(stack)) return false;
        CompoundTag tag = stack.m_41783_();
        return tag != null && (
                tag.m_128451_(KEY_ENTROPIA_INSTABILITY) > 0
                        || tag.m_128451_(KEY_REPAIR_DEBT) > 0
                        || tag.m_128451_(KEY_SEAL_FRACTURES) > 0
                        || tag.m_128451_(KEY_SCAR_FLOOR) > 0);
    }

    /**
     * Mirrors the precondition of the refraction rites, which ignores instability: only scar
     * floor, fractures or repair debt qualify.
     */
    public static boolean needsRefractionForUi(ItemStack stack) {
        if (stack.m_41619_() || !isMarked(stack)) return false;
        CompoundTag tag = stack.m_41783_();
        return tag != null && (
                tag.m_128451_(KEY_SCAR_FLOOR) > 0
                        || tag.m_128451_(KEY_SEAL_FRACTURES) > 0
                        || tag.m_128451_(KEY_REPAIR_DEBT) > 0);
    }

    /**
     * Uses a throwaway tag when the stack has none, so the check never writes one. Without a
     * stored limit enchantment it falls back to chooseLimitEnchant and does not store the result;
     * that result is empty only when no enchantment has a registry id.
     */
    public static boolean hasSealCandidateForUi(ItemStack stack) {
        if (stack.m_41619_()) return false;
        CompoundTag tag = stack.m_41783_() == null ? new CompoundTag() : stack.m_41783_();
        String enchantId = tag.m_128461_(KEY_LIMIT_ENCHANT);
        if (enchantId.isEmpty()) {
            enchantId = chooseLimitEnchant(stack);
        }
        return !enchantId.isEmpty() && hasSealCandidate(stack, enchantId, tag);
    }

    /**
     * Same selection as hasSealCandidateForUi: the stored limit enchantment, else the best-scoring
     * one, else an empty string for an empty or unenchanted stack.
     */
    public static String sealCandidateForUi(ItemStack stack) {
        if (stack.m_41619_()) return "";
        CompoundTag tag = stack.m_41783_();
        String enchantId = tag == null ? "" : tag.m_128461_(KEY_LIMIT_ENCHANT);
        return enchantId.isEmpty() ? chooseLimitEnchant(stack) : enchantId;
    }

    /**
     * Handles server-side, main-hand clicks only. A click on the Blocks.f_50201_ block arms a
     * table session without cancelling the event. For damper and anchor blocks, a click with
     * m_6047_ and an item in hand returns untouched, and a click without m_6047_ is cancelled as a
     * success. The remaining case is m_6047_ with an empty main hand.
     */
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.getLevel().m_5776_()) return;
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        if (event.getLevel().m_8055_(event.getPos()).m_60713_(Blocks.f_50201_)) {
            armTableSession(player, event.getLevel(), event.getPos());
            return;
        }

        if (event.getLevel().m_8055_(event.getPos()).m_60713_(ModContent.ENTROPI_DAMPER.get())
                || event.getLevel().m_8055_(event.getPos()).m_60713_(ModContent.ENTROPI_ANCHOR.get())) {
            // With m_6047_ and a held item, the event continues through normal handling.
            if (player.m_6047_() && !player.m_21205_().m_41619_()) return;
        }

        // Without m_6047_ the click is swallowed: it reports success and the event is cancelled.
        if (event.getLevel().m_8055_(event.getPos()).m_60713_(ModContent.ENTROPI_DAMPER.get()) && !player.m_6047_()) {
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
            return;
        }
        // Reaching this line means m_6047_ is true and the main hand is empty, so handleDamperUse
        // takes its diagnostics branch.
        if (event.getLevel().m_8055_(event.getPos()).m_60713_(ModContent.ENTROPI_DAMPER.get())
                && handleDamperUse(player, event.getPos())) {
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
            return;
        }

        if (event.getLevel().m_8055_(event.getPos()).m_60713_(ModContent.ENTROPI_ANCHOR.get()) && !player.m_6047_()) {
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
            return;
        }
        // Same state as the damper case. handleAnchorUse checks for a damper at
        // anchorPos.m_7494_() and otherwise shows diagnostics.
        if (event.getLevel().m_8055_(event.getPos()).m_60713_(ModContent.ENTROPI_ANCHOR.get())
                && handleAnchorUse(player, event.getPos())) {
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
        }
    }

    /**
     * With m_6047_, a marked, enchanted main-hand item holding at least 40 charge spends it on a
     * limit break. The event is cancelled so the item's own use does not also run. Below 40 charge
     * nothing happens and the use proceeds.
     */
    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (event.getLevel().m_5776_()) return;
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!player.m_6047_()) return;

        ItemStack stack = player.m_21205_();
        if (!hasEnchantments(stack) || !isMarked(stack)) return;
        int charge = limitCharge(stack);
        if (charge < LIMIT_STANDARD_COST) {
            return;
        }
        activateLimitBreak(player, stack, charge);
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
    }

    /**
     * Runs once per 20 game ticks per player, using a next-scan time kept in persistent data
     * rather than a counter. Session expiry runs before the scan so that a lapsed table session
     * cannot tag items in this pass.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (event.player.m_9236_().m_5776_()) return;
        if (!(event.player instanceof ServerPlayer player)) return;

        long now = player.m_9236_().m_46467_();
        CompoundTag persistent = player.getPersistentData();
        long nextScan = persistent.m_128454_("ff_entropia_java_next_scan");
        if (now < nextScan) return;
        persistent.m_128356_("ff_entropia_java_next_scan", now + SCAN_INTERVAL);

        expireTableSession(player, now);
        scanAndMarkInventory(player, now);
    }

    /**
     * Offence is applied first and defence second, so in player-versus-player both the attacker's
     * limit bonus and the victim's reduction apply, in that order. The target != player check
     * stops self-inflicted damage from counting as an attack. The final amount is floored at 0.
     */
    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        LivingEntity target = event.getEntity();
        DamageSource source = event.getSource();
        Entity attacker = source.m_7639_();
        float amount = event.getAmount();

        if (attacker instanceof ServerPlayer player && target != player) {
            amount = applyOffensiveLimitAndBurst(player, target, amount);
        }

        if (target instanceof ServerPlayer player) {
            amount = applyDefensiveLimitAndCharge(player, amount);
        }

        event.setAmount(Math.max(0.0F, amount));
    }

    /**
     * A boss or elite killed by a player feeds offensive charge: 30 when its m_21233_ value is at
     * least 200, else 18. Burst entries are removed by the dead entity's UUID prefix, which
     * matches the target half of the BOSS_BURSTS key.
     */
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player)) return;
        if (!isBossOrElite(event.getEntity())) return;

        int feed = event.getEntity().m_21233_() >= 200.0F ? 30 : 18;
        grantOffensiveLimitCharge(player, feed, player.m_9236_().m_46467_());
        BOSS_BURSTS.entrySet().removeIf(entry -> entry.getKey().startsWith(event.getEntity().m_20148_().toString()));
    }

    /**
     * Table sessions last 900 ticks. The entropia from EntropiaData.scanTable is reduced by the
     * player's resistance, and the session is armed only when the result reaches 35. An inventory
     * fingerprint is stored so the scan can tell items that appeared after this click from items
     * already held.
     */
    private static void armTableSession(ServerPlayer player, Level level, BlockPos tablePos) {
        EntropiaData.Scan scan = EntropiaData.scanTable(level, tablePos);
        int resistance = EntropiAttributes.resistance(player);
        int entropia = EntropiAttributes.reduce(scan.value(), resistance);
        CompoundTag persistent = player.getPersistentData();
        long now = level.m_46467_();
        persistent.m_128379_("ff_entropia_mod_armed", entropia >= CORRUPT_THRESHOLD);
        persistent.m_128405_("ff_entropia_mod_value", entropia);
        persistent.m_128356_("ff_entropia_mod_until", now + 900L);
        persistent.m_128359_("ff_entropia_mod_snapshot", inventoryFingerprint(player.m_150109_()));
        persistent.m_128356_("ff_entropia_mod_snapshot_until", now + 900L);
    }

    /**
     * Clears only an armed session that is past its end time. A session already disarmed by
     * tagging keeps its value and snapshot keys, which the scan then ignores because tableArmed
     * needs the armed flag.
     */
    private static void expireTableSession(ServerPlayer player, long now) {
        CompoundTag persistent = player.getPersistentData();
        if (!persistent.m_128471_("ff_entropia_mod_armed")) return;
        if (now <= persistent.m_128454_("ff_entropia_mod_until")) return;
        persistent.m_128473_("ff_entropia_mod_armed");
        persistent.m_128473_("ff_entropia_mod_value");
        persistent.m_128473_("ff_entropia_mod_until");
        persistent.m_128473_("ff_entropia_mod_snapshot");
        persistent.m_128473_("ff_entropia_mod_snapshot_until");
    }

    /**
     * For each slot the scan migrates keys, restores any expired suppression, computes the
     * resistance-reduced load and then decides whether to tag. The session's value and window are
     * read once, before the loop.
     */
    private static void scanAndMarkInventory(ServerPlayer player, long now) {
        Inventory inventory = player.m_150109_();
        CompoundTag persistent = player.getPersistentData();
        Set<String> beforeTableSnapshot = fingerprintSet(persistent.m_128461_("ff_entropia_mod_snapshot"));
        // tableArmed is captured once, so clearing the armed flag after a tagging does not stop
        // later slots in this same pass from also being tagged.
        boolean tableArmed = persistent.m_128471_("ff_entropia_mod_armed")
                && persistent.m_128451_("ff_entropia_mod_value") >= CORRUPT_THRESHOLD
                && now <= persistent.m_128454_("ff_entropia_mod_until");
        int tableEntropia = Math.max(0, persistent.m_128451_("ff_entropia_mod_value"));
        int resistance = EntropiAttributes.resistance(player);

        for (int slot = 0; slot < inventory.m_6643_(); slot++) {
            ItemStack stack = inventory.m_8020_(slot);
            if (stack.m_41619_()) continue;
            migrateOldEntropiKeys(stack);
            restoreSuppressedEnchantmentsIfExpired(stack, now);
            // The load is reduced by the player's resistance before either threshold is checked.
            // The table value was reduced the same way when the session was armed.
            int load = computeEntropiLoad(stack);
            load = EntropiAttributes.reduce(load, resistance);
            // Only items that appeared after the table was opened count as fresh table results.
            boolean tableResult = tableArmed
                    && hasEnchantments(stack)
                    && !beforeTableSnapshot.contains(stackFingerprint(stack))
                    && !alreadyRolledForTable(stack, tableEntropia);
            // Load-based tagging needs a reduced load of at least 85 and an item that is not
            // already fully tagged. A tagged item without illegal overcaps is therefore not
            // re-tagged on every scan.
            boolean loadResult = load >= AUTO_TAG_LOAD_THRESHOLD && needsLimitBreakTag(stack, load);

            if (tableResult || loadResult) {
                // A table result uses the higher of the session value and the item's load; load
                // tagging uses at least 100. Example: an untagged item at load 90 is tagged at
                // 100. That gives flaw gnawing_lattice, corruption 4, mod 'Overloaded Entropi',
                // repair debt +32, no fractures and no starting volatility.
                int entropia = tableResult ? Math.max(tableEntropia, load) : Math.max(100, load);
                boolean allowLegalOvercaps = tableResult;
                // Overcaps are cut down for table results and for items with illegal overcaps.
                // Otherwise only a limit enchantment is chosen.
                applyEntropiBacklash(player, stack, entropia, tableResult ? "enchanting_table" : "limit_break", allowLegalOvercaps || hasIllegalOvercaps(stack));
                persistent.m_128379_("ff_entropia_mod_armed", false);
            }
        }
        // The order is: equipped ticks run after the whole inventory is migrated, carry penalties
        // then use the heaviest equipped item, and the damper field runs last.
        tickEquippedItemInstability(player, now, resistance);
        GearPressure pressure = strongestEquippedPressure(player, resistance);
        applyCarryInstability(player, pressure.load, pressure.flaw, pressure.repairDebt, pressure.fractures, now);
        tickNearbyContainmentField(player, now);
    }

    /**
     * Compares load only. On equal loads the earlier item wins, in the order main hand, off hand,
     * then armor. The debt and fractures passed on come from the winning item alone.
     */
    private static GearPressure strongestEquippedPressure(ServerPlayer player, int resistance) {
        GearPressure strongest = pressureFor(player.m_21205_(), resistance);
        strongest = GearPressure.stronger(strongest, pressureFor(player.m_21206_(), resistance));
        for (ItemStack armor : player.m_150109_().f_35975_) {
            strongest = GearPressure.stronger(strongest, pressureFor(armor, resistance));
        }
        return strongest;
    }

    /**
     * Migrates the stack first so the load and debt it reads reflect current keys. Negative stored
     * values are read as 0.
     */
    private static GearPressure pressureFor(ItemStack stack, int resistance) {
        if (stack.m_41619_()) return GearPressure.EMPTY;
        migrateOldEntropiKeys(stack);
        int load = EntropiAttributes.reduce(computeEntropiLoad(stack), resistance);
        CompoundTag tag = stack.m_41783_();
        int repairDebt = tag == null ? 0 : Math.max(0, tag.m_128451_(KEY_REPAIR_DEBT));
        int fractures = tag == null ? 0 : Math.max(0, tag.m_128451_(KEY_SEAL_FRACTURES));
        return new GearPressure(load, readFlaw(stack), repairDebt, fractures);
    }

    /**
     * Handles three cases. A marker with no meaningful data is wiped. A marked stack gets any
     * missing model keys. An unmarked stack with leftover data is marked and filled in. A stack
     * with neither is left untouched.
     */
    private static void migrateOldEntropiKeys(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null) return;
        if (hasInertEntropiMarker(stack, tag)) {
            clearEntropiKeys(tag);
            return;
        }
        if (tag.m_128471_(KEY_MARKED)) {
            ensureLimitModel(tag);
            return;
        }
        if (hasMeaningfulLegacyEntropiData(stack, tag)) {
            tag.m_128379_(KEY_MARKED, true);
            ensureLimitModel(tag);
        }
    }

    /**
     * Meaningful means any positive number, non-empty string or set seal flag among the entropi
     * keys, or an enchantment above its allowed cap. The zero and empty defaults written by
     * ensureLimitModel therefore never count on their own.
     */
    private static boolean hasMeaningfulLegacyEntropiData(ItemStack stack, CompoundTag tag) {
        return tag.m_128451_("ff_entropia") > 0
                || tag.m_128451_("ff_entropia_overload") > 0
                || tag.m_128451_("ff_entropia_corruption") > 0
                || !tag.m_128461_("ff_entropic_flaw").isEmpty()
                || !tag.m_128461_("ff_entropic_mod").isEmpty()
                || !tag.m_128461_("ff_entropia_source").isEmpty()
                || tag.m_128451_(KEY_ENTROPIA_INSTABILITY) > 0
                || tag.m_128451_(KEY_LIMIT_CHARGE) > 0
                || tag.m_128454_(KEY_LIMIT_ACTIVE_UNTIL) > 0L
                || tag.m_128451_(KEY_LIMIT_BONUS) > 0
                || !tag.m_128461_(KEY_LIMIT_ENCHANT).isEmpty()
                || tag.m_128451_(KEY_SEAL_FRACTURES) > 0
                || tag.m_128451_(KEY_REPAIR_DEBT) > 0
                || tag.m_128451_(KEY_SCAR_FLOOR) > 0
                || tag.m_128471_(KEY_PERMANENT_SEAL)
                || !tag.m_128461_(KEY_PERMANENT_SEAL_ENCHANT).isEmpty()
                || hasIllegalOvercaps(stack);
    }

    private static boolean hasInertEntropiMarker(ItemStack stack, CompoundTag tag) {
        return tag.m_128471_(KEY_MARKED) && !hasMeaningfulLegacyEntropiData(stack, tag);
    }

    /**
     * Returns how many keys were removed, counting a pending disabled-enchantment list once. The
     * restore call with time 0 puts suppressed enchantments back first, so clearing cannot lose
     * them. A tag left empty is then removed from the stack.
     */
    public static int forceClearEntropiData(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return 0;
        CompoundTag tag = stack.m_41783_();
        if (tag == null) return 0;

        int changed = 0;
        // The list is counted here because the restore below removes this key, so clearEntropiKeys
        // will not count it again.
        if (tag.m_128425_(KEY_DISABLED_ENCHANTS, 9)) changed++;
        restoreSuppressedEnchantmentsIfExpired(stack, 0L);
        tag = stack.m_41783_();
        if (tag == null) return changed;

        changed += clearEntropiKeys(tag);

        if (tag.m_128431_().isEmpty()) {
            stack.m_41751_(null);
        }
        return changed;
    }

    /**
     * Removes every key this class writes to an item and returns how many were present. Keys from
     * other sources stay.
     */
    private static int clearEntropiKeys(CompoundTag tag) {
        int changed = 0;
        changed += removeKey(tag, KEY_MARKED);
        changed += removeKey(tag, "ff_entropia");
        changed += removeKey(tag, "ff_entropia_overload");
        changed += removeKey(tag, "ff_entropia_corruption");
        changed += removeKey(tag, "ff_entropic_flaw");
        changed += removeKey(tag, "ff_entropic_mod");
        changed += removeKey(tag, "ff_entropia_source");
        changed += removeKey(tag, "ff_entropia_rolled");
        changed += removeKey(tag, "ff_entropia_auto_rolled");
        changed += removeKey(tag, KEY_LIMIT_CHARGE);
        changed += removeKey(tag, KEY_LIMIT_ACTIVE_UNTIL);
        changed += removeKey(tag, KEY_LIMIT_BONUS);
        changed += removeKey(tag, KEY_LIMIT_ENCHANT);
        changed += removeKey(tag, KEY_SEAL_FRACTURES);
        changed += removeKey(tag, KEY_REPAIR_DEBT);
        changed += removeKey(tag, KEY_ENTROPIA_INSTABILITY);
        changed += removeKey(tag, KEY_SCAR_FLOOR);
        changed += removeKey(tag, KEY_DISABLED_ENCHANTS);
        changed += removeKey(tag, KEY_DISABLED_UNTIL);
        changed += removeKey(tag, KEY_DISABLE_COOLDOWN);
        changed += removeKey(tag, KEY_SUPPRESSED_OVER);
        changed += removeKey(tag, KEY_PERMANENT_SEAL);
        changed += removeKey(tag, KEY_PERMANENT_SEAL_ENCHANT);
        changed += removeKey(tag, KEY_LOAD_MODEL_VERSION);
        changed += removeKey(tag, KEY_NEXT_SCAR_TICK);
        changed += removeKey(tag, KEY_NEXT_COLLAPSE_TICK);
        changed += removeKey(tag, KEY_NEXT_GNAW_TICK);
        changed += removeKey(tag, KEY_NEXT_HEX_TICK);
        changed += removeKey(tag, "ff_entropia_next_orange_hit");
        changed += removeKey(tag, "ff_entropia_next_cinder_hit");
        return changed;
    }

    private static int removeKey(CompoundTag tag, String key) {
        if (!tag.m_128441_(key)) return 0;
        tag.m_128473_(key);
        return 1;
    }

    /**
     * Idempotent. It writes zero or empty defaults only for missing keys, clamps an existing
     * charge into 0–100, then runs the load-model migration.
     */
    private static void ensureLimitModel(CompoundTag tag) {
        if (!tag.m_128441_(KEY_LIMIT_CHARGE)) tag.m_128405_(KEY_LIMIT_CHARGE, 0);
        else tag.m_128405_(KEY_LIMIT_CHARGE, Mth.m_14045_(tag.m_128451_(KEY_LIMIT_CHARGE), 0, LIMIT_CHARGE_MAX));
        if (!tag.m_128441_(KEY_LIMIT_ACTIVE_UNTIL)) tag.m_128356_(KEY_LIMIT_ACTIVE_UNTIL, 0L);
        if (!tag.m_128441_(KEY_LIMIT_BONUS)) tag.m_128405_(KEY_LIMIT_BONUS, 0);
        if (!tag.m_128441_(KEY_LIMIT_ENCHANT)) tag.m_128359_(KEY_LIMIT_ENCHANT, "");
        if (!tag.m_128441_(KEY_SEAL_FRACTURES)) tag.m_128405_(KEY_SEAL_FRACTURES, 0);
        if (!tag.m_128441_(KEY_REPAIR_DEBT)) tag.m_128405_(KEY_REPAIR_DEBT, 0);
        if (!tag.m_128441_(KEY_ENTROPIA_INSTABILITY)) tag.m_128405_(KEY_ENTROPIA_INSTABILITY, 0);
        if (!tag.m_128441_(KEY_SCAR_FLOOR)) tag.m_128405_(KEY_SCAR_FLOOR, 0);
        migrateLoadModel(tag);
    }

    /**
     * Runs once per stack, because the version stamp is written even when nothing changes.
     * Example: forged 100 with instability 130 becomes instability 30. Instability 60 with forged
     * 100 is left as it is.
     */
    private static void migrateLoadModel(CompoundTag tag) {
        if (tag.m_128451_(KEY_LOAD_MODEL_VERSION) >= LOAD_MODEL_VERSION) return;
        int historicalForged = Math.max(0, tag.m_128451_("ff_entropia"));
        int historicalVolatile = Math.max(0, tag.m_128451_(KEY_ENTROPIA_INSTABILITY));
        // Before the current load model, instability also carried the forged load;
        // subtract it once so instability holds only the temporary volatility.
        if (historicalForged > 0 && historicalVolatile >= historicalForged) {
            tag.m_128405_(KEY_ENTROPIA_INSTABILITY, Math.max(0, historicalVolatile - historicalForged));
        }
        tag.m_128405_(KEY_LOAD_MODEL_VERSION, LOAD_MODEL_VERSION);
    }

    private static boolean hasEnchantments(ItemStack stack) {
        return !EnchantmentHelper.m_44831_(stack).isEmpty();
    }

    /**
     * A table session re-rolls an item only when the session value exceeds the item's stored
     * forged entropia. Example: an item rolled at 120 is skipped by a session at 110 but re-tagged
     * by one at 130.
     */
    private static boolean alreadyRolledForTable(ItemStack stack, int entropia) {
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128471_("ff_entropia_rolled") && tag.m_128451_("ff_entropia") >= entropia;
    }

    /**
     * Tagging is needed when the stack is unmarked, lacks a mod name or flaw, or still has an
     * enchantment above its allowed cap.
     */
    private static boolean needsLimitBreakTag(ItemStack stack, int load) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null || !tag.m_128471_(KEY_MARKED)) return true;
        if (tag.m_128461_("ff_entropic_mod").isEmpty() || tag.m_128461_("ff_entropic_flaw").isEmpty()) return true;
        return hasIllegalOvercaps(stack);
    }

    /**
     * Writes the full tag for a given entropia. Forged entropia and corruption only rise. Flaw,
     * mod name and source are overwritten. Repair debt, and fractures from 120 upward, are added
     * on top of existing values.
     */
    private static void applyEntropiBacklash(ServerPlayer player, ItemStack stack, int entropia, String source, boolean allowOvercaps) {
        String flaw = flawFor(entropia);
        CompoundTag tag = stack.m_41784_();
        tag.m_128379_(KEY_MARKED, true);
        ensureLimitModel(tag);
        tag.m_128405_("ff_entropia", Math.max(tag.m_128451_("ff_entropia"), entropia));
        tag.m_128405_("ff_entropia_overload", Math.max(0, entropia - OVERLOAD_THRESHOLD));
        tag.m_128405_("ff_entropia_corruption", Math.max(tag.m_128451_("ff_entropia_corruption"), corruptionFor(entropia)));
        tag.m_128359_("ff_entropic_flaw", flaw);
        tag.m_128359_("ff_entropic_mod", modNameFor(entropia));
        tag.m_128359_("ff_entropia_source", source);
        tag.m_128379_("ff_entropia_rolled", true);
        tag.m_128379_("ff_entropia_auto_rolled", true);
        // Starting volatility comes only from the part of the load above the overload threshold.
        int startingVolatility = entropia > OVERLOAD_THRESHOLD
                ? Math.min(80, Math.max(0, entropia - OVERLOAD_THRESHOLD) / 2)
                : 0;
        // Starting volatility examples: entropia 160 gives (160 − 100) / 2 = 30, and 300 gives
        // 100, capped to 80. Existing instability is kept when it is higher.
        tag.m_128405_(KEY_ENTROPIA_INSTABILITY,
                Mth.m_14045_(Math.max(tag.m_128451_(KEY_ENTROPIA_INSTABILITY), startingVolatility), 0, 480));
        tag.m_128405_(KEY_LOAD_MODEL_VERSION, LOAD_MODEL_VERSION);
        tag.m_128405_(KEY_REPAIR_DEBT, Mth.m_14045_(tag.m_128451_(KEY_REPAIR_DEBT) + repairDebtFor(entropia), 0, 9999));
        if (entropia >= 120) {
            tag.m_128405_(KEY_SEAL_FRACTURES, Mth.m_14045_(tag.m_128451_(KEY_SEAL_FRACTURES) + fractureFor(entropia), 0, 99));
        }
        // When overcaps are allowed they are cut to their allowed caps, and
        // suppressPermanentOvercaps sets the limit enchantment only if it cut something. Otherwise
        // a limit enchantment is chosen only when none is set.
        if (allowOvercaps) {
            suppressPermanentOvercaps(stack, tag);
        } else if (tag.m_128461_(KEY_LIMIT_ENCHANT).isEmpty()) {
            tag.m_128359_(KEY_LIMIT_ENCHANT, chooseLimitEnchant(stack));
        }
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11887_, SoundSource.PLAYERS, 0.65F, 0.58F);
    }

    /**
     * Uses the allowed cap, so a sealed enchantment at its base cap plus one is not illegal. Empty
     * stacks return false before the loop.
     */
    private static boolean hasIllegalOvercaps(ItemStack stack) {
        if (stack.m_41619_()) return false;
        CompoundTag tag = stack.m_41783_();
        for (Map.Entry<Enchantment, Integer> entry : EnchantmentHelper.m_44831_(stack).entrySet()) {
            ResourceLocation id = BuiltInRegistries.f_256876_.m_7981_(entry.getKey());
            int cap = allowedCapFor(stack, entry.getKey(), id, tag);
            int level = Math.max(0, entry.getValue());
            if (level > cap) return true;
        }
        return false;
    }

    /**
     * Example: sharpness caps at 5, and with a permanent seal naming minecraft:sharpness the
     * allowed cap is 6. Other enchantments on the sealed stack keep their base caps.
     */
    private static int allowedCapFor(ItemStack stack, Enchantment enchantment, ResourceLocation id, CompoundTag tag) {
        int cap = capFor(enchantment, id);
        if (tag != null
                && tag.m_128471_(KEY_PERMANENT_SEAL)
                && id != null
                && id.toString().equals(tag.m_128461_(KEY_PERMANENT_SEAL_ENCHANT))) {
            return cap + 1;
        }
        return cap;
    }

    /**
     * Debt added per tagging: 14 below 100, 32 from 100, 55 from 160 and 90 from 220.
     */
    private static int repairDebtFor(int entropia) {
        if (entropia >= 220) return 90;
        if (entropia >= 160) return 55;
        if (entropia >= 100) return 32;
        return 14;
    }

    /**
     * Fractures added per tagging (callers add them only from 120): 1, then 2 from 160 and 3 from
     * 220.
     */
    private static int fractureFor(int entropia) {
        if (entropia >= 220) return 3;
        if (entropia >= 160) return 2;
        return 1;
    }

    /**
     * Lowers each enchantment above its allowed cap to that cap, and writes the map back only if
     * something changed. The id with the largest excess over its base cap (at least 1) becomes the
     * limit enchantment, and that excess, capped at 16, is kept for sealing. Example: sharpness 9
     * (cap 5) and protection 7 (cap 4) become 5 and 4, and sharpness is chosen with 4 suppressed.
     * On equal excess the first entry wins.
     */
    private static void suppressPermanentOvercaps(ItemStack stack, CompoundTag tag) {
        Map<Enchantment, Integer> enchants = EnchantmentHelper.m_44831_(stack);
        boolean changed = false;
        String suppressedId = "";
        int suppressedOver = 0;

        for (Map.Entry<Enchantment, Integer> entry : enchants.entrySet()) {
            ResourceLocation id = BuiltInRegistries.f_256876_.m_7981_(entry.getKey());
            CompoundTag currentTag = stack.m_41783_();
            int allowed = allowedCapFor(stack, entry.getKey(), id, currentTag);
            int vanilla = capFor(entry.getKey(), id);
            int level = Math.max(0, entry.getValue());
            if (level <= allowed) continue;

            int over = Math.max(1, level - vanilla);
            // Setting the entry value edits the map returned by m_44831_. The edits reach the
            // stack only through m_44865_ below.
            entry.setValue(allowed);
            changed = true;
            if (over > suppressedOver && id != null) {
                suppressedId = id.toString();
                suppressedOver = over;
            }
        }

        if (changed) {
            EnchantmentHelper.m_44865_(enchants, stack);
            tag = stack.m_41784_();
            tag.m_128379_(KEY_MARKED, true);
            ensureLimitModel(tag);
            if (!suppressedId.isEmpty()) {
                tag.m_128359_(KEY_LIMIT_ENCHANT, suppressedId);
                tag.m_128405_(KEY_SUPPRESSED_OVER, Math.min(16, suppressedOver));
            }
        }
    }

    /**
     * Natural load from enchantments: each level over the allowed cap adds 6 (9 when the level is
     * 20 or more), each level above 9 adds 3, each enchantment beyond 7 adds 8, and total levels
     * beyond 44 add half a point each. Example: sharpness 12 against cap 5 gives 7×6 + 3×3 = 51.
     */
    private static int computeEntropiLoad(ItemStack stack) {
        if (stack.m_41619_()) return 0;
        int natural = 0;
        int totalLevels = 0;
        int enchantCount = 0;

        for (Map.Entry<Enchantment, Integer> entry : EnchantmentHelper.m_44831_(stack).entrySet()) {
            ResourceLocation id = BuiltInRegistries.f_256876_.m_7981_(entry.getKey());
            int level = Math.max(0, entry.getValue());
            CompoundTag itemTag = stack.m_41783_();
            int cap = allowedCapFor(stack, entry.getKey(), id, itemTag);
            enchantCount++;
            totalLevels += level;

            if (level > cap) {
                natural += (level - cap) * (level >= 20 ? 9 : 6);
            }
            if (level >= 10) {
                natural += (level - 9) * 3;
            }
        }

        if (enchantCount >= 8) {
            natural += (enchantCount - 7) * 8;
        }
        if (totalLevels >= 45) {
            natural += (totalLevels - 44) / 2;
        }

        // Stored state adds to the natural load. Forged entropia competes with natural plus
        // tag-text load, and the larger is taken. Then half the instability, 18 per fracture, one
        // eighth of the repair debt and a scar term are added.
        int forged = 0;
        int volatility = 0;
        int fractures = 0;
        int repairDebt = 0;
        int metadata = 0;
        CompoundTag tag = stack.m_41783_();
        if (tag != null) {
            // Side effect: an inert marker is wiped here and only the natural load is returned, so
            // computing a load can change the tag.
            if (hasInertEntropiMarker(stack, tag)) {
                clearEntropiKeys(tag);
                return EntropiaData.clampLoad(natural);
            }
            if (tag.m_128471_(KEY_MARKED) || hasMeaningfulLegacyEntropiData(stack, tag)) {
                migrateLoadModel(tag);
            }
            forged = Math.max(0, tag.m_128451_("ff_entropia"));
            volatility = Math.max(0, tag.m_128451_(KEY_ENTROPIA_INSTABILITY)) / 2;
            fractures = Math.max(0, tag.m_128451_(KEY_SEAL_FRACTURES)) * 18;
            repairDebt = Math.max(0, tag.m_128451_(KEY_REPAIR_DEBT)) / 8;
            // Any positive scar floor adds at least 1; from 16 upward it adds floor / 16.
            if (tag.m_128451_(KEY_SCAR_FLOOR) > 0) {
                repairDebt += Math.max(1, tag.m_128451_(KEY_SCAR_FLOOR) / 16);
            }
            // Scores the whole lowercased tag text, including enchantment ids and any other mod
            // data stored in it.
            metadata = nbtAffixLoad(tag.toString().toLowerCase(Locale.ROOT));
        }

        // Example: forged 120, natural plus text 80, instability 30, one fracture and debt 32 give
        // 120 + 15 + 18 + 4 = 157 before EntropiaData.clampLoad.
        int base = Math.max(natural + metadata, forged);
        return EntropiaData.clampLoad(base + volatility + fractures + repairDebt);
    }

    /**
     * Each keyword adds its score once, however often it appears. 'pinata' also covers
     * 'loot_pinata', so that pair adds 35 once. The regex loops below add per match instead.
     */
    private static int nbtAffixLoad(String raw) {
        int score = 0;
        if (raw.contains("apotheosis")) score += 12;
        if (raw.contains("socket")) score += 18;
        if (raw.contains("gem")) score += 12;
        if (raw.contains("loot_pinata") || raw.contains("pinata")) score += 35;
        if (raw.contains("radial")) score += 42;
        if (raw.contains("armor_pierce") || raw.contains("armor_shred")) score += 24;
        if (raw.contains("capturing")) score += 35;

        Matcher damage = DAMAGE_AMOUNT.matcher(raw);
        while (damage.find()) score += attributeAmountLoad(damage.group(1), 1.25D, 10.0D);
        Matcher generic = APOTH_NUMBER.matcher(raw);
        while (generic.find()) score += attributeAmountLoad(generic.group(2), 2.0D, 4.0D);
        return score;
    }

    /**
     * Only the part of the absolute value above the benign amount counts, rounded and capped at
     * 120 per match. Examples: damage 14 with benign 10 and ×1.25 gives 5; a generic 10 with
     * benign 4 and ×2 gives 12. A number that fails to parse scores 0.
     */
    private static int attributeAmountLoad(String rawAmount, double multiplier, double benign) {
        try {
            double value = Math.abs(Double.parseDouble(rawAmount));
            if (value <= benign) return 0;
            return (int) Math.min(120L, Math.round((value - benign) * multiplier));
        } catch (NumberFormatException ignored) {
            return 0;
        }
    }

    /**
     * Does nothing below load 95 unless debt reaches 80 or fractures exist. Tier is 1 below 120, 2
     * from 120, 3 from 145, 4 from 200 and 5 from 260, and effect amplifiers use tier − 1, capped
     * at 2. Effects and flaw pressure need load 95 or more; debt and fractures alone only warn and
     * drain.
     */
    private static void applyCarryInstability(ServerPlayer player, int load, String flaw, int repairDebt, int fractures, long now) {
        if (load < 95 && repairDebt < 80 && fractures <= 0) return;
        int tier = load >= 260 ? 5 : load >= 200 ? 4 : load >= 145 ? 3 : load >= 120 ? 2 : 1;
        warnPressure(player, load, flaw, repairDebt, fractures, now);

        if (load >= 95) {
            if (load >= 145) addEffect(player, MobEffects.f_19613_, 50, Math.min(2, tier - 1));
            if (load >= 190) addEffect(player, MobEffects.f_19599_, 45, Math.min(2, tier - 1));
            applyFlawPressure(player, load, flaw, tier, now);
        }

        CompoundTag persistent = player.getPersistentData();
        if ((repairDebt >= 80 || fractures > 0) && now >= persistent.m_128454_("ff_entropia_java_xp_drain")
                && player.f_36078_ > 0) {
            persistent.m_128356_("ff_entropia_java_xp_drain", now + 360L);
            // The drain runs at most once every 360 ticks. Example: debt 300 and 2 fractures give
            // 1 + 1 + 0 = 2 levels.
            int drain = Math.min(3, 1 + repairDebt / 240 + fractures / 3);
            player.m_6749_(-drain);
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11998_,
                    SoundSource.PLAYERS, 0.22F, 0.62F);
        }
        // From load 280 the player takes self-damage every 240 ticks at min(4, 0.75 + load / 160);
        // load 320 deals 2.75.
        if (load >= 280 && now >= persistent.m_128454_("ff_entropia_java_damage")) {
            persistent.m_128356_("ff_entropia_java_damage", now + 240L);
            player.m_6469_(player.m_269291_().m_269425_(), Math.min(4.0F, 0.75F + load / 160.0F));
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_215750_,
                    SoundSource.PLAYERS, 0.18F, 1.65F);
        }
    }

    /**
     * The flaw comes from the heaviest equipped item. Branches gated on now % period < 20 fire in
     * one 20-tick slice of each period, and with scans 20 ticks apart that slice catches about one
     * scan.
     */
    private static void applyFlawPressure(ServerPlayer player, int load, String flaw, int tier, long now) {
        switch (flaw == null ? "" : flaw) {
            case "fractured_matrix" -> {
                if (load >= 145) addEffect(player, MobEffects.f_19604_, 45, 0);
            }
            case "cinder_static" -> {
                if (load >= 160 && now % 120L < 20L) player.m_20254_(2);
            }
            case "gnawing_lattice" -> {
                if (load >= 125) player.m_36399_(Math.min(1.5F, 0.35F + load / 180.0F));
            }
            case "void_slag" -> {
                if (load >= 165) {
                    addEffect(player, MobEffects.f_19597_, 55, Math.min(2, tier - 1));
                    addEffect(player, MobEffects.f_216964_, 45, 0);
                }
            }
            case "hexing_feedback" -> {
                if (load >= 135) addEffect(player, MobEffects.f_19590_, 80, Math.min(2, tier));
            }
            case "orange_static" -> {
                if (load >= 145 && now % 110L < 20L) {
                    player.m_6469_(player.m_269291_().m_269425_(), Math.min(2.5F, 0.75F + load / 180.0F));
                    player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_144243_,
                            SoundSource.PLAYERS, 0.10F, 1.95F);
                }
            }
            case "shelfstorm_scarring" -> {
                if (load >= 190 && now % 160L < 20L) addEffect(player, MobEffects.f_19620_, 25, 0);
            }
            case "absolute_collapse" -> {
                if (load >= 280) {
                    addEffect(player, MobEffects.f_19615_, 50, load >= 360 ? 1 : 0);
                    addEffect(player, MobEffects.f_216964_, 60, 0);
                }
            }
            default -> {
            }
        }
    }

    /**
     * Full charge picks the apex variant. A damper within 6 blocks with effective power of 7 or
     * more lengthens the surge by 20 ticks per power point (6 for apex) and softens its cost.
     * Example: 70 charge at power 10 gives a standard surge of 1400 ticks and leaves 30 charge.
     */
    private static void activateLimitBreak(ServerPlayer player, ItemStack stack, int charge) {
        long now = player.m_9236_().m_46467_();
        boolean apex = charge >= LIMIT_CHARGE_MAX;
        int spend = apex ? 100 : LIMIT_STANDARD_COST;
        int multiplier = apex ? 2 : 1;
        int duration = apex ? LIMIT_APEX_TICKS : LIMIT_STANDARD_TICKS;
        BlockPos damperPos = findNearestDamper(player.m_9236_(), player.m_20183_(), 6);
        EntropiChamberSnapshot.ContainmentStatus status = damperPos == null
                ? null
                : containmentStatus(player.m_9236_(), damperPos);
        int containment = status == null ? 0 : effectiveContainmentPower(player, status);
        if (containment >= 7) {
            duration += apex ? containment * 6 : containment * 20;
        }
        CompoundTag tag = stack.m_41784_();
        tag.m_128379_(KEY_MARKED, true);
        ensureLimitModel(tag);
        tag.m_128405_(KEY_LIMIT_CHARGE, Math.max(0, charge - spend));
        tag.m_128356_(KEY_LIMIT_ACTIVE_UNTIL, now + duration);
        tag.m_128405_(KEY_LIMIT_BONUS, multiplier);
        if (tag.m_128461_(KEY_LIMIT_ENCHANT).isEmpty()) {
            tag.m_128359_(KEY_LIMIT_ENCHANT, chooseLimitEnchant(stack));
        }
        int instability = apex ? 35 : 12;
        int debt = apex ? 12 : 4;
        if (containment >= 7) {
            // Strong containment softens the instability and repair debt the surge costs.
            instability = Math.max(apex ? 14 : 4, instability - containment / 2);
            debt = Math.max(0, debt - containment / 8);
        }
        tag.m_128405_(KEY_ENTROPIA_INSTABILITY,
                Mth.m_14045_(tag.m_128451_(KEY_ENTROPIA_INSTABILITY) + instability, 0, 480));
        tag.m_128405_(KEY_REPAIR_DEBT, Mth.m_14045_(tag.m_128451_(KEY_REPAIR_DEBT) + debt, 0, 9999));
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11736_,
                SoundSource.PLAYERS, 0.55F, apex ? 1.65F : 1.35F);
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_144243_,
                SoundSource.PLAYERS, 0.35F, apex ? 0.85F : 1.15F);
        emitPlayerBurst(player, apex ? 96 : 48, apex);
        String message = apex ? "Apex Limit Break awakened." : "Limit Break awakened.";
        if (containment >= 7 && damperPos != null) {
            emitBlockBurst(player, damperPos, 22 + containment * 2);
            player.m_9236_().m_5594_(null, damperPos, SoundEvents.f_11739_, SoundSource.BLOCKS, 0.35F, 1.45F);
            message += " The " + status.tier() + " held the surge.";
        }
        player.m_5661_(Component.m_237113_(message).m_130940_(ChatFormatting.GOLD), false);
    }

    /**
     * Order matters. The limit bonus and the flaw splash are added first, the boss charge feed is
     * computed from that raised amount, and burst dampening runs last. Dampening applies only when
     * a limit is active or the main hand is marked or carries load of 85 or more.
     */
    private static float applyOffensiveLimitAndBurst(ServerPlayer player, LivingEntity target, float amount) {
        long now = player.m_9236_().m_46467_();
        ItemStack active = activeOffensiveStack(player, now);
        boolean boss = isBossOrElite(target);
        boolean limitActive = !active.m_41619_();
        boolean overcapMarked = isMarkedOrOvercap(player.m_21205_());
        if (limitActive) {
            int bonus = active.m_41784_().m_128451_(KEY_LIMIT_BONUS);
            amount += offensiveLimitBonus(active, target, Math.max(1, bonus));
            stressActiveItem(player, active, target, bonus, now);
        }
        amount = applyWeaponFlawOnHit(player, target, amount, now);
        if (boss) {
            // Feed needs a hit of at least 3, or of 2.5% of the boss's m_21233_ if that is larger.
            // Example: 20 damage against 300 gives round(20 / 300 × 70) = 5, clamped to 1–8.
            if (amount >= Math.max(3.0F, target.m_21233_() * 0.025F)) {
                int feed = Math.max(1, Math.min(8, Math.round(amount / Math.max(1.0F, target.m_21233_()) * 70.0F)));
                grantOffensiveLimitCharge(player, feed, now);
            }
            amount = applyBossBurstDampening(player, target, amount, limitActive || overcapMarked, now);
        }
        return amount;
    }

    /**
     * Each armor piece with an active limit adds its bonus (at least 1) to a reduction of 4.5% per
     * point, capped at 24%; two apex pieces give 18%. The reduced damage then feeds defensive
     * charge when it reaches 6, or 12% of the player's m_21233_ if that is larger, at most once
     * per 30 ticks.
     */
    private static float applyDefensiveLimitAndCharge(ServerPlayer player, float amount) {
        long now = player.m_9236_().m_46467_();
        int activeSlots = 0;
        int bonusSlots = 0;
        for (ItemStack armor : player.m_150109_().f_35975_) {
            if (isLimitActive(armor, now)) {
                activeSlots++;
                bonusSlots += Math.max(1, armor.m_41784_().m_128451_(KEY_LIMIT_BONUS));
                stressActiveItem(player, armor, player, armor.m_41784_().m_128451_(KEY_LIMIT_BONUS), now);
            }
        }
        if (activeSlots > 0) {
            float resist = Math.min(0.24F, 0.045F * bonusSlots);
            amount *= 1.0F - resist;
        }
        if (amount >= Math.max(6.0F, player.m_21233_() * 0.12F)) {
            CompoundTag persistent = player.getPersistentData();
            if (now >= persistent.m_128454_("ff_entropia_incoming_charge_tick")) {
                persistent.m_128356_("ff_entropia_incoming_charge_tick", now + 30L);
                // Example: 8 damage against 20 gives round(8 / 20 × 24) = 10, clamped to 9.
                int feed = Math.max(2, Math.min(9, Math.round(amount / Math.max(1.0F, player.m_21233_()) * 24.0F)));
                grantDefensiveLimitCharge(player, feed, now);
            }
        }
        return amount;
    }

    /**
     * The class adjustment comes first. Only held stacks that pass isChargeEligible gain charge,
     * and each gains the same amount.
     */
    private static void grantOffensiveLimitCharge(ServerPlayer player, int amount, long now) {
        amount = adjustLimitChargeForClass(player, amount, false);
        if (amount <= 0) return;
        grantChargeToStack(player.m_21205_(), amount, now);
        grantChargeToStack(player.m_21206_(), amount, now);
    }

    /**
     * Defensive charge also reaches worn armor, each piece filtered by isChargeEligible.
     */
    private static void grantDefensiveLimitCharge(ServerPlayer player, int amount, long now) {
        amount = adjustLimitChargeForClass(player, amount, true);
        if (amount <= 0) return;
        grantChargeToStack(player.m_21205_(), amount, now);
        grantChargeToStack(player.m_21206_(), amount, now);
        for (ItemStack armor : player.m_150109_().f_35975_) {
            grantChargeToStack(armor, amount, now);
        }
    }

    private static void grantChargeToStack(ItemStack stack, int amount, long now) {
        if (!isChargeEligible(stack, now)) return;
        addCharge(stack, amount);
    }

    /**
     * Stacks in an active limit break cannot charge, so a surge cannot refill itself while
     * running.
     */
    private static boolean isChargeEligible(ItemStack stack, long now) {
        return !stack.m_41619_() && isMarked(stack) && hasEnchantments(stack) && !isLimitActive(stack, now);
    }

    private static void addCharge(ItemStack stack, int amount) {
        CompoundTag tag = stack.m_41784_();
        ensureLimitModel(tag);
        tag.m_128405_(KEY_LIMIT_CHARGE, Mth.m_14045_(tag.m_128451_(KEY_LIMIT_CHARGE) + amount, 0, LIMIT_CHARGE_MAX));
    }

    /**
     * The main hand wins when both hands are active.
     */
    private static ItemStack activeOffensiveStack(ServerPlayer player, long now) {
        ItemStack main = player.m_21205_();
        if (isLimitActive(main, now)) return main;
        ItemStack off = player.m_21206_();
        if (isLimitActive(off, now)) return off;
        return ItemStack.f_41583_;
    }

    /**
     * A zero bonus counts as inactive even before the end time.
     */
    private static boolean isLimitActive(ItemStack stack, long now) {
        CompoundTag tag = stack.m_41783_();
        return tag != null
                && tag.m_128471_(KEY_MARKED)
                && tag.m_128454_(KEY_LIMIT_ACTIVE_UNTIL) > now
                && tag.m_128451_(KEY_LIMIT_BONUS) > 0;
    }

    /**
     * The bonus is a flat 1.5, or 3.5 at multiplier 2, plus an enchantment-specific term. The
     * smite and arthropod terms need a matching substring in the target's id path. Example: apex
     * smite on a path containing 'zombie' gives 3.5 + 3 = 6.5.
     */
    private static float offensiveLimitBonus(ItemStack stack, LivingEntity target, int multiplier) {
        String enchantId = stack.m_41784_().m_128461_(KEY_LIMIT_ENCHANT);
        float bonus = multiplier >= 2 ? 3.5F : 1.5F;
        ResourceLocation targetId = BuiltInRegistries.f_256780_.m_7981_(target.m_6095_());
        String targetPath = targetId == null ? "" : targetId.m_135815_().toLowerCase(Locale.ROOT);
        if ("minecraft:smite".equals(enchantId) && (targetPath.contains("zombie") || targetPath.contains("skeleton") || targetPath.contains("wither") || targetPath.contains("phantom"))) {
            bonus += multiplier * 1.5F;
        } else if ("minecraft:bane_of_arthropods".equals(enchantId) && (targetPath.contains("spider") || targetPath.contains("arthropod"))) {
            bonus += multiplier;
        } else if ("minecraft:power".equals(enchantId)) {
            bonus += multiplier * 0.75F;
        } else if ("minecraft:sharpness".equals(enchantId)) {
            bonus += multiplier * 0.5F;
        }
        return bonus;
    }

    /**
     * Each hit while active adds stress and debt. Stress is 1, or 2 + bonus against a boss (3
     * standard, 4 apex), before the class adjustment. Debt is 1 or 2 plus the class delta, floored
     * at 0. A sealed item at 180 or more instability may gain a fracture: 2.5% per hit at apex,
     * 0.8% otherwise.
     */
    private static void stressActiveItem(ServerPlayer player, ItemStack stack, LivingEntity target, int bonus, long now) {
        CompoundTag tag = stack.m_41784_();
        ensureLimitModel(tag);
        int stress = isBossOrElite(target) ? 2 + Math.max(1, bonus) : 1;
        stress = adjustLimitStressForClass(player, stress);
        tag.m_128405_(KEY_ENTROPIA_INSTABILITY,
                Mth.m_14045_(tag.m_128451_(KEY_ENTROPIA_INSTABILITY) + stress, 0, 480));
        int debt = Math.max(0, (bonus >= 2 ? 2 : 1) + classRepairDebtDelta(player));
        tag.m_128405_(KEY_REPAIR_DEBT, Mth.m_14045_(tag.m_128451_(KEY_REPAIR_DEBT) + debt, 0, 9999));
        if (tag.m_128471_(KEY_PERMANENT_SEAL) && tag.m_128451_(KEY_ENTROPIA_INSTABILITY) >= 180) {
            float chance = bonus >= 2 ? 0.025F : 0.008F;
            if (player.m_9236_().f_46441_.m_188501_() < chance) {
                tag.m_128405_(KEY_SEAL_FRACTURES, Mth.m_14045_(tag.m_128451_(KEY_SEAL_FRACTURES) + 1, 0, 99));
                player.m_5661_(Component.m_237113_("The Forbidden Seal fractured under Limit strain.").m_130940_(ChatFormatting.RED), false);
                player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11668_, SoundSource.PLAYERS, 0.25F, 1.8F);
            }
        }
    }

    /**
     * Dampens fast damage on bosses per attacker. Hits above a soft cap add only the square root
     * of the excess. Summed damage crossing a threshold starts 60 ticks of a lower cap and a 0.68
     * multiplier. Example, max 400: the cap is 42, so a 60 hit lands 46.24; once 48 accumulates
     * within 40 ticks, the cap falls to 24.
     */
    private static float applyBossBurstDampening(ServerPlayer player, LivingEntity target, float amount, boolean enhanced, long now) {
        if (!enhanced) return amount;
        // Entries whose window has lapsed and whose dampening has ended behave like fresh ones.
        BOSS_BURSTS.values().removeIf(s -> now - s.windowStart > BURST_WINDOW_TICKS && now >= s.dampenUntil);
        String key = target.m_20148_() + ":" + player.m_20148_();
        BurstState state = BOSS_BURSTS.computeIfAbsent(key, ignored -> new BurstState(now));
        // A lapsed window restarts the sum but keeps any dampening that is still running.
        if (now - state.windowStart > BURST_WINDOW_TICKS) {
            state.windowStart = now;
            state.damage = 0.0F;
        }
        boolean dampened = now < state.dampenUntil;
        // Hits above the soft cap only add the square root of the excess.
        float cap = Math.max(8.0F, target.m_21233_() * (dampened ? 0.060F : 0.105F));
        if (amount > cap) {
            float excess = amount - cap;
            amount = cap + (float) Math.sqrt(Math.max(0.0F, excess));
        }
        if (dampened) {
            amount *= 0.68F;
        }
        state.damage += amount;
        float threshold = Math.max(12.0F, target.m_21233_() * 0.12F);
        // The sum keeps growing during dampening but cannot restart dampening until dampenUntil
        // has passed.
        if (state.damage >= threshold && now >= state.dampenUntil) {
            state.dampenUntil = now + BURST_DAMPEN_TICKS;
            state.damage = 0.0F;
            player.m_9236_().m_5594_(null, target.m_20183_(), SoundEvents.f_12346_, SoundSource.HOSTILE, 0.75F, 0.65F);
            emitEntityBurst(target, 34);
        }
        return amount;
    }

    /**
     * Runs on scans when the persistent timer allows. Power below 3 returns before the timer is
     * set, so the next scan looks again. Otherwise the next pulse is 120 ticks away at power 12 or
     * more, else 200. Held and worn marked items are stabilised, and particles and sound play only
     * if anything changed.
     */
    private static void tickNearbyContainmentField(ServerPlayer player, long now) {
        CompoundTag persistent = player.getPersistentData();
        if (now < persistent.m_128454_("ff_entropia_field_next")) return;
        BlockPos damperPos = findNearestDamper(player.m_9236_(), player.m_20183_(), 6);
        if (damperPos == null) return;
        EntropiChamberSnapshot.ContainmentStatus status = containmentStatus(player.m_9236_(), damperPos);
        int containment = effectiveContainmentPower(player, status);
        if (containment < 3) return;
        persistent.m_128356_("ff_entropia_field_next", now + (20L * (containment >= 12 ? 6L : 10L)));

        int changed = 0;
        changed += stabilizeStackInContainmentField(player.m_21205_(), containment, now);
        changed += stabilizeStackInContainmentField(player.m_21206_(), containment, now);
        for (ItemStack armor : player.m_150109_().f_35975_) {
            changed += stabilizeStackInContainmentField(armor, containment, now);
        }
        if (changed <= 0) return;
        emitBlockBurst(player, damperPos, 8 + containment);
        player.m_9236_().m_5594_(null, damperPos, SoundEvents.f_144243_, SoundSource.BLOCKS, 0.18F, 1.65F);
        if (containment >= 12 && now >= persistent.m_128454_("ff_entropia_field_message_next")) {
            persistent.m_128356_("ff_entropia_field_message_next", now + 900L);
        }
    }

    /**
     * Skips unmarked and active stacks. Instability drops by max(1, power / 5). From power 7, debt
     * drops by max(1, power / 4). From power 12, a calm item gains 1 charge up to 40, judged after
     * those reductions. Example at power 12: instability 20 → 18, debt 10 → 7, charge 39 → 40.
     */
    private static int stabilizeStackInContainmentField(ItemStack stack, int containment, long now) {
        if (stack.m_41619_() || !isMarked(stack)) return 0;
        CompoundTag tag = stack.m_41784_();
        ensureLimitModel(tag);
        if (isLimitActive(stack, now)) return 0;

        int changed = 0;
        int volatility = Math.max(0, tag.m_128451_(KEY_ENTROPIA_INSTABILITY));
        if (volatility > 0) {
            int recovered = Math.max(1, containment / 5);
            tag.m_128405_(KEY_ENTROPIA_INSTABILITY, Math.max(0, volatility - recovered));
            changed++;
        }
        int debt = Math.max(0, tag.m_128451_(KEY_REPAIR_DEBT));
        if (debt > 0 && containment >= 7) {
            int forgiven = Math.max(1, containment / 4);
            tag.m_128405_(KEY_REPAIR_DEBT, Math.max(0, debt - forgiven));
            changed++;
        }
        int charge = Mth.m_14045_(tag.m_128451_(KEY_LIMIT_CHARGE), 0, LIMIT_CHARGE_MAX);
        if (containment >= 12
                && charge < LIMIT_STANDARD_COST
                && tag.m_128451_(KEY_SEAL_FRACTURES) <= 0
                && tag.m_128451_(KEY_REPAIR_DEBT) <= 12
                && tag.m_128451_(KEY_ENTROPIA_INSTABILITY) <= 24) {
            tag.m_128405_(KEY_LIMIT_CHARGE, Math.min(LIMIT_STANDARD_COST, charge + 1));
            changed++;
        }
        return changed;
    }

    /**
     * Scans a box of ±radius horizontally and ±2 vertically, which is 845 positions at radius 6,
     * and picks the smallest squared distance. On ties the first position found in x, y, z order
     * wins. Returns null when no damper is present.
     */
    private static BlockPos findNearestDamper(Level level, BlockPos origin, int radius) {
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = -radius; x <= radius; x++) {
            for (int y = -2; y <= 2; y++) {
                for (int z = -radius; z <= radius; z++) {
                    cursor.m_122178_(origin.m_123341_() + x, origin.m_123342_() + y, origin.m_123343_() + z);
                    if (!level.m_8055_(cursor).m_60713_(ModContent.ENTROPI_DAMPER.get())) continue;
                    int dx = cursor.m_123341_() - origin.m_123341_();
                    int dy = cursor.m_123342_() - origin.m_123342_();
                    int dz = cursor.m_123343_() - origin.m_123343_();
                    double distance = dx * dx + dy * dy + dz * dz;
                    if (distance < bestDistance) {
                        bestDistance = distance;
                        best = cursor.m_7949_();
                    }
                }
            }
        }
        return best;
    }

    /**
     * Effective power for a damper position, combining the chamber scan with the class bonus.
     */
    private static int containmentPower(ServerPlayer player, BlockPos damperPos) {
        return effectiveContainmentPower(player, containmentStatus(player.m_9236_(), damperPos));
    }

    private static EntropiChamberSnapshot.ContainmentStatus containmentStatus(Level level, BlockPos damperPos) {
        return EntropiChamberSnapshot.scan(level, damperPos).status();
    }

    /**
     * Plays a cue and particles sized from the chamber's base power, 18 plus 2 per point.
     */
    private static void showContainmentDiagnostics(ServerPlayer player, BlockPos damperPos) {
        EntropiChamberSnapshot snapshot = EntropiChamberSnapshot.scan(player.m_9236_(), damperPos);
        EntropiChamberSnapshot.ContainmentStatus status = snapshot.status();
        int classBonus = classContainmentBonus(player);
        int effective = effectiveContainmentPower(player, status);
        player.m_9236_().m_5594_(null, damperPos, SoundEvents.f_144243_, SoundSource.BLOCKS, 0.35F, 1.35F);
        emitBlockBurst(player, damperPos, 18 + status.power() * 2);
    }

    /**
     * An empty hand shows diagnostics, and unmarked items fall through to normal handling. A
     * marked item tries the seal first and tries repair only if sealing is not possible.
     */
    private static boolean handleDamperUse(ServerPlayer player, BlockPos damperPos) {
        ItemStack main = player.m_21205_();
        if (main.m_41619_()) {
            showContainmentDiagnostics(player, damperPos);
            return true;
        }
        if (!isMarked(main)) return false;
        if (tryApplyForbiddenSeal(player, main, damperPos)) return true;
        return tryRepairWithDamper(player, main, damperPos);
    }

    /**
     * Needs a damper at anchorPos.m_7494_(). The off-hand item picks the rite: Items.f_220224_
     * with an enchanted main hand imprints an unmarked item or infuses a marked one, the
     * Blocks.f_152490_ item quenches, and Items.f_42735_ refracts. Every non-rite case returns
     * true, so the click is consumed even when nothing happens.
     */
    private static boolean handleAnchorUse(ServerPlayer player, BlockPos anchorPos) {
        BlockPos damperPos = anchorPos.m_7494_();
        if (!player.m_9236_().m_8055_(damperPos).m_60713_(ModContent.ENTROPI_DAMPER.get())) {
            player.m_9236_().m_5594_(null, anchorPos, SoundEvents.f_12377_.m_203334_(), SoundSource.BLOCKS, 0.45F, 0.80F);
            return true;
        }
        ItemStack main = player.m_21205_();
        ItemStack off = player.m_21206_();
        if (main.m_41619_()) {
            showContainmentDiagnostics(player, damperPos);
            return true;
        }
        if (off.m_150930_(Items.f_220224_) && hasEnchantments(main)) {
            if (isMarked(main)) return tryAnchorInfuseCharge(player, main, anchorPos, damperPos);
            return tryAnchorImprint(player, main, anchorPos, damperPos);
        }
        if (off.m_150930_(Blocks.f_152490_.m_5456_()) && isMarked(main)) {
            return tryAnchorQuench(player, main, anchorPos, damperPos);
        }
        if (off.m_150930_(Items.f_42735_) && isMarked(main)) {
            return tryAnchorRefraction(player, main, anchorPos, damperPos);
        }
        return true;
    }

    /**
     * Acts only within a squared distance of 64, that is 8 blocks, of the anchor's centre, and
     * only when the block entity is an EntropiAnchorBlockEntity. Action 0 fills from the player, 1
     * withdraws the slot and 2 inserts the held item; other values do nothing.
     */
    public static void handleAnchorSlotAction(ServerPlayer player, BlockPos anchorPos, int action, int slot) {
        if (player == null || player.m_20275_(anchorPos.m_123341_() + 0.5, anchorPos.m_123342_() + 0.5, anchorPos.m_123343_() + 0.5) > 64.0) {
            return;
        }
        if (!(player.m_9236_().m_7702_(anchorPos) instanceof EntropiAnchorBlockEntity anchor)) return;
        if (action == 0) {
            anchor.smartFillFromPlayer(player);
        } else if (action == 1) {
            anchor.withdrawSlot(player, slot);
        } else if (action == 2) {
            anchor.insertHeldIntoSlot(player, slot);
        } else {
            String message = "Unknown Anchor action.";
        }
    }

    /**
     * Checks the distance, the anchor block and a damper at anchorPos.m_7494_(). With an anchor
     * block entity the rite uses its stored items. Otherwise it uses the main hand with off-hand
     * materials, each rite guarded by the same item conditions as handleAnchorUse. Any failure
     * plays a failure sound.
     */
    public static void runRiteFromUi(ServerPlayer player, BlockPos anchorPos, String riteId) {
        if (player == null || riteId == null) return;
        if (player.m_20275_(anchorPos.m_123341_() + 0.5, anchorPos.m_123342_() + 0.5, anchorPos.m_123343_() + 0.5) > 64.0) {
            return;
        }
        if (!player.m_9236_().m_8055_(anchorPos).m_60713_(ModContent.ENTROPI_ANCHOR.get())) return;
        BlockPos damperPos = anchorPos.m_7494_();
        if (!player.m_9236_().m_8055_(damperPos).m_60713_(ModContent.ENTROPI_DAMPER.get())) return;

        boolean handled;
        if (player.m_9236_().m_7702_(anchorPos) instanceof EntropiAnchorBlockEntity anchor) {
            handled = runStoredAnchorRite(player, anchor, anchorPos, damperPos, riteId);
        } else {
            ItemStack main = player.m_21205_();
            handled = switch (riteId) {
                case "imprint" -> !main.m_41619_() && hasEnchantments(main) && !isMarked(main) && tryAnchorImprint(player, main, anchorPos, damperPos);
                case "infuse_charge" -> !main.m_41619_() && isMarked(main) && tryAnchorInfuseCharge(player, main, anchorPos, damperPos);
                case "quench" -> !main.m_41619_() && isMarked(main) && tryAnchorQuench(player, main, anchorPos, damperPos);
                case "refraction" -> !main.m_41619_() && isMarked(main) && tryAnchorRefraction(player, main, anchorPos, damperPos);
                case "bind_seal" -> !main.m_41619_() && isMarked(main) && tryApplyForbiddenSeal(player, main, damperPos);
                default -> false;
            };
        }

        if (!handled) {
            EntropiChamberSnapshot snapshot = EntropiChamberSnapshot.scan(player.m_9236_(), damperPos);
            // Failure sounds only. Success sounds remain inside each rite.
            player.m_9236_().m_5594_(null, anchorPos, SoundEvents.f_12377_.m_203334_(), SoundSource.BLOCKS, 0.35F, 0.80F);
        }
    }

    /**
     * Slot 0 holds the item worked on, slot 1 the rite material and slot 2 the seal. The block
     * entity is synced only after a successful rite.
     */
    private static boolean runStoredAnchorRite(ServerPlayer player, EntropiAnchorBlockEntity anchor, BlockPos anchorPos, BlockPos damperPos, String riteId) {
        ItemStack weapon = anchor.getItem(0);
        ItemStack imprintMaterial = anchor.getItem(1);
        ItemStack seal = anchor.getItem(2);
        boolean handled = switch (riteId) {
            case "imprint" -> tryStoredAnchorImprint(player, anchor, weapon, imprintMaterial, anchorPos, damperPos);
            case "infuse_charge" -> tryStoredAnchorInfuseCharge(player, anchor, weapon, imprintMaterial, anchorPos, damperPos);
            case "quench" -> tryStoredAnchorQuench(player, anchor, weapon, imprintMaterial, anchorPos, damperPos);
            case "refraction" -> tryStoredAnchorRefraction(player, anchor, weapon, imprintMaterial, anchorPos, damperPos);
            case "bind_seal" -> tryStoredForbiddenSeal(player, anchor, weapon, seal, damperPos);
            default -> false;
        };
        if (handled) anchor.sync();
        return handled;
    }

    /**
     * Needs an enchanted, unmarked item, power of 7 or more, 5 of f_36078_ and an Items.f_220224_
     * material. Entropia is 84 + 4 per power point + 16 with a lens lock, capped at 160 (220 with
     * a pylon ring). Example: power 10 with a lens gives 140, flaw void_slag. Charge is raised to
     * 100 with both ring and lock, else to 40.
     */
    private static boolean tryStoredAnchorImprint(ServerPlayer player, EntropiAnchorBlockEntity anchor, ItemStack stack, ItemStack material, BlockPos anchorPos, BlockPos damperPos) {
        EntropiChamberSnapshot.ContainmentStatus status = containmentStatus(player.m_9236_(), damperPos);
        int power = effectiveContainmentPower(player, status);
        if (stack.m_41619_() || !hasEnchantments(stack) || isMarked(stack) || power < 7
                || player.f_36078_ < 5
                || !material.m_150930_(Items.f_220224_)) {
            return false;
        }
        material.m_41774_(1);
        player.m_6749_(-5);
        int entropia = Math.max(41, Math.min(status.pylonRing() ? 220 : 160, 84 + power * 4 + (status.lensLock() ? 16 : 0)));
        applyEntropiBacklash(player, stack, entropia, "anchor_storage_imprint", true);
        CompoundTag tag = stack.m_41784_();
        ensureLimitModel(tag);
        int charge = status.pylonRing() && status.lensLock() ? 100 : LIMIT_STANDARD_COST;
        tag.m_128405_(KEY_LIMIT_CHARGE, Math.max(tag.m_128451_(KEY_LIMIT_CHARGE), charge));
        // Extra instability is 8 + power / 2, plus 12 when charge was raised to 100; power 10 at
        // full charge adds 25.
        tag.m_128405_(KEY_ENTROPIA_INSTABILITY, Mth.m_14045_(tag.m_128451_(KEY_ENTROPIA_INSTABILITY) + 8 + power / 2 + (charge >= 100 ? 12 : 0), 0, 480));
        emitBlockBurst(player, anchorPos, 28 + power * 2);
        player.m_9236_().m_5594_(null, anchorPos, SoundEvents.f_12376_, SoundSource.BLOCKS, 0.65F, 1.15F);
        return true;
    }

    /**
     * Refused at full charge before any material is spent. Charge gain is 20 + power (30 from
     * power 14), +12 with a pylon ring and +8 with a lens lock. Example at power 10 with a ring:
     * +42 charge, instability +8, debt +3 (+2 with a lock).
     */
    private static boolean tryStoredAnchorInfuseCharge(ServerPlayer player, EntropiAnchorBlockEntity anchor, ItemStack stack, ItemStack material, BlockPos anchorPos, BlockPos damperPos) {
        EntropiChamberSnapshot.ContainmentStatus status = containmentStatus(player.m_9236_(), damperPos);
        int power = effectiveContainmentPower(player, status);
        if (stack.m_41619_() || !isMarked(stack) || power < 5 || player.f_36078_ < 2
                || !material.m_150930_(Items.f_220224_)) {
            return false;
        }
        CompoundTag tag = stack.m_41784_();
        ensureLimitModel(tag);
        int charge = tag.m_128451_(KEY_LIMIT_CHARGE);
        if (charge >= LIMIT_CHARGE_MAX) return false;
        material.m_41774_(1);
        player.m_6749_(-2);
        int added = power >= 14 ? 30 : 20 + power;
        if (status.pylonRing()) added += 12;
        if (status.lensLock()) added += 8;
        tag.m_128405_(KEY_LIMIT_CHARGE, Mth.m_14045_(charge + added, 0, LIMIT_CHARGE_MAX));
        int instability = Math.max(status.pylonRing() ? 2 : 4, 10 - power / 4);
        tag.m_128405_(KEY_ENTROPIA_INSTABILITY, Mth.m_14045_(tag.m_128451_(KEY_ENTROPIA_INSTABILITY) + instability, 0, 480));
        tag.m_128405_(KEY_REPAIR_DEBT, Mth.m_14045_(tag.m_128451_(KEY_REPAIR_DEBT) + Math.max(0, 4 - power / 6 - (status.lensLock() ? 1 : 0)), 0, 9999));
        emitBlockBurst(player, anchorPos, 16 + power * 2);
        player.m_9236_().m_5594_(null, anchorPos, SoundEvents.f_12376_, SoundSource.BLOCKS, 0.45F, 1.35F);
        return true;
    }

    /**
     * Needs power of 3 or more, 4 of f_36078_, a Blocks.f_152490_ material and something to
     * reduce. Example at power 8 with a ring: instability −90, debt −169, fractures −1 (−2 with a
     * lock), scar −58. Lowering the scar floor does not lower existing damage, because
     * enforceScarFloor only raises damage to the floor.
     */
    private static boolean tryStoredAnchorQuench(ServerPlayer player, EntropiAnchorBlockEntity anchor, ItemStack stack, ItemStack material, BlockPos anchorPos, BlockPos damperPos) {
        EntropiChamberSnapshot.ContainmentStatus status = containmentStatus(player.m_9236_(), damperPos);
        int power = effectiveContainmentPower(player, status);
        if (stack.m_41619_() || !isMarked(stack) || power < 3 || player.f_36078_ < 4
                || !material.m_150930_(Blocks.f_152490_.m_5456_())) {
            return false;
        }
        CompoundTag tag = stack.m_41784_();
        ensureLimitModel(tag);
        int instability = tag.m_128451_(KEY_ENTROPIA_INSTABILITY);
        int debt = tag.m_128451_(KEY_REPAIR_DEBT);
        int fractures = tag.m_128451_(KEY_SEAL_FRACTURES);
        int scar = tag.m_128451_(KEY_SCAR_FLOOR);
        if (instability <= 0 && debt <= 0 && fractures <= 0 && scar <= 0) return false;
        material.m_41774_(1);
        player.m_6749_(-4);
        int cool = status.pylonRing() ? 18 : 0;
        tag.m_128405_(KEY_ENTROPIA_INSTABILITY, Math.max(0, instability - (40 + power * 4 + cool)));
        tag.m_128405_(KEY_REPAIR_DEBT, Math.max(0, debt - (55 + power * 12 + cool)));
        tag.m_128405_(KEY_SEAL_FRACTURES, Math.max(0, fractures - Math.max(1, power / 8 + (status.lensLock() ? 1 : 0))));
        if (scar > 0) {
            tag.m_128405_(KEY_SCAR_FLOOR, Math.max(0, scar - (16 + power * 3 + cool)));
            enforceScarFloor(stack, tag);
        }
        emitBlockBurst(player, anchorPos, 22 + power * 2);
        player.m_9236_().m_5594_(null, anchorPos, SoundEvents.f_144050_, SoundSource.BLOCKS, 0.65F, 0.90F);
        return true;
    }

    /**
     * Needs power of 12 or more and 8 of f_36078_; instability alone does not qualify. Example at
     * power 12 with ring and lock (bonus 56): scar −152, fractures −3, debt −256, instability −72.
     */
    private static boolean tryStoredAnchorRefraction(ServerPlayer player, EntropiAnchorBlockEntity anchor, ItemStack stack, ItemStack material, BlockPos anchorPos, BlockPos damperPos) {
        EntropiChamberSnapshot.ContainmentStatus status = containmentStatus(player.m_9236_(), damperPos);
        int power = effectiveContainmentPower(player, status);
        if (stack.m_41619_() || !isMarked(stack) || power < 12 || player.f_36078_ < 8
                || !material.m_150930_(Items.f_42735_)) {
            return false;
        }
        CompoundTag tag = stack.m_41784_();
        ensureLimitModel(tag);
        int scar = tag.m_128451_(KEY_SCAR_FLOOR);
        int fractures = tag.m_128451_(KEY_SEAL_FRACTURES);
        int debt = tag.m_128451_(KEY_REPAIR_DEBT);
        if (scar <= 0 && fractures <= 0 && debt <= 0) return false;
        material.m_41774_(1);
        player.m_6749_(-8);
        int bonus = (status.pylonRing() ? 32 : 0) + (status.lensLock() ? 24 : 0);
        tag.m_128405_(KEY_SCAR_FLOOR, Math.max(0, scar - (48 + power * 4 + bonus)));
        tag.m_128405_(KEY_SEAL_FRACTURES, Math.max(0, fractures - (1 + power / 10 + (status.pylonRing() ? 1 : 0))));
        tag.m_128405_(KEY_REPAIR_DEBT, Math.max(0, debt - (80 + power * 10 + bonus)));
        tag.m_128405_(KEY_ENTROPIA_INSTABILITY, Math.max(0, tag.m_128451_(KEY_ENTROPIA_INSTABILITY) - (20 + power * 2 + bonus / 2)));
        enforceScarFloor(stack, tag);
        emitBlockBurst(player, anchorPos, 34 + power * 2);
        player.m_9236_().m_5594_(null, anchorPos, SoundEvents.f_11736_, SoundSource.BLOCKS, 0.50F, 1.40F);
        return true;
    }

    /**
     * Has no power minimum; the cost is max(18, 30 − power) of f_36078_, for example 25 at power 5
     * and 18 from power 12. A chosen limit enchantment is stored before the cost check, so it
     * stays even when the rite fails. Success sets that enchantment to its cap plus one, seals it,
     * clears the suppressed record, removes one fracture and adds 25 debt.
     */
    private static boolean tryStoredForbiddenSeal(ServerPlayer player, EntropiAnchorBlockEntity anchor, ItemStack stack, ItemStack seal, BlockPos damperPos) {
        if (stack.m_41619_() || !isMarked(stack) || seal.m_41619_() || !seal.m_150930_(ModContent.FORBIDDEN_SEAL.get())) return false;
        CompoundTag tag = stack.m_41784_();
        ensureLimitModel(tag);
        if (tag.m_128471_(KEY_PERMANENT_SEAL)) return false;
        String enchantId = tag.m_128461_(KEY_LIMIT_ENCHANT);
        if (enchantId.isEmpty()) {
            enchantId = chooseLimitEnchant(stack);
            tag.m_128359_(KEY_LIMIT_ENCHANT, enchantId);
        }
        EntropiChamberSnapshot.ContainmentStatus status = containmentStatus(player.m_9236_(), damperPos);
        int power = effectiveContainmentPower(player, status);
        int cost = Math.max(18, 30 - power);
        if (enchantId.isEmpty() || !hasSealCandidate(stack, enchantId, tag) || player.f_36078_ < cost) {
            return false;
        }
        // Example: sharpness 9 becomes 6, which the seal's raised cap then allows. A suppressed
        // level sitting at cap is raised to cap plus one.
        if (!legalizeSelectedOvercap(stack, enchantId)) return false;
        seal.m_41774_(1);
        player.m_6749_(-cost);
        tag = stack.m_41784_();
        ensureLimitModel(tag);
        tag.m_128379_(KEY_PERMANENT_SEAL, true);
        tag.m_128359_(KEY_PERMANENT_SEAL_ENCHANT, enchantId);
        tag.m_128405_(KEY_SUPPRESSED_OVER, 0);
        tag.m_128405_(KEY_SEAL_FRACTURES, Math.max(0, tag.m_128451_(KEY_SEAL_FRACTURES) - 1));
        tag.m_128405_(KEY_REPAIR_DEBT, Mth.m_14045_(tag.m_128451_(KEY_REPAIR_DEBT) + 25, 0, 9999));
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11671_, SoundSource.PLAYERS, 0.75F, 1.25F);
        emitBlockBurst(player, damperPos, 28 + power * 2);
        return true;
    }

    /**
     * Hand-held version of the stored imprint. The material comes from the off hand and the
     * formulas are the same; the callers check that the item is enchanted and unmarked.
     */
    private static boolean tryAnchorImprint(ServerPlayer player, ItemStack stack, BlockPos anchorPos, BlockPos damperPos) {
        EntropiChamberSnapshot.ContainmentStatus status = containmentStatus(player.m_9236_(), damperPos);
        int power = effectiveContainmentPower(player, status);
        if (power < 7 || player.f_36078_ < 5 || !player.m_21206_().m_150930_(Items.f_220224_)) {
            return false;
        }
        player.m_21206_().m_41774_(1);
        player.m_6749_(-5);
        int entropia = Math.max(41, Math.min(status.pylonRing() ? 220 : 160, 84 + power * 4 + (status.lensLock() ? 16 : 0)));
        applyEntropiBacklash(player, stack, entropia, "anchor_imprint", true);
        CompoundTag tag = stack.m_41784_();
        ensureLimitModel(tag);
        int charge = status.pylonRing() && status.lensLock() ? 100 : LIMIT_STANDARD_COST;
        tag.m_128405_(KEY_LIMIT_CHARGE, Math.max(tag.m_128451_(KEY_LIMIT_CHARGE), charge));
        tag.m_128405_(KEY_ENTROPIA_INSTABILITY, Mth.m_14045_(tag.m_128451_(KEY_ENTROPIA_INSTABILITY) + 8 + power / 2 + (charge >= 100 ? 12 : 0), 0, 480));
        emitBlockBurst(player, anchorPos, 28 + power * 2);
        player.m_9236_().m_5594_(null, anchorPos, SoundEvents.f_12376_, SoundSource.BLOCKS, 0.65F, 1.15F);
        return true;
    }

    /**
     * Off-hand version of the stored infusion, with the same gains and costs.
     */
    private static boolean tryAnchorInfuseCharge(ServerPlayer player, ItemStack stack, BlockPos anchorPos, BlockPos damperPos) {
        EntropiChamberSnapshot.ContainmentStatus status = containmentStatus(player.m_9236_(), damperPos);
        int power = effectiveContainmentPower(player, status);
        if (power < 5 || player.f_36078_ < 2 || !player.m_21206_().m_150930_(Items.f_220224_)) {
            return false;
        }
        CompoundTag tag = stack.m_41784_();
        ensureLimitModel(tag);
        int charge = tag.m_128451_(KEY_LIMIT_CHARGE);
        if (charge >= LIMIT_CHARGE_MAX) return false;
        player.m_21206_().m_41774_(1);
        player.m_6749_(-2);
        int added = power >= 14 ? 30 : 20 + power;
        if (status.pylonRing()) added += 12;
        if (status.lensLock()) added += 8;
        tag.m_128405_(KEY_LIMIT_CHARGE, Mth.m_14045_(charge + added, 0, LIMIT_CHARGE_MAX));
        int instability = Math.max(status.pylonRing() ? 2 : 4, 10 - power / 4);
        tag.m_128405_(KEY_ENTROPIA_INSTABILITY, Mth.m_14045_(tag.m_128451_(KEY_ENTROPIA_INSTABILITY) + instability, 0, 480));
        tag.m_128405_(KEY_REPAIR_DEBT, Mth.m_14045_(tag.m_128451_(KEY_REPAIR_DEBT) + Math.max(0, 4 - power / 6 - (status.lensLock() ? 1 : 0)), 0, 9999));
        emitBlockBurst(player, anchorPos, 16 + power * 2);
        player.m_9236_().m_5594_(null, anchorPos, SoundEvents.f_12376_, SoundSource.BLOCKS, 0.45F, 1.35F);
        return true;
    }

    /**
     * Off-hand version of the stored quench, with the same reductions.
     */
    private static boolean tryAnchorQuench(ServerPlayer player, ItemStack stack, BlockPos anchorPos, BlockPos damperPos) {
        EntropiChamberSnapshot.ContainmentStatus status = containmentStatus(player.m_9236_(), damperPos);
        int power = effectiveContainmentPower(player, status);
        if (power < 3 || player.f_36078_ < 4 || !player.m_21206_().m_150930_(Blocks.f_152490_.m_5456_())) {
            return false;
        }
        CompoundTag tag = stack.m_41784_();
        ensureLimitModel(tag);
        int instability = tag.m_128451_(KEY_ENTROPIA_INSTABILITY);
        int debt = tag.m_128451_(KEY_REPAIR_DEBT);
        int fractures = tag.m_128451_(KEY_SEAL_FRACTURES);
        int scar = tag.m_128451_(KEY_SCAR_FLOOR);
        if (instability <= 0 && debt <= 0 && fractures <= 0 && scar <= 0) return false;
        player.m_21206_().m_41774_(1);
        player.m_6749_(-4);
        int cool = status.pylonRing() ? 18 : 0;
        tag.m_128405_(KEY_ENTROPIA_INSTABILITY, Math.max(0, instability - (40 + power * 4 + cool)));
        tag.m_128405_(KEY_REPAIR_DEBT, Math.max(0, debt - (55 + power * 12 + cool)));
        tag.m_128405_(KEY_SEAL_FRACTURES, Math.max(0, fractures - Math.max(1, power / 8 + (status.lensLock() ? 1 : 0))));
        if (scar > 0) {
            tag.m_128405_(KEY_SCAR_FLOOR, Math.max(0, scar - (16 + power * 3 + cool)));
            enforceScarFloor(stack, tag);
        }
        emitBlockBurst(player, anchorPos, 22 + power * 2);
        player.m_9236_().m_5594_(null, anchorPos, SoundEvents.f_144050_, SoundSource.BLOCKS, 0.65F, 0.90F);
        return true;
    }

    /**
     * Off-hand version of the stored refraction, with the same reductions.
     */
    private static boolean tryAnchorRefraction(ServerPlayer player, ItemStack stack, BlockPos anchorPos, BlockPos damperPos) {
        EntropiChamberSnapshot.ContainmentStatus status = containmentStatus(player.m_9236_(), damperPos);
        int power = effectiveContainmentPower(player, status);
        if (power < 12 || player.f_36078_ < 8 || !player.m_21206_().m_150930_(Items.f_42735_)) {
            return false;
        }
        CompoundTag tag = stack.m_41784_();
        ensureLimitModel(tag);
        int scar = tag.m_128451_(KEY_SCAR_FLOOR);
        int fractures = tag.m_128451_(KEY_SEAL_FRACTURES);
        int debt = tag.m_128451_(KEY_REPAIR_DEBT);
        if (scar <= 0 && fractures <= 0 && debt <= 0) return false;
        player.m_21206_().m_41774_(1);
        player.m_6749_(-8);
        int bonus = (status.pylonRing() ? 32 : 0) + (status.lensLock() ? 24 : 0);
        tag.m_128405_(KEY_SCAR_FLOOR, Math.max(0, scar - (48 + power * 4 + bonus)));
        tag.m_128405_(KEY_SEAL_FRACTURES, Math.max(0, fractures - (1 + power / 10 + (status.pylonRing() ? 1 : 0))));
        tag.m_128405_(KEY_REPAIR_DEBT, Math.max(0, debt - (80 + power * 10 + bonus)));
        tag.m_128405_(KEY_ENTROPIA_INSTABILITY, Math.max(0, tag.m_128451_(KEY_ENTROPIA_INSTABILITY) - (20 + power * 2 + bonus / 2)));
        enforceScarFloor(stack, tag);
        emitBlockBurst(player, anchorPos, 34 + power * 2);
        player.m_9236_().m_5594_(null, anchorPos, SoundEvents.f_11736_, SoundSource.BLOCKS, 0.50F, 1.40F);
        return true;
    }

    /**
     * Hand version of the seal rite. The seal item may be anywhere in the inventory, and the first
     * matching slot loses one.
     */
    private static boolean tryApplyForbiddenSeal(ServerPlayer player, ItemStack stack, BlockPos damperPos) {
        CompoundTag tag = stack.m_41784_();
        ensureLimitModel(tag);
        if (tag.m_128471_(KEY_PERMANENT_SEAL)) return false;

        String enchantId = tag.m_128461_(KEY_LIMIT_ENCHANT);
        if (enchantId.isEmpty()) {
            enchantId = chooseLimitEnchant(stack);
            tag.m_128359_(KEY_LIMIT_ENCHANT, enchantId);
        }
        EntropiChamberSnapshot.ContainmentStatus status = containmentStatus(player.m_9236_(), damperPos);
        int power = effectiveContainmentPower(player, status);
        int cost = Math.max(18, 30 - power);
        if (enchantId.isEmpty() || !hasSealCandidate(stack, enchantId, tag) || !playerHasItem(player, ModContent.FORBIDDEN_SEAL.get()) || player.f_36078_ < cost) {
            return false;
        }

        if (!legalizeSelectedOvercap(stack, enchantId)) return false;
        removeOneItem(player, ModContent.FORBIDDEN_SEAL.get());
        player.m_6749_(-cost);
        tag = stack.m_41784_();
        ensureLimitModel(tag);
        tag.m_128379_(KEY_PERMANENT_SEAL, true);
        tag.m_128359_(KEY_PERMANENT_SEAL_ENCHANT, enchantId);
        tag.m_128405_(KEY_SUPPRESSED_OVER, 0);
        tag.m_128405_(KEY_SEAL_FRACTURES, Math.max(0, tag.m_128451_(KEY_SEAL_FRACTURES) - 1));
        tag.m_128405_(KEY_REPAIR_DEBT, Mth.m_14045_(tag.m_128451_(KEY_REPAIR_DEBT) + 25, 0, 9999));
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11671_, SoundSource.PLAYERS, 0.75F, 1.25F);
        emitBlockBurst(player, damperPos, 28 + power * 2);
        return true;
    }

    /**
     * An already sealed stack has no candidate. A recorded suppression qualifies even though the
     * level was cut to cap. Otherwise the current level must exceed the base cap, not the allowed
     * one. An id missing from the registry or from the stack gives false.
     */
    private static boolean hasSealCandidate(ItemStack stack, String enchantId, CompoundTag tag) {
        if (tag.m_128471_(KEY_PERMANENT_SEAL)) return false;
        if (tag.m_128451_(KEY_SUPPRESSED_OVER) > 0) return true;
        Enchantment enchantment = BuiltInRegistries.f_256876_.m_6612_(new ResourceLocation(enchantId)).orElse(null);
        if (enchantment == null) return false;
        Integer levelObj = EnchantmentHelper.m_44831_(stack).get(enchantment);
        if (levelObj == null) return false;
        int cap = capFor(enchantment, BuiltInRegistries.f_256876_.m_7981_(enchantment));
        return levelObj > cap;
    }

    /**
     * Needs fractures or debt, one Items.f_151049_ from the inventory and max(1, 5 − power / 3) of
     * f_36078_. Example at power 6: cost 3, fractures −2, debt −135, instability −85.
     */
    private static boolean tryRepairWithDamper(ServerPlayer player, ItemStack stack, BlockPos damperPos) {
        CompoundTag tag = stack.m_41784_();
        ensureLimitModel(tag);
        int fractures = tag.m_128451_(KEY_SEAL_FRACTURES);
        int debt = tag.m_128451_(KEY_REPAIR_DEBT);
        if (fractures <= 0 && debt <= 0) return false;
        EntropiChamberSnapshot.ContainmentStatus status = containmentStatus(player.m_9236_(), damperPos);
        int power = effectiveContainmentPower(player, status);
        int xpCost = Math.max(1, 5 - power / 3);
        if (player.f_36078_ < xpCost || !playerHasItem(player, Items.f_151049_)) {
            return false;
        }
        removeOneItem(player, Items.f_151049_);
        player.m_6749_(-xpCost);
        int fractureRepair = 1 + power / 5;
        int debtRepair = 45 + power * 15;
        int instabilityRepair = 25 + power * 10;
        tag.m_128405_(KEY_SEAL_FRACTURES, Math.max(0, fractures - fractureRepair));
        tag.m_128405_(KEY_REPAIR_DEBT, Math.max(0, debt - debtRepair));
        tag.m_128405_(KEY_ENTROPIA_INSTABILITY, Math.max(0, tag.m_128451_(KEY_ENTROPIA_INSTABILITY) - instabilityRepair));
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_144243_, SoundSource.PLAYERS, 0.45F, 1.55F);
        emitBlockBurst(player, damperPos, 18 + power * 2);
        return true;
    }

    /**
     * Sets the enchantment to exactly its base cap plus one, whether that lowers or raises it.
     * Returns false when the id is unknown or the stack lacks the enchantment.
     */
    private static boolean legalizeSelectedOvercap(ItemStack stack, String enchantId) {
        Enchantment enchantment = BuiltInRegistries.f_256876_.m_6612_(new ResourceLocation(enchantId)).orElse(null);
        if (enchantment == null) return false;
        Map<Enchantment, Integer> enchants = EnchantmentHelper.m_44831_(stack);
        if (!enchants.containsKey(enchantment)) return false;
        int cap = capFor(enchantment, BuiltInRegistries.f_256876_.m_7981_(enchantment));
        enchants.put(enchantment, cap + 1);
        EnchantmentHelper.m_44865_(enchants, stack);
        return true;
    }

    private static boolean playerHasItem(ServerPlayer player, Item item) {
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            if (player.m_150109_().m_8020_(i).m_150930_(item)) return true;
        }
        return false;
    }

    /**
     * Removes one from the first matching slot in index order, and does nothing if no slot
     * matches.
     */
    private static void removeOneItem(ServerPlayer player, Item item) {
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_150930_(item)) {
                stack.m_41774_(1);
                return;
            }
        }
    }

    /**
     * A bare marker is not enough; some meaningful value must also be present.
     */
    private static boolean isMarked(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128471_(KEY_MARKED) && hasMeaningfulLegacyEntropiData(stack, tag);
    }

    /**
     * The load here is not reduced by player resistance, and computing it may wipe an inert
     * marker.
     */
    private static boolean isMarkedOrOvercap(ItemStack stack) {
        return isMarked(stack) || computeEntropiLoad(stack) >= AUTO_TAG_LOAD_THRESHOLD;
    }

    private static int limitCharge(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag == null ? 0 : Mth.m_14045_(tag.m_128451_(KEY_LIMIT_CHARGE), 0, LIMIT_CHARGE_MAX);
    }

    /**
     * The score is 20 per level over the base cap plus combatPriority. Example: sharpness 7 (cap
     * 5) scores 54 and beats protection 4 at 11. Every enchantment with an id scores at least 1,
     * so the result is empty only without such enchantments. Ties keep the first.
     */
    private static String chooseLimitEnchant(ItemStack stack) {
        String best = "";
        int bestScore = 0;
        for (Map.Entry<Enchantment, Integer> entry : EnchantmentHelper.m_44831_(stack).entrySet()) {
            ResourceLocation id = BuiltInRegistries.f_256876_.m_7981_(entry.getKey());
            if (id == null) continue;
            String idText = id.toString();
            int cap = capFor(entry.getKey(), id);
            int over = Math.max(0, entry.getValue() - cap);
            int score = over * 20 + combatPriority(idText);
            if (score > bestScore) {
                bestScore = score;
                best = idText;
            }
        }
        return best;
    }

    private static int combatPriority(String enchantId) {
        return switch (enchantId) {
            case "minecraft:sharpness", "minecraft:power" -> 14;
            case "minecraft:smite", "minecraft:bane_of_arthropods" -> 12;
            case "minecraft:protection" -> 11;
            case "minecraft:looting", "minecraft:fortune" -> 8;
            case "minecraft:unbreaking", "minecraft:efficiency" -> 5;
            default -> 1;
        };
    }

    /**
     * ENCHANT_CAPS overrides m_6586_ for the ids it lists.
     */
    private static int capFor(Enchantment enchantment, ResourceLocation id) {
        if (id == null) return enchantment.m_6586_();
        return ENCHANT_CAPS.getOrDefault(id.toString(), enchantment.m_6586_());
    }

    /**
     * Checks run in order: wither and dragon classes or the boss tag, then exact ids, then
     * substrings of the id path, then m_21233_ thresholds of 160 for Monster types and 220 for
     * others. Example: a Monster at 180 counts, and a non-monster at 180 does not.
     */
    private static boolean isBossOrElite(LivingEntity entity) {
        if (entity instanceof WitherBoss || entity instanceof EnderDragon || entity.m_6095_().m_204039_(ENTROPI_BOSSES)) {
            return true;
        }
        ResourceLocation id = BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_());
        if (id == null) return entity instanceof Monster && entity.m_21233_() >= 160.0F;

        String full = id.toString().toLowerCase(Locale.ROOT);
        if (EXPLICIT_BOSS_IDS.contains(full)) return true;
        String path = id.m_135815_().toLowerCase(Locale.ROOT);
        if (path.contains("boss") || path.contains("dragon") || path.contains("wither")
                || path.contains("leviathan") || path.contains("ignis") || path.contains("harbinger")
                || path.contains("monstrosity") || path.contains("maledictus") || path.contains("ender_guardian")
                || path.contains("frostmaw") || path.contains("wroughtnaut")) {
            return true;
        }
        float hp = entity.m_21233_();
        return entity instanceof Monster ? hp >= 160.0F : hp >= 220.0F;
    }

    private static void tickEquippedItemInstability(ServerPlayer player, long now, int resistance) {
        tickEquippedStack(player, player.m_21205_(), now, resistance);
        tickEquippedStack(player, player.m_21206_(), now, resistance);
        for (ItemStack armor : player.m_150109_().f_35975_) {
            tickEquippedStack(player, armor, now, resistance);
        }
    }

    /**
     * Each flaw keeps its own next-trigger time on the stack, so its rate is per item. The scar
     * floor is enforced every scan. Collapse repeats every 2100 ticks from load 260, 1400 from 320
     * and 900 from 360. Because this runs only on scans, a trigger lands on the first scan at or
     * after its time.
     */
    private static void tickEquippedStack(ServerPlayer player, ItemStack stack, long now, int resistance) {
        if (stack.m_41619_()) return;
        migrateOldEntropiKeys(stack);
        restoreSuppressedEnchantmentsIfExpired(stack, now);
        if (!isMarked(stack)) return;
        CompoundTag tag = stack.m_41784_();
        ensureLimitModel(tag);
        enforceScarFloor(stack, tag);
        int load = EntropiAttributes.reduce(computeEntropiLoad(stack), resistance);
        String flaw = readFlaw(stack);
        if (isLimitActive(stack, now)) {
            emitActiveLimitPulse(player, stack, now);
        }

        if ("fractured_matrix".equals(flaw) && load >= 145 && now >= tag.m_128454_(KEY_DISABLE_COOLDOWN)) {
            suppressEnchantmentsTemporarily(player, stack, tag, now, load);
        }
        if ("gnawing_lattice".equals(flaw) && load >= 125 && now >= tag.m_128454_(KEY_NEXT_GNAW_TICK)) {
            tag.m_128356_(KEY_NEXT_GNAW_TICK, now + 20L * (load >= 240 ? 10L : 18L));
            applyGnawingDrain(player, stack, tag, load);
        }
        if ("shelfstorm_scarring".equals(flaw) && load >= 160 && now >= tag.m_128454_(KEY_NEXT_SCAR_TICK)) {
            tag.m_128356_(KEY_NEXT_SCAR_TICK, now + 20L * (load >= 260 ? 45L : 75L));
            addDurabilityScar(player, stack, tag, load, false);
        }
        if ("hexing_feedback".equals(flaw) && load >= 145 && now >= tag.m_128454_(KEY_NEXT_HEX_TICK)) {
            tag.m_128356_(KEY_NEXT_HEX_TICK, now + 20L * (load >= 260 ? 45L : 90L));
            spreadHexingFeedback(player, stack, load);
        }
        if (load >= 260 && now >= tag.m_128454_(KEY_NEXT_COLLAPSE_TICK)) {
            long interval = load >= 360 ? 900L : load >= 320 ? 1400L : 2100L;
            tag.m_128356_(KEY_NEXT_COLLAPSE_TICK, now + interval);
            triggerItemCollapse(player, stack, tag, load, flaw);
        }
    }

    /**
     * Severity runs 0–4, stepping up at loads 145, 200, 280 and 360. A cue plays when severity
     * exceeds the highest stored tier or 1500 ticks have passed. The stored tier only rises, so a
     * drop in severity warns only on the timer.
     */
    private static void warnPressure(ServerPlayer player, int load, String flaw, int repairDebt, int fractures, long now) {
        int severityTier = load >= 360 ? 4 : load >= 280 ? 3 : load >= 200 ? 2 : load >= 145 ? 1 : 0;
        if (severityTier <= 0 && repairDebt < 160 && fractures <= 0) return;

        CompoundTag persistent = player.getPersistentData();
        int lastTier = persistent.m_128451_("ff_entropia_warning_tier");
        long nextWarning = persistent.m_128454_("ff_entropia_warning_next");
        if (severityTier <= lastTier && now < nextWarning) return;
        persistent.m_128405_("ff_entropia_warning_tier", Math.max(lastTier, severityTier));
        persistent.m_128356_("ff_entropia_warning_next", now + 1500L);

        String visibleFlaw = flaw == null || flaw.isEmpty() ? "unknown flaw" : flaw.replace('_', ' ');
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_144243_, SoundSource.PLAYERS, 0.20F, 0.85F);
    }

    /**
     * Moves the whole enchantment list into a private key, so the item has none for 140 ticks (240
     * from load 260), and blocks another suppression for 1800 ticks from now. Returns early if a
     * list is already stored or the item has no enchantments.
     */
    private static void suppressEnchantmentsTemporarily(ServerPlayer player, ItemStack stack, CompoundTag tag, long now, int load) {
        // 9 = list tag, 10 = compound tag
        if (tag.m_128425_(KEY_DISABLED_ENCHANTS, 9)) return;
        if (!tag.m_128425_("Enchantments", 9)) return;
        ListTag enchants = tag.m_128437_("Enchantments", 10);
        if (enchants.isEmpty()) return;
        tag.m_128365_(KEY_DISABLED_ENCHANTS, enchants.m_6426_());
        tag.m_128473_("Enchantments");
        tag.m_128356_(KEY_DISABLED_UNTIL, now + 20L * (load >= 260 ? 12L : 7L));
        tag.m_128356_(KEY_DISABLE_COOLDOWN, now + 20L * 90L);
        tag.m_128405_(KEY_ENTROPIA_INSTABILITY, Mth.m_14045_(tag.m_128451_(KEY_ENTROPIA_INSTABILITY) + 10, 0, 480));
        player.m_5661_(Component.m_237113_("Fractured Matrix knocked the item's enchantments out of phase.").m_130940_(ChatFormatting.RED), false);
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_144242_, SoundSource.PLAYERS, 0.25F, 0.55F);
    }

    private static void restoreSuppressedEnchantmentsIfExpired(ItemStack stack, long now) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null || !tag.m_128425_(KEY_DISABLED_ENCHANTS, 9)) return;
        // A time of 0 forces the restore regardless of the expiry.
        if (now > 0L && tag.m_128454_(KEY_DISABLED_UNTIL) > now) return;
        // The stored list replaces any enchantments present at restore time. An empty stored list
        // leaves them as they are.
        ListTag stored = tag.m_128437_(KEY_DISABLED_ENCHANTS, 10);
        if (!stored.isEmpty()) {
            tag.m_128365_("Enchantments", stored.m_6426_());
        }
        tag.m_128473_(KEY_DISABLED_ENCHANTS);
        tag.m_128473_(KEY_DISABLED_UNTIL);
    }

    /**
     * Tries costs in order until one applies. While m_36324_().m_38702_() is above 2, it adds
     * m_36399_ of min(6, 2 + load / 80). Otherwise it damages a damageable item by max(1, m_41776_
     * / 80) with debt +4. Failing that it spends 1 of f_36078_ with debt +6. The last resort is
     * direct self-damage of min(3, 0.75 + load / 180).
     */
    private static void applyGnawingDrain(ServerPlayer player, ItemStack stack, CompoundTag tag, int load) {
        if (player.m_36324_().m_38702_() > 2) {
            player.m_36399_(Math.min(6.0F, 2.0F + load / 80.0F));
            return;
        }
        if (damageItemQuietly(stack, Math.max(1, stack.m_41776_() / 80))) {
            tag.m_128405_(KEY_REPAIR_DEBT, Mth.m_14045_(tag.m_128451_(KEY_REPAIR_DEBT) + 4, 0, 9999));
            return;
        }
        if (player.f_36078_ > 0) {
            player.m_6749_(-1);
            tag.m_128405_(KEY_REPAIR_DEBT, Mth.m_14045_(tag.m_128451_(KEY_REPAIR_DEBT) + 6, 0, 9999));
            return;
        }
        player.m_6469_(player.m_269291_().m_269425_(), Math.min(3.0F, 0.75F + load / 180.0F));
    }

    /**
     * Non-damageable items take debt instead, +8, or +35 on collapse. Otherwise the floor rises by
     * 1% of m_41776_ (4% on collapse, 8% from load 360), at least 1, capped below the maximum.
     * Example with 1561: +15 each time. A message appears when the floor passes a multiple of 78,
     * for example 75 → 90, shown as 6%.
     */
    private static void addDurabilityScar(ServerPlayer player, ItemStack stack, CompoundTag tag, int load, boolean collapse) {
        if (!stack.m_41763_()) {
            tag.m_128405_(KEY_REPAIR_DEBT, Mth.m_14045_(tag.m_128451_(KEY_REPAIR_DEBT) + (collapse ? 35 : 8), 0, 9999));
            return;
        }
        int max = Math.max(1, stack.m_41776_());
        int scarAmount = Math.max(1, max * (collapse ? (load >= 360 ? 8 : 4) : 1) / 100);
        int newFloor = Mth.m_14045_(tag.m_128451_(KEY_SCAR_FLOOR) + scarAmount, 0, Math.max(0, max - 1));
        tag.m_128405_(KEY_SCAR_FLOOR, newFloor);
        enforceScarFloor(stack, tag);
        if (collapse || newFloor % Math.max(1, max / 20) < scarAmount) {
            player.m_5661_(Component.m_237113_("Entropi scarring claimed " + Math.round(newFloor * 100.0F / max) + "% of the item's durability.")
                    .m_130940_(ChatFormatting.DARK_RED), false);
        }
    }

    /**
     * Only raises damage up to the floor and never lowers it; a floor of 0 changes nothing.
     */
    private static void enforceScarFloor(ItemStack stack, CompoundTag tag) {
        if (!stack.m_41763_()) return;
        int floor = Mth.m_14045_(tag.m_128451_(KEY_SCAR_FLOOR), 0, Math.max(0, stack.m_41776_() - 1));
        if (floor <= 0) return;
        if (stack.m_41773_() < floor) {
            stack.m_41721_(floor);
        }
    }

    /**
     * Restores any suppressed enchantments first, so degrading sees the full list; class
     * mitigation of 0–2 softens every cost. Example at load 300 with no mitigation: debt +90,
     * fractures +1, instability +22, 9% durability damage and 3 levels. From 320 an enchantment
     * degrades with a chance of 45%, 33% or 21% by mitigation. From 360 with mitigation below 2 it
     * always degrades.
     */
    private static void triggerItemCollapse(ServerPlayer player, ItemStack stack, CompoundTag tag, int load, String flaw) {
        restoreSuppressedEnchantmentsIfExpired(stack, 0L);
        int mitigation = classCollapseMitigation(player, stack);
        int debt = Math.max(12, 40 + load / 6 - mitigation * 18);
        // Fractures: 1 below load 360, or 0 with mitigation 2. From 360: 2, or 1 with mitigation
        // 2.
        int fractures = Math.max(load >= 360 ? 1 : 0, (load >= 360 ? 2 : 1) - (mitigation >= 2 ? 1 : 0));
        int instability = Math.max(8, (load >= 360 ? 45 : 22) - mitigation * 8);
        tag.m_128405_(KEY_REPAIR_DEBT, Mth.m_14045_(tag.m_128451_(KEY_REPAIR_DEBT) + debt, 0, 9999));
        tag.m_128405_(KEY_SEAL_FRACTURES, Mth.m_14045_(tag.m_128451_(KEY_SEAL_FRACTURES) + fractures, 0, 99));
        tag.m_128405_(KEY_ENTROPIA_INSTABILITY, Mth.m_14045_(tag.m_128451_(KEY_ENTROPIA_INSTABILITY) + instability, 0, 480));
        addDurabilityScar(player, stack, tag, load, true);
        if (stack.m_41763_()) {
            damageItemQuietly(stack, Math.max(1, stack.m_41776_() * (load >= 360 ? 18 : 9) / 100));
        }
        int xp = Math.min(player.f_36078_, Math.max(0, (load >= 360 ? 7 : 3) - mitigation));
        if (xp > 0) player.m_6749_(-xp);
        String degraded = "";
        float degradeChance = Math.max(0.10F, 0.45F - mitigation * 0.12F);
        if ((load >= 360 && mitigation < 2) || (load >= 320 && player.m_9236_().f_46441_.m_188501_() < degradeChance)) {
            degraded = degradeOneEnchantment(stack);
        }
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12377_.m_203334_(), SoundSource.PLAYERS, 0.75F, 0.55F);
        emitPlayerBurst(player, load >= 360 ? 90 : 48, true);
        String suffix = degraded.isEmpty() ? "" : " It degraded " + degraded + ".";
        player.m_5661_(Component.m_237113_("Entropi Collapse fractured the item." + suffix).m_130940_(ChatFormatting.RED), false);
    }

    /**
     * Only levels above 1 qualify. The score is 10 per level, 25 per level over the base cap, plus
     * combatPriority, and the highest scorer loses one level. Example: sharpness 6 (cap 5) scores
     * 99 and beats unbreaking 3 at 35. Returns an empty string when nothing qualifies.
     */
    private static String degradeOneEnchantment(ItemStack stack) {
        Map<Enchantment, Integer> enchants = EnchantmentHelper.m_44831_(stack);
        Enchantment worst = null;
        ResourceLocation worstId = null;
        int worstLevel = 0;
        int worstScore = 0;
        for (Map.Entry<Enchantment, Integer> entry : enchants.entrySet()) {
            ResourceLocation id = BuiltInRegistries.f_256876_.m_7981_(entry.getKey());
            int level = Math.max(0, entry.getValue());
            int cap = capFor(entry.getKey(), id);
            int score = level * 10 + Math.max(0, level - cap) * 25 + combatPriority(id == null ? "" : id.toString());
            if (level > 1 && score > worstScore) {
                worst = entry.getKey();
                worstId = id;
                worstLevel = level;
                worstScore = score;
            }
        }
        if (worst == null) return "";
        enchants.put(worst, worstLevel - 1);
        EnchantmentHelper.m_44865_(enchants, stack);
        return worstId == null ? "an enchantment" : displayIdName(worstId);
    }

    /**
     * Title-cases the id path on underscores, so bane_of_arthropods gives 'Bane Of Arthropods'.
     */
    private static String displayIdName(ResourceLocation id) {
        if (id == null) return "an enchantment";
        String raw = id.m_135815_();
        StringBuilder out = new StringBuilder();
        for (String part : raw.split("_")) {
            if (part.isEmpty()) continue;
            if (out.length() > 0) out.append(' ');
            out.append(Character.toUpperCase(part.charAt(0)));
            if (part.length() > 1) out.append(part.substring(1));
        }
        return out.length() == 0 ? "an enchantment" : out.toString();
    }

    /**
     * Damage is clamped to one below m_41776_, so this never sets damage at or past the maximum.
     * Returns false for non-damageable stacks or non-positive amounts, which lets
     * applyGnawingDrain fall through to its next cost.
     */
    private static boolean damageItemQuietly(ItemStack stack, int amount) {
        if (!stack.m_41763_() || amount <= 0) return false;
        int max = Math.max(1, stack.m_41776_());
        int newDamage = Mth.m_14045_(stack.m_41773_() + amount, 0, Math.max(0, max - 1));
        stack.m_41721_(newDamage);
        return true;
    }

    /**
     * Load here is not reduced by resistance. orange_static, from load 120, adds min(5, 1 + load /
     * 95), for example 3 at load 190, every 180 ticks (100 from load 240), and from load 220 hurts
     * the wielder 22% of the time. cinder_static, from load 140, sets target m_20254_ and adds
     * min(3, 0.75 + load / 140) every 220 ticks. Only one branch runs per hit.
     */
    private static float applyWeaponFlawOnHit(ServerPlayer player, LivingEntity target, float amount, long now) {
        ItemStack main = player.m_21205_();
        if (main.m_41619_() || !isMarked(main)) return amount;
        String flaw = readFlaw(main);
        if (flaw.isEmpty()) return amount;
        CompoundTag tag = main.m_41784_();
        ensureLimitModel(tag);
        int load = computeEntropiLoad(main);
        if ("orange_static".equals(flaw) && load >= 120 && now >= tag.m_128454_("ff_entropia_next_orange_hit")) {
            tag.m_128356_("ff_entropia_next_orange_hit", now + 20L * (load >= 240 ? 5L : 9L));
            float splash = Math.min(5.0F, 1.0F + load / 95.0F);
            amount += splash;
            tag.m_128405_(KEY_ENTROPIA_INSTABILITY, Mth.m_14045_(tag.m_128451_(KEY_ENTROPIA_INSTABILITY) + 2, 0, 480));
            if (load >= 220 && player.m_9236_().f_46441_.m_188501_() < 0.22F) {
                player.m_6469_(player.m_269291_().m_269425_(), Math.min(3.0F, 0.75F + load / 160.0F));
            }
            player.m_9236_().m_5594_(null, target.m_20183_(), SoundEvents.f_144243_, SoundSource.PLAYERS, 0.22F, 1.90F);
            emitEntityBurst(target, 14);
        } else if ("cinder_static".equals(flaw) && load >= 140 && now >= tag.m_128454_("ff_entropia_next_cinder_hit")) {
            tag.m_128356_("ff_entropia_next_cinder_hit", now + 220L);
            target.m_20254_(load >= 220 ? 5 : 3);
            amount += Math.min(3.0F, 0.75F + load / 140.0F);
            tag.m_128405_(KEY_ENTROPIA_INSTABILITY, Mth.m_14045_(tag.m_128451_(KEY_ENTROPIA_INSTABILITY) + 1, 0, 480));
        }
        return amount;
    }

    /**
     * Uses one timer per player, so several active items still pulse at most once per 20 ticks.
     * The first active item ticked sets the size: 16 particles, or 24 at apex.
     */
    private static void emitActiveLimitPulse(ServerPlayer player, ItemStack stack, long now) {
        CompoundTag persistent = player.getPersistentData();
        if (now < persistent.m_128454_("ff_entropia_limit_pulse_next")) return;
        persistent.m_128356_("ff_entropia_limit_pulse_next", now + 20L);
        int bonus = Math.max(1, stack.m_41784_().m_128451_(KEY_LIMIT_BONUS));
        emitPlayerBurst(player, 8 + bonus * 8, bonus >= 2);
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_144052_, SoundSource.PLAYERS, 0.10F, bonus >= 2 ? 1.85F : 1.45F);
    }

    private static void emitPlayerBurst(ServerPlayer player, int count, boolean elite) {
        emitParticles(player.m_9236_(), player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(), count, elite);
    }

    private static void emitEntityBurst(LivingEntity entity, int count) {
        emitParticles(entity.m_9236_(), entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.55D, entity.m_20189_(), count, false);
    }

    private static void emitBlockBurst(ServerPlayer player, BlockPos pos, int count) {
        emitParticles(player.m_9236_(), pos.m_123341_() + 0.5D, pos.m_123342_() + 1.05D, pos.m_123343_() + 0.5D, count, false);
    }

    /**
     * The count is clamped to 4–96. The elite flag adds a second particle type at a third of that
     * count (at least 4) and a faster spread. Nothing is emitted outside a ServerLevel.
     */
    private static void emitParticles(Level level, double x, double y, double z, int count, boolean elite) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        int safeCount = Mth.m_14045_(count, 4, 96);
        serverLevel.m_8767_(ParticleTypes.f_123809_, x, y, z, safeCount, 0.55D, 0.55D, 0.55D, elite ? 0.32D : 0.12D);
        if (elite) {
            serverLevel.m_8767_(ParticleTypes.f_123789_, x, y, z, Math.max(4, safeCount / 3), 0.45D, 0.45D, 0.45D, 0.04D);
        }
    }

    /**
     * Prefers classId inside the RPG_ROOT compound (tag type 10) and falls back to a top-level
     * classId. The result is lowercased for the switches below.
     */
    private static String rpgClassId(ServerPlayer player) {
        CompoundTag persistent = player.getPersistentData();
        if (persistent.m_128425_(RPG_ROOT, 10)) {
            return persistent.m_128469_(RPG_ROOT).m_128461_(RPG_CLASS_ID).toLowerCase(Locale.ROOT);
        }
        return persistent.m_128461_(RPG_CLASS_ID).toLowerCase(Locale.ROOT);
    }

    private static boolean hasRpgClass(ServerPlayer player, String expected) {
        return expected.equals(rpgClassId(player));
    }

    /**
     * Bonus added to the chamber power: engineer 3, warium_scrapper 2, saint_knight and forgotten
     * 1.
     */
    private static int classContainmentBonus(ServerPlayer player) {
        return switch (rpgClassId(player)) {
            case "engineer" -> 3;
            case "warium_scrapper" -> 2;
            case "saint_knight", "forgotten" -> 1;
            default -> 0;
        };
    }

    /**
     * Clamped to 0–36.
     */
    private static int effectiveContainmentPower(ServerPlayer player, EntropiChamberSnapshot.ContainmentStatus status) {
        return Mth.m_14045_(status.power() + classContainmentBonus(player), 0, 36);
    }

    /**
     * Adds at most 1. titan, saint_knight and forgotten get it on defensive charge, the listed
     * fast classes on offensive charge, and engineer and warium_scrapper on either kind.
     */
    private static int adjustLimitChargeForClass(ServerPlayer player, int amount, boolean defensive) {
        String id = rpgClassId(player);
        if (defensive) {
            if ("titan".equals(id) || "saint_knight".equals(id) || "forgotten".equals(id)) {
                return amount + 1;
            }
        } else {
            if ("rogue".equals(id) || "shade".equals(id) || "archer".equals(id) || "apostle_of_mordred".equals(id) || "oni_slayer".equals(id)) {
                return amount + 1;
            }
        }
        if ("engineer".equals(id) || "warium_scrapper".equals(id)) {
            return amount + 1;
        }
        return amount;
    }

    /**
     * engineer, saint_knight and forgotten take one less stress (not below 0), while
     * apostle_of_mordred and sinned take one more.
     */
    private static int adjustLimitStressForClass(ServerPlayer player, int stress) {
        return switch (rpgClassId(player)) {
            case "engineer", "saint_knight", "forgotten" -> Math.max(0, stress - 1);
            case "apostle_of_mordred", "sinned" -> stress + 1;
            default -> stress;
        };
    }

    private static int classRepairDebtDelta(ServerPlayer player) {
        return switch (rpgClassId(player)) {
            case "engineer" -> -1;
            case "apostle_of_mordred", "sinned" -> 1;
            default -> 0;
        };
    }

    /**
     * Mitigation is 2 for saint_knight and 1 for engineer and forgotten. titan gets 1 only when
     * the collapsing item is an ArmorItem.
     */
    private static int classCollapseMitigation(ServerPlayer player, ItemStack stack) {
        String id = rpgClassId(player);
        if ("saint_knight".equals(id)) return 2;
        if ("engineer".equals(id) || "forgotten".equals(id)) return 1;
        if ("titan".equals(id) && stack.m_41720_() instanceof ArmorItem) return 1;
        return 0;
    }

    /**
     * The target is marked even without prior data, but it gains the hexing_feedback flaw only if
     * it has none and load is 220 or more. Stress +9 and debt +3 apply, or +18 and +8 from load
     * 260. From load 240 an 18% roll adds a curse.
     */
    private static void spreadHexingFeedback(ServerPlayer player, ItemStack source, int load) {
        ItemStack target = findHexTarget(player, source, load);
        if (target.m_41619_()) return;
        CompoundTag tag = target.m_41784_();
        tag.m_128379_(KEY_MARKED, true);
        ensureLimitModel(tag);
        if (tag.m_128461_("ff_entropic_flaw").isEmpty() && load >= 220) {
            tag.m_128359_("ff_entropic_flaw", "hexing_feedback");
            tag.m_128359_("ff_entropic_mod", "Hexed Feedback");
            tag.m_128359_("ff_entropia_source", "hexing_feedback");
        }
        int stress = load >= 260 ? 18 : 9;
        tag.m_128405_(KEY_ENTROPIA_INSTABILITY, Mth.m_14045_(tag.m_128451_(KEY_ENTROPIA_INSTABILITY) + stress, 0, 480));
        tag.m_128405_(KEY_REPAIR_DEBT, Mth.m_14045_(tag.m_128451_(KEY_REPAIR_DEBT) + (load >= 260 ? 8 : 3), 0, 9999));
        if (load >= 240 && player.m_9236_().f_46441_.m_188501_() < 0.18F) {
            applyMinorCurse(target);
        }
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_144243_, SoundSource.PLAYERS, 0.22F, 0.70F);
        player.m_5661_(Component.m_237113_("Hexing Feedback crawled into another item.").m_130940_(ChatFormatting.DARK_PURPLE), false);
    }

    /**
     * Compares by reference, so the source stack itself is skipped. Equipped slots are tried
     * first, and from load 260 the main inventory list f_35974_ is searched too. Returns the empty
     * stack when nothing qualifies.
     */
    private static ItemStack findHexTarget(ServerPlayer player, ItemStack source, int load) {
        ItemStack main = player.m_21205_();
        if (main != source && isHexableTarget(main)) return main;
        ItemStack off = player.m_21206_();
        if (off != source && isHexableTarget(off)) return off;
        for (ItemStack armor : player.m_150109_().f_35975_) {
            if (armor != source && isHexableTarget(armor)) return armor;
        }
        if (load < 260) return ItemStack.f_41583_;
        for (int i = 0; i < player.m_150109_().f_35974_.size(); i++) {
            ItemStack stack = player.m_150109_().f_35974_.get(i);
            if (stack != source && isHexableTarget(stack)) return stack;
        }
        return ItemStack.f_41583_;
    }

    /**
     * Any enchanted item except Items.f_42690_ can be hexed, whether marked or not.
     */
    private static boolean isHexableTarget(ItemStack stack) {
        return !stack.m_41619_() && hasEnchantments(stack) && !stack.m_150930_(Items.f_42690_);
    }

    /**
     * Adds Enchantments.f_44963_ at level 1 unless it is already present.
     */
    private static void applyMinorCurse(ItemStack stack) {
        Map<Enchantment, Integer> enchants = EnchantmentHelper.m_44831_(stack);
        if (enchants.containsKey(Enchantments.f_44963_)) return;
        enchants.put(Enchantments.f_44963_, 1);
        EnchantmentHelper.m_44865_(enchants, stack);
    }

    /**
     * The amplifier is floored at 0. The callers' durations of 45–80 ticks outlast the 20-tick
     * scan gap, so a condition that keeps holding keeps the effect up.
     */
    private static void addEffect(ServerPlayer player, MobEffect effect, int ticks, int amplifier) {
        player.m_7292_(new MobEffectInstance(effect, ticks, Math.max(0, amplifier), true, false, true));
    }

    /**
     * Returns an empty string when there is no tag.
     */
    private static String readFlaw(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag == null ? "" : tag.m_128461_("ff_entropic_flaw");
    }

    /**
     * Thresholds are 60, 90, 120, 145, 180, 240 and 360; below 60 the flaw is fractured_matrix.
     * Example: 150 gives hexing_feedback.
     */
    private static String flawFor(int entropia) {
        if (entropia >= 360) return "absolute_collapse";
        if (entropia >= 240) return "shelfstorm_scarring";
        if (entropia >= 180) return "orange_static";
        if (entropia >= 145) return "hexing_feedback";
        if (entropia >= 120) return "void_slag";
        if (entropia >= 90) return "gnawing_lattice";
        if (entropia >= 60) return "cinder_static";
        return "fractured_matrix";
    }

    /**
     * Corruption runs 1–8, rising at 55, 75, 100, 145, 180, 220 and 260.
     */
    private static int corruptionFor(int entropia) {
        if (entropia >= 260) return 8;
        if (entropia >= 220) return 7;
        if (entropia >= 180) return 6;
        if (entropia >= 145) return 5;
        if (entropia >= 100) return 4;
        if (entropia >= 75) return 3;
        if (entropia >= 55) return 2;
        return 1;
    }

    /**
     * Picks a display name by entropia band, with steps at 75, 100, 160 and 220.
     */
    private static String modNameFor(int entropia) {
        if (entropia >= 220) return "Catastrophic Limit Break";
        if (entropia >= 160) return "Ruptured Limit Break";
        if (entropia >= 100) return "Overloaded Entropi";
        if (entropia >= 75) return "Critical Entropi";
        return "Unstable Entropi";
    }

    /**
     * Concatenates the fingerprints of non-empty slots, each followed by ';'.
     */
    private static String inventoryFingerprint(Inventory inventory) {
        StringBuilder snapshot = new StringBuilder();
        for (int slot = 0; slot < inventory.m_6643_(); slot++) {
            ItemStack stack = inventory.m_8020_(slot);
            if (!stack.m_41619_()) {
                snapshot.append(stackFingerprint(stack)).append(';');
            }
        }
        return snapshot.toString();
    }

    /**
     * Splits on ';' and drops blanks, so duplicate stacks collapse into one entry.
     */
    private static Set<String> fingerprintSet(String raw) {
        Set<String> values = new HashSet<>();
        if (raw == null || raw.isEmpty()) return values;
        for (String part : raw.split(";")) {
            if (!part.isEmpty()) {
                values.add(part);
            }
        }
        return values;
    }

    private static String stackFingerprint(ItemStack stack) {
        // Entropi bookkeeping keys and durability are stripped so they don't change the fingerprint.
        CompoundTag tagCopy = stack.m_41783_() == null ? new CompoundTag() : stack.m_41783_().m_6426_();
        tagCopy.m_128473_("ff_entropia");
        tagCopy.m_128473_("ff_entropia_overload");
        tagCopy.m_128473_("ff_entropia_corruption");
        tagCopy.m_128473_("ff_entropic_flaw");
        tagCopy.m_128473_("ff_entropic_mod");
        tagCopy.m_128473_("ff_entropia_source");
        tagCopy.m_128473_("ff_entropia_rolled");
        tagCopy.m_128473_("ff_entropia_auto_rolled");
        tagCopy.m_128473_(KEY_MARKED);
        tagCopy.m_128473_(KEY_LIMIT_CHARGE);
        tagCopy.m_128473_(KEY_LIMIT_ACTIVE_UNTIL);
        tagCopy.m_128473_(KEY_LIMIT_BONUS);
        tagCopy.m_128473_(KEY_LIMIT_ENCHANT);
        tagCopy.m_128473_(KEY_SEAL_FRACTURES);
        tagCopy.m_128473_(KEY_REPAIR_DEBT);
        tagCopy.m_128473_(KEY_ENTROPIA_INSTABILITY);
        tagCopy.m_128473_(KEY_SCAR_FLOOR);
        tagCopy.m_128473_(KEY_DISABLED_ENCHANTS);
        tagCopy.m_128473_(KEY_DISABLED_UNTIL);
        tagCopy.m_128473_(KEY_DISABLE_COOLDOWN);
        tagCopy.m_128473_(KEY_NEXT_SCAR_TICK);
        tagCopy.m_128473_(KEY_NEXT_COLLAPSE_TICK);
        tagCopy.m_128473_(KEY_NEXT_GNAW_TICK);
        tagCopy.m_128473_(KEY_NEXT_HEX_TICK);
        tagCopy.m_128473_("ff_entropia_next_orange_hit");
        tagCopy.m_128473_("ff_entropia_next_cinder_hit");
        tagCopy.m_128473_("Damage");
        ResourceLocation itemId = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
        // Item id, count and cleaned tag make up the key, so a stack whose count changed since the
        // snapshot counts as new. The value is String.hashCode in hex, so distinct stacks can
        // share it.
        String raw = (itemId == null ? "unknown" : itemId.toString()) + "|" + stack.m_41613_() + "|" + tagCopy;
        return Integer.toHexString(raw.hashCode());
    }

    /**
     * Burst record for one target and attacker: the window start, the damage summed in that
     * window, and the game time dampening ends. A dampenUntil of 0 means the pair has never been
     * dampened.
     */
    private static final class BurstState {
        private long windowStart;
        private float damage;
        private long dampenUntil;

        private BurstState(long windowStart) {
            this.windowStart = windowStart;
        }
    }

    /**
     * Pressure snapshot for one equipped item. EMPTY represents empty slots and loses to any
     * positive load.
     */
    private record GearPressure(int load, String flaw, int repairDebt, int fractures) {
        private static final GearPressure EMPTY = new GearPressure(0, "", 0, 0);

        private static GearPressure stronger(GearPressure first, GearPressure second) {
            return second.load > first.load ? second : first;
        }
    }
}
