/*
 * Tracks per-sector heat in the dimension Level.f_46428_, using 512-block square sectors, and
 * turns it into a per-player doctrine stored in player persistent data. A server-tick handler
 * calls decayAll on the saved data every 20 ticks. Every 200 ticks it scans block entities around
 * one representative player per sector, writes that machine sample into the sector's record, then
 * re-evaluates every player in the dimension. Other systems push heat, anger, certainty, escapes
 * and kills into the same records through the mark and add methods, and some of these re-run the
 * doctrine choice at once. The singleton's only mutable fields are the two tick timestamps; all
 * other campaign state lives in NemesisCampaignSavedData and in player NBT flags, each set by one
 * method and consumed by a later one.
 */
package net.dorvavan.ffbox.common.nemesis;

import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.dorvavan.ffbox.common.FFContent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.slf4j.Logger;

public final class NemesisSectorHeatManager {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * The private constructor makes INSTANCE the only object, so every event handler call shares
     * the two tick timestamps below.
     */
    public static final NemesisSectorHeatManager INSTANCE = new NemesisSectorHeatManager();

    /**
     * A sector coordinate is the block coordinate floor-divided by this size, so blocks 0 to 511
     * fall in sector 0 and block -1 falls in sector -1.
     */
    public static final int SECTOR_SIZE = 512;
    /**
     * The hunt and lockdown heat thresholds each also need a minimum certainty in updateDoctrine
     * (10 and 28); HOT_SECTOR_THRESHOLD gates factory_found and base_survived.
     */
    public static final float HUNT_HEAT_THRESHOLD = 45.0f;
    public static final float LOCKDOWN_HEAT_THRESHOLD = 110.0f;
    public static final float EXTERMINATE_HEAT_THRESHOLD = 180.0f;
    public static final float MAXIMUM_HEAT_THRESHOLD = 230.0f;
    public static final float HOT_SECTOR_THRESHOLD = 80.0f;

    /**
     * There are 200 ticks between machine scans and 20 ticks between decay passes; the per-second
     * decay factor is handed to decayAll on each of those 20-tick passes.
     */
    private static final int SAMPLE_INTERVAL_TICKS = 20 * 10;
    private static final int DECAY_INTERVAL_TICKS = 20;
    /**
     * The scan covers a square of (2*2+1)^2 = 25 chunks centred on the player's chunk and stops
     * after 1400 block entities.
     */
    private static final int CHUNK_SAMPLE_RADIUS = 2;
    private static final int MAX_BLOCK_ENTITIES_PER_SAMPLE = 1400;
    private static final float DECAY_FACTOR_PER_SECOND = 0.9985f;

    /**
     * These are keys in the player's persistent data. The doctrine and the override are stored as
     * enum ordinals, so reordering NemesisDoctrine changes what saved values mean. The history key
     * holds the bit set built from doctrineBit.
     */
    private static final String NBT_DOCTRINE = "ffbox_nemesis_doctrine";
    private static final String NBT_DOCTRINE_HISTORY = "ffbox_nemesis_doctrine_history";
    private static final String NBT_SUPPRESSED_UNTIL = "ffbox_nemesis_suppressed_until";
    private static final String NBT_EXTERMINATE_ACTIVE = "ffbox_nemesis_exterminate_active";
    private static final String NBT_LOCK_SURVIVAL_PENDING = "ffbox_nemesis_lock_survival_pending";
    private static final String NBT_PING_SURVIVAL_PENDING = "ffbox_nemesis_ping_survival_pending";
    private static final String NBT_INTERCEPT_ACTIVE = "ffbox_nemesis_intercept_active";
    private static final String NBT_DOCTRINE_OVERRIDE = "ffbox_nemesis_doctrine_override";
    private static final String NBT_GROUP_COUNT = "ffbox_nemesis_group_count";

    /**
     * Long.MIN_VALUE marks never run. These values live only in memory, so after a restart the
     * first tick runs both a decay pass and a sample.
     */
    private long lastSample = Long.MIN_VALUE;
    private long lastDecay = Long.MIN_VALUE;
    private NemesisSectorHeatManager() {}
    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase proceeds, so each server tick is handled once.
        if (event.phase != TickEvent.Phase.END || event.getServer() == null) return;
        MinecraftServer server = event.getServer();
        long now = server.m_129783_().m_46467_();
        NemesisCampaignSavedData data = NemesisCampaignSavedData.get(server);
        // Decay also restarts when the clock reads earlier than the last pass, so a clock set
        // backwards cannot stall it. It runs before the sensors check, so heat keeps cooling while
        // sensors are offline.
        if (lastDecay == Long.MIN_VALUE || now < lastDecay || now - lastDecay >= DECAY_INTERVAL_TICKS) {
            lastDecay = now;
            data.decayAll(now, DECAY_FACTOR_PER_SECOND);
        }
        if (NemesisPlanetaryAnnihilationManager.INSTANCE.sensorsOffline(server)) return;
        // Sampling waits 200 ticks after the last sample and resets the same way if time went
        // backwards. Offline sensors skip both sampling and player evaluation.
        if (lastSample != Long.MIN_VALUE && now >= lastSample && now - lastSample < SAMPLE_INTERVAL_TICKS) return;
        lastSample = now;
        // Only the first player found in each sector key is kept, so a crowded sector is scanned
        // once around that player rather than once per player.
        Map<Long, ServerPlayer> representative = new HashMap<>();
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (player.m_284548_().m_46472_() != Level.f_46428_) continue;
            representative.putIfAbsent(sectorKey(player.m_20183_()), player);
        }
        for (var entry : representative.entrySet()) {
            ServerPlayer player = entry.getValue();
            SignatureSample sample = sampleMachines(player.m_284548_(), player.m_20183_());
            NemesisCampaignSavedData.SectorRecord record = data.sectorByKey(entry.getKey());
            // Each sector's record gets the scan taken at its representative's position, with the
            // current tick. m_77762_ is then called on the saved data, as after every record
            // change in this class.
            record.setMachineSample(sample.thermal, sample.rf, sample.industry, sample.create, sample.mekanism, sample.frontierworks, now);
            data.m_77762_();
        }
        // All players in the dimension are evaluated after every record is written, so players
        // sharing a sector see that sector's fresh sample whichever one was scanned.
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (player.m_284548_().m_46472_() != Level.f_46428_) continue;
            evaluatePlayer(server, player, now);
        }
    }

    /**
     * Evaluating on login refreshes the player's copied NBT values and doctrine without waiting up
     * to 200 ticks for the next sample.
     */
    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player && player.m_284548_().m_46472_() == Level.f_46428_) {
            evaluatePlayer(player.m_20194_(), player, player.m_284548_().m_46467_());
        }
    }

    /**
     * Only placements by a ServerPlayer count. Placing the signal jammer block grants build_jammer
     * and marks the placer as a combatant with a fixed reason.
     */
    @SubscribeEvent
    public void onBlockPlaced(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        BlockState state = event.getPlacedBlock();
        if (state.m_60713_(FFContent.NEMESIS_SIGNAL_JAMMER.get())) {
            NemesisAdvancementManager.grant(player, "build_jammer");
            NemesisCombatantManager.INSTANCE.markWariumCombatant(player, "signal_jammer_constructed");
        }
    }

    /**
     * A kill counts only when the source entity from m_7639_ is a ServerPlayer in the tracked
     * dimension and the victim's entity type id has one of the four namespaces accepted by
     * isNemesisAlignedNamespace. The kill is added to the killer's current sector.
     */
    @SubscribeEvent
    public void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getSource().m_7639_() instanceof ServerPlayer player)) return;
        if (player.m_284548_().m_46472_() != Level.f_46428_) return;
        if (NemesisPlanetaryAnnihilationManager.INSTANCE.sensorsOffline(player.m_20194_())) return;
        ResourceLocation id = BuiltInRegistries.f_256780_.m_7981_(event.getEntity().m_6095_());
        if (id == null || !isNemesisAlignedNamespace(id.m_135827_())) return;
        NemesisCombatantManager.INSTANCE.markWariumCombatant(player, "hostile_kill:" + id);
        NemesisCampaignSavedData.SectorRecord record = record(player.m_20194_(), player.m_20183_());
        record.addWariumKill(1, player.m_284548_().m_46467_());
        NemesisCampaignSavedData.get(player.m_20194_()).m_77762_();
        // Logs the first kill and every tenth one, for example at counts 1, 10, 20 and 30.
        if (record.wariumKills() == 1 || record.wariumKills() % 10 == 0) {
            LOGGER.info("[FFBOX_NEMESIS_DOCTRINE] Warium/Nemesis kill recorded player={} entity={} kills={} anger={} certainty={}",
                    player.m_36316_().getName(), id, record.wariumKills(), fmt(record.anger()), fmt(record.certainty()));
        }
    }

    /**
     * Adds jammer heat to the sector that holds pos. Does nothing outside the tracked dimension,
     * without a server, or while sensors are offline.
     */
    public void addJammerHeat(ServerLevel level, BlockPos pos, float amount) {
        if (level == null || pos == null || level.m_46472_() != Level.f_46428_) return;
        MinecraftServer server = level.m_7654_();
        if (server == null) return;
        if (NemesisPlanetaryAnnihilationManager.INSTANCE.sensorsOffline(server)) return;
        NemesisCampaignSavedData.SectorRecord record = record(server, pos);
        record.addJammer(amount, level.m_46467_());
        NemesisCampaignSavedData.get(server).m_77762_();
    }

    /**
     * Adds the three amounts to the player's current sector with the same tick; markInterdiction
     * calls this with 7, 4 and 8.
     */
    public void addCombatHeat(ServerPlayer player, float thermal, float rf, float industry) {
        if (player == null || player.m_284548_().m_46472_() != Level.f_46428_) return;
        if (NemesisPlanetaryAnnihilationManager.INSTANCE.sensorsOffline(player.m_20194_())) return;
        NemesisCampaignSavedData.SectorRecord record = record(player.m_20194_(), player.m_20183_());
        long now = player.m_284548_().m_46467_();
        record.addThermal(thermal, now);
        record.addRf(rf, now);
        record.addIndustry(industry, now);
        NemesisCampaignSavedData.get(player.m_20194_()).m_77762_();
    }

    /**
     * A saved flag guards this, so first_pulse goes out through grantAllOverworld only on the
     * first call per world.
     */
    public void markFirstSectorPulse(MinecraftServer server) {
        if (server == null) return;
        NemesisCampaignSavedData data = NemesisCampaignSavedData.get(server);
        if (data.firstPulseGranted()) return;
        data.setFirstPulseGranted(true);
        NemesisAdvancementManager.grantAllOverworld(server, "first_pulse");
    }

    /**
     * Each search start raises the sector's search count. An interdiction adds 7 industry, 5
     * certainty and 1.5 anger; every other kind adds 2 industry and 2 certainty and no anger. A
     * ping pass also sets the ping survival flag that markDisengaged later turns into first_ping.
     * The doctrine is recomputed at once, so three interdictions in one sector add 15 certainty
     * and 4.5 anger before any sample runs.
     */
    public void markSequenceStarted(ServerPlayer player, NemesisSequenceKind kind) {
        if (player == null) return;
        NemesisCampaignSavedData.SectorRecord record = record(player.m_20194_(), player.m_20183_());
        long now = player.m_284548_().m_46467_();
        record.incrementSearches();
        record.addIndustry(kind == NemesisSequenceKind.INTERDICTION ? 7.0f : 2.0f, now);
        record.addCertainty(kind == NemesisSequenceKind.INTERDICTION ? 5.0f : 2.0f, now);
        if (kind == NemesisSequenceKind.INTERDICTION) record.addAnger(1.5f, now);
        NemesisCampaignSavedData.get(player.m_20194_()).m_77762_();
        if (kind == NemesisSequenceKind.PING_PASS) {
            NemesisAdvancementManager.grant(player, "watch");
            player.getPersistentData().m_128379_(NBT_PING_SURVIVAL_PENDING, true);
        } else if (kind == NemesisSequenceKind.GLOBAL_SWEEP || kind == NemesisSequenceKind.INTERDICTION) {
            NemesisAdvancementManager.grant(player, "sector_sweep");
        }
        // known_sector is granted on the third search in the same sector and on every later one.
        if (record.searches() >= 3) NemesisAdvancementManager.grant(player, "known_sector");
        updateDoctrine(player, record, now);
    }

    /**
     * Records an escape in the player's current sector and grants survive_lock or trace_lost,
     * depending on whether the trace ended from a lock.
     */
    public void markTraceLost(ServerPlayer player, NemesisCoverSystem.CoverResult cover, boolean fromLock) {
        if (player == null) return;
        NemesisCampaignSavedData.SectorRecord record = record(player.m_20194_(), player.m_20183_());
        record.incrementEscape(fromLock, player.m_284548_().m_46467_());
        NemesisCampaignSavedData.get(player.m_20194_()).m_77762_();
        if (fromLock) NemesisAdvancementManager.grant(player, "survive_lock");
        else NemesisAdvancementManager.grant(player, "trace_lost");
        if (cover != null) {
            // Reinforced concrete is checked before the cover kind, so reinforced cover never also
            // earns tree_cover or deep_cover. It is the only cover here that suppresses, for 900
            // ticks.
            if (cover.reinforcedConcrete()) {
                NemesisAdvancementManager.grant(player, "reinforced_cover");
                suppress(player, 20L * 45L);
            } else if (cover.kind() == NemesisCoverSystem.CoverKind.CANOPY) {
                NemesisAdvancementManager.grant(player, "tree_cover");
            } else if (cover.kind() == NemesisCoverSystem.CoverKind.HEAVY || cover.kind() == NemesisCoverSystem.CoverKind.SOLID) {
                NemesisAdvancementManager.grant(player, "deep_cover");
                // no_sky_no_signal needs level.m_45527_ to be false at the player's position and
                // the player's Y plus 12 to stay below the MOTION_BLOCKING height of that column.
                // With that height at 80, a player at Y 67 qualifies and one at Y 68 does not.
                if (!player.m_284548_().m_45527_(player.m_20183_())
                        && player.m_20186_() + 12.0 < player.m_284548_().m_6924_(Heightmap.Types.MOTION_BLOCKING, player.m_20183_().m_123341_(), player.m_20183_().m_123343_())) {
                    NemesisAdvancementManager.grant(player, "no_sky_no_signal");
                }
            }
        }
        if (fromLock) NemesisAdvancementManager.grant(player, "suppression_win");
    }

    /**
     * An acquisition adds 9 certainty and sets the lock survival flag that markDisengaged consumes
     * for survive_lock; weak cover also earns glass_failure.
     */
    public void markAcquired(ServerPlayer player, NemesisCoverSystem.CoverResult cover) {
        if (player == null) return;
        NemesisCampaignSavedData.SectorRecord record = record(player.m_20194_(), player.m_20183_());
        record.addCertainty(9.0f, player.m_284548_().m_46467_());
        NemesisCampaignSavedData.get(player.m_20194_()).m_77762_();
        NemesisAdvancementManager.grant(player, "acquired");
        NemesisAdvancementManager.grant(player, "lockdown");
        player.getPersistentData().m_128379_(NBT_LOCK_SURVIVAL_PENDING, true);
        if (cover != null && cover.kind() == NemesisCoverSystem.CoverKind.WEAK) {
            NemesisAdvancementManager.grant(player, "glass_failure");
        }
    }

    public void markInterdiction(ServerPlayer player) {
        if (player == null) return;
        NemesisAdvancementManager.grant(player, "first_interdiction");
        addCombatHeat(player, 7.0f, 4.0f, 8.0f);
    }

    /**
     * Suppression lasts 1200 ticks from now unless a later deadline already stands. A jammer adds
     * jammer exposure of 1 under WATCH and 4 under any other doctrine; a decoy adds 1.5 anger.
     * Unlike markSequenceStarted, this does not recompute the doctrine, so SUPPRESSED shows only
     * at the next evaluation.
     */
    public void markSuppressed(ServerPlayer player, boolean jammer, boolean decoy, NemesisCoverSystem.CoverResult cover) {
        if (player == null) return;
        suppress(player, 20L * 60L);
        NemesisAdvancementManager.grant(player, "suppressed");
        NemesisAdvancementManager.grant(player, "suppression_win");
        NemesisCampaignSavedData.SectorRecord record = record(player.m_20194_(), player.m_20183_());
        long now = player.m_284548_().m_46467_();
        if (jammer) {
            NemesisAdvancementManager.grant(player, "activate_jammer");
            record.addJammerExposure(doctrineFor(player) == NemesisDoctrine.WATCH ? 1.0f : 4.0f, now);
        }
        if (decoy) {
            NemesisAdvancementManager.grant(player, "decoy_success");
            record.addAnger(1.5f, now);
        }
        NemesisCampaignSavedData.get(player.m_20194_()).m_77762_();
        if (cover != null && cover.reinforcedConcrete()) NemesisAdvancementManager.grant(player, "reinforced_cover");
    }

    /**
     * Zero or negative strength does nothing. Heat is strength times 0.11 with a floor of 0.04.
     * Exposure is strength times a doctrine rate (WATCH 0.015, HUNT 0.045, LOCKDOWN 0.09, any
     * other 0.14) with a floor of 0.01. Strength 2 under HUNT gives 0.22 heat and 0.09 exposure.
     */
    public void markJammerActive(ServerPlayer player, float strength) {
        if (player == null || strength <= 0.0f) return;
        NemesisCombatantManager.INSTANCE.markWariumCombatant(player, "signal_jammer_active");
        NemesisAdvancementManager.grant(player, "activate_jammer");
        addJammerHeat(player.m_284548_(), player.m_20183_(), Math.max(0.04f, strength * 0.11f));
        NemesisCampaignSavedData.SectorRecord record = record(player.m_20194_(), player.m_20183_());
        NemesisDoctrine doctrine = doctrineFor(player);
        float response = doctrine == NemesisDoctrine.WATCH ? 0.015f : doctrine == NemesisDoctrine.HUNT ? 0.045f : doctrine == NemesisDoctrine.LOCKDOWN ? 0.09f : 0.14f;
        record.addJammerExposure(Math.max(0.01f, strength * response), player.m_284548_().m_46467_());
        NemesisCampaignSavedData.get(player.m_20194_()).m_77762_();
    }

    /**
     * A burnout suppresses for 1500 ticks and adds 18 jammer heat, 12 jammer exposure and 4 anger
     * in the player's sector. The heat goes through addJammerHeat, so that method's dimension and
     * sensors checks apply to it.
     */
    public void markJammerBurnout(ServerPlayer player) {
        if (player == null) return;
        NemesisAdvancementManager.grant(player, "burnout");
        suppress(player, 20L * 75L);
        addJammerHeat(player.m_284548_(), player.m_20183_(), 18.0f);
        NemesisCampaignSavedData.SectorRecord record = record(player.m_20194_(), player.m_20183_());
        record.addJammerExposure(12.0f, player.m_284548_().m_46467_());
        record.addAnger(4.0f, player.m_284548_().m_46467_());
        NemesisCampaignSavedData.get(player.m_20194_()).m_77762_();
    }

    public void markDecoyDestroyed(ServerPlayer player) {
        NemesisAdvancementManager.grant(player, "decoy_destroyed");
    }

    /**
     * markInterceptStarted sets this flag and markInterceptDodged clears it, so run_from_light is
     * granted at most once per started intercept.
     */
    public void markInterceptStarted(ServerPlayer player) {
        if (player != null) player.getPersistentData().m_128379_(NBT_INTERCEPT_ACTIVE, true);
    }

    public void markInterceptDodged(ServerPlayer player) {
        if (player == null) return;
        CompoundTag data = player.getPersistentData();
        if (data.m_128471_(NBT_INTERCEPT_ACTIVE)) {
            data.m_128379_(NBT_INTERCEPT_ACTIVE, false);
            NemesisAdvancementManager.grant(player, "run_from_light");
        }
    }

    /**
     * Runs when an engagement ends; a player for whom m_6084_ is false gets nothing. Each pending
     * flag is cleared before its advancement is granted, so a repeated call does not grant it
     * again.
     */
    public void markDisengaged(ServerPlayer player, boolean survivedExterminate, BlockPos eventRegion) {
        if (player == null || !player.m_6084_()) return;
        CompoundTag tag = player.getPersistentData();
        if (tag.m_128471_(NBT_PING_SURVIVAL_PENDING)) {
            tag.m_128379_(NBT_PING_SURVIVAL_PENDING, false);
            NemesisAdvancementManager.grant(player, "first_ping");
        }
        if (tag.m_128471_(NBT_LOCK_SURVIVAL_PENDING)) {
            tag.m_128379_(NBT_LOCK_SURVIVAL_PENDING, false);
            NemesisAdvancementManager.grant(player, "survive_lock");
        }
        // The survival goes to the sector of eventRegion when one is given, else to the player's
        // current position. A player who left during the fight still credits the sector where it
        // happened.
        if (survivedExterminate || tag.m_128471_(NBT_EXTERMINATE_ACTIVE)) {
            tag.m_128379_(NBT_EXTERMINATE_ACTIVE, false);
            NemesisAdvancementManager.grant(player, "survive_exterminate");
            NemesisCampaignSavedData.SectorRecord survivedRecord = record(player.m_20194_(), eventRegion == null ? player.m_20183_() : eventRegion);
            survivedRecord.incrementLockdownSurvival(player.m_284548_().m_46467_());
            NemesisCampaignSavedData.get(player.m_20194_()).m_77762_();
            // The 500 XP and the item are given only when claimExterminationReward returns true.
            // If m_36054_ fails to place the stack in the inventory, the stack goes to m_36176_
            // instead.
            if (NemesisCombatantManager.INSTANCE.claimExterminationReward(player)) {
                player.m_6756_(500);
                ItemStack reward = new ItemStack((ItemLike) FFContent.ANNIHILATION_CORE.get());
                if (!player.m_150109_().m_36054_(reward)) player.m_36176_(reward, false);
                player.m_213846_(Component.m_237113_("\u00a76Nemesis siege survived: 500 XP and an Annihilation Core recovered.\u00a7r"));
                LOGGER.warn("[FFBOX_NEMESIS_REWARD] first extermination survival player={} xp=500 item=ffbox:annihilation_core",
                        player.m_36316_().getName());
            }
        }
        // full_campaign needs the bits for WATCH, HUNT, LOCKDOWN and EXTERMINATE (1|2|4|8 = 15) in
        // the history; the PLANETARY_ANNIHILATION bit 16 is not required.
        int all = doctrineBit(NemesisDoctrine.WATCH) | doctrineBit(NemesisDoctrine.HUNT) | doctrineBit(NemesisDoctrine.LOCKDOWN) | doctrineBit(NemesisDoctrine.EXTERMINATE);
        if ((tag.m_128451_(NBT_DOCTRINE_HISTORY) & all) == all) NemesisAdvancementManager.grant(player, "full_campaign");
        NemesisCampaignSavedData.SectorRecord record = record(player.m_20194_(), eventRegion == null ? player.m_20183_() : eventRegion);
        if (record.peak() >= HOT_SECTOR_THRESHOLD) NemesisAdvancementManager.grant(player, "base_survived");
    }

    /**
     * Reads the stored ordinal; a value outside the enum's range gives DORMANT.
     */
    public NemesisDoctrine doctrineFor(ServerPlayer player) {
        if (player == null) return NemesisDoctrine.DORMANT;
        int ordinal = player.getPersistentData().m_128451_(NBT_DOCTRINE);
        NemesisDoctrine[] values = NemesisDoctrine.values();
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : NemesisDoctrine.DORMANT;
    }

    /**
     * Null means no override, which debug shows as AUTO; a missing key and an out-of-range ordinal
     * both give null.
     */
    public NemesisDoctrine doctrineOverrideFor(ServerPlayer player) {
        if (player == null || !player.getPersistentData().m_128441_(NBT_DOCTRINE_OVERRIDE)) return null;
        int ordinal = player.getPersistentData().m_128451_(NBT_DOCTRINE_OVERRIDE);
        NemesisDoctrine[] values = NemesisDoctrine.values();
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : null;
    }

    /**
     * A null doctrine removes the override key. In both cases the doctrine is recomputed at once
     * against the player's current sector.
     */
    public void setDoctrineOverride(ServerPlayer player, NemesisDoctrine doctrine) {
        if (player == null) return;
        if (doctrine == null) player.getPersistentData().m_128473_(NBT_DOCTRINE_OVERRIDE);
        else player.getPersistentData().m_128405_(NBT_DOCTRINE_OVERRIDE, doctrine.ordinal());
        updateDoctrine(player, record(player.m_20194_(), player.m_20183_()), player.m_284548_().m_46467_());
    }

    /**
     * Unlike setDoctrineOverride, this runs the full evaluation, so the copied NBT values and the
     * nearby player count are refreshed too.
     */
    public void refreshDoctrine(ServerPlayer player) {
        if (player == null || player.m_20194_() == null) return;
        evaluatePlayer(player.m_20194_(), player, player.m_284548_().m_46467_());
    }

    /**
     * Adds the given anger and certainty to the player's sector, logs the deltas with the new
     * totals and recomputes the doctrine; a null reason is logged as unknown.
     */
    public void addProvocation(ServerPlayer player, float anger, float certainty, String reason) {
        if (player == null) return;
        NemesisCampaignSavedData.SectorRecord record = record(player.m_20194_(), player.m_20183_());
        long now = player.m_284548_().m_46467_();
        record.addAnger(anger, now);
        record.addCertainty(certainty, now);
        NemesisCampaignSavedData.get(player.m_20194_()).m_77762_();
        LOGGER.info("[FFBOX_NEMESIS_DOCTRINE] provocation player={} reason={} angerDelta={} certaintyDelta={} totals={}/{}",
                player.m_36316_().getName(), reason == null ? "unknown" : reason, fmt(anger), fmt(certainty), fmt(record.anger()), fmt(record.certainty()));
        updateDoctrine(player, record, now);
    }

    /**
     * Returns the heat of the sector at the player's current position; a null player gives 0.
     */
    public float heatFor(ServerPlayer player) {
        return player == null ? 0.0f : record(player.m_20194_(), player.m_20183_()).total();
    }

    /**
     * Builds a single-line summary of the player's doctrine, override, combatant state and wanted
     * value, plus every component of the current sector record.
     */
    public String debug(ServerPlayer player) {
        if (player == null) return "Nemesis campaign: no player";
        NemesisCampaignSavedData.SectorRecord record = record(player.m_20194_(), player.m_20183_());
        NemesisDoctrine override = doctrineOverrideFor(player);
        return "doctrine=" + doctrineFor(player).name()
                + " override=" + (override == null ? "AUTO" : override.name())
                + " contract=" + (NemesisCombatantManager.INSTANCE.isCombatant(player) ? "COMBATANT" : "CIVILIAN")
                + " contractReason=" + NemesisCombatantManager.INSTANCE.reason(player)
                + " wanted=" + fmt(wanted(player))
                + " heat=" + fmt(record.total())
                + " anger=" + fmt(record.anger())
                + " certainty=" + fmt(record.certainty())
                + " jammerExposure=" + fmt(record.jammerExposure())
                + " thermal=" + fmt(record.thermal())
                + " rf=" + fmt(record.rf())
                + " industry=" + fmt(record.industry())
                + " jammer=" + fmt(record.jammer())
                + " create=" + fmt(record.create())
                + " mekanism=" + fmt(record.mekanism())
                + " frontierworks=" + fmt(record.frontierworks())
                + " searches=" + record.searches()
                + " escapes=" + record.escapes()
                + " lockdownSurvivals=" + record.lockdownSurvivals()
                + " wariumKills=" + record.wariumKills()
                + " group=" + player.getPersistentData().m_128451_(NBT_GROUP_COUNT)
                + " peak=" + fmt(record.peak());
    }

    /**
     * Copies the sector record's components into the player's persistent data. It stores the count
     * of live players within 192 blocks before calling updateDoctrine, which reads that count as
     * groupCount. The advancement checks come after the doctrine update; quiet_sector needs the
     * record to have been hot before and to total under 20 now.
     */
    private void evaluatePlayer(MinecraftServer server, ServerPlayer player, long now) {
        if (server == null || player == null) return;
        NemesisCampaignSavedData.SectorRecord record = record(server, player.m_20183_());
        player.getPersistentData().m_128350_("ffbox_nemesis_sector_heat", record.total());
        player.getPersistentData().m_128350_("ffbox_nemesis_thermal_heat", record.thermal());
        player.getPersistentData().m_128350_("ffbox_nemesis_rf_heat", record.rf());
        player.getPersistentData().m_128350_("ffbox_nemesis_industry_heat", record.industry());
        player.getPersistentData().m_128350_("ffbox_nemesis_anger", record.anger());
        player.getPersistentData().m_128350_("ffbox_nemesis_certainty", record.certainty());
        player.getPersistentData().m_128350_("ffbox_nemesis_jammer_exposure", record.jammerExposure());
        player.getPersistentData().m_128405_("ffbox_nemesis_escape_count", record.escapes());
        player.getPersistentData().m_128405_("ffbox_nemesis_warium_kills", record.wariumKills());
        player.getPersistentData().m_128405_(NBT_GROUP_COUNT, nearbyOverworldPlayers(server, player, 192.0));
        updateDoctrine(player, record, now);
        if (record.thermal() >= 45.0f) NemesisAdvancementManager.grant(player, "thermal_signature");
        if (record.rf() >= 45.0f) NemesisAdvancementManager.grant(player, "rf_signature");
        if (record.industry() >= HOT_SECTOR_THRESHOLD || record.total() >= HOT_SECTOR_THRESHOLD) NemesisAdvancementManager.grant(player, "factory_found");
        if (record.create() >= 30.0f) NemesisAdvancementManager.grant(player, "create_heat");
        if (record.mekanism() >= 40.0f) NemesisAdvancementManager.grant(player, "mekanism_heat");
        if (record.frontierworks() >= 30.0f) NemesisAdvancementManager.grant(player, "frontierworks_heat");
        if (record.jammer() >= 65.0f) NemesisAdvancementManager.grant(player, "jammer_heat");
        if (record.wasHot() && record.total() < 20.0f) NemesisAdvancementManager.grant(player, "quiet_sector");
        if (record.searches() >= 3) NemesisAdvancementManager.grant(player, "known_sector");
        // overlord_attention is granted at wanted 100 or more, at anger 70 or more, or whenever
        // planetary annihilation is active.
        if (wanted(player) >= 100.0f || record.anger() >= 70.0f || NemesisPlanetaryAnnihilationManager.INSTANCE.isActive()) NemesisAdvancementManager.grant(player, "overlord_attention");
    }

    /**
     * Choice order: active planetary annihilation first, then an override, then a suppression
     * deadline still in the future, and only then the thresholds below. The non-combatant cap sits
     * inside that last branch, so overrides, suppression and annihilation are never capped to
     * WATCH.
     */
    private void updateDoctrine(ServerPlayer player, NemesisCampaignSavedData.SectorRecord record, long now) {
        CompoundTag tag = player.getPersistentData();
        float wanted = wanted(player);
        float heat = record.total();
        float anger = record.anger();
        float certainty = record.certainty();
        // A stored group count of 0, or none at all, counts as 1.
        int groupCount = Math.max(1, tag.m_128451_(NBT_GROUP_COUNT));
        NemesisDoctrine previousDoctrine = doctrineFor(player);
        NemesisDoctrine forced = doctrineOverrideFor(player);
        NemesisDoctrine doctrine;
        if (NemesisPlanetaryAnnihilationManager.INSTANCE.isActive()) {
            doctrine = NemesisDoctrine.PLANETARY_ANNIHILATION;
        } else if (forced != null) {
            doctrine = forced;
        } else if (tag.m_128454_(NBT_SUPPRESSED_UNTIL) > now) {
            doctrine = NemesisDoctrine.SUPPRESSED;
        } else {
            // Extermination needs a provocation (wanted 90, two lockdown survivals, four escapes,
            // 24 kills or jammer exposure 68) plus certainty 42 and either anger 34 or wanted 90.
            // With wanted 60, four escapes, certainty 45 and anger 40 the result is EXTERMINATE.
            // With anger 30 it fails and falls to LOCKDOWN through the escape count.
            boolean exterminateProvocation = wanted >= 90.0f || record.lockdownSurvivals() >= 2 || record.escapes() >= 4 || record.wariumKills() >= 24 || record.jammerExposure() >= 68.0f;
            boolean exterminate = exterminateProvocation && certainty >= 42.0f && (anger >= 34.0f || wanted >= 90.0f);
            // && binds tighter than ||, so the heat clause and the group clause each need their
            // own certainty minimum, while wanted, escapes or jammer exposure alone are enough.
            boolean lockdown = wanted >= 55.0f
                    || heat >= LOCKDOWN_HEAT_THRESHOLD && certainty >= 28.0f
                    || groupCount >= 4 && certainty >= 14.0f
                    || record.escapes() >= 2
                    || record.jammerExposure() >= 38.0f;
            boolean hunt = wanted >= 25.0f
                    || heat >= HUNT_HEAT_THRESHOLD && certainty >= 10.0f
                    || record.escapes() >= 1;
            // A player already in a doctrine keeps it under lower thresholds. Take LOCKDOWN with
            // wanted 45, heat 80, certainty 15 and no escapes, group or exposure: the fresh rules
            // give only HUNT, but heat of 78 or more keeps LOCKDOWN.
            if (previousDoctrine == NemesisDoctrine.EXTERMINATE && (wanted >= 72.0f || anger >= 24.0f || certainty >= 30.0f)) exterminate = true;
            if (previousDoctrine == NemesisDoctrine.LOCKDOWN && (wanted >= 42.0f || heat >= 78.0f || certainty >= 20.0f || record.escapes() >= 2)) lockdown = true;
            if (previousDoctrine == NemesisDoctrine.HUNT && (wanted >= 16.0f || heat >= 30.0f || certainty >= 7.0f)) hunt = true;
            // Tiers are tried from EXTERMINATE down. Below HUNT, WATCH is chosen when the orbit
            // data reports awakened, wanted is above 0, heat is above 5 or certainty is above 3;
            // otherwise the result is DORMANT.
            if (exterminate) doctrine = NemesisDoctrine.EXTERMINATE;
            else if (lockdown) doctrine = NemesisDoctrine.LOCKDOWN;
            else if (hunt) doctrine = NemesisDoctrine.HUNT;
            else if (NemesisOrbitSavedData.get(player.m_20194_()).awakened() || wanted > 0.0f || heat > 5.0f || certainty > 3.0f) doctrine = NemesisDoctrine.WATCH;
            else doctrine = NemesisDoctrine.DORMANT;

            // Players who are not combatants never escalate past WATCH.
            if (!NemesisCombatantManager.INSTANCE.isCombatant(player)
                    && doctrine.threatTier() > NemesisDoctrine.WATCH.threatTier()) {
                doctrine = NemesisDoctrine.WATCH;
            }
        }
        // The new ordinal is always written, but it is compared with the raw stored int, so
        // logging, the visual event and the grants run only on an actual change.
        int previous = tag.m_128451_(NBT_DOCTRINE);
        tag.m_128405_(NBT_DOCTRINE, doctrine.ordinal());
        if (previous == doctrine.ordinal()) return;
        LOGGER.info("[FFBOX_NEMESIS_DOCTRINE] transition player={} from={} to={} wanted={} heat={} anger={} certainty={} group={} escapes={} kills={} jammerExposure={} override={}",
                player.m_36316_().getName(), previousDoctrine.name(), doctrine.name(), fmt(wanted), fmt(heat), fmt(anger), fmt(certainty), groupCount,
                record.escapes(), record.wariumKills(), fmt(record.jammerExposure()), forced == null ? "AUTO" : forced.name());
        // Visual intensity is 0.55 plus 0.22 per threat tier; a tier of 2 gives 0.99.
        NemesisOrbitManager.INSTANCE.sendVisualEvent(player.m_20194_(), NemesisVisualEventType.DOCTRINE_SHIFT, 0.55f + doctrine.threatTier() * 0.22f, player.m_20182_());
        switch (doctrine) {
            case WATCH -> grantDoctrine(player, doctrine, "watch");
            case HUNT -> grantDoctrine(player, doctrine, "hunt");
            case LOCKDOWN -> grantDoctrine(player, doctrine, "lockdown");
            case EXTERMINATE -> {
                grantDoctrine(player, doctrine, "exterminate");
                // This flag lets markDisengaged credit an extermination survival even when the
                // caller passes false.
                tag.m_128379_(NBT_EXTERMINATE_ACTIVE, true);
            }
            case PLANETARY_ANNIHILATION -> grantDoctrine(player, doctrine, "planetary_annihilation");
            // SUPPRESSED grants its advancement directly and sets no history bit; DORMANT and any
            // other value do nothing.
            case SUPPRESSED -> NemesisAdvancementManager.grant(player, "suppressed");
            default -> {
            }
        }
    }

    /**
     * ORs the doctrine's bit into the history, so bits only accumulate, then grants the
     * advancement.
     */
    private static void grantDoctrine(ServerPlayer player, NemesisDoctrine doctrine, String advancement) {
        CompoundTag tag = player.getPersistentData();
        tag.m_128405_(NBT_DOCTRINE_HISTORY, tag.m_128451_(NBT_DOCTRINE_HISTORY) | doctrineBit(doctrine));
        NemesisAdvancementManager.grant(player, advancement);
    }

    /**
     * Doctrines without a case map to 0 and so add nothing to the history.
     */
    private static int doctrineBit(NemesisDoctrine doctrine) {
        return switch (doctrine) {
            case WATCH -> 1;
            case HUNT -> 2;
            case LOCKDOWN -> 4;
            case EXTERMINATE -> 8;
            case PLANETARY_ANNIHILATION -> 16;
            default -> 0;
        };
    }

    /**
     * Keeps the later of the stored deadline and now plus ticks, so a shorter suppression never
     * cuts an existing one short. With 1200 ticks left, a 900-tick call keeps the 1200.
     */
    private static void suppress(ServerPlayer player, long ticks) {
        long now = player.m_284548_().m_46467_();
        player.getPersistentData().m_128356_(NBT_SUPPRESSED_UNTIL, Math.max(player.getPersistentData().m_128454_(NBT_SUPPRESSED_UNTIL), now + ticks));
    }

    /**
     * A negative stored wanted value reads as 0.
     */
    private static float wanted(ServerPlayer player) {
        return Math.max(0.0f, player.getPersistentData().m_128457_("ffw_wanted"));
    }

    /**
     * Looks up the record by the sector coordinates of the block's x and z; y is ignored.
     */
    private static NemesisCampaignSavedData.SectorRecord record(MinecraftServer server, BlockPos pos) {
        return NemesisCampaignSavedData.get(server).sector(sectorCoordinate(pos.m_123341_()), sectorCoordinate(pos.m_123343_()));
    }

    /**
     * Packs the two sector coordinates into one long with ChunkPos.m_45589_, used as the map key
     * in onServerTick.
     */
    private static long sectorKey(BlockPos pos) {
        return ChunkPos.m_45589_(sectorCoordinate(pos.m_123341_()), sectorCoordinate(pos.m_123343_()));
    }

    private static int sectorCoordinate(int blockCoordinate) {
        return Math.floorDiv(blockCoordinate, SECTOR_SIZE);
    }

    /**
     * Counts players in the tracked dimension for whom m_6084_ holds and whose m_20280_ value to
     * center is within the radius squared. The center counts itself when it qualifies, and the
     * result is never below 1.
     */
    private static int nearbyOverworldPlayers(MinecraftServer server, ServerPlayer center, double radius) {
        if (server == null || center == null) return 1;
        double radiusSqr = radius * radius;
        int count = 0;
        for (ServerPlayer candidate : server.m_6846_().m_11314_()) {
            if (candidate.m_284548_().m_46472_() != Level.f_46428_) continue;
            if (!candidate.m_6084_()) continue;
            if (candidate.m_20280_(center) <= radiusSqr) count++;
        }
        return Math.max(1, count);
    }

    /**
     * Matches the namespace, ignoring case, against four fixed namespaces; null is rejected.
     */
    private static boolean isNemesisAlignedNamespace(String namespace) {
        if (namespace == null) return false;
        String id = namespace.toLowerCase(Locale.ROOT);
        return id.equals("crusty_chunks") || id.equals("valkyrien_warium") || id.equals("warium") || id.equals("ffbox");
    }

    /**
     * Each block entity is counted once by position. The counter is checked before processing, so
     * at most 1400 are handled before the labelled break leaves both chunk loops. Chunks for which
     * level.m_7232_ is false are skipped.
     */
    private static SignatureSample sampleMachines(ServerLevel level, BlockPos center) {
        float thermal = 0.0f;
        float rf = 0.0f;
        float industry = 0.0f;
        float create = 0.0f;
        float mekanism = 0.0f;
        float frontierworks = 0.0f;
        int scanned = 0;
        Set<BlockPos> seen = new HashSet<>();
        int centerChunkX = center.m_123341_() >> 4;
        int centerChunkZ = center.m_123343_() >> 4;
        outer:
        for (int cx = centerChunkX - CHUNK_SAMPLE_RADIUS; cx <= centerChunkX + CHUNK_SAMPLE_RADIUS; cx++) {
            for (int cz = centerChunkZ - CHUNK_SAMPLE_RADIUS; cz <= centerChunkZ + CHUNK_SAMPLE_RADIUS; cz++) {
                if (!level.m_7232_(cx, cz)) continue;
                LevelChunk chunk = level.m_6325_(cx, cz);
                for (BlockEntity blockEntity : chunk.m_62954_().values()) {
                    if (blockEntity == null || !seen.add(blockEntity.m_58899_())) continue;
                    if (++scanned > MAX_BLOCK_ENTITIES_PER_SAMPLE) break outer;
                    BlockState state = blockEntity.m_58900_();
                    ResourceLocation blockId = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_());
                    ResourceLocation beId = BuiltInRegistries.f_257049_.m_7981_(blockEntity.m_58903_());
                    // The block's namespace sets the weight. Only when that namespace is
                    // minecraft, or the block id is null, does the block entity type's namespace
                    // take its place.
                    String namespace = blockId == null ? "minecraft" : blockId.m_135827_();
                    if ("minecraft".equals(namespace) && beId != null) namespace = beId.m_135827_();
                    float weight = namespaceWeight(namespace);
                    // Zero-weight namespaces are skipped before the energy check, so their energy
                    // storage adds no rf either.
                    if (weight <= 0.0f) continue;
                    float activeMultiplier = activityMultiplier(state);
                    // For example, weight 8 with an active property gives 12.4 industry and, at
                    // multiplier 1.35, 16.74 thermal.
                    float contribution = weight * activeMultiplier;
                    industry += contribution;
                    thermal += contribution * thermalMultiplier(namespace);
                    if ("create".equals(namespace)) create += contribution;
                    if ("mekanism".equals(namespace)) mekanism += contribution;
                    if ("frontierworks".equals(namespace)) frontierworks += contribution;
                    IEnergyStorage storage = blockEntity.getCapability(ForgeCapabilities.ENERGY).resolve().orElse(null);
                    if (storage != null && storage.getMaxEnergyStored() > 0) {
                        // rf grows with log10 of capacity and with fill, capped at 18 per block
                        // entity. Capacity 1,000,000 scores 7.5, so half full adds 7.5 times 1.05
                        // = 7.875 and full adds 11.625. Capacities under 10 are scored as 10.
                        double capacityScore = Math.log10(Math.max(10.0, storage.getMaxEnergyStored())) * 1.25;
                        double fill = (double) storage.getEnergyStored() / storage.getMaxEnergyStored();
                        rf += (float) Math.min(18.0, capacityScore * (0.55 + fill));
                    }
                }
            }
        }
        // Each total is clamped to 0 through 250 before it reaches the sector record.
        return new SignatureSample(clampHeat(thermal), clampHeat(rf), clampHeat(industry), clampHeat(create), clampHeat(mekanism), clampHeat(frontierworks));
    }

    /**
     * Unlisted namespaces weigh 0, so sampleMachines ignores them.
     */
    private static float namespaceWeight(String namespace) {
        if (namespace == null) return 0.0f;
        return switch (namespace.toLowerCase(Locale.ROOT)) {
            case "create" -> 2.0f;
            case "immersiveengineering" -> 6.0f;
            case "thermal", "thermal_expansion", "thermal_series" -> 6.0f;
            case "mekanism", "mekanismgenerators" -> 8.0f;
            case "frontierworks" -> 10.0f;
            case "biggerreactors", "extremereactors" -> 25.0f;
            case "powah" -> 8.0f;
            case "ad_astra" -> 5.0f;
            default -> 0.0f;
        };
    }

    /**
     * Weighted namespaces that have no case here fall to 0.85.
     */
    private static float thermalMultiplier(String namespace) {
        if (namespace == null) return 1.0f;
        return switch (namespace.toLowerCase(Locale.ROOT)) {
            case "mekanism", "mekanismgenerators", "biggerreactors", "extremereactors" -> 1.35f;
            case "thermal", "thermal_expansion", "thermal_series", "frontierworks", "powah" -> 1.10f;
            case "create" -> 0.55f;
            default -> 0.85f;
        };
    }

    // The first boolean activity-style property decides: on boosts the signature, off dampens it.
    private static float activityMultiplier(BlockState state) {
        // Properties are walked in the order m_61147_ returns them; a state with no matching
        // boolean property keeps 1.0.
        for (Property<?> rawProperty : state.m_61147_()) {
            if (!(rawProperty instanceof BooleanProperty property)) continue;
            String name = property.m_61708_().toLowerCase(Locale.ROOT);
            if (name.equals("active") || name.equals("lit") || name.equals("working") || name.equals("running") || name.equals("formed")) {
                return state.m_61143_(property) ? 1.55f : 0.65f;
            }
        }
        return 1.0f;
    }

    /**
     * The upper bound of 250 sits above MAXIMUM_HEAT_THRESHOLD of 230.
     */
    private static float clampHeat(float value) {
        return Math.max(0.0f, Math.min(250.0f, value));
    }

    /**
     * Locale.ROOT keeps the decimal separator a dot in logs and debug output whatever the server
     * locale.
     */
    private static String fmt(float value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    /**
     * Holds one scan's clamped totals, passed straight into setMachineSample.
     */
    private record SignatureSample(float thermal, float rf, float industry, float create, float mekanism, float frontierworks) {}
}
