// Stand-in for Forge 47's PacketDistributor: only the members this project calls.
package net.minecraftforge.network;

import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;

// Says which clients a server-to-client message goes to.
public class PacketDistributor<T> {
    // One player's client.
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>();

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(this, input.get());
    }

    public static final class PacketTarget {
        private final PacketDistributor<?> distributor;
        private final Object target;

        PacketTarget(PacketDistributor<?> distributor, Object target) {
            this.distributor = distributor;
            this.target = target;
        }

        // Whether the client playing this player gets the message.
        public boolean reaches(ServerPlayer player) {
            return distributor == PLAYER && target == player;
        }
    }
}
