/*
 * Draws an animated star above an active engine block entity, driven entirely by the progress
 * values the engine reports. Before the first detonation a charging core grows and speeds up with
 * charge; afterwards a large white star and a flat shock disc follow the expansion, implosion and
 * final-flash phases. Every star is built from several layered star-shaped planes of coloured
 * quads. Each transform sits inside its own push/pop pair so it does not leak into the next layer.
 */
package net.dorvavan.ffbox.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.dorvavan.ffbox.common.blockentity.HellstarEngineBlockEntity;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

public class HellstarEngineRenderer implements BlockEntityRenderer<HellstarEngineBlockEntity> {
    /**
     * The context is ignored and no per-engine state is kept, so one renderer instance can draw
     * every engine.
     */
    public HellstarEngineRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public void m_6922_(HellstarEngineBlockEntity engine, float partialTick, PoseStack poseStack,
            net.minecraft.client.renderer.MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        // An inactive engine draws nothing. The active check in the next override uses the same
        // flag.
        if (!engine.isActive()) return;

        // Adding partialTick smooths motion between ticks: timer 40 with partial 0.25 gives age
        // 40.25.
        float age = engine.getTimer() + partialTick;
        VertexConsumer consumer = bufferSource.m_6299_(RenderType.m_110502_());
        // The engine's phase chooses the path: the charge core before the first detonation, and
        // the white star and shock disc after it.
        if (!engine.hasFirstDetonated()) {
            renderChargeCore(engine, partialTick, poseStack, consumer, age);
            return;
        }

        renderWhiteStar(engine, partialTick, poseStack, bufferSource, consumer, age);
    }

    @Override
    public boolean m_5932_(HellstarEngineBlockEntity engine) {
        return engine.isActive();
    }

    @Override
    public int m_142163_() {
        return 256;
    }

    /**
     * At charge 0 the core size is 0.28. At charge 1 with pulse 0.5 it is 0.28 + 2.15 + 0.11 =
     * 2.54, so growth is mostly quadratic. The pulse speed rises from 0.08 to 0.26 per age unit.
     * Alpha stays within 70..245: charge 1 with pulse 1 gives 265, which is cut to 245.
     */
    private static void renderChargeCore(HellstarEngineBlockEntity engine, float partialTick, PoseStack poseStack,
            VertexConsumer consumer, float age) {
        float charge = engine.getChargeProgress(partialTick);
        float pulse = 0.5F + 0.5F * Mth.m_14031_(age * (0.08F + charge * 0.18F));
        float size = 0.28F + charge * charge * 2.15F + pulse * charge * 0.22F;
        int alpha = Mth.m_14045_((int) (80.0F + charge * 150.0F + pulse * 35.0F), 70, 245);

        poseStack.m_85836_();
        // The 0.5 offsets centre the core on the block. Its height climbs from 1.15 to 2.25 as
        // charge goes from 0 to 1, plus a small bob of up to 0.06.
        poseStack.m_85837_(0.5, 1.15 + charge * 1.1 + Mth.m_14031_(age * 0.09F) * 0.06, 0.5);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(age * (2.0F + charge * 8.0F)));
        // Three shells are drawn: an orange body, a smaller brighter centre capped at 255 alpha,
        // and a larger dark halo that keeps at least 35 alpha.
        drawLayeredStar(consumer, poseStack, size, 255, 142, 52, alpha);
        drawLayeredStar(consumer, poseStack, size * 0.58F, 255, 245, 230, Math.min(255, alpha + 20));
        drawLayeredStar(consumer, poseStack, size * 1.18F, 26, 8, 4, Math.max(35, alpha - 105));
        poseStack.m_85849_();
    }

    /**
     * Size and alpha come from three phases. Before the final detonation the star expands from
     * 2.25 to 20; once implosion is above 0 it shrinks back toward 2.4 along a squared curve.
     * After the final detonation the flash grows it from 8 to 72 while alpha falls to 0. Example:
     * expand 0.5 eases to 0.875, so size = 2.25 + 0.875 × 17.75 ≈ 17.78 and alpha = 185 + 52.5,
     * truncated to 237.
     */
    private static void renderWhiteStar(HellstarEngineBlockEntity engine, float partialTick, PoseStack poseStack,
            net.minecraft.client.renderer.MultiBufferSource bufferSource, VertexConsumer consumer, float age) {
        float size;
        int alpha;
        if (!engine.hasFinalDetonated()) {
            float expand = engine.getStarExpansionProgress(partialTick);
            float implode = engine.getStarImplosionProgress(partialTick);
            // Any positive implosion value overrides expansion, whatever the expansion progress
            // is.
            if (implode <= 0.0F) {
                float eased = easeOutCubic(expand);
                size = Mth.m_14179_(eased, 2.25F, 20.0F);
                alpha = Mth.m_14045_((int) (185.0F + eased * 60.0F), 160, 245);
            } else {
                float eased = implode * implode;
                size = Mth.m_14179_(eased, 20.0F, 2.4F);
                alpha = Mth.m_14045_((int) (245.0F - eased * 35.0F), 170, 245);
            }
        } else {
            float flash = engine.getFinalFlashProgress(partialTick);
            size = Mth.m_14179_(easeOutCubic(flash), 8.0F, 72.0F);
            // At flash 1 alpha is 0, so the outer layer is skipped.
            alpha = Mth.m_14045_((int) (245.0F - flash * 245.0F), 0, 245);
        }

        poseStack.m_85836_();
        poseStack.m_85837_(0.5, 1.9 + Mth.m_14031_(age * 0.11F) * 0.12, 0.5);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(age * 7.5F));
        drawLayeredStar(consumer, poseStack, size, 255, 255, 245, alpha);
        // The floors of 30 and 25 keep the middle and core layers drawn even after the outer
        // layer's alpha reaches 0.
        drawLayeredStar(consumer, poseStack, size * 0.62F, 255, 218, 130, Math.max(30, alpha - 25));
        drawLayeredStar(consumer, poseStack, size * 0.35F, 18, 6, 4, Math.max(25, alpha - 65));
        poseStack.m_85849_();
        // The disc is drawn after the pop, so it uses its own translation and not the star's
        // bobbing one.
        drawShockDisc(bufferSource, poseStack, age, engine, partialTick);
    }

    /**
     * Uses the same phase split as the star but with wider radii: full expansion gives radius 24
     * and alpha 115 − 45 = 70. The final flash stretches the radius to 96 while alpha fades from
     * 170 to 0.
     */
    private static void drawShockDisc(net.minecraft.client.renderer.MultiBufferSource bufferSource,
            PoseStack poseStack, float age, HellstarEngineBlockEntity engine, float partialTick) {
        float radius;
        int alpha;
        if (!engine.hasFinalDetonated()) {
            float expand = engine.getStarExpansionProgress(partialTick);
            float implode = engine.getStarImplosionProgress(partialTick);
            if (implode <= 0.0F) {
                radius = Mth.m_14179_(easeOutCubic(expand), 2.0F, 24.0F);
                alpha = Mth.m_14045_((int) (115.0F - expand * 45.0F), 45, 115);
            } else {
                radius = Mth.m_14179_(implode * implode, 24.0F, 4.0F);
                alpha = Mth.m_14045_((int) (95.0F + implode * 70.0F), 60, 165);
            }
        } else {
            float flash = engine.getFinalFlashProgress(partialTick);
            radius = Mth.m_14179_(easeOutCubic(flash), 18.0F, 96.0F);
            alpha = Mth.m_14045_((int) (170.0F - flash * 170.0F), 0, 170);
        }
        // This return comes before the push, so skipping the disc never leaves the pose stack
        // unbalanced.
        if (alpha <= 0) return;
        poseStack.m_85836_();
        poseStack.m_85837_(0.5, 1.55, 0.5);
        // The negative angle turns the disc the opposite way to the star, and more slowly.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-age * 2.4F));
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        VertexConsumer consumer = bufferSource.m_6299_(RenderType.m_110502_());
        // Two flat bars 0.22 wide, one along x and one along z, form a cross at height 1.55. The
        // next two quads add dimmer orange diagonals with an alpha floor of 20.
        drawQuad(consumer, matrix, -radius, 0.0F, -0.11F, radius, 0.0F, -0.11F, radius, 0.0F, 0.11F, -radius, 0.0F, 0.11F, 255, 245, 220, alpha);
        drawQuad(consumer, matrix, -0.11F, 0.0F, -radius, 0.11F, 0.0F, -radius, 0.11F, 0.0F, radius, -0.11F, 0.0F, radius, 255, 245, 220, alpha);
        drawQuad(consumer, matrix, -radius * 0.7F, 0.0F, -radius * 0.7F, radius * 0.7F, 0.0F, radius * 0.7F, radius * 0.58F, 0.0F, radius * 0.86F, -radius * 0.86F, 0.0F, -radius * 0.58F, 255, 160, 70, Math.max(20, alpha - 40));
        drawQuad(consumer, matrix, -radius * 0.7F, 0.0F, radius * 0.7F, radius * 0.7F, 0.0F, -radius * 0.7F, radius * 0.86F, 0.0F, -radius * 0.58F, -radius * 0.58F, 0.0F, radius * 0.86F, 255, 160, 70, Math.max(20, alpha - 40));
        poseStack.m_85849_();
    }

    /**
     * Builds one star from five planes: a flat base plane, two planes turned 90° about the other
     * two axes at 0.9 size, and two tilted planes at 0.72 size. Alpha drops by 20 and 45 for the
     * outer planes, with floors. A non-positive alpha or size draws nothing.
     */
    private static void drawLayeredStar(VertexConsumer consumer, PoseStack poseStack, float size, int red, int green, int blue, int alpha) {
        if (alpha <= 0 || size <= 0.0F) return;
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        drawStarPlane(consumer, matrix, size, red, green, blue, alpha);

        // Each rotation is pushed and popped on its own, so the rotations do not stack on one
        // another.
        poseStack.m_85836_();
        poseStack.m_252781_(Axis.f_252529_.m_252977_(90.0F));
        drawStarPlane(consumer, poseStack.m_85850_().m_252922_(), size * 0.9F, red, green, blue, Math.max(25, alpha - 20));
        poseStack.m_85849_();

        poseStack.m_85836_();
        poseStack.m_252781_(Axis.f_252403_.m_252977_(90.0F));
        drawStarPlane(consumer, poseStack.m_85850_().m_252922_(), size * 0.9F, red, green, blue, Math.max(25, alpha - 20));
        poseStack.m_85849_();

        poseStack.m_85836_();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(45.0F));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(35.0F));
        drawStarPlane(consumer, poseStack.m_85850_().m_252922_(), size * 0.72F, red, green, blue, Math.max(20, alpha - 45));
        poseStack.m_85849_();

        poseStack.m_85836_();
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-45.0F));
        poseStack.m_252781_(Axis.f_252403_.m_252977_(35.0F));
        drawStarPlane(consumer, poseStack.m_85850_().m_252922_(), size * 0.72F, red, green, blue, Math.max(20, alpha - 45));
        poseStack.m_85849_();
    }

    private static void drawStarPlane(VertexConsumer consumer, Matrix4f matrix, float size, int red, int green, int blue, int alpha) {
        // The bars are 0.22 of size wide: size 10 gives bars 20 long and 4.4 wide. The two skewed
        // diagonal quads are 36 alpha dimmer, with a floor of 20.
        float inner = size * 0.22F;
        drawQuad(consumer, matrix, -size, 0.0F, -inner, size, 0.0F, -inner, size, 0.0F, inner, -size, 0.0F, inner, red, green, blue, alpha);
        drawQuad(consumer, matrix, -inner, 0.0F, -size, inner, 0.0F, -size, inner, 0.0F, size, -inner, 0.0F, size, red, green, blue, alpha);
        drawQuad(consumer, matrix, -size * 0.58F, 0.0F, -size * 0.58F, size * 0.58F, 0.0F, size * 0.58F, size * 0.46F, 0.0F, size * 0.72F, -size * 0.72F, 0.0F, -size * 0.46F, red, green, blue, Math.max(20, alpha - 36));
        drawQuad(consumer, matrix, -size * 0.58F, 0.0F, size * 0.58F, size * 0.58F, 0.0F, -size * 0.58F, size * 0.72F, 0.0F, -size * 0.46F, -size * 0.46F, 0.0F, size * 0.72F, red, green, blue, Math.max(20, alpha - 36));
    }

    /**
     * Emits four vertices in the given order, each moved by the matrix and given the same colour.
     * The argument order sets the winding of the quad.
     */
    private static void drawQuad(VertexConsumer consumer, Matrix4f matrix, float x1, float y1, float z1,
            float x2, float y2, float z2, float x3, float y3, float z3, float x4, float y4, float z4,
            int red, int green, int blue, int alpha) {
        consumer.m_252986_(matrix, x1, y1, z1).m_6122_(red, green, blue, alpha).m_5752_();
        consumer.m_252986_(matrix, x2, y2, z2).m_6122_(red, green, blue, alpha).m_5752_();
        consumer.m_252986_(matrix, x3, y3, z3).m_6122_(red, green, blue, alpha).m_5752_();
        consumer.m_252986_(matrix, x4, y4, z4).m_6122_(red, green, blue, alpha).m_5752_();
    }

    /**
     * Clamps the input to 0..1 and returns 1 − (1 − v)³, so motion starts fast and settles: v =
     * 0.5 gives 1 − 0.125 = 0.875.
     */
    private static float easeOutCubic(float value) {
        float inverse = 1.0F - Mth.m_14036_(value, 0.0F, 1.0F);
        return 1.0F - inverse * inverse * inverse;
    }
}
