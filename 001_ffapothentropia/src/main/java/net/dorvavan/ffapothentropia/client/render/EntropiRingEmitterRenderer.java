/*
 * Draws an animated assembly for a formed ring emitter, turned along the horizontal axis that
 * leads to a core block seven blocks away. The render method checks the level, the formed state
 * and the plane, then builds the unit normal toward the core and the camera position relative to
 * the block. It then runs renderAssembly twice over the same geometry: once with only the textured
 * consumer, for plates and struts, and once with only the second consumer, for ribbons and rings.
 * Every angle comes from game time plus partial tick, so the parts spin without any stored state.
 */
package net.dorvavan.ffapothentropia.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.dorvavan.ffapothentropia.ModContent;
import net.dorvavan.ffapothentropia.common.blockentity.EntropiRingEmitterBlockEntity;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * In-world rotating assembly for a completed Entropi Ring Emitter:
 * stacked hex plates, six radial struts, three spinning rings and a
 * cross mark at the muzzle, all facing the Entropi Core.
 */
public class EntropiRingEmitterRenderer implements BlockEntityRenderer<EntropiRingEmitterBlockEntity> {

    private static final ResourceLocation SOLID_TEXTURE = new ResourceLocation(
            "ffapothentropia", "textures/effect/entropi_core_solid.png");

    public EntropiRingEmitterRenderer(BlockEntityRendererProvider.Context ctx) {
    }

    @Override
    public void m_6922_(EntropiRingEmitterBlockEntity emitter,
                        float partialTick,
                        PoseStack poseStack,
                        MultiBufferSource bufferSource,
                        int packedLight,
                        int packedOverlay) {
        Level level = emitter.m_58904_();
        if (level == null) {
            return;
        }

        BlockPos pos = emitter.m_58899_();
        // Nothing is drawn until the multiblock is formed.
        if (!emitter.formed()) {
            return;
        }
        // A negative stored plane means none was recorded, so the plane is worked out from where
        // the core sits.
        int plane = emitter.formedPlane();
        if (plane < 0) {
            plane = inferPlaneTowardCore(level, pos);
        }
        // Still negative when no core lies seven blocks away on either horizontal axis, and the
        // emitter then draws nothing.
        if (plane < 0) {
            return;
        }

        // Adding the partial tick lets every rotation advance smoothly between ticks instead of
        // jumping once per tick.
        double gameTime = level.m_46467_() + partialTick;
        Vec3 normal = normalTowardCore(level, pos, plane);
        Camera camera = Minecraft.m_91087_().f_91063_.m_109153_();
        // The pose already sits at the block's origin, so the camera is moved into the same
        // block-local space as the vertices, which is where drawRibbon needs it.
        Vec3 camPos = camera.m_90583_().m_82546_(Vec3.m_82528_(pos));
        Matrix4f matrix = poseStack.m_85850_().m_252922_();

        // Passing null for energy makes every ribbon call return early, so this pass emits only
        // triangles. The next call does the reverse, so each buffer only receives the vertex
        // layout it is meant for.
        VertexConsumer solid = bufferSource.m_6299_(RenderType.m_110458_(SOLID_TEXTURE));
        renderAssembly(solid, null, matrix, camPos, new Vec3(0.5, 0.5, 0.5), normal, gameTime);
        VertexConsumer energy = bufferSource.m_6299_(RenderType.m_110502_());
        renderAssembly(null, energy, matrix, camPos, new Vec3(0.5, 0.5, 0.5), normal, gameTime);
    }

    private static int multiblockPlane(Level level, BlockPos pos) {
        return EntropiRingEmitterBlockEntity.detectCompletedPlane(level, pos);
    }

    /** Plane 0 when the core lies 7 blocks east or west, plane 1 when south or north, otherwise -1. */
    private static int inferPlaneTowardCore(Level level, BlockPos pos) {
        // East and west are tested first, so if cores sit on both axes, plane 0 wins.
        if (level.m_8055_(pos.m_122030_(7)).m_60713_(ModContent.ENTROPI_CORE.get())
                || level.m_8055_(pos.m_122025_(7)).m_60713_(ModContent.ENTROPI_CORE.get())) {
            return 0;
        }
        if (level.m_8055_(pos.m_122020_(7)).m_60713_(ModContent.ENTROPI_CORE.get())
                || level.m_8055_(pos.m_122013_(7)).m_60713_(ModContent.ENTROPI_CORE.get())) {
            return 1;
        }
        return -1;
    }

    /**
     * Returns the unit axis vector that points at the core on the given plane. If no core is found
     * seven blocks out, the sign of the block's coordinate picks the direction: a coordinate of 0
     * or more gives -1 and a negative one gives +1. For example, a block at x = 12 on plane 0 with
     * no core gets (-1, 0, 0).
     */
    private static Vec3 normalTowardCore(Level level, BlockPos pos, int plane) {
        if (plane == 0) {
            if (level.m_8055_(pos.m_122030_(7)).m_60713_(ModContent.ENTROPI_CORE.get())) return new Vec3(1, 0, 0);
            if (level.m_8055_(pos.m_122025_(7)).m_60713_(ModContent.ENTROPI_CORE.get())) return new Vec3(-1, 0, 0);
            return new Vec3(pos.m_123341_() >= 0 ? -1 : 1, 0, 0);
        }
        if (level.m_8055_(pos.m_122020_(7)).m_60713_(ModContent.ENTROPI_CORE.get())) return new Vec3(0, 0,  1);
        if (level.m_8055_(pos.m_122013_(7)).m_60713_(ModContent.ENTROPI_CORE.get())) return new Vec3(0, 0, -1);
        return new Vec3(0, 0, pos.m_123343_() >= 0 ? -1 : 1);
    }

    private static void renderAssembly(VertexConsumer solid,
                                       VertexConsumer energy,
                                       Matrix4f matrix,
                                       Vec3 camPos,
                                       Vec3 center,
                                       Vec3 normal,
                                       double gameTime) {
        // The helper vector must not be parallel to the normal, or the cross product below
        // vanishes, so the x axis is used above 0.84 vertical. The normals from normalTowardCore
        // are horizontal, so they get (0, 1, 0).
        Vec3 arbitraryUp = Math.abs(normal.f_82480_) > 0.84 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        // u and v span the plane that faces the core. For normal (1, 0, 0), u = (1,0,0) × (0,1,0)
        // = (0,0,1), and then v = (1,0,0) × (0,0,1) = (0,-1,0).
        Vec3 u = normal.m_82537_(arbitraryUp).m_82541_();
        Vec3 v = normal.m_82537_(u).m_82541_();

        // Moved 0.52 along the normal from the block center, so with normal (1, 0, 0) it sits at
        // (1.02, 0.5, 0.5), just past the face toward the core. Later layers add small extra
        // offsets (0.025, 0.052, 0.066) so that stacked discs don't share a depth.
        Vec3 assemblyCenter = center.m_82549_(normal.m_82490_(0.52));
        double outerR = 1.46;
        double middleR = 0.94;
        double coreRingR = 0.44;

        // Back plate, slightly larger than the face plate and set further back.
        renderHexDisc(solid, matrix, center.m_82549_(normal.m_82490_(0.18)), normal, u, v,
                outerR * 1.06, 26, 28, 33, 255, gameTime / 220.0);

        // Main face plate.
        renderHexDisc(solid, matrix, assemblyCenter, normal, u, v,
                outerR, 68, 72, 80, 255, gameTime / 180.0);
        // Counter-rotating inner plate.
        renderHexDisc(solid, matrix, assemblyCenter.m_82549_(normal.m_82490_(0.025)), normal, u, v,
                middleR, 38, 41, 48, 255, -gameTime / 160.0);
        // Orange core plate and a smaller cyan plate on top of it.
        renderHexDisc(solid, matrix, assemblyCenter.m_82549_(normal.m_82490_(0.052)), normal, u, v,
                coreRingR, 255, 112, 26, 235, gameTime / 48.0);
        // Rotation speeds are in radians per tick. At gameTime / 48 the orange plate turns once in
        // about 302 ticks, and at / 36 the cyan plate turns the other way once in about 226 ticks.
        renderHexDisc(solid, matrix, assemblyCenter.m_82549_(normal.m_82490_(0.066)), normal, u, v,
                coreRingR * 0.54, 52, 238, 255, 235, -gameTime / 36.0);

        // Six rotating radial struts, each with a ribbon along its spine.
        for (int i = 0; i < 6; i++) {
            // The struts sit 60 degrees apart and turn together at 1/160 radian per tick, the same
            // rate as the inner plate but in the opposite direction.
            double a = i * Math.PI / 3.0 + gameTime / 160.0;
            Vec3 dir = u.m_82490_(Math.cos(a)).m_82549_(v.m_82490_(Math.sin(a)));
            // This is dir turned a quarter turn within the plane, and it gives the strut base its
            // width.
            Vec3 side = u.m_82490_(-Math.sin(a)).m_82549_(v.m_82490_(Math.cos(a)));
            // The root sits 0.4324 out and 0.080 forward, while the tip sits 1.314 out and only
            // 0.030 forward, so each strut leans back toward the face plate as it reaches outward.
            Vec3 innerRoot = assemblyCenter.m_82549_(dir.m_82490_(middleR * 0.46)).m_82549_(normal.m_82490_(0.080));
            Vec3 spineEnd = assemblyCenter.m_82549_(dir.m_82490_(outerR * 0.90)).m_82549_(normal.m_82490_(0.030));
            // A flat taper that is 0.20 wide at the root and closes to a point at spineEnd.
            drawTexturedTriangle(solid, matrix, innerRoot.m_82549_(side.m_82490_(0.10)),
                    innerRoot.m_82549_(side.m_82490_(-0.10)), spineEnd,
                    88, 94, 104, 255, 0.0f, 0.0f, 1.0f, 0.0f, 0.5f, 1.0f);
            // In the solid pass this ribbon returns at once, and in the energy pass it is the
            // triangle above that is skipped.
            drawRibbon(energy, matrix, camPos, innerRoot, spineEnd, 0.028, 196, 202, 214, 180);
        }

        // Three spinning rings of decreasing radius, stacked toward the front.
        renderOrientedCircle(energy, matrix, camPos, assemblyCenter.m_82549_(normal.m_82490_(0.090)), u, v,
            outerR * 0.84, 0.060, 190, 255, 126, 34, gameTime / 20.0);
        // renderOrientedCircle takes alpha before the colour, so this ring has alpha 164 in (255,
        // 236, 196), and the first ring has alpha 190 in (255, 126, 34).
        renderOrientedCircle(energy, matrix, camPos, assemblyCenter.m_82549_(normal.m_82490_(0.105)), u, v,
            outerR * 0.52, 0.044, 164, 255, 236, 196, -gameTime / 18.0);
        renderOrientedCircle(energy, matrix, camPos, assemblyCenter.m_82549_(normal.m_82490_(0.120)), u, v,
            outerR * 0.31, 0.038, 150, 52, 238, 255, gameTime / 15.0);

        // Cross mark at the muzzle.
        Vec3 muzzle = assemblyCenter.m_82549_(normal.m_82490_(0.170));
        // Each arm is 0.6 long, along u here and along v on the next line, and sits 0.17 in front
        // of the assembly center.
        drawRibbon(energy, matrix, camPos, muzzle.m_82549_(u.m_82490_(-0.30)), muzzle.m_82549_(u.m_82490_(0.30)), 0.035, 255, 236, 196, 150);
        drawRibbon(energy, matrix, camPos, muzzle.m_82549_(v.m_82490_(-0.30)), muzzle.m_82549_(v.m_82490_(0.30)), 0.035, 52, 238, 255, 145);
    }

    private static void renderHexDisc(VertexConsumer consumer,
                                      Matrix4f matrix,
                                      Vec3 center,
                                      Vec3 normal,
                                      Vec3 u,
                                      Vec3 v,
                                      double radius,
                                      int r,
                                      int g,
                                      int b,
                                      int a,
                                      double rotation) {
        // The disc is a hexagonal slab 0.135 thick, with its front face 0.045 forward of center
        // and its back 0.090 behind it.
        Vec3 face = center.m_82549_(normal.m_82490_(0.045));
        Vec3 back = center.m_82549_(normal.m_82490_(-0.090));
        Vec3[] front = new Vec3[6];
        Vec3[] rim = new Vec3[6];
        for (int i = 0; i < 6; i++) {
            double angle = rotation + i * Math.PI / 3.0;
            Vec3 dir = u.m_82490_(Math.cos(angle)).m_82549_(v.m_82490_(Math.sin(angle)));
            front[i] = face.m_82549_(dir.m_82490_(radius));
            // The back hexagon is 4% smaller, so the sides slope slightly inward.
            rim[i] = back.m_82549_(dir.m_82490_(radius * 0.96));
        }
        for (int i = 0; i < 6; i++) {
            int next = (i + 1) % 6;
            drawTexturedTriangle(consumer, matrix, face, front[i], front[next], r, g, b, a, 0.5f, 0.5f, 1.0f, 0.0f, 1.0f, 1.0f);
            // The vertices go in reversed order (next, then i), so the back fan winds the other
            // way and its computed normal points away from the core. Colour drops by 42 with a
            // floor of 12 and alpha by 24 with a floor of 60, so the face plate's (68, 72, 80,
            // 255) becomes (26, 30, 38, 231).
            drawTexturedTriangle(consumer, matrix, back, rim[next], rim[i],
                    Math.max(12, r - 42), Math.max(12, g - 42), Math.max(12, b - 42), Math.max(60, a - 24),
                    0.5f, 0.5f, 1.0f, 0.0f, 1.0f, 1.0f);
            // This triangle and the next one form the side quad front[i], rim[i], rim[next],
            // front[next]. The two halves are darkened by 28 and 18 and keep the full alpha.
            drawTexturedTriangle(consumer, matrix, front[i], rim[i], rim[next],
                    Math.max(10, r - 28), Math.max(10, g - 28), Math.max(10, b - 28), a,
                    0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f);
            drawTexturedTriangle(consumer, matrix, front[i], rim[next], front[next],
                    Math.max(10, r - 18), Math.max(10, g - 18), Math.max(10, b - 18), a,
                    0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 0.0f);
        }
    }

    private static void renderOrientedCircle(VertexConsumer consumer,
                                             Matrix4f matrix,
                                             Vec3 camPos,
                                             Vec3 center,
                                             Vec3 u,
                                             Vec3 v,
                                             double radius,
                                             double width,
                                             int a,
                                             int r,
                                             int g,
                                             int b,
                                             double rotation) {
        // The loop runs up to and including segments, so 49 points make 48 ribbons. The last
        // point, at rotation + 2π, lands on the first one and closes the ring.
        int segments = 48;
        Vec3 previous = null;
        for (int i = 0; i <= segments; i++) {
            double angle = rotation + i * Math.PI * 2.0 / segments;
            Vec3 point = center.m_82549_(u.m_82490_(Math.cos(angle) * radius)).m_82549_(v.m_82490_(Math.sin(angle) * radius));
            // The first point has no predecessor and only seeds previous.
            if (previous != null) {
                drawRibbon(consumer, matrix, camPos, previous, point, width, r, g, b, a);
            }
            previous = point;
        }
    }

    private static void drawTexturedTriangle(VertexConsumer c,
                                             Matrix4f matrix,
                                             Vec3 p1,
                                             Vec3 p2,
                                             Vec3 p3,
                                             int r,
                                             int g,
                                             int b,
                                             int a,
                                             float u1,
                                             float v1,
                                             float u2,
                                             float v2,
                                             float u3,
                                             float v3) {
        // A null consumer here is how renderAssembly's energy-only pass drops every triangle.
        if (a <= 0 || c == null) {
            return;
        }

        // The face normal is (p2 - p1) × (p3 - p1), so it follows the winding order of the
        // vertices.
        Vec3 normal = p2.m_82546_(p1).m_82537_(p3.m_82546_(p1));
        // A near-zero length means a degenerate triangle, and normalising it would divide by
        // almost nothing, so a fixed up vector is used instead.
        if (normal.m_82556_() < 1.0e-6) {
            normal = new Vec3(0, 1, 0);
        } else {
            normal = normal.m_82541_();
        }

        // The last vertex is repeated so the triangle fills a quad.
        vertexTextured(c, matrix, p1, r, g, b, a, u1, v1, (float) normal.f_82479_, (float) normal.f_82480_, (float) normal.f_82481_);
        vertexTextured(c, matrix, p2, r, g, b, a, u2, v2, (float) normal.f_82479_, (float) normal.f_82480_, (float) normal.f_82481_);
        vertexTextured(c, matrix, p3, r, g, b, a, u3, v3, (float) normal.f_82479_, (float) normal.f_82480_, (float) normal.f_82481_);
        vertexTextured(c, matrix, p3, r, g, b, a, u3, v3, (float) normal.f_82479_, (float) normal.f_82480_, (float) normal.f_82481_);
    }

    /**
     * Writes one vertex with position through the pose matrix, colour, UV, the no-overlay value,
     * full brightness and the normal, then ends the vertex.
     */
    private static void vertexTextured(VertexConsumer c,
                                       Matrix4f matrix,
                                       Vec3 p,
                                       int r,
                                       int g,
                                       int b,
                                       int a,
                                       float u,
                                       float v,
                                       float nx,
                                       float ny,
                                       float nz) {
        // 15728880 is full block and sky light.
        c.m_252986_(matrix, (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_)
                .m_6122_(r, g, b, a)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728880)
                .m_5601_(nx, ny, nz)
                .m_5752_();
    }

    private static void drawRibbon(VertexConsumer consumer,
                                   Matrix4f matrix,
                                   Vec3 camPos,
                                   Vec3 a,
                                   Vec3 b,
                                   double width,
                                   int r,
                                   int g,
                                   int bl,
                                   int alpha) {
        // Returns for the solid-only pass, where energy is null, and for fully transparent
        // segments.
        if (alpha <= 0 || consumer == null) {
            return;
        }

        Vec3 direction = b.m_82546_(a);
        // A zero-length segment has no direction to widen around, so it is dropped.
        if (direction.m_82556_() < 1.0e-6) {
            return;
        }

        // Widen the segment sideways, perpendicular to both its direction and the view ray.
        Vec3 midPoint = a.m_82549_(b).m_82490_(0.5);
        Vec3 toCamera = camPos.m_82546_(midPoint);
        Vec3 side = direction.m_82537_(toCamera);
        // The cross product is zero when the segment points straight at the camera, so world up is
        // tried next, and the x axis is used if the segment is also vertical.
        if (side.m_82556_() < 1.0e-6) {
            side = direction.m_82537_(new Vec3(0, 1, 0));
        }
        if (side.m_82556_() < 1.0e-6) {
            side = new Vec3(1, 0, 0);
        }
        // Half the width goes on each side, so a width of 0.060 moves each edge out by 0.030.
        side = side.m_82541_().m_82490_(width * 0.5);

        Vec3 a1 = a.m_82549_(side);
        Vec3 a2 = a.m_82546_(side);
        Vec3 b1 = b.m_82549_(side);
        Vec3 b2 = b.m_82546_(side);

        // Emits a1, b1, b2, a2 as one quad with only position and colour, and no texture, light or
        // normal. This is why ribbons are only ever handed the energy consumer.
        consumer.m_252986_(matrix, (float) a1.f_82479_, (float) a1.f_82480_, (float) a1.f_82481_).m_6122_(r, g, bl, alpha).m_5752_();
        consumer.m_252986_(matrix, (float) b1.f_82479_, (float) b1.f_82480_, (float) b1.f_82481_).m_6122_(r, g, bl, alpha).m_5752_();
        consumer.m_252986_(matrix, (float) b2.f_82479_, (float) b2.f_82480_, (float) b2.f_82481_).m_6122_(r, g, bl, alpha).m_5752_();
        consumer.m_252986_(matrix, (float) a2.f_82479_, (float) a2.f_82480_, (float) a2.f_82481_).m_6122_(r, g, bl, alpha).m_5752_();
    }

}
