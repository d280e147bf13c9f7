package net.dorvavan.ffapothentropia.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.dorvavan.ffapothentropia.client.ClientEntropiaEvents;
import net.dorvavan.ffapothentropia.common.blockentity.EntropiCoreBlockEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

import org.joml.Matrix4f;

/**
 * The Entropi Core's block is invisible; this draws it as a spinning octahedron of energy whose
 * size follows the core's charge, wrapped in more shells at higher Core FX settings. The item
 * renderer shares the same geometry at full size.
 */
public class EntropiCoreRenderer implements BlockEntityRenderer<EntropiCoreBlockEntity> {

    public EntropiCoreRenderer(BlockEntityRendererProvider.Context ctx) {
    }

    @Override
    public void m_6922_(EntropiCoreBlockEntity core,
                        float partialTick,
                        PoseStack poseStack,
                        MultiBufferSource bufferSource,
                        int packedLight,
                        int packedOverlay) {
        // An empty core draws nothing; a full one is drawn at preview size.
        if (core.charge() <= 0) {
            return;
        }
        float size = 0.35F + 0.65F * Math.min(1.0F, core.charge() / (float) EntropiCoreBlockEntity.CHARGE_MAX);
        // The side panel's Core FX setting: Low draws the core alone, Medium adds one outer shell, High two.
        for (int shell = 0; shell <= ClientEntropiaEvents.coreEffectMode(); shell++) {
            float scale = size * (1.0F + 0.3F * shell);
            poseStack.m_85836_();
            poseStack.m_85837_(0.5, 0.5, 0.5);
            poseStack.m_85841_(scale, scale, scale);
            poseStack.m_85837_(-0.5, -0.5, -0.5);
            renderPreview(poseStack, bufferSource, partialTick);
            poseStack.m_85849_();
        }
    }

    /**
     * Draws the octahedron in the unit block, turning with the client level's game time.
     */
    public static void renderPreview(PoseStack poseStack, MultiBufferSource bufferSource, float partialTick) {
        Minecraft minecraft = Minecraft.m_91087_();
        double gameTime = minecraft.f_91073_ == null ? 0.0 : minecraft.f_91073_.m_46467_() + partialTick;
        poseStack.m_85836_();
        poseStack.m_85837_(0.5, 0.5, 0.5);
        poseStack.m_252781_(Axis.f_252436_.m_252977_((float) (gameTime * 2.0 % 360.0)));
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        VertexConsumer energy = bufferSource.m_6299_(RenderType.m_110502_());
        float r = 0.42F;
        float[][] ring = {{r, 0, 0}, {0, 0, r}, {-r, 0, 0}, {0, 0, -r}};
        for (int i = 0; i < 4; i++) {
            float[] a = ring[i];
            float[] b = ring[(i + 1) % 4];
            face(energy, matrix, a, b, 0.5F);
            face(energy, matrix, a, b, -0.5F);
        }
        poseStack.m_85849_();
    }

    private static void face(VertexConsumer consumer, Matrix4f matrix, float[] a, float[] b, float tipY) {
        consumer.m_252986_(matrix, a[0], a[1], a[2]).m_6122_(170, 90, 255, 150).m_5752_();
        consumer.m_252986_(matrix, b[0], b[1], b[2]).m_6122_(170, 90, 255, 150).m_5752_();
        consumer.m_252986_(matrix, 0, tipY, 0).m_6122_(235, 210, 255, 200).m_5752_();
        consumer.m_252986_(matrix, 0, tipY, 0).m_6122_(235, 210, 255, 200).m_5752_();
    }
}
