// Stand-in for Forge 47's NetworkEvent: only the members this project calls.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    private NetworkEvent() {
    }

    // What a message handler gets: the sending player (server side) and a way to
    // run work on the main thread.
    public static class Context {
        private final ServerPlayer sender;
        private boolean packetHandled;

        public Context(ServerPlayer sender) {
            this.sender = sender;
        }

        // The player who sent a message to the server; null for messages to the client.
        public ServerPlayer getSender() {
            return sender;
        }

        // Messages are delivered on the thread that sent them, which is the game's thread here,
        // so the work runs at once.
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            work.run();
            return CompletableFuture.completedFuture(null);
        }

        public void setPacketHandled(boolean packetHandled) {
            this.packetHandled = packetHandled;
        }
    }
}
