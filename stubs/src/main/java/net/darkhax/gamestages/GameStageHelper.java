// Stand-in for GameStages' GameStageHelper: hasStage (reached by reflection) reads the stages kept per player
// here; addStage/removeStage change them.
package net.darkhax.gamestages;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.world.entity.player.Player;

public final class GameStageHelper {
    /**
     * Stages sit in one static map keyed by UUID and are never saved, unlike GameStages, which
     * keeps them in per-player stored data.
     */
    private static final Map<UUID, Set<String>> STAGES = new HashMap<>();

    private GameStageHelper() {
    }

    public static boolean hasStage(Player player, String stage) {
        return STAGES.getOrDefault(player.m_20148_(), Set.of()).contains(stage);
    }

    public static void addStage(Player player, String... stages) {
        Set<String> held = STAGES.computeIfAbsent(player.m_20148_(), uuid -> new HashSet<>());
        for (String stage : stages) {
            held.add(stage);
        }
    }

    public static void removeStage(Player player, String stage) {
        Set<String> held = STAGES.get(player.m_20148_());
        if (held != null) {
            held.remove(stage);
        }
    }
}
