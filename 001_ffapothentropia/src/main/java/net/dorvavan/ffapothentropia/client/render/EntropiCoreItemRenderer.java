/*
 * Draws the Entropi Core item by reusing the core's preview renderer after scaling the pose for
 * the display context. The GUI gets 0.94 with a 0.02 upward nudge, GROUND and the contexts matched
 * by the second check get 0.86, and all others get 0.90. One shared instance is created lazily
 * through get().
 */
package net.dorvavan.ffapothentropia.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Item preview for the Entropi Core.
 *
 * <p>This reuses {@link EntropiCoreRenderer#renderPreview} and only applies a
 * small per-context translation and scale before drawing it.</p>
 */
public class EntropiCoreItemRenderer extends BlockEntityWithoutLevelRenderer {

    /**
     * Built on the first get() call rather than at class load, because the constructor reads two
     * objects from the running Minecraft client.
     */
    private static EntropiCoreItemRenderer INSTANCE;

    public static EntropiCoreItemRenderer get() {
        if (INSTANCE == null) {
            INSTANCE = new EntropiCoreItemRenderer();
        }
        return INSTANCE;
    }

    private EntropiCoreItemRenderer() {
        super(Minecraft.m_91087_().m_167982_(),
                Minecraft.m_91087_().m_167973_());
    }

    @Override
    public void m_108829_(ItemStack stack,
                          ItemDisplayContext displayContext,
                          PoseStack poseStack,
                          MultiBufferSource bufferSource,
                          int packedLight,
                          int packedOverlay) {
        // The pose pushed here is popped after drawing, so the scale and translation stay local to
        // this item and don't leak into the caller's pose.
        poseStack.m_85836_();
        if (displayContext == ItemDisplayContext.GUI) {
            poseStack.m_85837_(0.0, 0.02, 0.0);
            poseStack.m_85841_(0.94F, 0.94F, 0.94F);
        } else if (displayContext.m_269069_()
                || displayContext == ItemDisplayContext.GROUND) {
            poseStack.m_85841_(0.86F, 0.86F, 0.86F);
        } else {
            poseStack.m_85841_(0.90F, 0.90F, 0.90F);
        }
        EntropiCoreRenderer.renderPreview(poseStack, bufferSource,
                Minecraft.m_91087_().m_91296_());
        poseStack.m_85849_();
    }
}
