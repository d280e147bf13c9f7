package net.dorvavan.ffbox.client.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The console is drawn on a fixed virtual canvas (virtualW x virtualH), scaled uniformly so
 * the WHOLE canvas fits the window with a little margin. The mouse is mapped back into canvas
 * space. The console never resizes.
 */
public abstract class FixedCanvasScreen extends Screen {

    private float scale = 1.0F;
    // The canvas top-left in screen pixels.
    private float originX = 0.0F;
    private float originY = 0.0F;

    protected FixedCanvasScreen(Component title) {
        super(title);
    }

    // The fixed canvas size your console is designed for.
    protected abstract int virtualW();

    protected abstract int virtualH();

    /** Draw the console at 1:1 canvas coordinates. mx/my arrive already converted to canvas space. */
    protected abstract void renderConsole(GuiGraphics gg, float mx, float my, float partialTick);

    /**
     * Final so subclasses cannot skip the scale and mouse mapping. They draw through renderConsole
     * instead.
     */
    @Override
    public final void m_88315_(GuiGraphics gg, int mouseX, int mouseY, float partialTick) {
        m_280273_(gg); // vanilla screen background

        int vw = virtualW();
        int vh = virtualH();

        // Uniform scale-to-fit: the whole canvas fits both axes. Centered.
        scale = Math.min((float) this.f_96543_ / vw, (float) this.f_96544_ / vh) * 0.8F;
        originX = (this.f_96543_ - scale * vw) / 2.0F;
        originY = (this.f_96544_ - scale * vh) / 2.0F;

        // Mouse in canvas space (so hit-testing matches what's drawn regardless of window size).
        float mx = (mouseX - originX) / scale;
        float my = (mouseY - originY) / scale;

        // Translate before scale so canvas (0,0) lands on the origin. Push and pop must stay
        // paired.
        gg.m_280168_().m_85836_();
        gg.m_280168_().m_252880_(originX, originY, 0.0F);
        gg.m_280168_().m_85841_(scale, scale, 1.0F);
        renderConsole(gg, mx, my, partialTick);
        gg.m_280168_().m_85849_();
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
