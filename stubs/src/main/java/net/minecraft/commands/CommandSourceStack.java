// Stand-in for Minecraft 1.20.1's CommandSourceStack: only the members this project calls.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import java.util.function.Supplier;

/** Who runs a command: where its feedback goes, its permission level, place, level, server and entity (if any). */
public class CommandSourceStack {
    private final CommandSource source;
    private final Vec3 position;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String textName;
    private final MinecraftServer server;
    private final Entity entity;
    private final boolean silent;

    public CommandSourceStack(CommandSource source, Vec3 position, ServerLevel level, int permissionLevel,
                              String textName, MinecraftServer server, Entity entity) {
        this(source, position, level, permissionLevel, textName, server, entity, false);
    }

    private CommandSourceStack(CommandSource source, Vec3 position, ServerLevel level, int permissionLevel,
                               String textName, MinecraftServer server, Entity entity, boolean silent) {
        this.source = source;
        this.position = position;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.server = server;
        this.entity = entity;
        this.silent = silent;
    }

    // hasPermission
    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    // withPermission
    public CommandSourceStack m_81325_(int level) {
        return new CommandSourceStack(source, position, this.level, level, textName, server, entity, silent);
    }

    // withSuppressedOutput
    public CommandSourceStack m_81324_() {
        return new CommandSourceStack(source, position, level, permissionLevel, textName, server, entity, true);
    }

    // getEntity
    public Entity m_81373_() {
        return entity;
    }

    // getPlayerOrException
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) {
            return player;
        }
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    // getServer
    public MinecraftServer m_81377_() {
        return server;
    }

    // getPosition
    public Vec3 m_81371_() {
        return position;
    }

    // sendSuccess: the feedback line goes to this source unless its output is suppressed; a broadcast one from
    // an entity is also logged on the server console as "[Name: line]"
    public void m_288197_(Supplier<Component> message, boolean broadcastToAdmins) {
        if (silent) {
            return;
        }
        Component line = message.get();
        source.m_213846_(line);
        if (broadcastToAdmins && entity != null && server != null && source != server) {
            server.m_213846_(Component.m_237113_("[" + textName + ": " + line.getString() + "]"));
        }
    }

    // sendFailure
    public void m_81352_(Component message) {
        if (!silent) {
            source.m_213846_(message);
        }
    }
}
