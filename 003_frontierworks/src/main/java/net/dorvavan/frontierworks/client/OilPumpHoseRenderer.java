/*
 * Draws a vertical hose hanging below an oil pump, from one pixel above the pump's origin down to
 * a tip height the pump supplies for the current partial tick. The drawing override splits that
 * span into pieces of at most one block and samples a light value at each piece's middle block. It
 * passes each piece to renderSegment, which emits four side faces through quad and vertex, and
 * renderEndCap then closes the bottom with one face. All geometry goes to one vertex consumer with
 * the same pose matrices.
 */
package net.dorvavan.frontierworks.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.dorvavan.frontierworks.common.blockentity.OilPumpBlockEntity;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public final class OilPumpHoseRenderer implements BlockEntityRenderer<OilPumpBlockEntity>
{
    /**
     * HOSE_MIN and HOSE_MAX (7/16 and 9/16) bound a 2/16-wide square centred in the block, and
     * HOSE_TOP sets the hose's top edge at 1/16 in block-local height.
     */
    private static final ResourceLocation HOSE_TEXTURE = new ResourceLocation("frontierworks", "textures/block/oil_pump_hose.png");
    private static final float HOSE_MIN = 0.4375F;
    private static final float HOSE_MAX = 0.5625F;
    private static final float HOSE_TOP = 1.0F / 16.0F;

    public OilPumpHoseRenderer(BlockEntityRendererProvider.Context context)
    {
    }

    @Override
    public void m_6922_(OilPumpBlockEntity pump, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight, int packedOverlay)
    {
        if (pump.m_58904_() == null)
        {
            return;
        }

        // The tip is turned into block-local height, so a tip 2.5 blocks under the pump gives
        // fromY = -2.5.
        float fromY = (float) (pump.hoseRenderTipY(partialTick) - pump.m_58899_().m_123342_());
        // A tip at or above 0.0615, just under HOSE_TOP (0.0625), leaves no span worth drawing, so
        // nothing is emitted, not even the end cap.
        if (fromY >= 0.0615F)
        {
            return;
        }

        VertexConsumer consumer = buffers.m_6299_(RenderType.m_110458_(HOSE_TEXTURE));
        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normal = pose.m_252943_();

        // One segment per block downwards, each lit by the block it passes through
        float top = HOSE_TOP;
        // For fromY = -2.5 the loop emits three pieces: 0.0625 to -0.9375 lit from pump Y - 1,
        // -0.9375 to -1.9375 lit from Y - 2, and -1.9375 to -2.5 lit from Y - 3. The 0.001 margin
        // stops a float sliver from adding a fourth piece.
        while (top > fromY + 0.001F)
        {
            float bottom = Math.max(fromY, top - 1.0F);
            int sampleY = pump.m_58899_().m_123342_() + (int) Math.floor((top + bottom) * 0.5F);
            BlockPos samplePos = new BlockPos(pump.m_58899_().m_123341_(), sampleY, pump.m_58899_().m_123343_());
            int segmentLight = LevelRenderer.m_109541_(pump.m_58904_(), samplePos);
            renderSegment(consumer, matrix, normal, bottom, top, segmentLight);
            // Each piece starts where the last one ended, so the pieces meet without gaps or
            // overlap.
            top = bottom;
        }
        // The end cap uses the pump's own packedLight, not the light sampled for the lowest piece.
        renderEndCap(consumer, matrix, normal, fromY, packedLight);
    }

    @Override
    public boolean m_5932_(OilPumpBlockEntity blockEntity)
    {
        return true;
    }

    @Override
    public int m_142163_()
    {
        return 160;
    }

    private static void renderSegment(VertexConsumer consumer, Matrix4f matrix, Matrix3f normal, float bottomY, float topY, int light)
    {
        // The V span equals the piece's height, capped at 1, so a partial piece of 0.5625 uses
        // only V 0 to 0.5625 and the texture keeps its scale.
        float v1 = Math.min(1.0F, topY - bottomY);
        // The four calls build the faces whose normals point toward -Z, +Z, -X and +X.
        quad(consumer, matrix, normal, HOSE_MIN, bottomY, HOSE_MIN, HOSE_MAX, topY, HOSE_MIN, 0.0F, 0.0F, -1.0F, v1, light);
        quad(consumer, matrix, normal, HOSE_MAX, bottomY, HOSE_MAX, HOSE_MIN, topY, HOSE_MAX, 0.0F, 0.0F, 1.0F, v1, light);
        quad(consumer, matrix, normal, HOSE_MIN, bottomY, HOSE_MAX, HOSE_MIN, topY, HOSE_MIN, -1.0F, 0.0F, 0.0F, v1, light);
        quad(consumer, matrix, normal, HOSE_MAX, bottomY, HOSE_MIN, HOSE_MAX, topY, HOSE_MAX, 1.0F, 0.0F, 0.0F, v1, light);
    }

    private static void renderEndCap(VertexConsumer consumer, Matrix4f matrix, Matrix3f normal, float y, int light)
    {
        // One downward-facing quad at the tip height, mapped to the whole texture.
        vertex(consumer, matrix, normal, HOSE_MIN, y, HOSE_MIN, 0.0F, 0.0F, 0.0F, -1.0F, 0.0F, light);
        vertex(consumer, matrix, normal, HOSE_MIN, y, HOSE_MAX, 0.0F, 1.0F, 0.0F, -1.0F, 0.0F, light);
        vertex(consumer, matrix, normal, HOSE_MAX, y, HOSE_MAX, 1.0F, 1.0F, 0.0F, -1.0F, 0.0F, light);
        vertex(consumer, matrix, normal, HOSE_MAX, y, HOSE_MIN, 1.0F, 0.0F, 0.0F, -1.0F, 0.0F, light);
    }

    private static void quad(VertexConsumer consumer, Matrix4f matrix, Matrix3f normal,
                             float x1, float y1, float z1, float x2, float y2, float z2,
                             float nx, float ny, float nz, float height, int light)
    {
        // The remaining two corners depend on whether the face spans along X or along Z
        boolean horizontalZ = z1 == z2;
        // For a face with z1 == z2 the other two corners change x and keep z, and for a face with
        // x1 == x2 they keep x and change z.
        float x3 = horizontalZ ? x2 : x1;
        float z3 = horizontalZ ? z1 : z2;
        float x4 = horizontalZ ? x1 : x2;
        float z4 = horizontalZ ? z2 : z1;
        // V runs from height at the bottom edge to 0 at the top edge, so each piece's top lines up
        // with the texture's top row.
        vertex(consumer, matrix, normal, x1, y1, z1, 0.0F, height, nx, ny, nz, light);
        vertex(consumer, matrix, normal, x3, y1, z3, 1.0F, height, nx, ny, nz, light);
        vertex(consumer, matrix, normal, x2, y2, z2, 1.0F, 0.0F, nx, ny, nz, light);
        vertex(consumer, matrix, normal, x4, y2, z4, 0.0F, 0.0F, nx, ny, nz, light);
    }

    private static void vertex(VertexConsumer consumer, Matrix4f matrix, Matrix3f normal,
                               float x, float y, float z, float u, float v, float nx, float ny, float nz, int light)
    {
        // Each vertex gets all four colour channels at 255, the given UV, the
        // OverlayTexture.f_118083_ constant, the light value and the normal, in that chained
        // order.
        consumer.m_252986_(matrix, x, y, z)
                .m_6122_(255, 255, 255, 255)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(light)
                .m_252939_(normal, nx, ny, nz)
                .m_5752_();
    }
}
