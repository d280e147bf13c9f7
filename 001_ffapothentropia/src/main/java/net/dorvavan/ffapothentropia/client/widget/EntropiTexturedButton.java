/*
 * Button that draws its background from one row of a three-row texture strip chosen by state,
 * sweeps a light band across it while hovered and enabled, and centres its label in a
 * state-dependent colour.
 */
package net.dorvavan.ffapothentropia.client.widget;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class EntropiTexturedButton extends Button {
    private static final ResourceLocation TEXTURE = new ResourceLocation("ffapothentropia", "textures/gui/entropi_button_strip.png");
    private static final int TEXTURE_WIDTH = 200;
    private static final int TEXTURE_HEIGHT = 60;
    private static final int STATE_HEIGHT = 20;

    public EntropiTexturedButton(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message, onPress, f_252438_);
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // texture strip rows: normal, hovered, disabled
        int v = !this.f_93623_ ? 40 : this.m_198029_() ? 20 : 0;
        // The chosen 200x20 row of the 200x60 texture is drawn into the button's own width and
        // height.
        graphics.m_280411_(TEXTURE, this.m_252754_(), this.m_252907_(), this.f_93618_, this.f_93619_, 0.0F, v, TEXTURE_WIDTH, STATE_HEIGHT, TEXTURE_WIDTH, TEXTURE_HEIGHT);
        if (this.m_198029_() && this.f_93623_) {
            // The band moves 1 px every 24 ms over a cycle of width + 22 px. For a 24 px button it
            // runs from -12 to 33, so it slides in from the left and leaves on the right.
            int shimmer = (int) ((System.currentTimeMillis() / 24L) % Math.max(12, this.f_93618_ + 22)) - 12;
            int start = Math.max(0, shimmer);
            int end = Math.min(this.f_93618_, shimmer + 12);
            if (end > start) {
                graphics.m_280509_(this.m_252754_() + start, this.m_252907_() + 2, this.m_252754_() + end, this.m_252907_() + this.f_93619_ - 2, 0x22FFF0C0);
            }
        }
        Font font = Minecraft.m_91087_().f_91062_;
        int textColor = !this.f_93623_ ? 0xFF9A8F88 : this.m_198029_() ? 0xFFFFF0D5 : 0xFFE8D7BE;
        int textX = this.m_252754_() + (this.f_93618_ - font.m_92852_(this.m_6035_())) / 2;
        // The label is centred in both directions, then shifted down by one pixel.
        int textY = this.m_252907_() + (this.f_93619_ - font.f_92710_) / 2 + 1;
        graphics.m_280614_(font, this.m_6035_(), textX, textY, textColor, false);
    }
}
