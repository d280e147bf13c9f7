// Stand-in for Minecraft 1.20.1's LocalPlayer: only the members this project calls.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * The client's copy of the server player it plays: each client tick it takes the server player's
 * saved state (position, rotation, inventory, experience, effects, persistent data), the way the
 * game's sync packets carry it. Client messages go to the client's chat.
 */
public class LocalPlayer extends net.minecraft.world.entity.player.Player {
    private final ServerPlayer serverPlayer;

    public LocalPlayer(ClientLevel level, ServerPlayer serverPlayer) {
        super(level, serverPlayer.m_20183_(), serverPlayer.m_146908_(), serverPlayer.m_36316_());
        this.serverPlayer = serverPlayer;
        syncFromServer();
    }

    /** Host: the server player this local player follows. */
    public ServerPlayer serverPlayer() {
        return serverPlayer;
    }

    /** Host: copies the server player's state; the previous position is kept for interpolation. */
    public void syncFromServer() {
        f_19790_ = m_20185_();
        f_19791_ = m_20186_();
        f_19792_ = m_20189_();
        m_20258_(serverPlayer.m_20240_(new CompoundTag()));
        f_19797_ = serverPlayer.f_19797_;
    }

    // displayClientMessage
    @Override
    public void m_5661_(Component message, boolean overlay) {
        Minecraft.m_91087_().addChatLine(message, overlay);
    }
}
