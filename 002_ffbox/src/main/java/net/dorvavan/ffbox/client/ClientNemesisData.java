package net.dorvavan.ffbox.client;

import net.dorvavan.ffbox.client.screen.WatchConsoleScreen;
import net.dorvavan.ffbox.common.nemesis.WorldStateSnapshot;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;

/**
 * Client cache for the latest {@link WorldStateSnapshot} and the position of
 * the console it belongs to. Both fields are {@code volatile} so the latest
 * write becomes visible to readers on other threads.
 */
public final class ClientNemesisData {
    /**
     * Until the first accept, readers get BLANK and the origin position instead of null.
     */
    private static volatile WorldStateSnapshot snapshot = WorldStateSnapshot.BLANK;
    private static volatile BlockPos consolePos = BlockPos.f_121853_;

    private ClientNemesisData() {}

    public static void accept(BlockPos pos, boolean open, WorldStateSnapshot snap) {
        consolePos = pos;
        // A null snapshot is stored as BLANK, so snapshot() never returns null.
        snapshot = snap == null ? WorldStateSnapshot.BLANK : snap;
        if (open) {
            var mc = net.minecraft.client.Minecraft.m_91087_();
            // A new screen is opened only if one isn't already showing, so repeated packets with
            // open set don't replace it.
            if (!(mc.f_91080_ instanceof WatchConsoleScreen)) {
                mc.m_91152_(new WatchConsoleScreen());
            }
        }
    }

    public static WorldStateSnapshot snapshot() { return snapshot; }
    public static BlockPos consolePos() { return consolePos; }
}
