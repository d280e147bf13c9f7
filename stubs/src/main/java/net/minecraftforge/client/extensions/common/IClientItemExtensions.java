// Stand-in for Forge 47's IClientItemExtensions: only the members this project calls.
package net.minecraftforge.client.extensions.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;

public interface IClientItemExtensions {
    IClientItemExtensions DEFAULT = new IClientItemExtensions() { };

    /** The renderer for items whose model asks for a built-in renderer. */
    default BlockEntityWithoutLevelRenderer getCustomRenderer() {
        return Cache.vanillaRenderer();
    }

    /** The client extensions an item gives in its initializeClient (asked once per item). */
    static IClientItemExtensions of(Item item) {
        return Cache.EXTENSIONS.computeIfAbsent(item, key -> {
            IClientItemExtensions[] given = {DEFAULT};
            key.initializeClient(extensions -> given[0] = extensions);
            return given[0];
        });
    }

    final class Cache {
        private static final Map<Item, IClientItemExtensions> EXTENSIONS = new ConcurrentHashMap<>();
        private static BlockEntityWithoutLevelRenderer vanilla;

        private Cache() {
        }

        static synchronized BlockEntityWithoutLevelRenderer vanillaRenderer() {
            if (vanilla == null) {
                Minecraft minecraft = Minecraft.m_91087_();
                vanilla = new BlockEntityWithoutLevelRenderer(minecraft.m_167982_(), minecraft.m_167973_());
            }
            return vanilla;
        }
    }
}
