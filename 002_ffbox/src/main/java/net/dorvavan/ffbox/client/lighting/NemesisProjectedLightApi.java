/*
 * Gathers beam lights submitted each frame and draws each one additively as a full-screen pass.
 * Calls must come in order. setShader runs when resources load. beginFrame builds the inverse
 * view-projection and sets frameReady. submit is called once per light id. render then uses up
 * frameReady. Lights persist in LIGHTS and ease toward their latest submitted values each render;
 * a light not resubmitted fades out and is dropped once dim. Any render failure disables the pass
 * until the next setShader and logs a single warning.
 */
package net.dorvavan.ffbox.client.lighting;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.slf4j.Logger;

/**
 * Depth-aware projected lights for Nemesis effects.
 * The scene depth is copied and handed to the shader so each light can be
 * tested against the visible surfaces it falls on.
 */
public final class NemesisProjectedLightApi {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Keyed by the caller's id. Entries survive across frames so their smoothed values carry over,
     * and beginFrame wipes them when the sequence id changes.
     */
    private static final Map<Integer, ProjectedLight> LIGHTS = new HashMap<>();
    /**
     * Filled by beginFrame and uploaded by render; its contents are meaningful only while
     * frameReady is true.
     */
    private static final Matrix4f inverseViewProjection = new Matrix4f();

    @Nullable private static ShaderInstance shader;
    @Nullable private static TextureTarget depthCopy;
    private static Vec3 cameraPosition = Vec3.f_82478_;
    /**
     * Long.MIN_VALUE marks "no sequence yet", so the first beginFrame always clears and adopts its
     * id.
     */
    private static long activeSequence = Long.MIN_VALUE;
    /**
     * Incremented by every beginFrame and stamped onto each light by submit. updateLights compares
     * the two to tell which lights were resubmitted this frame.
     */
    private static long frameSerial;
    private static long lastFrameNanos = System.nanoTime();
    private static boolean frameReady;
    /**
     * Set only by disableForSession and cleared only by setShader. failureLogged limits the
     * warning to one per shader session.
     */
    private static boolean disabledForResourceSession;
    private static boolean failureLogged;

    private NemesisProjectedLightApi() {
    }

    /**
     * A new shader starts a fresh session, so the disabled flag, the logging latch, the lights and
     * the frame timing are all reset.
     */
    public static void setShader(final ShaderInstance loadedShader) {
        shader = loadedShader;
        disabledForResourceSession = false;
        failureLogged = false;
        frameReady = false;
        LIGHTS.clear();
        activeSequence = Long.MIN_VALUE;
        lastFrameNanos = System.nanoTime();
    }

    public static void beginFrame(
            final long sequenceId,
            final Matrix4f viewMatrix,
            final Matrix4f projectionMatrix,
            final Vec3 currentCameraPosition
    ) {
        frameSerial++;
        frameReady = false;

        // A new sequence id drops every light, so lights from an earlier sequence cannot fade into
        // the new one.
        if (activeSequence != sequenceId) {
            LIGHTS.clear();
            activeSequence = sequenceId;
            lastFrameNanos = System.nanoTime();
        }

        // Each early return leaves frameReady false, so submit and render do nothing this frame
        // and existing lights keep their smoothed values untouched.
        if (disabledForResourceSession || shader == null || viewMatrix == null || projectionMatrix == null) {
            return;
        }

        if (!isFinite(currentCameraPosition)) {
            return;
        }

        final Matrix4f combined = new Matrix4f(projectionMatrix).mul(viewMatrix);
        // A non-finite or near-singular matrix (|det| < 1e-10) cannot be inverted reliably, so the
        // frame is skipped.
        if (!combined.isFinite() || Math.abs(combined.determinant()) < 1.0E-10F) {
            return;
        }

        inverseViewProjection.set(combined).invert();
        if (!inverseViewProjection.isFinite()) {
            return;
        }

        cameraPosition = currentCameraPosition;
        frameReady = true;
    }

    public static void submit(
            final int id,
            final Vec3 sourceWorld,
            final Vec3 targetWorld,
            final float targetRadius,
            final int red,
            final int green,
            final int blue,
            final float intensity,
            final boolean fastResponse
    ) {
        if (!frameReady || !isFinite(sourceWorld) || !isFinite(targetWorld)) {
            return;
        }

        // Squared distance below 0.01 means source and target are less than 0.1 blocks apart,
        // which gives no usable beam direction.
        if (sourceWorld.m_82557_(targetWorld) < 0.01D) {
            return;
        }

        // Intensity is limited to 0..1.5. A near-zero intensity or a radius of 0.01 or less is
        // rejected before any map entry is created.
        final float clampedIntensity = Mth.m_14036_(intensity, 0.0F, 1.5F);
        if (clampedIntensity <= 0.001F || targetRadius <= 0.01F) {
            return;
        }

        // The first submission creates the light at the submitted positions so it does not slide
        // in from elsewhere. Later submissions only move the targets, and update eases toward
        // them.
        final ProjectedLight light = LIGHTS.computeIfAbsent(
                id,
                ignored -> new ProjectedLight(sourceWorld, targetWorld)
        );

        light.targetSource = sourceWorld;
        light.targetEndpoint = targetWorld;
        light.targetRadius = Math.max(0.05F, targetRadius);
        light.targetIntensity = clampedIntensity;
        light.red = Mth.m_14045_(red, 0, 255);
        light.green = Mth.m_14045_(green, 0, 255);
        light.blue = Mth.m_14045_(blue, 0, 255);
        // Response is the exponential rate per second used in update. At 60 fps one frame blends
        // about 22% of the way with 15, and about 50% with 42.
        light.response = fastResponse ? 42.0F : 15.0F;
        light.seenFrame = frameSerial;
    }

    public static void render() {
        final ShaderInstance activeShader = shader;
        // frameReady is cleared on every path, so each successful beginFrame permits exactly one
        // render.
        if (!frameReady || disabledForResourceSession || activeShader == null || LIGHTS.isEmpty()) {
            frameReady = false;
            return;
        }

        frameReady = false;
        final long now = System.nanoTime();
        // Elapsed time is clamped between 1/240 s and 0.1 s. A half-second stall therefore counts
        // as 0.1 s and does not snap every light to its target.
        final double deltaSeconds = Mth.m_14008_((now - lastFrameNanos) / 1_000_000_000.0D, 1.0D / 240.0D, 0.1D);
        lastFrameNanos = now;
        updateLights(deltaSeconds);

        // updateLights may have removed every faded light, leaving nothing to draw.
        if (LIGHTS.isEmpty()) {
            return;
        }

        final Minecraft minecraft = Minecraft.m_91087_();
        final RenderTarget mainTarget = minecraft.m_91385_();
        if (mainTarget == null || mainTarget.f_83915_ <= 0 || mainTarget.f_83916_ <= 0) {
            disableForSession("The active Minecraft render target has no usable dimensions.", null);
            return;
        }

        try {
            if (mainTarget.m_83980_() < 0) {
                disableForSession("The active Minecraft render target exposes no usable depth texture.", null);
                return;
            }

            // The copy target is allocated or resized to match the main target's current
            // dimensions.
            ensureDepthCopy(mainTarget.f_83915_, mainTarget.f_83916_);
            if (depthCopy == null || depthCopy.m_83980_() < 0) {
                disableForSession("The Nemesis depth-copy target could not be allocated.", null);
                return;
            }

            // The depth copy is taken before drawing into the main target, so the shader samples
            // depth from a separate texture rather than from the buffer it is writing to.
            depthCopy.m_83945_(mainTarget);
            mainTarget.m_83947_(false);

            // With depth testing off and ONE/ONE blending, each full-screen pass adds its light
            // onto the scene, and overlapping lights sum.
            RenderSystem.disableDepthTest();
            RenderSystem.depthMask(false);
            RenderSystem.disableCull();
            RenderSystem.enableBlend();
            RenderSystem.blendFunc(GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ONE);

            RenderSystem.setShader(() -> activeShader);
            activeShader.m_173350_("DepthSampler", depthCopy.m_83980_());
            setMatrix(activeShader, "InverseViewProjection", inverseViewProjection);

            for (final ProjectedLight light : LIGHTS.values()) {
                // Lights that have faded to 0.004 or less are skipped but stay in the map until
                // updateLights removes them.
                if (light.intensity <= 0.004F) {
                    continue;
                }
                drawLight(activeShader, light);
            }

            activeShader.m_173362_();
        } catch (final RuntimeException exception) {
            // Any runtime failure while copying or drawing disables the pass for this shader
            // session instead of retrying every frame.
            disableForSession(
                    "Depth-aware Nemesis lighting failed and has been disabled until resources reload.",
                    exception
            );
        } finally {
            // Runs on the early returns inside try as well as on exceptions, restoring depth test,
            // depth mask, culling and default blending for later rendering.
            mainTarget.m_83947_(false);
            RenderSystem.enableCull();
            RenderSystem.enableDepthTest();
            RenderSystem.depthMask(true);
            RenderSystem.defaultBlendFunc();
            RenderSystem.disableBlend();
        }
    }

    public static void clear() {
        LIGHTS.clear();
        activeSequence = Long.MIN_VALUE;
        frameReady = false;
        lastFrameNanos = System.nanoTime();
    }

    public static int activeCount() {
        return LIGHTS.size();
    }

    public static boolean available() {
        return shader != null && !disabledForResourceSession;
    }

    private static void updateLights(final double deltaSeconds) {
        final Iterator<Map.Entry<Integer, ProjectedLight>> iterator = LIGHTS.entrySet().iterator();
        while (iterator.hasNext()) {
            final ProjectedLight light = iterator.next().getValue();
            // An unseen light gets a zero target so it fades. It is removed only once it is both
            // unseen and dimmed to 0.004 or less.
            final boolean seen = light.seenFrame == frameSerial;
            if (!seen) {
                light.targetIntensity = 0.0F;
            }
            light.update(deltaSeconds);
            if (!seen && light.intensity <= 0.004F) {
                iterator.remove();
            }
        }
    }

    private static void ensureDepthCopy(final int width, final int height) {
        // Allocated on first use. After that it is resized only when the main target's width or
        // height changes.
        if (depthCopy == null) {
            depthCopy = new TextureTarget(width, height, true, Minecraft.f_91002_);
            return;
        }

        if (depthCopy.f_83915_ != width || depthCopy.f_83916_ != height) {
            depthCopy.m_83941_(width, height, Minecraft.f_91002_);
        }
    }

    private static void drawLight(final ShaderInstance activeShader, final ProjectedLight light) {
        // Lights are stored in world coordinates but uploaded relative to the camera position
        // captured in beginFrame.
        final Vec3 source = light.source.m_82546_(cameraPosition);
        final Vec3 endpoint = light.endpoint.m_82546_(cameraPosition);
        if (!isFinite(source) || !isFinite(endpoint) || source.m_82557_(endpoint) < 0.01D) {
            return;
        }

        setVector(activeShader, "LightSource", source);
        setVector(activeShader, "LightTarget", endpoint);
        setVector(
                activeShader,
                "LightColor",
                light.red / 255.0F,
                light.green / 255.0F,
                light.blue / 255.0F
        );
        setFloat(activeShader, "LightRadius", light.radius);
        // The source radius is 1.8% of the beam radius with a floor of 0.20. Radius 20 gives 0.36,
        // and radius 5 gives 0.20.
        setFloat(activeShader, "LightSourceRadius", Math.max(0.20F, light.radius * 0.018F));
        setFloat(activeShader, "LightIntensity", light.intensity);

        // Full-screen quad; the shader does the per-pixel light projection.
        final BufferBuilder builder = Tesselator.m_85913_().m_85915_();
        // The four vertices sit at the corners −1..1 with UVs 0..1, covering the whole screen, so
        // the shader runs once per visible pixel for this light.
        builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
        builder.m_5483_(-1.0D, -1.0D, 0.0D).m_7421_(0.0F, 0.0F).m_5752_();
        builder.m_5483_(1.0D, -1.0D, 0.0D).m_7421_(1.0F, 0.0F).m_5752_();
        builder.m_5483_(1.0D, 1.0D, 0.0D).m_7421_(1.0F, 1.0F).m_5752_();
        builder.m_5483_(-1.0D, 1.0D, 0.0D).m_7421_(0.0F, 1.0F).m_5752_();
        BufferUploader.m_231202_(builder.m_231175_());
    }

    private static void setMatrix(
            final ShaderInstance activeShader,
            final String name,
            final Matrix4f value
    ) {
        // A uniform the shader does not declare is skipped silently. The same holds in the other
        // setters.
        final Uniform uniform = activeShader.m_173348_(name);
        if (uniform != null) {
            uniform.m_5679_(value);
        }
    }

    private static void setVector(
            final ShaderInstance activeShader,
            final String name,
            final Vec3 value
    ) {
        setVector(activeShader, name, (float) value.f_82479_, (float) value.f_82480_, (float) value.f_82481_);
    }

    private static void setVector(
            final ShaderInstance activeShader,
            final String name,
            final float x,
            final float y,
            final float z
    ) {
        final Uniform uniform = activeShader.m_173348_(name);
        if (uniform != null) {
            uniform.m_5889_(x, y, z);
        }
    }

    private static void setFloat(
            final ShaderInstance activeShader,
            final String name,
            final float value
    ) {
        final Uniform uniform = activeShader.m_173348_(name);
        if (uniform != null) {
            uniform.m_5985_(value);
        }
    }

    /**
     * Clears all lights so nothing stale is drawn, and logs only the first failure of a shader
     * session.
     */
    private static void disableForSession(final String message, @Nullable final RuntimeException exception) {
        disabledForResourceSession = true;
        LIGHTS.clear();

        if (failureLogged) {
            return;
        }
        failureLogged = true;

        if (exception == null) {
            LOGGER.warn(
                    "[FFBOX_NEMESIS_LIGHTING] {} Cone geometry remains enabled; no decal fallback will be used.",
                    message
            );
        } else {
            LOGGER.warn(
                    "[FFBOX_NEMESIS_LIGHTING] {} Cone geometry remains enabled; no decal fallback will be used.",
                    message,
                    exception
            );
        }
    }

    private static boolean isFinite(@Nullable final Vec3 value) {
        return value != null
                && Double.isFinite(value.f_82479_)
                && Double.isFinite(value.f_82480_)
                && Double.isFinite(value.f_82481_);
    }

    /**
     * Holds one light's smoothed state. Each update moves the current source, endpoint, radius and
     * intensity toward their target values.
     */
    private static final class ProjectedLight {
        private Vec3 source;
        private Vec3 targetSource;
        private Vec3 endpoint;
        private Vec3 targetEndpoint;
        private float radius;
        private float targetRadius;
        private float intensity;
        private float targetIntensity;
        private int red = 255;
        private int green = 255;
        private int blue = 255;
        private float response = 15.0F;
        private long seenFrame;

        private ProjectedLight(final Vec3 source, final Vec3 endpoint) {
            this.source = source;
            this.targetSource = source;
            this.endpoint = endpoint;
            this.targetEndpoint = endpoint;
        }

        private void update(final double deltaSeconds) {
            // Exponential smoothing, 1 − e^(−response·dt), gives the same easing at any frame
            // rate. Response is floored at 1, and at 15/s with dt 0.1 the blend is about 0.78.
            double blend = 1.0D - Math.exp(-Math.max(1.0F, response) * deltaSeconds);
            // Large jumps snap most of the way instead of sliding across the world.
            if (source.m_82557_(targetSource) > 96.0D * 96.0D
                    || endpoint.m_82557_(targetEndpoint) > 96.0D * 96.0D) {
                // A move of more than 96 blocks at either end blends at least 90% this update, so
                // the light catches up within a couple of frames.
                blend = Math.max(blend, 0.90D);
            }

            source = source.m_165921_(targetSource, blend);
            endpoint = endpoint.m_165921_(targetEndpoint, blend);
            radius = (float) Mth.m_14139_(blend, radius, targetRadius);
            intensity = (float) Mth.m_14139_(blend, intensity, targetIntensity);
        }
    }
}
