/*
 * Registers the client key that hides the structure guide, on the mod event bus; by default it is
 * the H key from GLFW, it applies only in game, and it is listed under the mod's key category.
 */
package net.dorvavan.ffapothentropia.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = "ffapothentropia", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class EntropiKeyMappings {
    /**
     * Null until register runs; EntropiHologramClient checks for null before polling it.
     */
    public static KeyMapping HIDE_HOLOGRAM;

    private EntropiKeyMappings() {
    }

    @SubscribeEvent
    public static void register(RegisterKeyMappingsEvent event) {
        HIDE_HOLOGRAM = new KeyMapping(
                "key.ffapothentropia.hide_hologram",
                KeyConflictContext.IN_GAME,
                InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_H,
                "key.categories.ffapothentropia"
        );
        event.register(HIDE_HOLOGRAM);
    }
}
