package net.dorvavan.ffbox;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/** Shared by the Nemesis tests: the booted server, an operator console that keeps its lines, players placed apart. */
final class NemesisHost {
    private NemesisHost() {
    }

    static MinecraftServer server() {
        return Main.boot();
    }

    /** An operator (permission 4) console whose feedback and failure lines are kept. */
    static final class Op {
        final List<String> lines = new ArrayList<>();
        private final CommandSourceStack source;

        Op() {
            MinecraftServer server = server();
            source = new CommandSourceStack(message -> lines.add(message.getString()), Vec3.f_82478_, server.m_129783_(), 4, "Op", server, null);
        }

        /** Runs the line; returns its result. */
        int run(String command) {
            return server().m_129892_().m_230957_(source, command);
        }

        /** Runs the line and returns the lines it printed. */
        String out(String command) {
            int before = lines.size();
            run(command);
            return String.join("\n", lines.subList(before, lines.size()));
        }
    }

    /** Joins a player and stands it on the flat world's surface (y 64) at x/z. */
    static ServerPlayer player(String name, double x, double z) {
        ServerPlayer player = server().m_6846_().joinPlayer(name);
        player.m_7678_(x, 64.0D, z, 0.0F, 0.0F);
        return player;
    }

    /** Runs a command as the player; returns its result. */
    static int runAs(ServerPlayer player, String command) {
        return server().m_129892_().m_230957_(player.m_20203_(), command);
    }

    /** The text of the messages the player got after the first {@code from}. */
    static String messagesSince(ServerPlayer player, int from) {
        List<String> all = player.messages();
        return String.join("\n", all.subList(from, all.size()));
    }
}
