/*
 * Sends a watch console's block position, an open flag and a WorldStateSnapshot to the client.
 * There they go to a static accept method of a client class found by name. encode and decode
 * handle the position and flag first, then delegate the snapshot to WorldStateSnapshot's own
 * encode and decode.
 */
package net.dorvavan.ffbox.network;

import java.util.function.Supplier;

import net.dorvavan.ffbox.common.nemesis.WorldStateSnapshot;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record WatchConsoleSyncPacket(BlockPos pos, boolean open, WorldStateSnapshot snapshot) {
    /**
     * The order pos, open, snapshot must match decode, and WorldStateSnapshot's encode and decode
     * must agree on their own format.
     */
    public static void encode(WatchConsoleSyncPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130064_(packet.pos);
        buffer.writeBoolean(packet.open);
        packet.snapshot.encode(buffer);
    }

    public static WatchConsoleSyncPacket decode(FriendlyByteBuf buffer) {
        BlockPos pos = buffer.m_130135_();
        boolean open = buffer.readBoolean();
        WorldStateSnapshot snapshot = WorldStateSnapshot.decode(buffer);
        return new WatchConsoleSyncPacket(pos, open, snapshot);
    }

    /**
     * The work runs on the main thread and only on the client dist; the packet is marked handled
     * in every case.
     */
    public static void handle(WatchConsoleSyncPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> applyClient(packet)));
        context.setPacketHandled(true);
    }

    /**
     * accept must be public and static with parameters (BlockPos, boolean, WorldStateSnapshot). If
     * it or its class is missing, or it throws, the sync is dropped without notice.
     */
    private static void applyClient(WatchConsoleSyncPacket packet) {
        try {
            Class<?> data = Class.forName("net.dorvavan.ffbox.client.ClientNemesisData");
            data.getMethod("accept", BlockPos.class, boolean.class, WorldStateSnapshot.class)
                    .invoke(null, packet.pos(), packet.open(), packet.snapshot());
        } catch (ReflectiveOperationException ignored) {
        }
    }
}
