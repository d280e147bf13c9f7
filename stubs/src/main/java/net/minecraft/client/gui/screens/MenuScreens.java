// Stand-in for Minecraft 1.20.1's MenuScreens: only the members this project calls.
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

/** Pairs menu types with the screens that show them. */
public class MenuScreens {
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    // register
    public static <M extends AbstractContainerMenu, U extends Screen> void m_96206_(MenuType<? extends M> type, ScreenConstructor<M, U> constructor) {
        synchronized (SCREENS) {
            if (SCREENS.put(type, constructor) != null) {
                throw new IllegalStateException("Duplicate registration for " + type);
            }
        }
    }

    /**
     * Host: makes the screen registered for the menu's type around that menu, with the given
     * inventory, and shows it. Returns the screen, or null when the type has no screen.
     */
    @SuppressWarnings("unchecked")
    public static <M extends AbstractContainerMenu> Screen openScreen(MenuType<?> type, M menu, Inventory inventory, Component title) {
        ScreenConstructor<M, ?> constructor;
        synchronized (SCREENS) {
            constructor = (ScreenConstructor<M, ?>) SCREENS.get(type);
        }
        if (constructor == null) {
            return null;
        }
        Screen screen = constructor.m_96214_(menu, inventory, title);
        Minecraft.m_91087_().m_91152_(screen);
        return screen;
    }

    // U is bound by Screen only (the game also asks for MenuAccess<T>), so that javac can infer it
    // from the project's implicitly typed lambdas.
    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen> {
        // create
        U m_96214_(T menu, Inventory inventory, Component title);
    }
}
