// Stand-in for Forge 47's NetworkHooks: only the members this project calls, plus the host's menu and player lookups.
package net.minecraftforge.network;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;

public class NetworkHooks {
    private static final Map<ServerPlayer, AbstractContainerMenu> OPEN_MENUS = new ConcurrentHashMap<>();
    private static int containerCounter;

    static {
        // Each server tick the open menu of every player sends its changes to the client copy,
        // and closes once it is no longer valid (block gone, player too far).
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, TickEvent.PlayerTickEvent.class, NetworkHooks::onPlayerTick);
    }

    private NetworkHooks() {
    }

    // The server player the local client plays (the sender of messages to the server), or null
    // when no client is in a world.
    public static ServerPlayer localPlayer() {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        return player == null ? null : player.serverPlayer();
    }

    /**
     * Opens the provider's menu for the player: the server menu is made with a new container id;
     * when the player is the local one, the client copy is made by the menu type's factory from
     * the extra data (the position), linked to the server menu and shown by its registered screen.
     */
    public static void openScreen(ServerPlayer player, MenuProvider provider, BlockPos pos) {
        closeMenu(player);
        int containerId = nextContainerId();
        AbstractContainerMenu menu = provider.m_7208_(containerId, player.m_150109_(), player);
        if (menu == null) {
            return;
        }
        OPEN_MENUS.put(player, menu);
        LocalPlayer local = Minecraft.m_91087_().f_91074_;
        if (local == null || local.serverPlayer() != player) {
            return;
        }
        FriendlyByteBuf extraData = new FriendlyByteBuf(Unpooled.buffer());
        extraData.m_130064_(pos);
        MenuType<?> type = menu.getType();
        Inventory clientInventory = local.m_150109_();
        AbstractContainerMenu clientMenu = type.create(containerId, clientInventory, extraData);
        menu.setRemote(clientMenu);
        menu.broadcastChanges();
        MenuScreens.openScreen(type, clientMenu, clientInventory, provider.m_5446_());
    }

    // Closes the player's open server menu (the client closed its screen, or another menu opens).
    public static void closeMenu(ServerPlayer player) {
        AbstractContainerMenu menu = OPEN_MENUS.remove(player);
        if (menu != null) {
            menu.removed(player);
        }
    }

    // The client's screen over this client menu went away: its server menu closes too.
    public static void clientClosed(AbstractContainerMenu clientMenu) {
        for (Map.Entry<ServerPlayer, AbstractContainerMenu> entry : OPEN_MENUS.entrySet()) {
            if (entry.getValue().remote() == clientMenu && OPEN_MENUS.remove(entry.getKey(), entry.getValue())) {
                entry.getValue().removed(entry.getKey());
            }
        }
    }

    private static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        AbstractContainerMenu menu = OPEN_MENUS.get(player);
        if (menu == null) {
            return;
        }
        if (!menu.m_6875_(player)) {
            closeMenu(player);
            return;
        }
        menu.broadcastChanges();
    }

    private static synchronized int nextContainerId() {
        containerCounter = containerCounter % 100 + 1;
        return containerCounter;
    }
}
