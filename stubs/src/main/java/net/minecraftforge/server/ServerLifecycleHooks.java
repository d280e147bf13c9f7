// Stand-in for Forge 47's ServerLifecycleHooks: only the members this project calls, plus the host's setter.
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleHooks {
    private static volatile MinecraftServer currentServer;

    private ServerLifecycleHooks() {
    }

    // The running server, or null when none runs.
    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    // Host side: called when the server starts (with it) and after it stopped (with null).
    public static void setCurrentServer(MinecraftServer server) {
        currentServer = server;
    }
}
