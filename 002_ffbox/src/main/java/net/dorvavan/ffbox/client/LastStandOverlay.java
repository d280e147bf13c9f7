/*
 * While the local player has the Last Stand effect, this tints the whole screen with a pulsing
 * translucent fill and draws a four-pixel border. Two thin flash lines are added once little time
 * remains. It draws after the vignette layer.
 */
package net.dorvavan.ffbox.client;

import net.dorvavan.ffbox.common.FFContent;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ffbox", value = Dist.CLIENT)
public final class LastStandOverlay {
    private LastStandOverlay() {}

    @SubscribeEvent
    public static void renderOverlay(RenderGuiOverlayEvent.Post event) {
        // The post event fires once per overlay layer; draw only once per frame.
        if (!VanillaGuiOverlay.VIGNETTE.id().equals(event.getOverlay().id())) return;
        // Before a world is joined there is no local player, so the overlay returns early.
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null) return;
        MobEffectInstance effect = minecraft.f_91074_.m_21124_(FFContent.LAST_STAND.get());
        if (effect == null) return;
        GuiGraphics graphics = event.getGuiGraphics();
        int width = minecraft.m_91268_().m_85445_();
        int height = minecraft.m_91268_().m_85446_();
        // The sine of player ticks plus partial tick moves alpha between 26 and 46, about every
        // 28.6 ticks.
        float pulse = (float) Math.sin((minecraft.f_91074_.f_19797_ + event.getPartialTick()) * 0.22F);
        int alpha = 36 + (int) (pulse * 10.0F);
        // The alpha value is shifted into the top byte and combined with the fixed RGB part.
        int vignette = (Math.max(18, alpha) << 24) | 0x3C0005;
        int edge = 0x6E9C1018;
        graphics.m_280509_(0, 0, width, height, vignette);
        // The four edge fills are each 4 pixels thick, and they overlap at the corners.
        graphics.m_280509_(0, 0, width, 4, edge);
        graphics.m_280509_(0, height - 4, width, height, edge);
        graphics.m_280509_(0, 0, 4, height, edge);
        graphics.m_280509_(width - 4, 0, width, height, edge);
        // With under 80 ticks of the effect left, two 2-pixel lines are drawn, inset 8 pixels from
        // the top and bottom edges.
        if (effect.m_19557_() < 80) {
            int flash = 0x82FFFFFF;
            graphics.m_280509_(8, 8, width - 8, 10, flash);
            graphics.m_280509_(8, height - 10, width - 8, height - 8, flash);
        }
    }
}
