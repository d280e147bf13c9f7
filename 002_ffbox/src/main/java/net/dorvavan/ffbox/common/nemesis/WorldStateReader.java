/*
 * Gathers everything known about one server player's surroundings into one WorldStateSnapshot by
 * reading several independent sources in turn: campaign sector heat, the player's doctrine, the
 * planetary cycle, the orbit awakening, a Titan countdown from KubeJS data, the Warium apocalypse
 * rule, nearby Spore mobs and the block column overhead. Each source sits in its own try block, so
 * a failing source leaves only its own fields at their defaults while the rest still fill in. The
 * helpers below rely on reflection or class lookup by name, so they work whether or not the
 * optional mods are loaded.
 */
package net.dorvavan.ffbox.common.nemesis;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.Tags;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Builds a {@link WorldStateSnapshot} for a player — reads the Nemesis campaign data, figures out
 * shelter adequacy, and probes optional compat (Warium apocalypse gamerule, Spore proto +
 * Calamity). Runs on the server.
 */
public final class WorldStateReader {

    private WorldStateReader() {
    }

    /**
     * A null player yields the shared BLANK snapshot rather than an exception.
     */
    public static WorldStateSnapshot read(ServerPlayer player) {
        if (player == null) {
            return WorldStateSnapshot.BLANK;
        }
        MinecraftServer server = player.f_8924_;
        ServerLevel level = player.m_284548_();
        BlockPos pos = player.m_20183_();

        float heat = 0F;
        float thermal = 0F;
        float rf = 0F;
        float industry = 0F;
        float anger = 0F;
        float certainty = 0F;
        try {
            NemesisCampaignSavedData campaign = NemesisCampaignSavedData.get(server);
            // floorDiv rounds toward negative infinity, so x = -1 falls in sector -1 and x = 1023
            // in sector 1; plain division would put -1 into sector 0.
            int sx = Math.floorDiv(pos.m_123341_(), 512);
            int sz = Math.floorDiv(pos.m_123343_(), 512);
            NemesisCampaignSavedData.SectorRecord sec = campaign.sector(sx, sz);
            heat = sec.total();
            thermal = sec.thermal();
            rf = sec.rf();
            industry = sec.industry();
            anger = sec.anger();
            certainty = sec.certainty();
        } catch (Throwable ignored) {
            // Campaign data unavailable: fall back to player persistent data.
            net.minecraft.nbt.CompoundTag tag = player.getPersistentData();
            // These keys are read only when the campaign lookup throws, so the two sources are
            // never mixed within one call.
            heat = tag.m_128457_("ffbox_nemesis_sector_heat");
            thermal = tag.m_128457_("ffbox_nemesis_thermal_heat");
            rf = tag.m_128457_("ffbox_nemesis_rf_heat");
            industry = tag.m_128457_("ffbox_nemesis_industry_heat");
            anger = tag.m_128457_("ffbox_nemesis_anger");
            certainty = tag.m_128457_("ffbox_nemesis_certainty");
        }

        int doctrineOrdinal = 0;
        int doctrineTier = 0;
        boolean doctrineHostile = false;
        // If the doctrine lookup fails, ordinal and tier stay 0 and the doctrine is reported as
        // not hostile.
        try {
            NemesisDoctrine doctrine = NemesisSectorHeatManager.INSTANCE.doctrineFor(player);
            doctrineOrdinal = doctrine.ordinal();
            doctrineTier = doctrine.threatTier();
            doctrineHostile = doctrine.isHostile();
        } catch (Throwable ignored) {
        }

        boolean planetaryActive = false;
        int planetaryPhaseOrdinal = 0;
        long planetarySecondsLeft = 0L;
        try {
            NemesisPlanetarySavedData planetary = NemesisPlanetarySavedData.get(server);
            planetaryActive = planetary.active();
            NemesisPlanetaryPhase phase = planetary.phase();
            planetaryPhaseOrdinal = phase.ordinal();
            long now = server.m_129783_().m_46467_();
            // Phases not listed use now as the end, so their remaining time comes out as 0.
            long end = switch (phase) {
                case CHARGE -> planetary.chargeEndTime();
                case PURGE -> planetary.purgeEndTime();
                case VENTING -> planetary.ventEndTime();
                case RETURNING -> planetary.returnEndTime();
                default -> now;
            };
            // Integer division by 20 turns ticks into whole seconds: an end 1000 ticks away gives
            // 50, and an end already passed is clamped to 0.
            planetarySecondsLeft = Math.max(0L, (end - now) / 20L);
        } catch (Throwable ignored) {
        }

        boolean awakened = false;
        float awakeningFraction = 0F;
        try {
            // The fraction divides uptime by 60*24*60*60 = 5,184,000, so 2,592,000 ticks gives
            // 0.5, and anything beyond the divisor stays at 1.
            var orbit = net.dorvavan.ffbox.common.nemesis.NemesisOrbitSavedData.get(server);
            awakened = orbit.awakened();
            // Progress toward awakening, capped at 1.
            awakeningFraction = Math.min(1F, (float) (orbit.uptimeTicks() / (60.0 * 24.0 * 60.0 * 60.0)));
        } catch (Throwable ignored) {
        }

        // Titan hive countdown in wall-clock seconds, read from KubeJS persistent data.
        long titanSecondsLeft = -1L;
        // Both Titan values stay -1 when KubeJS data is absent or lacks the start key; a running
        // clock that has expired reads 0. For example, start 1000, duration 600 and now 1300 give
        // 300 seconds left and 600 in total.
        long titanTotalSeconds = -1L;
        try {
            net.minecraft.nbt.CompoundTag kjs = kubeJsPersistentData(server);
            if (kjs != null && kjs.m_128441_("ff_titan_red_world_hive_start_real_seconds")) {
                double start = kjs.m_128459_("ff_titan_red_world_hive_start_real_seconds");
                double duration = kjs.m_128459_("ff_titan_red_world_hive_duration_real_seconds");
                long nowSec = System.currentTimeMillis() / 1000L;
                titanTotalSeconds = (long) duration;
                titanSecondsLeft = Math.max(0L, (long) (duration - (nowSec - start)));
            }
        } catch (Throwable ignored) {
        }

        boolean apocalypse = false;
        try {
            apocalypse = readWariumApocalypse(server);
        } catch (Throwable ignored) {
        }

        boolean spore = false;
        try {
            spore = sporeStirring(level, player);
        } catch (Throwable ignored) {
        }

        // The shelter scan runs only when skyExposed is false, because && short-circuits, so an
        // exposed player is never counted as sheltered.
        boolean skyExposed = level.m_45527_(pos);
        boolean sheltered = !skyExposed && shelterAdequate(level, pos);

        return new WorldStateSnapshot(heat, thermal, rf, industry, anger, certainty, doctrineOrdinal, doctrineTier,
                doctrineHostile, planetaryActive, planetaryPhaseOrdinal, planetarySecondsLeft,
                awakened, awakeningFraction, titanSecondsLeft, titanTotalSeconds,
                apocalypse, spore, sheltered, skyExposed);
    }

    /**
     * Looks the accessor up on the server's runtime class, so it is found only when that method
     * has been added to the server class; any failure or a result that is not a CompoundTag gives
     * null.
     */
    private static net.minecraft.nbt.CompoundTag kubeJsPersistentData(MinecraftServer server) {
        try {
            var method = server.getClass().getMethod("kjs$getPersistentData");
            Object tag = method.invoke(server);
            return tag instanceof net.minecraft.nbt.CompoundTag ctag ? ctag : null;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Reads the rule key from a static field found by class name; if that class or field is
     * missing, or the cast fails, the method gives false instead of throwing.
     */
    private static boolean readWariumApocalypse(MinecraftServer server) {
        try {
            Class<?> ruleClass = Class.forName("net.mcreator.crustychunks.init.CrustyChunksModGameRules");
            Object key = ruleClass.getField("APOCALYPSE_MODE").get(null);
            @SuppressWarnings("unchecked")
            net.minecraft.world.level.GameRules.Key<net.minecraft.world.level.GameRules.BooleanValue> boolKey =
                    (net.minecraft.world.level.GameRules.Key<net.minecraft.world.level.GameRules.BooleanValue>) key;
            return server.m_129783_().m_46469_().m_46207_(boolKey);
        } catch (Throwable t) {
            return false;
        }
    }

    private static final net.minecraft.resources.ResourceLocation SPORE_PROTO =
            new net.minecraft.resources.ResourceLocation("spore", "proto");

    private static boolean sporeStirring(net.minecraft.server.level.ServerLevel level,
                                         net.minecraft.server.level.ServerPlayer player) {
        // The search box is the player's bounding box widened by 256 blocks on every side, and
        // both checks below share it.
        net.minecraft.world.phys.AABB box = player.m_20191_().m_82400_(256.0D);
        // Registry-name check for the Spore proto among nearby mobs.
        boolean proto = !level.m_6443_(net.minecraft.world.entity.Mob.class, box,
                e -> SPORE_PROTO.equals(
                        net.minecraftforge.registries.ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_())))
                .isEmpty();
        // The Calamity class lookup and the second entity search run only when no proto is found.
        if (proto) {
            return true;
        }
        // Any nearby entity extending Spore's Calamity base class also counts.
        try {
            Class<?> calamity = Class.forName("com.Harbinger.Spore.Sentities.BaseEntities.Calamity");
            return !level.m_6443_(net.minecraft.world.entity.Entity.class, box,
                    (net.minecraft.world.entity.Entity e) -> calamity.isInstance(e)).isEmpty();
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static final int SHELTER_SCAN_HEIGHT = 40;

    /**
     * Walks the column straight above pos, starting one block up and stopping below the lesser of
     * pos y + 40 and the level limit. At y = 64 with a high enough limit, that covers y 65 to 103,
     * which is 39 blocks. A block is counted as concrete or as stone, never both, because of the
     * else-if. The column counts as sheltered with two concrete blocks or with three stone blocks.
     */
    private static boolean shelterAdequate(Level level, BlockPos pos) {
        int stone = 0;
        int concrete = 0;
        int height = Math.min(pos.m_123342_() + SHELTER_SCAN_HEIGHT, level.m_151558_());
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int y = pos.m_123342_() + 1; y < height; y++) {
            cursor.m_122178_(pos.m_123341_(), y, pos.m_123343_());
            net.minecraft.world.level.block.state.BlockState state = level.m_8055_(cursor);
            if (state.m_60795_()) {
                continue;
            }
            ResourceLocation id = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
            // Any ffbox block whose path contains reinforced_concrete qualifies, so variants
            // sharing that substring also count.
            if (id != null && "ffbox".equals(id.m_135827_()) && id.m_135815_().contains("reinforced_concrete")) {
                concrete++;
            } else if (state.m_204336_(Tags.Blocks.STONE) || state.m_204336_(BlockTags.f_13061_)) {
                stone++;
            }
        }
        return concrete >= 2 || stone >= 3;
    }
}
