// Stand-in for Minecraft 1.20.1's EntitySelector: only the members this project calls.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

/** A typed player name or one of @p (nearest), @a (all), @r (random), @s (the source itself). */
public class EntitySelector {
    private final String token;

    public EntitySelector(String token) {
        this.token = token;
    }

    public List<ServerPlayer> findPlayers(CommandSourceStack source) {
        List<ServerPlayer> online = new ArrayList<>(source.m_81377_().m_6846_().m_11314_());
        switch (token) {
            case "@a":
                return online;
            case "@s":
                return source.m_81373_() instanceof ServerPlayer self ? List.of(self) : List.of();
            case "@r":
                return online.isEmpty() ? List.of() : List.of(online.get(ThreadLocalRandom.current().nextInt(online.size())));
            case "@p": {
                Vec3 from = source.m_81371_();
                return online.stream()
                        .min(Comparator.comparingDouble(p -> sq(p.m_20185_() - from.f_82479_) + sq(p.m_20186_() - from.f_82480_) + sq(p.m_20189_() - from.f_82481_)))
                        .map(List::of)
                        .orElse(List.of());
            }
            default: {
                // Any other token is looked up as a player name. Minecraft would also accept a
                // UUID here, which this stub treats as a name.
                ServerPlayer named = source.m_81377_().m_6846_().m_11255_(token);
                return named == null ? List.of() : List.of(named);
            }
        }
    }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> players = findPlayers(source);
        if (players.isEmpty()) {
            throw new CommandSyntaxException("No player was found");
        }
        return players.get(0);
    }

    private static double sq(double value) {
        return value * value;
    }
}
