/*
 * Button that keeps the inherited click handling but paints its own face from stacked filled
 * rectangles with centred text, passing Button.f_252438_ as the final constructor argument.
 */
package net.dorvavan.frontierworks.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class FrontierButton extends Button {
    public FrontierButton(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message, onPress, Button.f_252438_);
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int x = m_252754_();
        int y = m_252907_();
        int w = m_5711_();
        int h = m_93694_();
        boolean hovered = m_198029_();

        // Hover alone sets the border colour, while the inherited f_93623_ flag chooses the bright
        // or dim palette for the face, the bands and the text.
        int border = hovered ? 0xFFE49B47 : 0xFF4C5A6A;
        int face = f_93623_ ? 0xFF2B333D : 0xFF1A1E24;
        int top = f_93623_ ? 0xFF3D4651 : 0xFF242930;
        int bottom = f_93623_ ? 0xFF20262E : 0xFF15191E;

        graphics.m_280509_(x, y, x + w, y + h, 0xFF090B0E);
        graphics.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, border);
        graphics.m_280509_(x + 2, y + 2, x + w - 2, y + h - 2, face);
        // Layers nest one pixel inward each time; with h=20 the top band spans y+3 to y+10.
        // Math.max keeps the band at least one pixel tall when h/2 is under 4, for example h=6.
        graphics.m_280509_(x + 3, y + 3, x + w - 3, Math.max(y + 4, y + h / 2), top);
        graphics.m_280509_(x + 3, y + h / 2, x + w - 3, y + h - 3, bottom);
        graphics.m_280509_(x + 4, y + 4, x + w - 4, y + 5, hovered ? 0x99FFD28A : 0x665E6C78);

        Font font = Minecraft.m_91087_().f_91062_;
        // The text is fitted to w-8, leaving 4 pixels on each side, and its top sits at y+(h-8)/2,
        // which is y+6 for h=20.
        String text = FrontierGuiTheme.fit(font, m_6035_().getString(), w - 8);
        int color = f_93623_ ? 0xFFE7EEF5 : 0xFF7C8792;
        graphics.m_280653_(font, Component.m_237113_(text), x + w / 2, y + (h - 8) / 2, color);
    }
}
