// Stand-in for Minecraft 1.20.1's PlayerList: only the members this project calls, plus the host's login.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import mezz.jei.api.host.JeiHost;
import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/** The players online, and their operator levels (0 unless set). */
public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> permissionLevels = new HashMap<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    // getPlayers
    public List<ServerPlayer> m_11314_() {
        return players;
    }

    // getPlayer
    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer player : players) {
            if (player.m_20148_().equals(id)) {
                return player;
            }
        }
        return null;
    }

    // getPlayerByName
    public ServerPlayer m_11255_(String name) {
        for (ServerPlayer player : players) {
            if (player.m_36316_().getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    /**
     * Logs a player in the way a connection does: an offline-mode profile for {@code name}, placed at the
     * overworld's spawn, added to the level and this list, then PlayerEvent.PlayerLoggedInEvent.
     * The first player online also becomes the client's local player, and JEI starts on its world. A name already online returns that player.
     */
    public ServerPlayer joinPlayer(String name) {
        ServerPlayer online = m_11255_(name);
        if (online != null) {
            return online;
        }
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerLevel level = server.m_129783_();
        ServerPlayer player = new ServerPlayer(server, level, new GameProfile(id, name));
        level.m_7967_(player);
        players.add(player);
        Minecraft client = Minecraft.m_91087_();
        if (client.f_91074_ == null) {
            client.joinLocal(player);
            JeiHost.start();
        }
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** Logs a player out: PlayerEvent.PlayerLoggedOutEvent, then it leaves this list and its level. */
    public void leavePlayer(ServerPlayer player) {
        if (!players.contains(player)) {
            return;
        }
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        players.remove(player);
        player.m_284548_().removeEntity(player);
        Minecraft client = Minecraft.m_91087_();
        if (client.f_91074_ != null && client.f_91074_.serverPlayer() == player) {
            client.leave();
        }
    }

    /** Operator level of a player by name: what its command source may do (0 = none, 2 = cheats, 4 = all). */
    public void setPermissionLevel(String name, int level) {
        permissionLevels.put(name.toLowerCase(), level);
    }

    public int getPermissionLevel(GameProfile profile) {
        return permissionLevels.getOrDefault(profile.getName().toLowerCase(), 0);
    }
}
