/*
 * Feeds nearby players a live readout. Every 5 ticks, on a phase derived from the console's
 * position, each ServerPlayer inside a box 7 blocks around it gets a WatchConsoleSyncPacket
 * carrying a WorldStateSnapshot read for that player. openFor sends the same packet at once with
 * the open flag set.
 */
package net.dorvavan.ffbox.common.blockentity;

import java.util.List;

import net.dorvavan.ffbox.common.FFContent;
import net.dorvavan.ffbox.common.nemesis.WorldStateReader;
import net.dorvavan.ffbox.common.nemesis.WorldStateSnapshot;
import net.dorvavan.ffbox.network.FFBoxNetwork;
import net.dorvavan.ffbox.network.WatchConsoleSyncPacket;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.network.PacketDistributor;

/**
 * Live readout provider. The block tick periodically sends a world state snapshot to players near the console.
 */
public class WatchConsoleBlockEntity extends BlockEntity {
    public static final int REFRESH_INTERVAL_TICKS = 5;
    /**
     * Box half-width, not a sphere radius; players near the box corners are farther than 7 blocks
     * away yet still receive updates.
     */
    public static final double VIEWER_RANGE = 7.0;

    private int tickOffset = -1;

    public WatchConsoleBlockEntity(BlockPos pos, BlockState state) {
        super(FFContent.WATCH_CONSOLE_BE.get(), pos, state);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, WatchConsoleBlockEntity console) {
        if (level.f_46443_) {
            return;
        }

        console.tickServer((ServerLevel) level, pos);
    }

    private void tickServer(ServerLevel level, BlockPos pos) {
        if (tickOffset < 0) {
            // Same phase hash as the sea mine, modulo 5. Example: pos (1, 64, 2) gives 1145, and
            // 1145 mod 5 is 0.
            tickOffset = Math.floorMod(pos.m_123341_() * 31 + pos.m_123342_() * 17 + pos.m_123343_() * 13, REFRESH_INTERVAL_TICKS);
        }
        if ((level.m_46467_() + tickOffset) % REFRESH_INTERVAL_TICKS != 0L) {
            return;
        }

        AABB range = new AABB(pos).m_82400_(VIEWER_RANGE);
        // Unlike the sea mine, there is no player filter here; every ServerPlayer in the box
        // receives the packet.
        List<ServerPlayer> viewers = level.m_45976_(ServerPlayer.class, range);
        for (ServerPlayer viewer : viewers) {
            // Periodic updates send open as false, unlike openFor.
            sendTo(viewer, pos, false);
        }
    }

    public void openFor(ServerPlayer player) {
        // Sends immediately, outside the refresh schedule, with open set to true.
        sendTo(player, f_58858_, true);
    }

    private static void sendTo(ServerPlayer player, BlockPos pos, boolean open) {
        // The snapshot is read for each recipient, so two viewers can receive different data.
        WorldStateSnapshot snapshot = WorldStateReader.read(player);
        // PacketDistributor.PLAYER sends to this one player only.
        FFBoxNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new WatchConsoleSyncPacket(pos, open, snapshot));
    }
}
