/*
 * Grants and checks advancements stored under the ffbox namespace with a nemesis/ prefix. Every
 * lookup turns the caller's path into a full id through id() and then asks the server's
 * advancement registry for it. grant awards each criterion still outstanding and reports whether
 * anything changed, has reports whether the advancement is complete, and grantAllOverworld runs
 * grant for online players in the Overworld. A null or blank input, or an id the registry does not
 * know, gives false or does nothing instead of throwing.
 */
package net.dorvavan.ffbox.common.nemesis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/**
 * Grants and checks FFBox Nemesis advancements.
 * <p>
 * Callers pass a path relative to {@code ffbox:nemesis/}.
 */
public final class NemesisAdvancementManager {

    /**
     * Path suffixes that callers pass to grant, has or grantAllOverworld; for example, HUNT
     * resolves to ffbox:nemesis/hunt through id().
     */
    public static final String ROOT = "root";
    public static final String FIRST_PULSE = "first_pulse";
    public static final String WATCH = "watch";
    public static final String HUNT = "hunt";
    public static final String LOCKDOWN = "lockdown";
    public static final String EXTERMINATE = "exterminate";
    public static final String SUPPRESSED = "suppressed";

    public static final String FIRST_PING = "first_ping";
    public static final String SECTOR_SWEEP = "sector_sweep";
    public static final String ACQUIRED = "acquired";
    public static final String TRACE_LOST = "trace_lost";
    public static final String SURVIVE_LOCK = "survive_lock";

    public static final String REINFORCED_COVER = "reinforced_cover";
    public static final String DEEP_COVER = "deep_cover";
    public static final String TREE_COVER = "tree_cover";
    public static final String GLASS_FAILURE = "glass_failure";
    public static final String RUN_FROM_LIGHT = "run_from_light";

    public static final String FIRST_INTERDICTION = "first_interdiction";
    public static final String COMMANDER_POD = "commander_pod";
    public static final String LAST_RESORT = "last_resort";
    public static final String KILLBOX_SURVIVOR = "killbox_survivor";

    public static final String THERMAL_SIGNATURE = "thermal_signature";
    public static final String RF_SIGNATURE = "rf_signature";
    public static final String FACTORY_FOUND = "factory_found";
    public static final String CREATE_HEAT = "create_heat";
    public static final String MEKANISM_HEAT = "mekanism_heat";
    public static final String FRONTIERWORKS_HEAT = "frontierworks_heat";

    public static final String QUIET_SECTOR = "quiet_sector";
    public static final String KNOWN_SECTOR = "known_sector";
    public static final String BUILD_JAMMER = "build_jammer";
    public static final String ACTIVATE_JAMMER = "activate_jammer";
    public static final String BURNOUT = "burnout";
    public static final String JAMMER_HEAT = "jammer_heat";

    public static final String DECOY_SUCCESS = "decoy_success";
    public static final String DECOY_DESTROYED = "decoy_destroyed";

    public static final String SUPPRESSION_WIN = "suppression_win";
    public static final String SURVIVE_EXTERMINATE = "survive_exterminate";
    public static final String PLANETARY_ANNIHILATION = "planetary_annihilation";
    public static final String SURVIVE_PLANETARY = "survive_planetary";
    public static final String OVERLORD_ATTENTION = "overlord_attention";
    public static final String NO_SKY_NO_SIGNAL = "no_sky_no_signal";
    public static final String FULL_CAMPAIGN = "full_campaign";
    public static final String BASE_SURVIVED = "base_survived";
    public static final String WARIUM_WARZONE = "warium_warzone";

    private NemesisAdvancementManager() {}

    /**
     * Returns true only if at least one criterion was newly awarded during this call, so callers
     * can use it to react to a first-time grant.
     */
    public static boolean grant(ServerPlayer player, String path) {
        if (player == null || path == null || path.isBlank()) return false;
        MinecraftServer server = player.m_20194_();
        if (server == null) return false;
        Advancement advancement = server.m_129889_().m_136041_(id(path));
        if (advancement == null) return false;
        AdvancementProgress progress = player.m_8960_().m_135996_(advancement);
        // An advancement that is already complete returns false at once, so repeated calls are
        // harmless and never report a change twice.
        if (progress.m_8193_()) return false;

        boolean changed = false;
        // The criterion names are copied into a separate list first, so the loop does not iterate
        // over the same collection that awarding may change.
        List<String> remaining = new ArrayList<>();
        progress.m_8219_().forEach(remaining::add);
        for (String criterion : remaining) {
            // The |= keeps the result true once any award succeeds, even if later criteria report
            // no change.
            changed |= player.m_8960_().m_135988_(advancement, criterion);
        }
        return changed;
    }

    public static boolean has(ServerPlayer player, String path) {
        if (player == null || path == null || path.isBlank()) return false;
        MinecraftServer server = player.m_20194_();
        if (server == null) return false;
        Advancement advancement = server.m_129889_().m_136041_(id(path));
        // Unknown ids count as not earned rather than raising an error, matching how grant treats
        // them.
        return advancement != null && player.m_8960_().m_135996_(advancement).m_8193_();
    }

    public static void grantAllOverworld(MinecraftServer server, String path) {
        if (server == null) return;
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            // Compares the player's dimension key by reference against the Overworld key, so
            // players in other dimensions are skipped; the result of each grant is ignored.
            if (player.m_284548_().m_46472_() == Level.f_46428_) {
                grant(player, path);
            }
        }
    }

    /**
     * Builds the full id from the path; for example, "watch" becomes ffbox:nemesis/watch.
     */
    public static ResourceLocation id(String path) {
        return new ResourceLocation("ffbox", "nemesis/" + path);
    }
}
