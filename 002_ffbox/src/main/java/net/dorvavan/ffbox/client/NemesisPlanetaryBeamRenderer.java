/*
 * Draws a planetary beam as camera-relative geometry from a source point to an impact point. The
 * layers are an unblended textured core cone, flat caps at both ends, a translucent coloured shell
 * cone and a swarm of camera-facing ejecta rising from the impact. render builds an orthonormal
 * frame around the beam axis, derives the radii, sets depth and blend state, and fills and ends
 * one buffer batch per layer in order. drawFrustum, drawPlane and drawBillboard build quads that
 * all pass through vertex. Ejecta placement is derived from eventId through mix, so an event keeps
 * the same layout between frames while age animates it.
 */
package net.dorvavan.ffbox.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public final class NemesisPlanetaryBeamRenderer {
	private static final ResourceLocation CORE_TEXTURE = new ResourceLocation("ffbox", "textures/effect/nemesis_planetary_beam_core.png");
	private static final ResourceLocation CAP_TEXTURE = new ResourceLocation("ffbox", "textures/effect/nemesis_planetary_beam_cap.png");
	private static final ResourceLocation SHELL_TEXTURE = new ResourceLocation("ffbox", "textures/effect/nemesis_planetary_beam_shell.png");
	private static final ResourceLocation EJECTA_TEXTURE = new ResourceLocation("ffbox", "textures/effect/nemesis_planetary_ejecta.png");
	/**
	 * Number of quads around each cone.
	 */
	private static final int SIDES = 28;
	/**
	 * Number of ejecta billboards drawn per frame.
	 */
	private static final int EJECTA_COUNT = 64;

	private NemesisPlanetaryBeamRenderer() {
	}

	public static void render(final PoseStack poseStack, final MultiBufferSource.BufferSource buffers, final Vec3 cameraPosition,
			final Vec3 sourceWorld, final Vec3 endpointWorld, final Vec3 cameraRight, final Vec3 cameraUp,
			final float startRadius, final float endRadius, final float intensity, final int severity,
			final double age, final long eventId) {
		final Vec3 start = sourceWorld.m_82546_(cameraPosition);
		final Vec3 end = endpointWorld.m_82546_(cameraPosition);
		Vec3 axis = end.m_82546_(start);
		final double length = axis.m_82553_();
		// Beams that are invalid or shorter than one block are skipped, which also keeps the
		// normalization below from dividing by zero.
		if (!Double.isFinite(length) || length < 1.0D) {
			return;
		}
		axis = axis.m_82490_(1.0D / length);
		// The helper vector must not be near-parallel to the axis, or the cross product would
		// collapse. World up is therefore swapped for the X axis once the axis is steep (|y| ≥
		// 0.88).
		final Vec3 reference = Math.abs(axis.f_82480_) < 0.88D ? new Vec3(0.0D, 1.0D, 0.0D) : new Vec3(1.0D, 0.0D, 0.0D);
		final Vec3 tangent = axis.m_82537_(reference).m_82541_();
		// tangent and bitangent are unit vectors, perpendicular to the axis and to each other, and
		// span the beam's cross-section.
		final Vec3 bitangent = axis.m_82537_(tangent).m_82541_();
		final Matrix4f matrix = poseStack.m_85850_().m_252922_();
		// A breathing pulse between 0.93 and 1.0 scales both core radii.
		final float pulse = 0.965F + 0.035F * (float) Math.sin(age * 0.19D);
		// With startRadius 4, endRadius 20 and pulse 1, the core runs from 3.28 to 11.6. The
		// shell, at least 1.62 and 1.46 times the core, runs from about 5.31 to 18.8.
		final float coreStartRadius = Mth.m_14036_(startRadius * 0.82F, 2.2F, 6.2F) * pulse;
		final float coreEndRadius = Math.max(7.5F, endRadius * 0.58F) * pulse;
		final float shellStartRadius = Math.max(coreStartRadius * 1.62F, startRadius * 1.18F);
		final float shellEndRadius = Math.max(coreEndRadius * 1.46F, endRadius * 0.94F);
		// The core and caps are drawn unblended with depth writes. Culling is off so back faces of
		// the cone are drawn too.
		RenderSystem.enableDepthTest();
		RenderSystem.depthMask(true);
		RenderSystem.disableBlend();
		RenderSystem.disableCull();
		final RenderType coreType = RenderType.m_110458_(CORE_TEXTURE);
		final VertexConsumer core = buffers.m_6299_(coreType);
		drawFrustum(core, matrix, start, end, tangent, bitangent, coreStartRadius, coreEndRadius,
				255, 230, 184, 255, age * 0.004D);
		// Ending the batch here draws the core before the caps and shell are queued.
		buffers.m_109912_(coreType);

		final RenderType capType = RenderType.m_110458_(CAP_TEXTURE);
		final VertexConsumer cap = buffers.m_6299_(capType);
		// The caps sit 0.12 blocks inside each end of the core.
		final Vec3 surfaceAnchor = end.m_82549_(axis.m_82490_(-0.12D));
		final Vec3 launchAnchor = start.m_82549_(axis.m_82490_(0.12D));
		drawPlane(cap, matrix, surfaceAnchor, tangent, bitangent, coreEndRadius * 1.04F, 255, 229, 183, 255);
		drawPlane(cap, matrix, launchAnchor, tangent, bitangent, coreStartRadius * 1.04F, 255, 229, 183, 255);
		buffers.m_109912_(capType);

		// The shell and ejecta blend over the core without writing depth, so overlapping
		// translucent quads do not cut each other out.
		RenderSystem.enableBlend();
		RenderSystem.defaultBlendFunc();
		RenderSystem.depthMask(false);
		final RenderType shellType = RenderType.m_110473_(SHELL_TEXTURE);
		final VertexConsumer shell = buffers.m_6299_(shellType);
		// Intensity is clamped to 0.25–1.8, multiplied by 150 and kept within 72–220. Intensity 1
		// gives 150, and 1.8 gives 270, clamped to 220.
		final int shellAlpha = Mth.m_14045_((int) (150.0F * Mth.m_14036_(intensity, 0.25F, 1.8F)), 72, 220);
		// The shell's end radius wobbles by 4.5%, and its green rises by 16 per severity level.
		// Its texture scrolls opposite to the core.
		drawFrustum(shell, matrix, start, end, tangent, bitangent, shellStartRadius,
				shellEndRadius * (1.0F + 0.045F * (float) Math.sin(age * 0.11D)), 255, 118 + severity * 16, 24,
				shellAlpha, -age * 0.006D);
		buffers.m_109912_(shellType);
		renderEjecta(buffers, matrix, end, axis, tangent, bitangent, cameraRight, cameraUp,
				shellEndRadius, severity, age, eventId, intensity);
		// Restores depth writes and culling for whatever renders next.
		RenderSystem.depthMask(true);
		RenderSystem.enableCull();
	}

	private static void drawFrustum(final VertexConsumer consumer, final Matrix4f matrix, final Vec3 start,
			final Vec3 end, final Vec3 tangent, final Vec3 bitangent, final float startRadius,
			final float endRadius, final int red, final int green, final int blue, final int alpha,
			final double scroll) {
		for (int side = 0; side < SIDES; side++) {
			final double a0 = Math.PI * 2.0D * side / SIDES;
			final double a1 = Math.PI * 2.0D * (side + 1) / SIDES;
			final Vec3 radial0 = tangent.m_82490_(Math.cos(a0)).m_82549_(bitangent.m_82490_(Math.sin(a0)));
			final Vec3 radial1 = tangent.m_82490_(Math.cos(a1)).m_82549_(bitangent.m_82490_(Math.sin(a1)));
			final Vec3 s0 = start.m_82549_(radial0.m_82490_(startRadius));
			final Vec3 s1 = start.m_82549_(radial1.m_82490_(startRadius));
			final Vec3 e1 = end.m_82549_(radial1.m_82490_(endRadius));
			final Vec3 e0 = end.m_82549_(radial0.m_82490_(endRadius));
			final float u0 = side / (float) SIDES;
			final float u1 = (side + 1) / (float) SIDES;
			// Only the fractional part of scroll is used, so v covers one texture height along the
			// length and slides as age grows, while u wraps once around the cone.
			final float v0 = (float) (scroll - Math.floor(scroll));
			final float v1 = v0 + 1.0F;
			// Normals point radially outward from the axis.
			vertex(consumer, matrix, s0, red, green, blue, alpha, u0, v0, radial0);
			vertex(consumer, matrix, s1, red, green, blue, alpha, u1, v0, radial1);
			vertex(consumer, matrix, e1, red, green, blue, alpha, u1, v1, radial1);
			vertex(consumer, matrix, e0, red, green, blue, alpha, u0, v1, radial0);
		}
	}

	private static void drawPlane(final VertexConsumer consumer, final Matrix4f matrix, final Vec3 center,
			final Vec3 tangent, final Vec3 bitangent, final float radius,
			final int red, final int green, final int blue, final int alpha) {
		// A square of half-width radius, centred on the anchor and lying in the beam's
		// cross-section plane.
		final Vec3 a = center.m_82546_(tangent.m_82490_(radius)).m_82546_(bitangent.m_82490_(radius));
		final Vec3 b = center.m_82549_(tangent.m_82490_(radius)).m_82546_(bitangent.m_82490_(radius));
		final Vec3 c = center.m_82549_(tangent.m_82490_(radius)).m_82549_(bitangent.m_82490_(radius));
		final Vec3 d = center.m_82546_(tangent.m_82490_(radius)).m_82549_(bitangent.m_82490_(radius));
		// The normal lies along the beam axis, because tangent and bitangent are both
		// perpendicular to it.
		final Vec3 normal = tangent.m_82537_(bitangent).m_82541_();
		vertex(consumer, matrix, a, red, green, blue, alpha, 0.0F, 1.0F, normal);
		vertex(consumer, matrix, b, red, green, blue, alpha, 1.0F, 1.0F, normal);
		vertex(consumer, matrix, c, red, green, blue, alpha, 1.0F, 0.0F, normal);
		vertex(consumer, matrix, d, red, green, blue, alpha, 0.0F, 0.0F, normal);
	}

	private static void renderEjecta(final MultiBufferSource.BufferSource buffers, final Matrix4f matrix,
			final Vec3 endpoint, final Vec3 axis, final Vec3 tangent, final Vec3 bitangent,
			final Vec3 cameraRight, final Vec3 cameraUp, final float beamRadius,
			final int severity, final double age, final long eventId, final float intensity) {
		final RenderType type = RenderType.m_110473_(EJECTA_TEXTURE);
		final VertexConsumer consumer = buffers.m_6299_(type);
		for (int index = 0; index < EJECTA_COUNT; index++) {
			// Each seed is eventId plus the index times a fixed odd constant, then mixed. Separate
			// bit fields of the hash then give phase, angle, spread, size and green.
			final long hash = mix(eventId + index * -7046029254386353131L);
			final double phase = ((hash >>> 11) & 0xFFFF) / 65535.0D;
			final double angle = Math.PI * 2.0D * (((hash >>> 27) & 0xFFFF) / 65535.0D) + age * 0.006D;
			final double riseRange = 230.0D + severity * 72.0D;
			// Rise wraps modulo riseRange, so each particle climbs the beam and restarts at the
			// impact. At severity 2 the range is 374 blocks and the speed is 1.79 blocks per unit
			// of age.
			final double rise = (age * (1.35D + severity * 0.22D) + phase * riseRange) % riseRange;
			// Radial spread is 0.45 to 1.9 times the beam radius, taken from a 13-bit field.
			final double radial = beamRadius * (0.45D + ((hash >>> 43) & 0x1FFF) / 8191.0D * 1.45D);
			final double outward = radial + Math.sin(age * 0.035D + index) * beamRadius * 0.18D;
			// Particles rise from the impact point back up along the beam.
			final Vec3 center = endpoint.m_82546_(axis.m_82490_(rise)).m_82549_(tangent.m_82490_(Math.cos(angle) * outward))
					.m_82549_(bitangent.m_82490_(Math.sin(angle) * outward));
			final float size = (float) (10.0D + ((hash & 0xFF) / 255.0D) * (22.0D + severity * 7.0D));
			// Life is 0 at both ends of the climb and 1 halfway up, fading particles in and out,
			// though alpha never drops below 18.
			final float life = (float) Math.sin(Math.PI * Mth.m_14008_(rise / riseRange, 0.0D, 1.0D));
			final int alpha = Mth.m_14045_((int) (255.0F * life * Mth.m_14036_(intensity, 0.35F, 1.20F)), 18, 255);
			// Green is 92 plus up to 101 from seven hash bits, then capped at 190.
			final int green = 92 + (int) (((hash >>> 8) & 0x7F) * 0.8D);
			drawBillboard(consumer, matrix, center, cameraRight, cameraUp, size,
					255, Mth.m_14045_(green, 80, 190), 24, alpha);
		}
		buffers.m_109912_(type);
	}

	private static void drawBillboard(final VertexConsumer consumer, final Matrix4f matrix,
			final Vec3 center, final Vec3 right, final Vec3 up, final float size,
			final int red, final int green, final int blue, final int alpha) {
		// The quad spans size blocks along the camera's right and up vectors, so it faces the
		// viewer.
		final Vec3 r = right.m_82490_(size * 0.5D);
		final Vec3 u = up.m_82490_(size * 0.5D);
		final Vec3 normal = right.m_82537_(up).m_82541_();
		vertex(consumer, matrix, center.m_82546_(r).m_82546_(u), red, green, blue, alpha, 0.0F, 1.0F, normal);
		vertex(consumer, matrix, center.m_82549_(r).m_82546_(u), red, green, blue, alpha, 1.0F, 1.0F, normal);
		vertex(consumer, matrix, center.m_82549_(r).m_82549_(u), red, green, blue, alpha, 1.0F, 0.0F, normal);
		vertex(consumer, matrix, center.m_82546_(r).m_82549_(u), red, green, blue, alpha, 0.0F, 0.0F, normal);
	}

	private static void vertex(final VertexConsumer consumer, final Matrix4f matrix, final Vec3 position,
			final int red, final int green, final int blue, final int alpha,
			final float u, final float v, final Vec3 normal) {
		// 15728880 is Minecraft's packed full-bright light value, so the geometry ignores world
		// lighting, and the overlay is the default no-tint overlay.
		consumer.m_252986_(matrix, (float) position.f_82479_, (float) position.f_82480_, (float) position.f_82481_)
				.m_6122_(red, green, blue, alpha)
				.m_7421_(u, v)
				.m_86008_(OverlayTexture.f_118083_)
				.m_85969_(15728880)
				.m_5601_((float) normal.f_82479_, (float) normal.f_82480_, (float) normal.f_82481_)
				.m_5752_();
	}

	// SplitMix64-style bit mixer used for deterministic per-particle values.
	private static long mix(long value) {
		value ^= value >>> 30;
		value *= -4658895280553007687L;
		value ^= value >>> 27;
		value *= -7723592293110705685L;
		value ^= value >>> 31;
		return value;
	}
}
