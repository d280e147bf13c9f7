// Stand-in for Minecraft 1.20.1's PlayerAdvancements: only the members this project calls.
package net.minecraft.server;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import java.util.HashMap;
import java.util.Map;

/** One player's progress on every advancement. */
public class PlayerAdvancements {
    private final ServerPlayer player;
    private final Map<Advancement, AdvancementProgress> progress = new HashMap<>();

    public PlayerAdvancements(ServerPlayer player) {
        this.player = player;
    }

    // getOrStartProgress
    public AdvancementProgress m_135996_(Advancement advancement) {
        return progress.computeIfAbsent(advancement, AdvancementProgress::new);
    }

    // award: obtains one criterion; true if that changed the progress. Completing it is announced.
    public boolean m_135988_(Advancement advancement, String criterion) {
        AdvancementProgress current = m_135996_(advancement);
        boolean wasDone = current.m_8193_();
        if (!current.grant(criterion)) {
            return false;
        }
        if (!wasDone && current.m_8193_() && player.m_20194_() != null) {
            player.m_20194_().m_213846_(Component.m_237113_(
                    player.m_36316_().getName() + " has made the advancement [" + advancement.getId() + "]"));
        }
        return true;
    }
}
