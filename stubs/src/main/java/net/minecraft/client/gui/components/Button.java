// Stand-in for Minecraft 1.20.1's Button: only the members this project calls.
package net.minecraft.client.gui.components;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class Button extends AbstractButton {
    // DEFAULT_NARRATION
    public static final CreateNarration f_252438_ = Supplier::get;

    protected final OnPress f_93717_;
    protected final CreateNarration f_252467_;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress, CreateNarration narration) {
        super(x, y, width, height, message);
        this.f_93717_ = onPress;
        this.f_252467_ = narration;
    }

    @Override
    public void m_5691_() {
        f_93717_.m_93750_(this);
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Where Minecraft draws the button's textured sprite, this stub fills a flat opaque
        // rectangle, lighter when active and darker when not, then centres the label on it.
        graphics.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_, f_93623_ ? 0xFF707070 : 0xFF303030);
        graphics.m_280653_(Minecraft.m_91087_().f_91062_, m_6035_(), m_252754_() + f_93618_ / 2, m_252907_() + (f_93619_ - 8) / 2, f_93623_ ? 0xFFFFFFFF : 0xFFA0A0A0);
    }

    public interface OnPress {
        // onPress
        void m_93750_(Button button);
    }

    public interface CreateNarration {
        // createNarrationMessage
        MutableComponent m_253229_(Supplier<MutableComponent> defaultMessage);
    }
}
