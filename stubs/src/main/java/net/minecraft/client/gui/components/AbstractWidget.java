// Stand-in for Minecraft 1.20.1's AbstractWidget: only the members this project calls.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements Renderable, GuiEventListener {
    // width
    protected int f_93618_;
    // height
    protected int f_93619_;
    // active
    public boolean f_93623_ = true;
    // visible
    public boolean f_93624_ = true;
    // isHovered
    protected boolean f_93622_;
    private final int x;
    private final int y;
    private Component message;

    public AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.f_93618_ = width;
        this.f_93619_ = height;
        this.message = message;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!f_93624_) {
            return;
        }
        f_93622_ = mouseX >= x && mouseY >= y && mouseX < x + f_93618_ && mouseY < y + f_93619_;
        m_87963_(graphics, mouseX, mouseY, partialTick);
    }

    // renderWidget
    protected abstract void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);

    // getX
    public int m_252754_() {
        return x;
    }

    // getY
    public int m_252907_() {
        return y;
    }

    // getWidth
    public int m_5711_() {
        return f_93618_;
    }

    // getHeight
    public int m_93694_() {
        return f_93619_;
    }

    // getMessage
    public Component m_6035_() {
        return message;
    }

    // setMessage
    public void m_93666_(Component message) {
        this.message = message;
    }

    // isHoveredOrFocused
    public boolean m_198029_() {
        return f_93622_;
    }

    // onClick
    public void m_5716_(double mouseX, double mouseY) {
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (!f_93623_ || !f_93624_ || button != 0 || !m_5953_(mouseX, mouseY)) {
            return false;
        }
        // Minecraft plays the button click sound through the sound manager before calling onClick;
        // this stub goes straight to onClick with no sound.
        m_5716_(mouseX, mouseY);
        return true;
    }

    @Override
    public boolean m_5953_(double mouseX, double mouseY) {
        return f_93623_ && f_93624_ && mouseX >= x && mouseY >= y && mouseX < x + f_93618_ && mouseY < y + f_93619_;
    }
}
