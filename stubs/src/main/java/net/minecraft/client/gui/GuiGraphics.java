// Stand-in for Minecraft 1.20.1's GuiGraphics (with Forge's renderComponentTooltip): only the members this project calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/**
 * Drawing is a no-op (texts and fills are only noted for the host); the pose stack is real, and
 * the text calls return the x where the text ends, as measured by the font.
 */
public class GuiGraphics {
    private final Minecraft minecraft;
    private final MultiBufferSource.BufferSource bufferSource;
    private final PoseStack pose = new PoseStack();
    private final List<String> texts = new ArrayList<>();
    private final List<int[]> fills = new ArrayList<>();

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.minecraft = minecraft;
        this.bufferSource = bufferSource;
    }

    // pose
    public PoseStack m_280168_() {
        return pose;
    }

    // fill
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        fills.add(new int[] {x1, y1, x2, y2, color});
    }

    // fillGradient
    public void m_280024_(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
    }

    // drawString(Font, String, x, y, color, dropShadow)
    public int m_280056_(Font font, String text, int x, int y, int color, boolean dropShadow) {
        if (text != null) {
            texts.add(text);
        }
        return text == null ? 0 : x + font.m_92895_(text);
    }

    // drawString(Font, Component, x, y, color, dropShadow)
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        texts.add(text.getString());
        return x + font.m_92852_(text);
    }

    // drawString(Font, FormattedCharSequence, x, y, color, dropShadow)
    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        return x + font.m_92724_(text);
    }

    // drawCenteredString(Font, Component, x, y, color)
    public void m_280653_(Font font, Component text, int x, int y, int color) {
        m_280614_(font, text, x - font.m_92852_(text) / 2, y, color, true);
    }

    // blit(texture, x, y, width, height, u, v, uWidth, vHeight, textureWidth, textureHeight)
    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth, int vHeight, int textureWidth, int textureHeight) {
    }

    // blit(texture, x, y, u, v, width, height, textureWidth, textureHeight)
    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
    }

    // renderItem: an item drawn by a renderer of its own (Forge's IClientItemExtensions) is drawn
    // through it at (x, y); every other item model draws nothing here
    public void m_280480_(ItemStack stack, int x, int y) {
        if (stack.m_41619_()) {
            return;
        }
        pose.m_85836_();
        pose.m_252880_((float) x, (float) y, 150.0F);
        IClientItemExtensions.of(stack.m_41720_()).getCustomRenderer()
                .m_108829_(stack, ItemDisplayContext.GUI, pose, bufferSource, 0xF000F0, OverlayTexture.f_118083_);
        pose.m_85849_();
    }

    // renderTooltip(Font, ItemStack, x, y)
    public void m_280153_(Font font, ItemStack stack, int x, int y) {
    }

    // renderComponentTooltip
    public void m_280666_(Font font, List<Component> lines, int x, int y) {
    }

    public void renderComponentTooltip(Font font, List<? extends FormattedText> lines, int x, int y, ItemStack stack) {
    }

    /** Host: the texts drawn with this GuiGraphics (strings and components), in order. */
    public List<String> texts() {
        return texts;
    }

    /** Host: the rectangles filled with this GuiGraphics ({x1, y1, x2, y2, color}), in order. */
    public List<int[]> fills() {
        return fills;
    }
}
