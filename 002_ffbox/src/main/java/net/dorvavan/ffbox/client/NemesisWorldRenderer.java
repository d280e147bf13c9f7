/*
 * Draws an orbiting station and its weapon effects into the overworld sky once per frame, after
 * translucent blocks have been rendered. The entry handler picks one of two paths. When the
 * planetary client state is active it draws one heavy beam with whiteout lights, venting plumes or
 * payload streaks. Otherwise the orbit client state drives a main beam, an optional secondary main
 * beam, search beams and lock spotlights, whose nearby targets are traced against terrain and
 * smoothed in static per-slot arrays that reset whenever the sequence key changes, while distant
 * targets are pushed onto the sky. Before any beam is drawn, a path begins a projected-light
 * frame, submits and renders its lights and restores blend and depth state; beams and surface
 * markers follow, and the camera-facing station body is drawn last.
 */
package net.dorvavan.ffbox.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.logging.LogUtils;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.dorvavan.ffbox.client.lighting.NemesisProjectedLightApi;
import net.dorvavan.ffbox.client.lighting.NemesisRenderTypes;
import net.dorvavan.ffbox.common.nemesis.NemesisOrbitPhase;
import net.dorvavan.ffbox.common.nemesis.NemesisPlanetaryPhase;
import net.dorvavan.ffbox.common.nemesis.NemesisPresentationMath;
import net.dorvavan.ffbox.common.nemesis.NemesisVisualEventType;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.slf4j.Logger;

/**
 * Registered on the Forge event bus for the client distribution only; every member is static, so
 * the state below is shared by every frame and by both render paths.
 */
@Mod.EventBusSubscriber(modid = "ffbox", value = Dist.CLIENT)
public final class NemesisWorldRenderer {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Body billboards: the front pair is blended in as the station rises overhead and the side
     * pair as it sinks toward the horizon, each base texture having a larger glow layer drawn
     * under it.
     */
    private static final ResourceLocation FRONT_TEXTURE = new ResourceLocation("ffbox", "textures/gui/nemesis_sky.png");
    private static final ResourceLocation FRONT_GLOW_TEXTURE = new ResourceLocation("ffbox", "textures/gui/nemesis_sky_glow.png");
    private static final ResourceLocation SIDE_TEXTURE = new ResourceLocation("ffbox", "textures/gui/nemesis_sky_side.png");
    private static final ResourceLocation SIDE_GLOW_TEXTURE = new ResourceLocation("ffbox", "textures/gui/nemesis_sky_side_glow.png");
    /**
     * Shared by venting plumes and payload streaks, which draw flat camera-facing strips rather
     * than tubes.
     */
    private static final ResourceLocation BEAM_TEXTURE = new ResourceLocation("ffbox", "textures/effect/nemesis_beam_soft.png");
    /**
     * Main beams, search needles and spotlight cones each use their own texture, so each kind is
     * filled and ended as a separate render-type batch.
     */
    private static final ResourceLocation MAIN_SCAN_TEXTURE = new ResourceLocation("ffbox", "textures/effect/nemesis_scan_column.png");
    private static final ResourceLocation SEARCH_NEEDLE_TEXTURE = new ResourceLocation("ffbox", "textures/effect/nemesis_search_needle.png");
    private static final ResourceLocation SPOTLIGHT_TEXTURE = new ResourceLocation("ffbox", "textures/effect/nemesis_spotlight_cone.png");
    /**
     * Drawn through NemesisRenderTypes.surfaceDecal as a flat marker at beam impact points.
     */
    private static final ResourceLocation RETICLE_TEXTURE = new ResourceLocation("ffbox", "textures/effect/nemesis_reticle_soft.png");
    /**
     * Expanding ring drawn around the body by renderStationPulse.
     */
    private static final ResourceLocation PULSE_TEXTURE = new ResourceLocation("ffbox", "textures/effect/nemesis_pulse_ring.png");
    /**
     * Flare quads drawn at body hardpoints by renderWeaponFlash.
     */
    private static final ResourceLocation FLARE_TEXTURE = new ResourceLocation("ffbox", "textures/effect/nemesis_flare.png");
    /**
     * Only a level whose dimension location equals this one gets any drawing; in any other level
     * the projected lights are cleared.
     */
    private static final ResourceLocation OVERWORLD = new ResourceLocation("minecraft", "overworld");

    // Beyond this horizontal distance, beam targets are projected onto the sky
    // instead of being traced against the terrain.
    private static final double LOCAL_SCANNER_RENDER_DISTANCE = 1200.0D;

    // Beam endpoints are exponentially smoothed per slot so the impact decal and
    // the in-world beam do not jitter.
    // Main, three search hardpoints, four lock hardpoints, plus the secondary main beam.
    private static final int BEAM_SMOOTHING_SLOTS = 9;
    /**
     * Last smoothed endpoint per beam slot, in world coordinates; null means the slot has no
     * history and its next request is taken as is. Slot 0 is the main beam, 1 to 3 the search
     * beams, 4 to 7 the lock spotlights and the last slot the secondary main beam.
     */
    private static final Vec3[] smoothedBeamEndpoints = new Vec3[BEAM_SMOOTHING_SLOTS];
    /**
     * Time of each slot's last update, as level game time plus partial tick; NaN marks an empty
     * slot, and the ticks elapsed between updates set how far each smoothing step may move.
     */
    private static final double[] smoothedBeamEndpointTimes = new double[BEAM_SMOOTHING_SLOTS];
    /**
     * Sequence key that the slots currently belong to; starting at Long.MIN_VALUE means a first
     * call with any other key clears every slot.
     */
    private static long smoothedBeamSequence = Long.MIN_VALUE;

    // Telemetry sampling, disabled.
    private static final boolean TEMP_TELEMETRY = false;
    private static int lastTelemetryTick = Integer.MIN_VALUE;

    private NemesisWorldRenderer() {
    }

    private static boolean telemetryElapsed(int now) {
        return lastTelemetryTick == Integer.MIN_VALUE
                || now < lastTelemetryTick
                || now - lastTelemetryTick >= 100;
    }

    /**
     * Frame entry point. Work happens only at the AFTER_TRANSLUCENT_BLOCKS stage so the effects
     * blend over terrain already in the depth buffer. Every early exit clears projected lights so
     * none persist from an earlier frame. The planetary path takes over entirely while it is
     * active; otherwise the orbit path draws scanner beams and then the body, and finally puts
     * cull, blend and the depth mask back to their usual settings.
     */
    @SubscribeEvent
    public static void renderOrbit(RenderLevelStageEvent event) {
        // The event fires once per render stage, so every other stage returns at once.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        // No player, no level, or a level key other than OVERWORLD: nothing is drawn and lights
        // left from earlier frames are dropped.
        if (player == null || minecraft.f_91073_ == null
                || !OVERWORLD.equals(minecraft.f_91073_.m_46472_().m_135782_())) {
            NemesisProjectedLightApi.clear();
            return;
        }

        // Planetary state overrides the orbit state completely; none of the orbit checks below run
        // while it is active.
        if (NemesisPlanetaryClientState.active()) {
            renderPlanetaryAnnihilation(event, minecraft);
            return;
        }

        if (!NemesisOrbitClientState.hasVisibleState()) {
            NemesisProjectedLightApi.clear();
            return;
        }

        float partialTick = event.getPartialTick();
        // Body fade from the orbit state; at or below 0.002 the station counts as hidden, and the
        // beams are skipped with it rather than drawn without a visible source.
        float bodyAlpha = (float) NemesisOrbitClientState.bodyAlpha(partialTick);
        if (bodyAlpha <= 0.002F) {
            // Clear the lights so none linger once the body is hidden.
            NemesisProjectedLightApi.clear();
            return;
        }

        Camera camera = event.getCamera();
        Vec3 cameraPosition = camera.m_90583_();
        Vec3 actualStation = NemesisOrbitClientState.stationWorldPosition(partialTick);
        Vec3 stationDelta = actualStation.m_82546_(cameraPosition);
        double actualDistance = stationDelta.m_82553_();

        // A non-finite distance, or a station closer than one block to the camera, gives no usable
        // direction for projection or size, so the frame is abandoned.
        if (!Double.isFinite(actualDistance) || actualDistance < 1.0D) {
            NemesisProjectedLightApi.clear();
            return;
        }

        // Drawing uses the position returned by projectToSky, while the real station position and
        // distance still feed the body size, the terrain traces and the lights.
        Vec3 projectedStation = NemesisPresentationMath.projectToSky(cameraPosition, actualStation);
        float bodySize = (float) (NemesisPresentationMath.apparentBodySize(actualDistance)
                * NemesisOrbitClientState.bodyScaleMultiplier(partialTick));
        // Held within 1.15 to 46 blocks: a raw size of 60 draws as 46 and one of 0.5 as 1.15, so
        // the body stays visible yet bounded at any distance.
        bodySize = Mth.m_14036_(bodySize, 1.15F, 46.0F);

        PoseStack poseStack = event.getPoseStack();
        // One shared buffer source; each helper ends the batch for the render type it filled, so
        // draw order follows call order.
        MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();

        // Depth test on with depth writes off lets terrain hide the effects while overlapping
        // translucent layers never occlude one another; cull is off so tube walls and billboards
        // show from either side. restoreNemesisRenderState repeats exactly this set.
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();

        // Start the projected-light frame before beams and the station body are rendered.
        NemesisProjectedLightApi.beginFrame(
                NemesisOrbitClientState.sequenceId(),
                new Matrix4f(poseStack.m_85850_().m_252922_()),
                new Matrix4f(RenderSystem.getProjectionMatrix()),
                cameraPosition);

        float beamIntensity = (float) NemesisOrbitClientState.beamIntensity(partialTick);
        float beamWidth = (float) NemesisOrbitClientState.beamWidthMultiplier(partialTick);

        // At or below 0.01 intensity or width the beams would be invisible, so only the light pass
        // runs for the frame begun above.
        boolean scannerRendered = beamIntensity > 0.01F && beamWidth > 0.01F;
        if (scannerRendered) {
            renderScannerSystem(
                    poseStack,
                    buffers,
                    camera,
                    cameraPosition,
                    actualStation,
                    projectedStation,
                    bodySize,
                    beamIntensity,
                    beamWidth,
                    partialTick);
        } else {
            // Without scanner beams the light pass still runs, then the render state is restored.
            NemesisProjectedLightApi.render();
            restoreNemesisRenderState();
        }

        // The body is drawn after the beams so it composites over the beam sources that sit on its
        // hardpoints.
        renderStationBody(
                poseStack,
                buffers,
                camera,
                cameraPosition,
                projectedStation,
                stationDelta,
                actualDistance,
                bodySize,
                bodyAlpha,
                partialTick,
                NemesisOrbitClientState.currentPhase());

        // Returns cull, blend and depth writes to their usual settings after this renderer's
        // draws; the depth test is left enabled.
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
        RenderSystem.depthMask(true);
    }


    /**
     * Planetary mode. Sizes the body with a severity boost and a larger floor, then either draws
     * the heavy beam (lights first, then the beam through NemesisPlanetaryBeamRenderer, then
     * payload streaks during PURGE) or, with no beam, clears lights and draws venting plumes
     * during VENTING. Unless an early check returns, the body is drawn last at full alpha, with
     * the planetary phase mapped onto an orbit phase for its glow.
     */
    private static void renderPlanetaryAnnihilation(RenderLevelStageEvent event, Minecraft minecraft) {
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null) {
            NemesisProjectedLightApi.clear();
            return;
        }

        float partialTick = event.getPartialTick();
        NemesisPlanetaryPhase planetaryPhase = NemesisPlanetaryClientState.phase();
        Camera camera = event.getCamera();
        Vec3 cameraPosition = camera.m_90583_();
        Vec3 actualStation = NemesisPlanetaryClientState.stationPosition(partialTick);
        Vec3 stationDelta = actualStation.m_82546_(cameraPosition);
        double actualDistance = stationDelta.m_82553_();
        // Same guard as the orbit path: a non-finite or sub-block distance abandons the frame with
        // lights cleared.
        if (!Double.isFinite(actualDistance) || actualDistance < 1.0D) {
            NemesisProjectedLightApi.clear();
            return;
        }

        Vec3 projectedStation = NemesisPresentationMath.projectToSky(cameraPosition, actualStation);
        // Severity adds 0.08 per step to a 1.18 base multiplier on the apparent size; severity 3,
        // for example, gives 1.42 times.
        float bodySize = (float) (NemesisPresentationMath.apparentBodySize(actualDistance)
                * (1.18D + NemesisPlanetaryClientState.severity() * 0.08D));
        // The body floor is 18 blocks, dropping to 8 while RETURNING so the departing station can
        // shrink; the ceiling is 104. A raw size of 12 draws as 18 in PURGE but stays 12 when
        // RETURNING.
        float minimumBody = planetaryPhase == NemesisPlanetaryPhase.RETURNING ? 8.0F : 18.0F;
        bodySize = Mth.m_14036_(bodySize, minimumBody, 104.0F);
        // Beam intensity feeds the beam and its main light, whiteout feeds only the
        // camera-exposure light, and age animates the beam through its spec and the beam renderer.
        float intensity = NemesisPlanetaryClientState.beamIntensity(partialTick);
        float whiteout = NemesisPlanetaryClientState.whiteoutIntensity(partialTick);
        double age = NemesisPlanetaryClientState.ageTicks(partialTick);

        PoseStack poseStack = event.getPoseStack();
        // Taken before renderStationBody changes the pose, so streaks and plumes drawn with it
        // stay in camera-relative world space.
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        MultiBufferSource.BufferSource buffers = minecraft.m_91269_().m_110104_();

        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();

        // Camera right and up axes, rotated by the camera orientation and normalized; hardpoints
        // offset sources in this plane, so beam sources sit on the drawn body whichever way the
        // camera faces.
        Vector3f rawRight = new Vector3f(1.0F, 0.0F, 0.0F).rotate(camera.m_253121_());
        Vector3f rawUp = new Vector3f(0.0F, 1.0F, 0.0F).rotate(camera.m_253121_());
        Vec3 right = new Vec3(rawRight.x(), rawRight.y(), rawRight.z()).m_82541_();
        Vec3 up = new Vec3(rawUp.x(), rawUp.y(), rawUp.z()).m_82541_();

        // When the beam shows, the frame key adds the event id to a fixed offset;
        // smoothBeamEndpoint builds its planetary sequence key with the same expression.
        if (NemesisPlanetaryClientState.beamVisible()) {
            // Submit the lights before the beam body itself is drawn.
            NemesisProjectedLightApi.beginFrame(
                    -4611686018427387904L + NemesisPlanetaryClientState.eventId(),
                    new Matrix4f(poseStack.m_85850_().m_252922_()),
                    new Matrix4f(RenderSystem.getProjectionMatrix()),
                    cameraPosition);

            // Source sits 0.24 body sizes below the body center along camera up, for example 4.8
            // blocks on a 20-block body.
            Vec3 source = hardpoint(projectedStation, right, up, bodySize, 0.0D, -0.24D);
            Vec3 intendedTarget = NemesisPlanetaryClientState.beamTarget(partialTick);
            // The target is lifted onto the loaded surface by stabilizePlanetaryEndpoint and then
            // raised 0.06 more so the beam end doesn't sink into the ground; this path applies no
            // terrain trace and no smoothing.
            Vec3 visualTarget = stabilizePlanetaryEndpoint(minecraft, intendedTarget)
                    .m_82520_(0.0D, 0.06D, 0.0D);
            int planetarySeverity = NemesisPlanetaryClientState.severity();
            // Severity 3 and 2 get wider beams; any other value, including 0 or anything out of
            // range, falls to the narrowest pair, 3.8 at the source and 18 at the target.
            float endWidth = switch (planetarySeverity) {
                case 3 -> 38.0F;
                case 2 -> 27.0F;
                default -> 18.0F;
            };
            float startWidth = switch (planetarySeverity) {
                case 3 -> 7.5F;
                case 2 -> 5.6F;
                default -> 3.8F;
            };
            // The spec turns both ends into camera-relative coordinates for vertex output and
            // keeps the world endpoint for the lights.
            BeamSpec beam = createPlanetaryBeamSpec(
                    cameraPosition,
                    source,
                    visualTarget,
                    startWidth,
                    endWidth,
                    intensity,
                    age);

            // The planetary beam light, plus a whiteout light when the camera has
            // line of sight to the station.
            NemesisProjectedLightApi.submit(
                    900,
                    actualStation,
                    beam.endpointWorld,
                    Mth.m_14036_(endWidth * 0.74F, 14.0F, 42.0F),
                    255,
                    156,
                    68,
                    Math.min(1.52F, intensity * 0.9F),
                    true);

            // The whiteout light (id 901, radius 2.15 times the end width held within 38 to 96) is
            // added only when no solid block lies between the station and the camera.
            boolean cameraRowExposed = hasOrbitalLineOfSight(minecraft, actualStation, cameraPosition);
            if (cameraRowExposed) {
                NemesisProjectedLightApi.submit(
                        901,
                        actualStation,
                        beam.endpointWorld,
                        Mth.m_14036_(endWidth * 2.15F, 38.0F, 96.0F),
                        255,
                        118,
                        42,
                        Math.min(1.22F, whiteout * 1.5F),
                        true);
            }

            // Lights are rendered before any beam geometry; render state is then restored because
            // the light pass may change it.
            NemesisProjectedLightApi.render();
            restoreNemesisRenderState();

            // The beam body is drawn from the hardpoint source to the same endpoint the lights
            // used; state is restored again before streaks and the body.
            NemesisPlanetaryBeamRenderer.render(
                    poseStack,
                    buffers,
                    cameraPosition,
                    source,
                    beam.endpointWorld,
                    right,
                    up,
                    startWidth,
                    endWidth,
                    intensity,
                    NemesisPlanetaryClientState.severity(),
                    age,
                    NemesisPlanetaryClientState.eventId());
            restoreNemesisRenderState();

            if (planetaryPhase == NemesisPlanetaryPhase.PURGE) {
                // Payload streaks accompany the purge beam.
                renderPayloadStreak(
                        buffers,
                        matrix,
                        cameraPosition,
                        projectedStation,
                        right,
                        up,
                        bodySize,
                        partialTick);
            }
        } else {
            // With no visible beam no lights should remain, so they are cleared; state is restored
            // for the plume and body draws that follow.
            NemesisProjectedLightApi.clear();
            restoreNemesisRenderState();
            if (planetaryPhase == NemesisPlanetaryPhase.VENTING) {
                renderVentingPlumes(
                        buffers,
                        poseStack.m_85850_().m_252922_(),
                        cameraPosition,
                        projectedStation,
                        right,
                        up,
                        bodySize,
                        partialTick);
            }
        }

        // Maps each planetary phase to an orbit phase so renderBodyLayers can choose its glow
        // strength; PURGE, for example, glows as INTERDICTION and CHARGE as AUTHORIZATION.
        NemesisOrbitPhase bodyPhase = switch (planetaryPhase) {
            case INACTIVE -> NemesisOrbitPhase.HOME;
            case CHARGE -> NemesisOrbitPhase.AUTHORIZATION;
            case PURGE -> NemesisOrbitPhase.INTERDICTION;
            case VENTING -> NemesisOrbitPhase.EGRESS;
            case RETURNING -> NemesisOrbitPhase.RETURN;
        };
        // Body alpha is fixed at 1 here; planetary mode has no body fade.
        renderStationBody(
                poseStack,
                buffers,
                camera,
                cameraPosition,
                projectedStation,
                stationDelta,
                actualDistance,
                bodySize,
                1.0F,
                partialTick,
                bodyPhase);

        RenderSystem.enableCull();
        RenderSystem.disableBlend();
        RenderSystem.depthMask(true);
    }

    /**
     * Builds one BeamSpec per active beam (main, optional secondary main, the active search beams,
     * and four spotlights while lock spotlights are in use), submits lights for their local
     * endpoints and renders them, then draws beams grouped by kind: main and search beams as
     * haze-then-core tubes, spotlights as cones. Surface markers and payload streaks follow. Each
     * beam role has a fixed smoothing slot, so each keeps its own endpoint history across frames.
     */
    private static void renderScannerSystem(
            PoseStack poseStack,
            MultiBufferSource.BufferSource buffers,
            Camera camera,
            Vec3 cameraPosition,
            Vec3 actualStation,
            Vec3 projectedStation,
            float bodySize,
            float intensity,
            float widthMultiplier,
            float partialTick) {
        // Level or player absent: returning here skips the beams and the light render for this
        // frame.
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null) {
            return;
        }

        Vector3f rawRight = new Vector3f(1.0F, 0.0F, 0.0F).rotate(camera.m_253121_());
        Vector3f rawUp = new Vector3f(0.0F, 1.0F, 0.0F).rotate(camera.m_253121_());

        Vec3 right = new Vec3(rawRight.x(), rawRight.y(), rawRight.z()).m_82541_();
        Vec3 up = new Vec3(rawUp.x(), rawUp.y(), rawUp.z()).m_82541_();
        // Retraction pulls every beam endpoint back toward its source and dims it; age drives the
        // pulses and is offset per beam so they don't move in step.
        double retraction = NemesisOrbitClientState.beamRetraction(partialTick);
        double age = NemesisOrbitClientState.phaseAgeTicks(partialTick);
        NemesisOrbitPhase phase = NemesisOrbitClientState.currentPhase();

        List<BeamSpec> beams = new ArrayList<>();

        // Main source sits 0.23 body sizes below the body center.
        Vec3 mainSource = hardpoint(projectedStation, right, up, bodySize, 0.0D, -0.23D);
        Vec3 mainTarget = NemesisOrbitClientState.mainScanTargetWorldPosition(partialTick);
        // End width by phase: locking phases narrow to 7.5, broad sweeps widen to 18, others fall
        // between; the result is then scaled by the width multiplier, so SWEEP at multiplier 0.5
        // ends 9 blocks wide.
        float mainEndWidth = switch (phase) {
            case TRACE, PING -> 12.0F;
            case SWEEP, REACQUIRE, JAMMED -> 18.0F;
            case SECTOR_SEARCH -> 14.0F;
            case ACQUIRED, LOCK -> 7.5F;
            case AUTHORIZATION, INTERDICTION -> 9.0F;
            default -> 12.0F;
        };
        // Main beam: start width is 3 percent of body size while locking and 5.5 percent
        // otherwise, intensity 0.96 or 0.78 of the scanner intensity; its reticle and lights are
        // disabled during SECTOR_SEARCH, and it smooths in slot 0.
        beams.add(createBeamSpec(
                minecraft,
                cameraPosition,
                actualStation,
                mainSource,
                mainTarget,
                bodySize * (phase.locking() ? 0.030F : 0.055F) * widthMultiplier,
                mainEndWidth * widthMultiplier,
                intensity * (phase.locking() ? 0.96F : 0.78F),
                BeamKind.MAIN,
                true,
                phase != NemesisOrbitPhase.SECTOR_SEARCH,
                retraction,
                age,
                0));

        // The secondary main beam smooths in the last slot with an age offset of 31 ticks;
        // doctrine tier 4 or higher makes it wider (15 against 11.5) and brighter (0.92 against
        // 0.74).
        if (NemesisOrbitClientState.usesSecondaryMainBeam()) {
            Vec3 secondarySource = hardpoint(projectedStation, right, up, bodySize, 0.20D, -0.22D);
            Vec3 secondaryTarget = NemesisOrbitClientState.secondaryMainTargetWorldPosition(partialTick);
            beams.add(createBeamSpec(
                    minecraft,
                    cameraPosition,
                    actualStation,
                    secondarySource,
                    secondaryTarget,
                    bodySize * 0.040F * widthMultiplier,
                    (NemesisOrbitClientState.doctrineTier() >= 4 ? 15.0F : 11.5F) * widthMultiplier,
                    intensity * (NemesisOrbitClientState.doctrineTier() >= 4 ? 0.92F : 0.74F),
                    BeamKind.MAIN,
                    true,
                    true,
                    retraction,
                    age + 31.0D,
                    BEAM_SMOOTHING_SLOTS - 1));
        }

        // The count indexes three hardpoints and slots 1 to 3, so it has to stay within 0 to 3.
        int activeSearchBeams = NemesisOrbitClientState.activeSearchBeamCount(partialTick);
        if (activeSearchBeams > 0) {
            // Hardpoints are (right, up) offsets in body sizes: left, bottom and right of the
            // body.
            double[][] hardpoints = {
                    {-0.29D, -0.08D},
                    {0.00D, -0.31D},
                    {0.29D, -0.08D}
            };

            for (int index = 0; index < activeSearchBeams; index++) {
                Vec3 source = hardpoint(
                        projectedStation,
                        right,
                        up,
                        bodySize,
                        hardpoints[index][0],
                        hardpoints[index][1]);
                Vec3 target = NemesisOrbitClientState.searchBeamTargetWorldPosition(index, partialTick);
                // Pulse stays within 0.84 to 1.0; stepping the phase 2.1 radians per index keeps
                // the three beams flickering out of step.
                float pulse = 0.92F + 0.08F * (float) Math.sin(age * 0.16D + index * 2.1D);
                // Search needles are thin: the start is 0.6 percent of body size and the end is
                // 1.55, 1.69 or 1.83 for indices 0 to 2; they use slots 1 to 3 and are never
                // broad.
                beams.add(createBeamSpec(
                        minecraft,
                        cameraPosition,
                        actualStation,
                        source,
                        target,
                        bodySize * 0.006F * widthMultiplier,
                        (1.55F + index * 0.14F) * widthMultiplier,
                        intensity * pulse * 0.88F,
                        BeamKind.SEARCH,
                        false,
                        true,
                        retraction,
                        age + index * 13.0D,
                        1 + index));
            }
        }

        // Four spotlights start at the top, right, bottom and left of the body and smooth in slots
        // 4 to 7.
        if (NemesisOrbitClientState.usesLockSpotlights()) {
            double[][] hardpoints = {
                    {0.00D, 0.32D},
                    {0.33D, 0.00D},
                    {0.00D, -0.32D},
                    {-0.33D, 0.00D}
            };

            for (int index = 0; index < 4; index++) {
                Vec3 source = hardpoint(
                        projectedStation,
                        right,
                        up,
                        bodySize,
                        hardpoints[index][0],
                        hardpoints[index][1]);
                Vec3 target = NemesisOrbitClientState.lockSpotlightTargetWorldPosition(index, partialTick);
                // Pulse within 0.92 to 1.0, with the phase stepped by about a quarter turn per
                // spotlight.
                float pulse = 0.96F + 0.04F * (float) Math.sin(age * 0.11D + index * 1.57D);
                // End width is a fixed 18 scaled by the width multiplier; intensity is 0.72 of the
                // scanner intensity times the pulse.
                beams.add(createBeamSpec(
                        minecraft,
                        cameraPosition,
                        actualStation,
                        source,
                        target,
                        bodySize * 0.020F * widthMultiplier,
                        18.0F * widthMultiplier,
                        intensity * pulse * 0.72F,
                        BeamKind.SPOTLIGHT,
                        false,
                        true,
                        retraction,
                        age + index * 9.0D,
                        4 + index));
            }
        }

        // Submit the projected lights for local beam endpoints before the beam materials.
        int spotlightLightId = 100;
        // Main lights take odd ids 1 and 3, so they never collide with whiteout id 2 below;
        // spotlight lights count up from 100.
        int mainLightId = 1;
        boolean firstMainLight = true;
        boolean locking = phase.locking();
        // One line-of-sight trace per frame decides whether the lock whiteout is visible from the
        // camera.
        boolean cameraExposed = hasOrbitalLineOfSight(minecraft, actualStation, cameraPosition);
        for (BeamSpec beam : beams) {
            // Only beams that ended local, still allow a reticle (not retracting, and not the main
            // beam in SECTOR_SEARCH) and exceed 0.02 intensity cast light. SEARCH beams enter
            // neither branch below, so they never light the scene.
            if (!beam.local || !beam.allowReticle || beam.intensity <= 0.02F) {
                continue;
            }
            // Spotlight light radius is 0.95 times the end width held within 9 to 21, so an end
            // width of 18 gives 17.1; the final flag follows the locking state.
            if (beam.kind == BeamKind.SPOTLIGHT) {
                NemesisProjectedLightApi.submit(
                        spotlightLightId++,
                        actualStation,
                        beam.endpointWorld,
                        Mth.m_14036_(beam.endWidth * 0.95F, 9.0F, 21.0F),
                        232,
                        242,
                        255,
                        Math.min(1.20F, beam.intensity * 0.96F),
                        locking);
            } else if (beam.kind == BeamKind.MAIN) {
                // Main light radius is 0.72 of the end width held within 5 to 14, with intensity
                // 0.42 of the beam capped at 0.78; an end width of 7.5 gives radius 5.4.
                int lightId = mainLightId;
                mainLightId += 2;

                NemesisProjectedLightApi.submit(
                        lightId,
                        actualStation,
                        beam.endpointWorld,
                        Mth.m_14036_(beam.endWidth * 0.72F, 5.0F, 14.0F),
                        255,
                        38,
                        22,
                        Math.min(0.78F, beam.intensity * 0.42F),
                        locking);

                // Whiteout radius is 3.1 times the end width held within 24 to 56; only the first
                // main beam that passes the filter above can add it.
                if (locking && firstMainLight && cameraExposed) {
                    // Lock whiteout is concentrated on the first main beam's target.
                    NemesisProjectedLightApi.submit(
                            2,
                            actualStation,
                            beam.endpointWorld,
                            Mth.m_14036_(beam.endWidth * 3.10F, 24.0F, 56.0F),
                            246,
                            250,
                            255,
                            Math.min(0.62F, beam.intensity * 0.34F),
                            true);
                }

                // Cleared after the first main beam that casts light, whether or not whiteout was
                // added, so at most one whiteout is submitted per frame.
                firstMainLight = false;
            }
        }

        // Every light for this frame has been submitted before this call.
        NemesisProjectedLightApi.render();

        // The light pass may change the render state; restore it before drawing beams.
        restoreNemesisRenderState();

        // Sorted farthest to nearest by squared midpoint distance from the camera, so translucent
        // beams drawn without depth writes blend back to front.
        beams.sort(Comparator.comparingDouble(NemesisWorldRenderer::beamMidpointDistanceSqr).reversed());
        Matrix4f matrix = poseStack.m_85850_().m_252922_();

        // All main hazes are drawn before any main core, so no nearer haze can cover a core; the
        // batch is ended before the next texture is used.
        RenderType mainType = RenderType.m_110473_(MAIN_SCAN_TEXTURE);
        VertexConsumer mainConsumer = buffers.m_6299_(mainType);
        for (BeamSpec beam : beams) {
            if (beam.kind == BeamKind.MAIN) {
                drawSoftBeamLayer(mainConsumer, matrix, beam, true);
            }
        }
        for (BeamSpec beam : beams) {
            if (beam.kind == BeamKind.MAIN) {
                drawSoftBeamLayer(mainConsumer, matrix, beam, false);
            }
        }
        buffers.m_109912_(mainType);

        // Search needles repeat the haze-then-core order under their own texture.
        RenderType searchType = RenderType.m_110473_(SEARCH_NEEDLE_TEXTURE);
        VertexConsumer searchConsumer = buffers.m_6299_(searchType);
        for (BeamSpec beam : beams) {
            if (beam.kind == BeamKind.SEARCH) {
                drawSoftBeamLayer(searchConsumer, matrix, beam, true);
            }
        }
        for (BeamSpec beam : beams) {
            if (beam.kind == BeamKind.SEARCH) {
                drawSoftBeamLayer(searchConsumer, matrix, beam, false);
            }
        }
        buffers.m_109912_(searchType);

        // Spotlights draw only as cones, never through drawSoftBeamLayer.
        RenderType spotlightType = RenderType.m_110473_(SPOTLIGHT_TEXTURE);
        VertexConsumer spotlightConsumer = buffers.m_6299_(spotlightType);
        for (BeamSpec beam : beams) {
            if (beam.kind == BeamKind.SPOTLIGHT) {
                drawSpotlightCone(spotlightConsumer, matrix, beam);
            }
        }
        buffers.m_109912_(spotlightType);

        // Markers are tried for every beam; renderSoftSurfaceMarker itself skips spotlights and
        // beams without a reticle.
        for (BeamSpec beam : beams) {
            renderSoftSurfaceMarker(buffers, matrix, beam, cameraPosition);
        }

        // Launch streaks are drawn on every scanner frame, independent of the beam list.
        renderPayloadStreak(
                buffers,
                matrix,
                cameraPosition,
                projectedStation,
                right,
                up,
                bodySize,
                partialTick);
    }

    /**
     * Same state set as the entry method; called after each light render and after the planetary
     * beam renderer so later draws start from a known blend and depth state.
     */
    private static void restoreNemesisRenderState() {
        // Re-establish the state this renderer's translucent, depth-tested draws expect.
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
    }

    /**
     * True when no solid block lies between the station and the camera, or when the first block
     * hit is within about 0.71 blocks of the camera (squared distance 0.5), so the camera's own
     * surroundings don't count as cover. Any null input gives false.
     */
    private static boolean hasOrbitalLineOfSight(
            Minecraft minecraft,
            Vec3 source,
            Vec3 cameraPosition) {
        if (minecraft == null || minecraft.f_91073_ == null || minecraft.f_91074_ == null
                || source == null || cameraPosition == null) {
            return false;
        }

        // A start more than 20 blocks above the level's m_151558_ value is moved down along the
        // station-to-camera line to that height, so the traced segment starts no higher than this
        // cap.
        double capY = minecraft.f_91073_.m_151558_() + 20.0D;
        Vec3 rayStart = source;
        if (source.f_82480_ > capY) {
            Vec3 delta = source.m_82546_(cameraPosition);
            // t is the fraction of the way from camera to station where the line meets the cap;
            // camera y 70, station y 900 and cap 340 give t = 270 / 830, about 0.325. It is held
            // within 0 to 1 so the start stays on the segment.
            if (Math.abs(delta.f_82480_) > 1.0E-6D) {
                double t = (capY - cameraPosition.f_82480_) / delta.f_82480_;
                rayStart = cameraPosition.m_82549_(delta.m_82490_(Mth.m_14008_(t, 0.0D, 1.0D)));
            } else {
                // A level line can't cross the cap height, so the start is moved straight down to
                // it instead.
                rayStart = new Vec3(source.f_82479_, capY, source.f_82481_);
            }
        }

        // Traces collider shapes only and ignores fluids, so water never counts as cover.
        BlockHitResult hit = minecraft.f_91073_.m_45547_(new ClipContext(
                rayStart,
                cameraPosition,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                minecraft.f_91074_));
        return hit.m_6662_() != HitResult.Type.BLOCK
                || hit.m_82450_().m_82557_(cameraPosition) <= 0.50D;
    }

    /**
     * Offsets the station center in the camera-facing plane by fractions of body size; size 20
     * with (0.29, -0.08) moves 5.8 blocks right and 1.6 blocks down.
     */
    private static Vec3 hardpoint(
            Vec3 station,
            Vec3 right,
            Vec3 up,
            float bodySize,
            double normalizedX,
            double normalizedY) {
        return station
                .m_82549_(right.m_82490_(bodySize * normalizedX))
                .m_82549_(up.m_82490_(bodySize * normalizedY));
    }

    /**
     * Returns the target lifted to at least 1.15 above the surface height of its column; a target
     * that is already higher keeps its own y. A null target or missing level returns the target
     * untouched. Surface 63 and target y 60 give y 64.15.
     */
    private static Vec3 stabilizePlanetaryEndpoint(
            Minecraft minecraft,
            Vec3 intendedTarget) {
        if (minecraft == null || minecraft.f_91073_ == null || intendedTarget == null) {
            return intendedTarget;
        }

        // The column is found by flooring x and z, so a target at x -0.5 reads column -1.
        int x = Mth.m_14107_(intendedTarget.f_82479_);
        int z = Mth.m_14107_(intendedTarget.f_82481_);
        int surface = minecraft.f_91073_.m_6924_(
                Heightmap.Types.WORLD_SURFACE,
                x,
                z);

        // Keep the endpoint just above the loaded surface, but retain the
        // target height when it is already higher.
        double stableY = Math.max(
                intendedTarget.f_82480_,
                surface + 1.15D);

        if (!Double.isFinite(stableY)) {
            stableY = intendedTarget.f_82480_;
        }

        return new Vec3(
                intendedTarget.f_82479_,
                stableY,
                intendedTarget.f_82481_);
    }

    /**
     * Builds the planetary beam spec without tracing or smoothing: the normal points up, it counts
     * as local and broad, has no reticle and no collision. Widths keep the same floors as
     * createBeamSpec (0.18 start, 0.32 end) and a negative intensity becomes 0.
     */
    private static BeamSpec createPlanetaryBeamSpec(
            Vec3 cameraPosition,
            Vec3 sourceWorld,
            Vec3 endpointWorld,
            float sourceWidth,
            float endpointWidth,
            float intensity,
            double age) {
        Vec3 startRelative = sourceWorld.m_82546_(cameraPosition);
        Vec3 endRelative = endpointWorld.m_82546_(cameraPosition);
        return new BeamSpec(
                startRelative,
                endRelative,
                endpointWorld,
                new Vec3(0.0D, 1.0D, 0.0D),
                true,
                false,
                Math.max(0.18F, sourceWidth),
                Math.max(0.32F, endpointWidth),
                Math.max(0.0F, intensity),
                BeamKind.MAIN,
                true,
                false,
                age);
    }

    /**
     * Resolves where the beam lands, smooths that endpoint in its slot, applies retraction, and
     * packs the camera-relative ends together with the world endpoint. The slot stores the
     * unretracted endpoint, so retraction never disturbs the smoothing history.
     */
    private static BeamSpec createBeamSpec(
            Minecraft minecraft,
            Vec3 cameraPosition,
            Vec3 actualStation,
            Vec3 sourceWorld,
            Vec3 intendedTarget,
            float sourceWidth,
            float endpointWidth,
            float intensity,
            BeamKind kind,
            boolean broad,
            boolean allowReticle,
            double retraction,
            double age,
            int smoothingSlot) {
        BeamHit hit = resolveBeamHit(
                minecraft,
                actualStation,
                intendedTarget,
                cameraPosition);
        Vec3 endpoint = smoothBeamEndpoint(smoothingSlot, hit.endpoint, kind);

        // Retraction is held within 0 to 1. At 0.25 the endpoint moves a quarter of the way back
        // toward the source, intensity drops to 75 percent, and this beam's reticle and lights are
        // turned off.
        double retract = Mth.m_14008_(retraction, 0.0D, 1.0D);
        if (retract > 0.0D) {
            endpoint = endpoint.m_82490_(1.0D - retract).m_82549_(sourceWorld.m_82490_(retract));
            intensity *= (float) (1.0D - retract);
            allowReticle = false;
        }

        Vec3 startRelative = sourceWorld.m_82546_(cameraPosition);
        Vec3 endRelative = endpoint.m_82546_(cameraPosition);
        // A reticle needs both the caller's permission and a local hit; a null kind is stored as
        // SEARCH.
        return new BeamSpec(
                startRelative,
                endRelative,
                endpoint,
                hit.normal,
                hit.local,
                hit.collided,
                Math.max(0.18F, sourceWidth),
                Math.max(0.32F, endpointWidth),
                Math.max(0.0F, intensity),
                kind == null ? BeamKind.SEARCH : kind,
                broad,
                allowReticle && hit.local,
                age);
    }

    /**
     * Treats a target as local when it is horizontally within LOCAL_SCANNER_RENDER_DISTANCE and
     * passes the level's m_46805_ check at its block, then traces from the station toward a point
     * 12 blocks below the target to find the first block. Non-local targets go through
     * projectDistantFootprint and carry an up normal.
     */
    private static BeamHit resolveBeamHit(
            Minecraft minecraft,
            Vec3 actualStation,
            Vec3 intendedTarget,
            Vec3 cameraPosition) {
        // Only horizontal distance counts: a target 1000 east and 700 north is about 1221 away and
        // so not local.
        double horizontalDistance = Math.hypot(
                intendedTarget.f_82479_ - cameraPosition.f_82479_,
                intendedTarget.f_82481_ - cameraPosition.f_82481_);
        boolean local = horizontalDistance <= LOCAL_SCANNER_RENDER_DISTANCE
                && minecraft.f_91073_ != null
                && minecraft.f_91073_.m_46805_(BlockPos.m_274561_(
                intendedTarget.f_82479_,
                intendedTarget.f_82480_,
                intendedTarget.f_82481_));
        if (!local || minecraft.f_91073_ == null || minecraft.f_91074_ == null) {
            return new BeamHit(
                    projectDistantFootprint(cameraPosition, intendedTarget),
                    new Vec3(0.0D, 1.0D, 0.0D),
                    false,
                    false);
        }

        // Trace past the nominal target so the beam stops on the first terrain it meets.
        Vec3 target = intendedTarget.m_82520_(0.0D, -12.0D, 0.0D);
        // The cap is 20 above the level's m_151558_ value; a station above it starts the ray where
        // the station-to-target line crosses that height.
        double capY = minecraft.f_91073_.m_151558_() + 20.0D;
        Vec3 rayStart = actualStation;
        if (actualStation.f_82480_ > capY) {
            Vec3 delta = actualStation.m_82546_(target);
            double denominator = delta.f_82480_;
            if (Math.abs(denominator) > 1.0E-6D) {
                // t is measured from the lowered target toward the station; target y 52, station y
                // 900 and cap 340 give t = 288 / 848, about 0.34.
                double t = (capY - target.f_82480_) / denominator;
                rayStart = target.m_82549_(delta.m_82490_(Mth.m_14008_(t, 0.0D, 1.0D)));
            } else {
                rayStart = new Vec3(actualStation.f_82479_, capY, actualStation.f_82481_);
            }
        }
        // Collider shapes and no fluids: beams pass through water and stop on the first solid
        // block.
        BlockHitResult result = minecraft.f_91073_.m_45547_(new ClipContext(
                rayStart,
                target,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                minecraft.f_91074_));
        if (result.m_6662_() == HitResult.Type.BLOCK) {
            Direction direction = result.m_82434_();
            Vec3 normal = new Vec3(direction.m_122429_(), direction.m_122430_(), direction.m_122431_());
            // The endpoint is pushed 0.035 off the hit face along its normal so markers and lights
            // sit just above the surface.
            Vec3 endpoint = result.m_82450_().m_82549_(normal.m_82490_(0.035D));
            return new BeamHit(endpoint, normal, true, true);
        }
        // Nothing hit within the trace: the beam ends 0.06 above the nominal target, still local
        // but not collided, with an up normal.
        return new BeamHit(
                intendedTarget.m_82520_(0.0D, 0.06D, 0.0D),
                new Vec3(0.0D, 1.0D, 0.0D),
                true,
                false);
    }

    /**
     * Exponentially smooths a beam endpoint per slot under a speed cap. Each call blends the
     * stored endpoint toward the desired one by 1 - retention^elapsed, limits the move to a
     * per-kind blocks-per-tick speed, and stores the result with its time. Locking main and
     * spotlight beams follow tightly, while search beams and non-locking beams lag and move
     * slowly.
     */
    private static Vec3 smoothBeamEndpoint(int slot, Vec3 desired, BeamKind kind) {
        // Non-finite endpoints are returned as given without touching the slot; null becomes
        // Vec3.f_82478_.
        if (desired == null
                || !Double.isFinite(desired.f_82479_)
                || !Double.isFinite(desired.f_82480_)
                || !Double.isFinite(desired.f_82481_)) {
            return desired == null ? Vec3.f_82478_ : desired;
        }

        // Out-of-range slots are clamped to 0 or the last slot, so they share history with that
        // edge slot.
        int index = Mth.m_14045_(slot, 0, BEAM_SMOOTHING_SLOTS - 1);
        Minecraft minecraft = Minecraft.m_91087_();
        // Time is game time plus partial tick, so elapsed is counted in ticks; with no level it is
        // 0.
        double now = minecraft.f_91073_ == null
                ? 0.0D
                : minecraft.f_91073_.m_46467_() + minecraft.getPartialTick();

        // The key matches the id passed to beginFrame on whichever path is active; a change wipes
        // every slot, so a new sequence starts from its first endpoint instead of sliding over
        // from the old one.
        long sequence = NemesisPlanetaryClientState.active()
                ? -4611686018427387904L + NemesisPlanetaryClientState.eventId()
                : NemesisOrbitClientState.sequenceId();
        if (smoothedBeamSequence != sequence) {
            smoothedBeamSequence = sequence;
            for (int i = 0; i < BEAM_SMOOTHING_SLOTS; i++) {
                smoothedBeamEndpoints[i] = null;
                smoothedBeamEndpointTimes[i] = Double.NaN;
            }
        }

        Vec3 current = smoothedBeamEndpoints[index];
        double previousTime = smoothedBeamEndpointTimes[index];
        // The first request for a slot, or the first after a reset, is stored and returned
        // unsmoothed.
        if (current == null || !Double.isFinite(previousTime)) {
            smoothedBeamEndpoints[index] = desired;
            smoothedBeamEndpointTimes[index] = now;
            return desired;
        }

        // Low-pass the endpoint; locking beams follow much more tightly than
        // search beams.
        double elapsed = Mth.m_14008_(now - previousTime, 0.0D, 2.0D);
        // Elapsed is held within 0 to 2 ticks, so a long stall never snaps the endpoint; a repeat
        // call in the same instant, or with time running backward, returns the stored endpoint
        // unchanged.
        if (elapsed <= 0.00001D) {
            return current;
        }

        // Locking is read from the orbit phase even while planetary state is active.
        boolean locking = NemesisOrbitClientState.currentPhase().locking();
        double retention = locking && kind != BeamKind.SEARCH
                ? (kind == BeamKind.MAIN ? 0.14D : 0.18D)
                : (kind == BeamKind.SEARCH
                ? 0.82D
                : (kind == BeamKind.MAIN ? 0.72D : 0.76D));
        // Retention is the share of the old position kept per tick: locking MAIN 0.14, locking
        // SPOTLIGHT 0.18, otherwise MAIN 0.72 and SPOTLIGHT 0.76, and SEARCH 0.82 in every phase.
        // A search beam moves 18 percent of the gap over one tick and 1 - 0.82², about 33 percent,
        // over two.
        double alpha = 1.0D - Math.pow(retention, elapsed);
        Vec3 candidate = current.m_165921_(desired, Mth.m_14008_(alpha, 0.0D, 1.0D));

        // Cap how far the endpoint may move per tick.
        double maxBlocksPerTick = locking && kind != BeamKind.SEARCH
                ? (kind == BeamKind.MAIN ? 48.0D : 42.0D)
                : (kind == BeamKind.SEARCH
                ? 5.0D
                : (kind == BeamKind.MAIN ? 7.5D : 6.5D));
        // Speed caps mirror retention: locking MAIN 48 and SPOTLIGHT 42 blocks per tick, otherwise
        // MAIN 7.5 and SPOTLIGHT 6.5, and SEARCH 5 in every phase. A search candidate 12 blocks
        // away after one tick is cut to 5 blocks along the same direction.
        Vec3 movement = candidate.m_82546_(current);
        double maxStep = maxBlocksPerTick * elapsed;
        // Lengths are compared squared; the 1e-8 check avoids normalizing a near-zero move.
        if (movement.m_82556_() > maxStep * maxStep && movement.m_82556_() > 1.0E-8D) {
            candidate = current.m_82549_(movement.m_82541_().m_82490_(maxStep));
        }

        // The capped candidate, not the desired endpoint, becomes the next frame's starting point.
        smoothedBeamEndpoints[index] = candidate;
        smoothedBeamEndpointTimes[index] = now;
        return candidate;
    }

    private static void drawBeamLayer(
            VertexConsumer consumer,
            Matrix4f matrix,
            BeamSpec beam,
            BeamLayer layer) {
        if (beam.intensity <= 0.004F || beam.startRelative.m_82557_(beam.endRelative) < 0.01D) {
            return;
        }

        float jam = NemesisOrbitClientState.jammerStrength();
        boolean whiteSpotlight = beam.kind == BeamKind.SPOTLIGHT && jam <= 0.55F;
        int red;
        int green;
        int blue;
        int alpha;
        float startWidth;
        float endWidth;
        switch (layer) {
            case HAZE -> {
                red = whiteSpotlight ? 232 : (jam > 0.15F ? 178 : 116);
                green = whiteSpotlight ? 241 : (jam > 0.15F ? 26 : 3);
                blue = whiteSpotlight ? 255 : (jam > 0.15F ? 58 : 22);
                alpha = Mth.m_14045_(
                        (int) ((beam.kind == BeamKind.MAIN ? 15.0F : (whiteSpotlight ? 28.0F : 19.0F))
                                * beam.intensity),
                        0,
                        64);
                startWidth = beam.startWidth * (beam.kind == BeamKind.MAIN ? 1.80F : 1.55F);
                endWidth = beam.endWidth * (beam.kind == BeamKind.SPOTLIGHT ? 2.25F : 1.82F);
            }
            case OUTER -> {
                red = whiteSpotlight ? 246 : (jam > 0.55F ? 202 : 236);
                green = whiteSpotlight ? 249 : (jam > 0.55F ? 32 : 14);
                blue = whiteSpotlight ? 255 : (jam > 0.55F ? 102 : 34);
                alpha = Mth.m_14045_(
                        (int) ((beam.kind == BeamKind.MAIN ? 62.0F : (whiteSpotlight ? 118.0F : 96.0F))
                                * beam.intensity),
                        0,
                        196);
                startWidth = beam.startWidth * (beam.kind == BeamKind.MAIN ? 1.25F : 1.12F);
                endWidth = beam.endWidth * (beam.kind == BeamKind.SPOTLIGHT ? 1.28F : 1.03F);
            }
            case CORE -> {
                red = 255;
                green = whiteSpotlight ? 255 : (jam > 0.55F ? 130 : (beam.broad ? 90 : 126));
                blue = whiteSpotlight ? 255 : (jam > 0.55F ? 188 : (beam.broad ? 60 : 82));
                alpha = Mth.m_14045_(
                        (int) ((beam.kind == BeamKind.MAIN ? 164.0F : (whiteSpotlight ? 250.0F : 238.0F))
                                * beam.intensity),
                        0,
                        255);
                startWidth = Math.max(0.12F, beam.startWidth * 0.24F);
                endWidth = Math.max(0.22F,
                        beam.endWidth * (beam.kind == BeamKind.SPOTLIGHT ? 0.18F : 0.14F));
            }
            default -> throw new IllegalStateException("Unknown beam layer " + layer);
        }

        int segments = layer == BeamLayer.CORE ? 8 : 14;
        double taperExponent = layer == BeamLayer.HAZE ? 1.85D
                : (layer == BeamLayer.OUTER ? 1.55D : 1.20D);
        drawSegmentedCrossBeam(
                consumer,
                matrix,
                beam.startRelative,
                beam.endRelative,
                startWidth,
                endWidth,
                red,
                green,
                blue,
                alpha,
                segments,
                taperExponent);
    }

    private static void renderLockCage(
            VertexConsumer consumer,
            Matrix4f matrix,
            List<BeamSpec> beams,
            Vec3 cameraPosition,
            float intensity,
            double age) {
        if (!NemesisOrbitClientState.usesLockSpotlights() || intensity <= 0.080F) {
            return;
        }

        List<BeamSpec> spotlights = new ArrayList<>();
        for (BeamSpec beam : beams) {
            if (beam.kind == BeamKind.SPOTLIGHT && beam.local) {
                spotlights.add(beam);
            }
        }
        if (spotlights.size() < 3) {
            return;
        }

        float pulse = 0.78F + 0.22F * (float) Math.sin(age * 0.12D);
        int alpha = Mth.m_14045_((int) (116.0F * intensity * pulse), 0, 170);
        for (int index = 0; index < spotlights.size(); index++) {
            BeamSpec a = spotlights.get(index);
            BeamSpec b = spotlights.get((index + 1) % spotlights.size());
            Vec3 start = a.endpointWorld.m_82546_(cameraPosition).m_82549_(a.normal.m_82490_(0.075D));
            Vec3 end = b.endpointWorld.m_82546_(cameraPosition).m_82549_(b.normal.m_82490_(0.075D));
            drawCrossBeam(consumer, matrix, start, end, 0.30F, 0.30F, 244, 248, 255, alpha);
        }
    }


    /**
     * Draws four downward exhaust plumes from the body as camera-facing strips, each a wide pale
     * haze with a narrow core, pulsing with planetary age. Plume points are built in world space
     * around the projected station and made camera-relative before drawing.
     */
    private static void renderVentingPlumes(
            MultiBufferSource.BufferSource buffers,
            Matrix4f matrix,
            Vec3 cameraPosition,
            Vec3 projectedStation,
            Vec3 right,
            Vec3 up,
            float bodySize,
            float partialTick) {
        double age = NemesisPlanetaryClientState.ageTicks(partialTick);
        RenderType renderType = RenderType.m_110473_(BEAM_TEXTURE);
        VertexConsumer consumer = buffers.m_6299_(renderType);
        // Each port holds right and up offsets in body sizes plus a sideways spread factor; outer
        // ports splay fully outward (±1), inner ones at 0.55.
        double[][] ports = {
                {-0.30D, -0.08D, -1.0D},
                {0.30D, -0.08D, 1.0D},
                {-0.12D, -0.27D, -0.55D},
                {0.12D, -0.27D, 0.55D}
        };

        for (int index = 0; index < ports.length; index++) {
            // Pulse stays within 0.58 to 1.0; abs(sin) gives two pulses per sine period, and each
            // port is phase-shifted by 1.71 radians.
            double pulse = 0.58D + 0.42D * Math.abs(Math.sin(age * 0.035D + index * 1.71D));
            // Length runs from about 1.2 to 1.5 body sizes across the pulse range; at pulse 1 a
            // 20-block body gives a 30-block plume.
            double length = bodySize * (0.78D + pulse * 0.72D);
            // Spread reaches 0.42 body sizes times the port factor at full pulse, so an outer port
            // on a 20-block body drifts 8.4 blocks sideways.
            double spread = ports[index][2] * bodySize * (0.28D + pulse * 0.14D);
            Vec3 source = hardpoint(projectedStation, right, up, bodySize, ports[index][0], ports[index][1]);
            // The end lies down the negated camera up and is then shifted sideways by the spread.
            Vec3 end = source.m_82549_(up.m_82490_(-length)).m_82549_(right.m_82490_(spread));
            Vec3 startRelative = source.m_82546_(cameraPosition);
            Vec3 endRelative = end.m_82546_(cameraPosition);
            // Haze alpha runs 64 to 82 across the pulse and core alpha 93 to 116, both under their
            // caps.
            int hazeAlpha = Mth.m_14045_((int) (40.0D + pulse * 42.0D), 0, 92);
            int coreAlpha = Mth.m_14045_((int) (62.0D + pulse * 54.0D), 0, 128);
            // The haze strip widens from 2.5 to 18 percent of body size, the core from 1 to 6
            // percent.
            drawBillboardBeam(consumer, matrix, startRelative, endRelative,
                    bodySize * 0.025F, bodySize * 0.180F, 204, 220, 232, hazeAlpha);
            drawBillboardBeam(consumer, matrix, startRelative, endRelative,
                    bodySize * 0.010F, bodySize * 0.060F, 242, 247, 250, coreAlpha);
        }
        buffers.m_109912_(renderType);
    }

    /**
     * Draws a strip from a body hardpoint to each recent launch event's target, fading linearly
     * over 44 ticks. Targets beyond LOCAL_SCANNER_RENDER_DISTANCE are replaced by a sky-projected
     * footprint, as for non-local beam ends. Each event gets a colored outer strip and a warm
     * narrow core, all in one BEAM_TEXTURE batch.
     */
    private static void renderPayloadStreak(
            MultiBufferSource.BufferSource buffers,
            Matrix4f matrix,
            Vec3 cameraPosition,
            Vec3 projectedStation,
            Vec3 right,
            Vec3 up,
            float bodySize,
            float partialTick) {
        List<NemesisOrbitClientState.VisualEventSnapshot> events =
                NemesisOrbitClientState.recentVisualEvents(44);
        if (events.isEmpty()) {
            return;
        }

        RenderType renderType = RenderType.m_110473_(BEAM_TEXTURE);
        VertexConsumer consumer = buffers.m_6299_(renderType);
        boolean rendered = false;
        double[][] hardpoints = {
                {-0.30D, -0.10D},
                {0.30D, -0.10D},
                {-0.12D, -0.29D},
                {0.12D, -0.29D}
        };

        for (NemesisOrbitClientState.VisualEventSnapshot event : events) {
            NemesisVisualEventType type = event.type();
            int age = NemesisOrbitClientState.visualEventAgeTicks(event);
            // Each event is checked here against the 44-tick window, and events without a target
            // or of a non-launch type are skipped.
            if (age < 0 || age > 44 || !event.hasTarget() || !isLaunchEvent(type)) {
                continue;
            }

            // Decay falls from 1 at age 0 to 0 at 44 ticks; age 22 with partial tick 0 gives 0.5,
            // and an event intensity of 0.8 then draws at 0.4.
            float decay = 1.0F - Mth.m_14036_((age + partialTick) / 44.0F, 0.0F, 1.0F);
            float intensity = decay * event.intensity();
            if (intensity <= 0.004F) {
                continue;
            }

            // floorMod keeps negative serials in range: serial -1 picks hardpoint 3 and serial 5
            // picks hardpoint 1.
            int hardpointIndex = Math.floorMod(event.serial(), hardpoints.length);
            Vec3 source = hardpoint(
                    projectedStation,
                    right,
                    up,
                    bodySize,
                    hardpoints[hardpointIndex][0],
                    hardpoints[hardpointIndex][1]);
            Vec3 target = event.target();
            double horizontal = Math.hypot(
                    target.f_82479_ - cameraPosition.f_82479_,
                    target.f_82481_ - cameraPosition.f_82481_);
            // A local streak uses the raw target, with no terrain trace or smoothing.
            Vec3 endpoint = horizontal <= LOCAL_SCANNER_RENDER_DISTANCE
                    ? target
                    : projectDistantFootprint(cameraPosition, target);
            Vec3 startRelative = source.m_82546_(cameraPosition);
            Vec3 endRelative = endpoint.m_82546_(cameraPosition);

            // Heavier launches draw wider: 2.8 for salvos and rods, 1.9 for heavy payloads and
            // kinetic launches, 1.3 for pods, 1.05 for the rest.
            float width = switch (type) {
                case PLANETARY_SALVO, ROD_LAUNCH -> 2.80F;
                case PAYLOAD_HEAVY, KINETIC_LAUNCH -> 1.90F;
                case POD_LAUNCH -> 1.30F;
                default -> 1.05F;
            };

            // PAYLOAD_LIGHT streaks are tinted green; all others orange.
            int red = type == NemesisVisualEventType.PAYLOAD_LIGHT ? 190 : 255;
            int green = type == NemesisVisualEventType.PAYLOAD_LIGHT ? 255 : 108;
            int blue = type == NemesisVisualEventType.PAYLOAD_LIGHT ? 168 : 42;
            // The outer strip tapers from 10 percent of the width (at least 0.12) at the source to
            // the full width at the target; alpha is 155 times intensity, capped at 190.
            drawBillboardBeam(
                    consumer,
                    matrix,
                    startRelative,
                    endRelative,
                    Math.max(0.12F, width * 0.10F),
                    width,
                    red,
                    green,
                    blue,
                    Mth.m_14045_((int) (155.0F * intensity), 0, 190));
            // The core strip is narrower and brighter: 3.5 to 24 percent of the width with floors,
            // alpha 185 times intensity capped at 215.
            drawBillboardBeam(
                    consumer,
                    matrix,
                    startRelative,
                    endRelative,
                    Math.max(0.08F, width * 0.035F),
                    Math.max(0.18F, width * 0.24F),
                    255,
                    226,
                    178,
                    Mth.m_14045_((int) (185.0F * intensity), 0, 215));
            rendered = true;
        }

        if (rendered) {
            buffers.m_109912_(renderType);
        }
    }

    /**
     * Squared length of the midpoint of the camera-relative ends, which is the squared camera
     * distance to the beam middle; the square root isn't needed for sorting.
     */
    private static double beamMidpointDistanceSqr(BeamSpec beam) {
        return beam.startRelative.m_82549_(beam.endRelative).m_82490_(0.5D).m_82556_();
    }

    /**
     * Draws one layer of a main or search beam as a tapered tube: haze is wide and faint, core
     * narrow and bright. Colors depend on beam kind and jammer strength, and spotlights count as
     * white only while the jammer is at or below 0.55.
     */
    private static void drawSoftBeamLayer(
            VertexConsumer consumer,
            Matrix4f matrix,
            BeamSpec beam,
            boolean haze) {
        // Skips beams that are too dim to see or shorter than 0.1 block (squared length under
        // 0.01).
        if (beam.intensity <= 0.004F || beam.startRelative.m_82557_(beam.endRelative) < 0.01D) {
            return;
        }

        float jam = NemesisOrbitClientState.jammerStrength();
        boolean spotlight = beam.kind == BeamKind.SPOTLIGHT && jam <= 0.55F;
        int red;
        int green;
        int blue;
        int alpha;
        float startWidth;
        float endWidth;
        // Haze: a jammer above 0.15 shifts it to (178, 34, 76); alpha is 42 times intensity for
        // MAIN, 30 for white spotlights and 28 otherwise, capped at 48, so a main beam at 0.8
        // gives 33.
        if (haze) {
            red = spotlight ? 226 : (jam > 0.15F ? 178 : 255);
            green = spotlight ? 236 : (jam > 0.15F ? 34 : 34);
            blue = spotlight ? 255 : (jam > 0.15F ? 76 : 28);
            float baseAlpha = beam.kind == BeamKind.MAIN ? 42.0F : (spotlight ? 30.0F : 28.0F);
            alpha = Mth.m_14045_((int) (baseAlpha * beam.intensity), 0, 48);
            // The haze widens the main start 2.45 times (others 1.45) so it flares around the
            // hardpoint.
            startWidth = beam.startWidth * (beam.kind == BeamKind.MAIN ? 2.45F : 1.45F);
            endWidth = beam.endWidth * (spotlight ? 1.62F : (beam.kind == BeamKind.MAIN ? 1.65F : 1.18F));
        } else {
            // Core: a jammer above 0.55 lightens green and blue; alpha is 210 times intensity for
            // MAIN, capped at 214 for white spotlights and 190 otherwise, so a full-intensity main
            // core draws at 190.
            red = spotlight ? 246 : 255;
            green = spotlight ? 250 : (jam > 0.55F ? 116 : (beam.kind == BeamKind.MAIN ? 58 : 88));
            blue = spotlight ? 255 : (jam > 0.55F ? 178 : 54);
            float baseAlpha = beam.kind == BeamKind.MAIN ? 210.0F : (spotlight ? 184.0F : 190.0F);
            alpha = Mth.m_14045_((int) (baseAlpha * beam.intensity), 0, spotlight ? 214 : 190);
            // Core widths are a third of the beam start and 38, 34 or 22 percent of its end, with
            // small floors; a main end width of 12 gives a 4.56-wide core.
            startWidth = Math.max(0.10F, beam.startWidth * 0.34F);
            endWidth = Math.max(0.18F, beam.endWidth * (spotlight ? 0.34F
                    : (beam.kind == BeamKind.MAIN ? 0.38F : 0.22F)));
        }

        // Haze uses a 6-sided tube, the core 8 sides.
        drawVolumetricBeam(
                consumer,
                matrix,
                beam.startRelative,
                beam.endRelative,
                startWidth,
                endWidth,
                red,
                green,
                blue,
                alpha,
                haze ? 6 : 8);
    }

    /**
     * Draws a spotlight as two nested tubes: a wide faint cone with 12 sides and a narrower bright
     * one with 10. The outer end widens with jammer strength, 1.35 times at full jam, and both
     * ends have floors so distant cones stay visible.
     */
    private static void drawSpotlightCone(
            VertexConsumer consumer,
            Matrix4f matrix,
            BeamSpec beam) {
        if (beam.intensity <= 0.004F || beam.startRelative.m_82557_(beam.endRelative) < 0.01D) {
            return;
        }

        float jam = NemesisOrbitClientState.jammerStrength();
        float distortion = 1.0F + jam * 0.35F;
        // Outer cone: 1.25 times the start and 1.15 times the end (at least 4) times the
        // distortion, bluish above 0.55 jam, alpha 38 times intensity capped at 62.
        drawVolumetricBeam(
                consumer,
                matrix,
                beam.startRelative,
                beam.endRelative,
                Math.max(0.20F, beam.startWidth * 1.25F),
                Math.max(4.0F, beam.endWidth * 1.15F * distortion),
                jam > 0.55F ? 210 : 238,
                jam > 0.55F ? 224 : 246,
                255,
                Mth.m_14045_((int) (38.0F * beam.intensity), 0, 62),
                12);
        // Inner cone: 0.42 of both widths with floors of 0.12 and 1.6, near white, alpha 76 times
        // intensity capped at 102.
        drawVolumetricBeam(
                consumer,
                matrix,
                beam.startRelative,
                beam.endRelative,
                Math.max(0.12F, beam.startWidth * 0.42F),
                Math.max(1.60F, beam.endWidth * 0.42F),
                250,
                252,
                255,
                Mth.m_14045_((int) (76.0F * beam.intensity), 0, 102),
                10);
    }

    /**
     * Emits a truncated cone between two camera-relative points as one quad per side around its
     * axis. Each quad's u runs 0 to 1 across that side and v from 0 at the start to 1 at the end,
     * so the texture repeats on every side and stretches along the beam. Zero alpha or a near-zero
     * length draws nothing.
     */
    private static void drawVolumetricBeam(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 start,
            Vec3 end,
            float startWidth,
            float endWidth,
            int red,
            int green,
            int blue,
            int alpha,
            int sides) {
        if (alpha <= 0) {
            return;
        }

        Vec3 line = end.m_82546_(start);
        if (line.m_82556_() < 1.0E-8D) {
            return;
        }

        Vec3 direction = line.m_82541_();
        // The reference axis is world up unless the beam is within about 26 degrees of vertical
        // (|y| at or above 0.9); then the x axis is used so the cross product stays well away from
        // zero.
        Vec3 reference = Math.abs(direction.f_82480_) < 0.9D
                ? new Vec3(0.0D, 1.0D, 0.0D)
                : new Vec3(1.0D, 0.0D, 0.0D);
        // axisA and axisB are unit vectors perpendicular to the beam and to each other; together
        // they span each ring of vertices.
        Vec3 axisA = direction.m_82537_(reference).m_82541_();
        Vec3 axisB = direction.m_82537_(axisA).m_82541_();
        // Widths become radii with small floors, so even a zero-width end keeps a sliver of
        // geometry.
        double startRadius = Math.max(0.015D, startWidth * 0.5D);
        double endRadius = Math.max(0.025D, endWidth * 0.5D);

        // At least four sides; 6 sides puts a quad every 60 degrees.
        int count = Math.max(4, sides);
        for (int index = 0; index < count; index++) {
            double angle0 = Math.PI * 2.0D * index / count;
            double angle1 = Math.PI * 2.0D * (index + 1) / count;
            Vec3 start0 = start.m_82549_(axisA.m_82490_(Math.cos(angle0) * startRadius))
                    .m_82549_(axisB.m_82490_(Math.sin(angle0) * startRadius));
            Vec3 start1 = start.m_82549_(axisA.m_82490_(Math.cos(angle1) * startRadius))
                    .m_82549_(axisB.m_82490_(Math.sin(angle1) * startRadius));
            Vec3 end1 = end.m_82549_(axisA.m_82490_(Math.cos(angle1) * endRadius))
                    .m_82549_(axisB.m_82490_(Math.sin(angle1) * endRadius));
            Vec3 end0 = end.m_82549_(axisA.m_82490_(Math.cos(angle0) * endRadius))
                    .m_82549_(axisB.m_82490_(Math.sin(angle0) * endRadius));

            texturedWorldVertex(consumer, matrix, start0, red, green, blue, alpha, 0.0F, 0.0F);
            texturedWorldVertex(consumer, matrix, start1, red, green, blue, alpha, 1.0F, 0.0F);
            texturedWorldVertex(consumer, matrix, end1, red, green, blue, alpha, 1.0F, 1.0F);
            texturedWorldVertex(consumer, matrix, end0, red, green, blue, alpha, 0.0F, 1.0F);
        }
    }

    /**
     * Emits one flat tapered quad between two camera-relative points, turned so its face looks
     * toward the camera at the beam midpoint. Zero alpha or a near-zero length draws nothing.
     */
    private static void drawBillboardBeam(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 start,
            Vec3 end,
            float startWidth,
            float endWidth,
            int red,
            int green,
            int blue,
            int alpha) {
        if (alpha <= 0) {
            return;
        }

        Vec3 line = end.m_82546_(start);
        if (line.m_82556_() < 1.0E-8D) {
            return;
        }

        Vec3 direction = line.m_82541_();
        Vec3 midpoint = start.m_82549_(end).m_82490_(0.5D);
        // Positions are camera-relative, so the negated midpoint points from the midpoint to the
        // camera; a midpoint at the camera falls back to +z.
        Vec3 toCamera = midpoint.m_82490_(-1.0D);
        if (toCamera.m_82556_() < 1.0E-8D) {
            toCamera = new Vec3(0.0D, 0.0D, 1.0D);
        }

        // The width axis is perpendicular to both the beam and the view; looking straight along
        // the beam it vanishes, and a world axis is used instead, up unless the beam is within
        // about 23 degrees of vertical.
        Vec3 side = direction.m_82537_(toCamera.m_82541_());
        if (side.m_82556_() < 1.0E-8D) {
            Vec3 fallback = Math.abs(direction.f_82480_) < 0.92D
                    ? new Vec3(0.0D, 1.0D, 0.0D)
                    : new Vec3(1.0D, 0.0D, 0.0D);
            side = direction.m_82537_(fallback);
        }
        side = side.m_82541_();

        // Both widths have a 0.02 floor.
        Vec3 startSide = side.m_82490_(Math.max(0.02F, startWidth) * 0.5D);
        Vec3 endSide = side.m_82490_(Math.max(0.02F, endWidth) * 0.5D);
        Vec3 a = start.m_82546_(startSide);
        Vec3 b = start.m_82549_(startSide);
        Vec3 c = end.m_82549_(endSide);
        Vec3 d = end.m_82546_(endSide);
        texturedWorldVertex(consumer, matrix, a, red, green, blue, alpha, 0.0F, 0.0F);
        texturedWorldVertex(consumer, matrix, b, red, green, blue, alpha, 1.0F, 0.0F);
        texturedWorldVertex(consumer, matrix, c, red, green, blue, alpha, 1.0F, 1.0F);
        texturedWorldVertex(consumer, matrix, d, red, green, blue, alpha, 0.0F, 1.0F);
    }

    /**
     * Draws a soft circular marker flat on the surface at a beam endpoint: a radial fan fading
     * from the center to a clear rim, plus a thin ring at 78 percent of the radius. Spotlights,
     * beams without a reticle and beams at or below 0.03 intensity get none.
     */
    private static void renderSoftSurfaceMarker(
            MultiBufferSource.BufferSource buffers,
            Matrix4f matrix,
            BeamSpec beam,
            Vec3 cameraPosition) {
        if (!beam.allowReticle || beam.intensity <= 0.03F || beam.kind == BeamKind.SPOTLIGHT) {
            return;
        }

        // Raised 0.045 along the hit normal, on top of the 0.035 already applied to traced hits,
        // so it clears the block face.
        Vec3 center = beam.endpointWorld.m_82546_(cameraPosition).m_82549_(beam.normal.m_82490_(0.045D));
        RenderType renderType = NemesisRenderTypes.surfaceDecal(RETICLE_TEXTURE);
        VertexConsumer consumer = buffers.m_6299_(renderType);
        // Radius is 1.3 times the end width, held within 2.8 to 7 for MAIN and 1.7 to 4.4
        // otherwise; a main end width of 7.5 gives 9.75, drawn as 7.
        float radius = Mth.m_14036_(beam.endWidth * 1.30F,
                beam.kind == BeamKind.MAIN ? 2.80F : 1.70F,
                beam.kind == BeamKind.MAIN ? 7.00F : 4.40F);

        // The marker is drawn flat on the hit surface, oriented by its normal.
        int red = 255;
        int green = beam.kind == BeamKind.MAIN ? 44 : 72;
        int blue = 38;
        int centerAlpha = Mth.m_14045_((int) ((beam.kind == BeamKind.MAIN ? 42.0F : 34.0F)
                * beam.intensity), 0, 54);
        // 32 fan segments; the center alpha is 42 (MAIN) or 34 times intensity capped at 54,
        // falling to 0 at the rim.
        drawSurfaceRadialFanTriangles(
                consumer,
                matrix,
                center,
                beam.normal,
                radius,
                red,
                green,
                blue,
                centerAlpha,
                32);
        // The ring is a touch lighter (green +18, blue +12), with half-thickness 3.5 percent of
        // the radius (at least 0.08), alpha 58 times intensity capped at 72, and 36 segments.
        drawSurfaceAnnulusTriangles(
                consumer,
                matrix,
                center,
                beam.normal,
                radius * 0.78F,
                Math.max(0.08F, radius * 0.035F),
                red,
                Math.min(255, green + 18),
                Math.min(255, blue + 12),
                Mth.m_14045_((int) (58.0F * beam.intensity), 0, 72),
                36);
        buffers.m_109912_(renderType);
    }

    /**
     * Fan of triangles from the center to each rim segment, at least 12; the center carries the
     * given alpha and rim vertices 0, so the marker fades outward. UVs map the disc onto the unit
     * square around (0.5, 0.5).
     */
    private static void drawSurfaceRadialFanTriangles(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 center,
            Vec3 normal,
            float radius,
            int red,
            int green,
            int blue,
            int centerAlpha,
            int segments) {
        Vec3[] basis = surfaceBasis(normal);
        Vec3 tangent = basis[0];
        Vec3 bitangent = basis[1];
        int count = Math.max(12, segments);
        for (int index = 0; index < count; index++) {
            double a0 = Math.PI * 2.0D * index / count;
            double a1 = Math.PI * 2.0D * (index + 1) / count;
            Vec3 p0 = center.m_82549_(tangent.m_82490_(Math.cos(a0) * radius))
                    .m_82549_(bitangent.m_82490_(Math.sin(a0) * radius));
            Vec3 p1 = center.m_82549_(tangent.m_82490_(Math.cos(a1) * radius))
                    .m_82549_(bitangent.m_82490_(Math.sin(a1) * radius));
            float u0 = 0.5F + 0.5F * (float) Math.cos(a0);
            float v0 = 0.5F + 0.5F * (float) Math.sin(a0);
            float u1 = 0.5F + 0.5F * (float) Math.cos(a1);
            float v1 = 0.5F + 0.5F * (float) Math.sin(a1);
            projectedVertex(consumer, matrix, center, red, green, blue, centerAlpha, 0.5F, 0.5F);
            projectedVertex(consumer, matrix, p0, red, green, blue, 0, u0, v0);
            projectedVertex(consumer, matrix, p1, red, green, blue, 0, u1, v1);
        }
    }

    /**
     * Ring between radius minus and plus thickness, two triangles per segment (at least 12); the
     * inner radius floors at 0.01 when the thickness exceeds the radius. Every vertex has the same
     * alpha.
     */
    private static void drawSurfaceAnnulusTriangles(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 center,
            Vec3 normal,
            float radius,
            float thickness,
            int red,
            int green,
            int blue,
            int alpha,
            int segments) {
        Vec3[] basis = surfaceBasis(normal);
        Vec3 tangent = basis[0];
        Vec3 bitangent = basis[1];
        double inner = Math.max(0.01D, radius - thickness);
        double outer = radius + thickness;

        int count = Math.max(12, segments);
        for (int index = 0; index < count; index++) {
            double a0 = Math.PI * 2.0D * index / count;
            double a1 = Math.PI * 2.0D * (index + 1) / count;
            Vec3 i0 = center.m_82549_(tangent.m_82490_(Math.cos(a0) * inner)).m_82549_(bitangent.m_82490_(Math.sin(a0) * inner));
            Vec3 o0 = center.m_82549_(tangent.m_82490_(Math.cos(a0) * outer)).m_82549_(bitangent.m_82490_(Math.sin(a0) * outer));
            Vec3 i1 = center.m_82549_(tangent.m_82490_(Math.cos(a1) * inner)).m_82549_(bitangent.m_82490_(Math.sin(a1) * inner));
            Vec3 o1 = center.m_82549_(tangent.m_82490_(Math.cos(a1) * outer)).m_82549_(bitangent.m_82490_(Math.sin(a1) * outer));
            emitSurfaceTriangle(consumer, matrix, i0, o0, o1, red, green, blue, alpha);
            emitSurfaceTriangle(consumer, matrix, i0, o1, i1, red, green, blue, alpha);
        }
    }

    /**
     * Emits three vertices with fixed UVs: the center of the texture for the first and the two
     * bottom corners for the others.
     */
    private static void emitSurfaceTriangle(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 a,
            Vec3 b,
            Vec3 c,
            int red,
            int green,
            int blue,
            int alpha) {
        projectedVertex(consumer, matrix, a, red, green, blue, alpha, 0.5F, 0.5F);
        projectedVertex(consumer, matrix, b, red, green, blue, alpha, 0.0F, 1.0F);
        projectedVertex(consumer, matrix, c, red, green, blue, alpha, 1.0F, 1.0F);
    }

    /**
     * Writes position, color and UV only, unlike texturedWorldVertex; the surface decal triangles
     * use it.
     */
    private static void projectedVertex(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 position,
            int red,
            int green,
            int blue,
            int alpha,
            float u,
            float v) {
        consumer.m_252986_(matrix, (float) position.f_82479_, (float) position.f_82480_, (float) position.f_82481_)
                .m_6122_(red, green, blue, alpha)
                .m_7421_(u, v)
                .m_5752_();
    }

    /**
     * Writes a full vertex with a fixed packed light value, OverlayTexture's f_118083_ constant
     * and an up normal; beam tubes, billboards, plumes and streaks all use it.
     */
    private static void texturedWorldVertex(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 position,
            int red,
            int green,
            int blue,
            int alpha,
            float u,
            float v) {
        consumer.m_252986_(matrix, (float) position.f_82479_, (float) position.f_82480_, (float) position.f_82481_)
                .m_6122_(red, green, blue, alpha)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15_728_880)
                .m_5601_(0.0F, 1.0F, 0.0F)
                .m_5752_();
    }

    /**
     * Square of the given size centered at (centerX, centerY) in the body's local plane at depth
     * z; v runs from 1 on the bottom edge to 0 on the top.
     */
    private static void drawOffsetTexturedQuad(
            VertexConsumer consumer,
            Matrix4f matrix,
            float centerX,
            float centerY,
            float size,
            int alpha,
            int red,
            int green,
            int blue,
            float z) {
        float half = size * 0.5F;
        texturedVertex(consumer, matrix, centerX - half, centerY - half, z, red, green, blue, alpha, 0.0F, 1.0F);
        texturedVertex(consumer, matrix, centerX + half, centerY - half, z, red, green, blue, alpha, 1.0F, 1.0F);
        texturedVertex(consumer, matrix, centerX + half, centerY + half, z, red, green, blue, alpha, 1.0F, 0.0F);
        texturedVertex(consumer, matrix, centerX - half, centerY + half, z, red, green, blue, alpha, 0.0F, 0.0F);
    }

    private static Vec3 projectDistantFootprint(Vec3 cameraPosition, Vec3 footprintWorld) {
        // Keep the distant target at least 56 blocks below the camera before
        // projecting it onto the sky.
        Vec3 horizonTarget = new Vec3(
                footprintWorld.f_82479_,
                Math.min(footprintWorld.f_82480_, cameraPosition.f_82480_ - 56.0D),
                footprintWorld.f_82481_);
        Vec3 projected = NemesisPresentationMath.projectToSky(cameraPosition, horizonTarget);
        // The projected point is pulled 4 percent back toward the camera. With camera y 70 and
        // target y 64, the target is first lowered to y 14 and then projected.
        return cameraPosition.m_82549_(projected.m_82546_(cameraPosition).m_82490_(0.96D));
    }

    /**
     * Draws the station as a billboard at the projected position: the pose is moved to the
     * camera-relative station, rotated by the camera orientation plus a 180-degree turn so the
     * quad faces the viewer, and then body layers, jammer ghosts, the pulse ring and weapon
     * flashes are drawn in that order. Each of these helpers draws in the pose's local x-y plane,
     * and the pose is restored at the end.
     */
    private static void renderStationBody(
            PoseStack poseStack,
            MultiBufferSource.BufferSource buffers,
            Camera camera,
            Vec3 cameraPosition,
            Vec3 projectedStation,
            Vec3 stationDelta,
            double actualDistance,
            float bodySize,
            float bodyAlpha,
            float partialTick,
            NemesisOrbitPhase phase) {
        Vec3 relative = projectedStation.m_82546_(cameraPosition);
        // Opens a pose entry that the last call of this method closes, so the translation and
        // rotations never leak into later draws.
        poseStack.m_85836_();
        poseStack.m_85837_(relative.f_82479_, relative.f_82480_, relative.f_82481_);
        poseStack.m_252781_(camera.m_253121_());
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F));

        // The overhead mix selects the front textures when the station is high in the sky and the
        // side textures near the horizon.
        float overheadMix = calculateOverheadMix(stationDelta, actualDistance);
        renderBodyLayers(poseStack, buffers, bodySize, bodyAlpha, overheadMix, phase, partialTick);
        renderJammerGhosts(poseStack, buffers, bodySize, bodyAlpha, overheadMix, partialTick);
        renderStationPulse(poseStack, buffers, bodySize, partialTick);
        renderWeaponFlash(poseStack, buffers, bodySize, partialTick);

        poseStack.m_85849_();
    }

    /**
     * Crossfade from the station's elevation: the vertical share |dy|/distance maps 0.44 to 0.74
     * onto 0 to 1 and is smoothed. A share of 0.59 gives 0.5 (even blend), 0.44 or below gives 0
     * (side only), 0.74 or above gives 1 (front only).
     */
    private static float calculateOverheadMix(Vec3 stationDelta, double distance) {
        double vertical = Math.abs(stationDelta.f_82480_) / Math.max(1.0D, distance);
        double normalized = Mth.m_14008_((vertical - 0.44D) / 0.30D, 0.0D, 1.0D);
        return (float) smoothStep(normalized);
    }

    /**
     * Draws the front and side body pairs crossfaded by overheadMix, each as a 1.2-times glow
     * under its base texture. The glow pulses between 0.56 and 1.0 and is scaled by a phase
     * factor; a pair is skipped when its alpha share is 0.003 or below.
     */
    private static void renderBodyLayers(
            PoseStack poseStack,
            MultiBufferSource.BufferSource buffers,
            float bodySize,
            float alpha,
            float overheadMix,
            NemesisOrbitPhase phase,
            float partialTick) {
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        // Age follows the planetary clock while planetary state is active and the orbit phase
        // clock otherwise.
        double age = NemesisPlanetaryClientState.active()
                ? NemesisPlanetaryClientState.ageTicks(partialTick)
                : NemesisOrbitClientState.phaseAgeTicks(partialTick);
        float pulse = 0.78F + 0.22F * (float) Math.sin(age * 0.11D);
        // Phase glow is 1.0 while locking, 0.96 when JAMMED, 0.72 for scanning phases, 0.82 for
        // AWAKENING and 0.34 otherwise; the checks run in that order, so a phase that is both
        // locking and scanning gets 1.0.
        float phaseGlow = phase.locking()
                ? 1.0F
                : phase == NemesisOrbitPhase.JAMMED
                ? 0.96F
                : phase.scanning() ? 0.72F
                : phase == NemesisOrbitPhase.AWAKENING ? 0.82F : 0.34F;

        // Alpha 1 with overheadMix 0.25 gives the front pair 0.25 and the side pair 0.75.
        float frontAlpha = alpha * overheadMix;
        float sideAlpha = alpha * (1.0F - overheadMix);
        if (frontAlpha > 0.003F) {
            renderBodyTexture(buffers, matrix, FRONT_GLOW_TEXTURE, bodySize * 1.20F,
                    frontAlpha * pulse * phaseGlow * 0.72F, true);
            renderBodyTexture(buffers, matrix, FRONT_TEXTURE, bodySize, frontAlpha, false);
        }
        if (sideAlpha > 0.003F) {
            renderBodyTexture(buffers, matrix, SIDE_GLOW_TEXTURE, bodySize * 1.20F,
                    sideAlpha * pulse * phaseGlow * 0.72F, true);
            renderBodyTexture(buffers, matrix, SIDE_TEXTURE, bodySize, sideAlpha, false);
        }
    }

    /**
     * Adds two tinted, offset copies of the glow textures, one cyan-blue and one magenta,
     * displaced in opposite directions as the jammer strengthens; nothing is drawn at jam 0.03 or
     * below. Front and side copies follow the same crossfade as the body.
     */
    private static void renderJammerGhosts(
            PoseStack poseStack,
            MultiBufferSource.BufferSource buffers,
            float bodySize,
            float alpha,
            float overheadMix,
            float partialTick) {
        float jam = NemesisOrbitClientState.jammerStrength();
        if (jam <= 0.030F) {
            return;
        }

        double age = NemesisOrbitClientState.phaseAgeTicks(partialTick);
        // The offset grows with jam; a 20-block body at full jam shifts 0.42 blocks.
        float offset = bodySize * (0.006F + jam * 0.015F);
        // Flicker stays within 0.45 to 1.0 at 0.73 radians per tick; the second copy dims as the
        // first brightens.
        float flicker = 0.45F + 0.55F * (float) Math.abs(Math.sin(age * 0.73D));
        Matrix4f matrix = poseStack.m_85850_().m_252922_();

        float front = overheadMix;
        float side = 1.0F - overheadMix;
        if (front > 0.01F) {
            renderBodyTextureTinted(buffers, matrix, FRONT_GLOW_TEXTURE, bodySize * 1.02F,
                    alpha * jam * flicker * front * 0.28F, 96, 238, 255, -offset, offset * 0.35F);
            renderBodyTextureTinted(buffers, matrix, FRONT_GLOW_TEXTURE, bodySize * 1.02F,
                    alpha * jam * (1.0F - flicker * 0.35F) * front * 0.22F, 255, 48, 180, offset,
                    -offset * 0.45F);
        }
        if (side > 0.01F) {
            renderBodyTextureTinted(buffers, matrix, SIDE_GLOW_TEXTURE, bodySize * 1.02F,
                    alpha * jam * flicker * side * 0.28F, 96, 238, 255, -offset, offset * 0.35F);
            renderBodyTextureTinted(buffers, matrix, SIDE_GLOW_TEXTURE, bodySize * 1.02F,
                    alpha * jam * (1.0F - flicker * 0.35F) * side * 0.22F, 255, 48, 180, offset,
                    -offset * 0.45F);
        }
    }

    /**
     * Draws one expanding ring around the body. The source is chosen in this order: planetary
     * state, then the orbit AWAKENING window (its first 180 ticks), then the last visual event if
     * it is one of seven listed types; with none of these nothing is drawn. Each case sets
     * progress from 0 to 1, an intensity and an expansion, and the ring diameter grows linearly
     * with progress.
     */
    private static void renderStationPulse(
            PoseStack poseStack,
            MultiBufferSource.BufferSource buffers,
            float bodySize,
            float partialTick) {
        NemesisOrbitPhase phase = NemesisOrbitClientState.currentPhase();
        int eventAge = NemesisOrbitClientState.visualEventAgeTicks();
        NemesisVisualEventType eventType = NemesisOrbitClientState.lastEventType();
        double phaseAge = NemesisOrbitClientState.phaseAgeTicks(partialTick);
        boolean planetary = NemesisPlanetaryClientState.active();
        boolean awakeningPulse = phase == NemesisOrbitPhase.AWAKENING && phaseAge <= 180.0D;
        // A negative event age is treated as no event.
        boolean eventPulse = eventAge >= 0
                && (eventType == NemesisVisualEventType.SECTOR_PING
                || eventType == NemesisVisualEventType.SCAN_PULSE
                || eventType == NemesisVisualEventType.AUTHORIZATION
                || eventType == NemesisVisualEventType.JAMMER_HIT
                || eventType == NemesisVisualEventType.DOCTRINE_SHIFT
                || eventType == NemesisVisualEventType.PLANETARY_CORE_CHARGE
                || eventType == NemesisVisualEventType.PLANETARY_BEAM);
        if (!planetary && !awakeningPulse && !eventPulse) {
            return;
        }

        float progress;
        float intensity;
        float expansion;
        NemesisVisualEventType colorType = eventType;
        boolean planetaryVenting = false;
        if (planetary) {
            NemesisPlanetaryPhase planetaryPhase = NemesisPlanetaryClientState.phase();
            double age = NemesisPlanetaryClientState.ageTicks(partialTick);
            // The ring stops once the station is returning or planetary state is inactive, even if
            // an orbit event is pending.
            if (planetaryPhase == NemesisPlanetaryPhase.RETURNING
                    || planetaryPhase == NemesisPlanetaryPhase.INACTIVE) {
                return;
            }

            // Venting repeats every 180 ticks with a faint ring that fades to 48 percent by the
            // end of each cycle; severity adds 0.025 per step.
            if (planetaryPhase == NemesisPlanetaryPhase.VENTING) {
                planetaryVenting = true;
                progress = (float) (age % 180.0D / 180.0D);
                intensity = (0.16F + NemesisPlanetaryClientState.severity() * 0.025F) * (1.0F - progress * 0.52F);
                expansion = 1.60F;
                colorType = NemesisVisualEventType.THRUSTER;
            } else {
                // Other planetary phases pulse every 92 ticks, brightened by whiteout, with
                // expansion 3.6 plus 0.8 per severity step.
                progress = (float) (age % 92.0D / 92.0D);
                intensity = (0.54F + NemesisPlanetaryClientState.whiteoutIntensity(partialTick) * 0.82F)
                        * (1.0F - progress * 0.72F);
                expansion = 3.60F + NemesisPlanetaryClientState.severity() * 0.80F;
                colorType = NemesisVisualEventType.PLANETARY_CORE_CHARGE;
            }
        } else if (awakeningPulse) {
            // The awakening ring spans 180 ticks and ends about 101 body sizes across.
            progress = Mth.m_14036_((float) (phaseAge / 180.0D), 0.0F, 1.0F);
            intensity = 0.82F * (1.0F - progress);
            expansion = 50.0F;
            colorType = NemesisVisualEventType.SCAN_PULSE;
        } else {
            // Sector pings last 96 ticks, core charges 160 and the others 58; older events draw
            // nothing.
            int duration = eventType == NemesisVisualEventType.SECTOR_PING ? 96
                    : eventType == NemesisVisualEventType.PLANETARY_CORE_CHARGE ? 160 : 58;
            if (eventAge > duration) {
                return;
            }
            progress = Mth.m_14036_((eventAge + partialTick) / duration, 0.0F, 1.0F);
            intensity = NemesisOrbitClientState.lastEventIntensity() * (1.0F - progress);
            expansion = eventType == NemesisVisualEventType.SECTOR_PING ? 50.0F
                    : eventType == NemesisVisualEventType.AUTHORIZATION ? 18.0F
                    : eventType == NemesisVisualEventType.DOCTRINE_SHIFT ? 28.0F
                    : eventType == NemesisVisualEventType.PLANETARY_CORE_CHARGE ? 36.0F
                    : 12.0F;
        }
        // With bodySize 10 and a sector ping at progress 0.5, the diameter is 20 × (0.52 + 25) =
        // 510.4 blocks.
        float diameter = bodySize * 2.0F * (0.52F + progress * expansion);
        int red;
        int green;
        int blue;
        // Jammer hits are cyan-blue, venting pale grey, planetary charge and beam warm white, and
        // everything else red.
        if (colorType == NemesisVisualEventType.JAMMER_HIT) {
            red = 96;
            green = 220;
            blue = 255;
        } else if (planetaryVenting) {
            red = 214;
            green = 228;
            blue = 238;
        } else if (colorType == NemesisVisualEventType.PLANETARY_CORE_CHARGE
                || colorType == NemesisVisualEventType.PLANETARY_BEAM) {
            red = 255;
            green = 226;
            blue = 174;
        } else {
            red = 255;
            green = 36;
            blue = 42;
        }
        // Alpha is 58 times intensity in planetary mode and 42 otherwise, capped at 86; a ring
        // that rounds to 0 is skipped.
        int alpha = Mth.m_14045_((int) ((planetary ? 58.0F : 42.0F) * intensity), 0, 86);
        if (alpha <= 0) {
            return;
        }

        RenderType renderType = RenderType.m_110473_(PULSE_TEXTURE);
        VertexConsumer consumer = buffers.m_6299_(renderType);
        drawTexturedQuad(consumer, poseStack.m_85850_().m_252922_(), diameter, alpha, red, green, blue);
        buffers.m_109912_(renderType);
    }

    /**
     * Draws flares at body hardpoints for recent launch, hardpoint charge, authorization and
     * planetary charge events. Each flare is a larger colored halo plus a hot core that fade over
     * the event's lifetime, and charges also flicker. The quads sit in the body's local plane,
     * offset by hardpoint fractions of body size.
     */
    private static void renderWeaponFlash(
            PoseStack poseStack,
            MultiBufferSource.BufferSource buffers,
            float bodySize,
            float partialTick) {
        List<NemesisOrbitClientState.VisualEventSnapshot> events =
                NemesisOrbitClientState.recentVisualEvents(60);
        if (events.isEmpty()) {
            return;
        }

        RenderType renderType = RenderType.m_110473_(FLARE_TEXTURE);
        VertexConsumer consumer = buffers.m_6299_(renderType);
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        boolean rendered = false;
        double[][] hardpoints = {
                {-0.27D, -0.10D},
                {0.27D, -0.10D},
                {-0.10D, -0.27D},
                {0.10D, -0.27D}
        };

        for (NemesisOrbitClientState.VisualEventSnapshot event : events) {
            NemesisVisualEventType type = event.type();
            boolean charge = type == NemesisVisualEventType.HARDPOINT_CHARGE;
            boolean visible = isLaunchEvent(type) || charge
                    || type == NemesisVisualEventType.AUTHORIZATION
                    || type == NemesisVisualEventType.PLANETARY_CORE_CHARGE;
            if (!visible) {
                continue;
            }

            int age = NemesisOrbitClientState.visualEventAgeTicks(event);
            // Lifetimes are 48 ticks for hardpoint and planetary charges, 38 for salvos, rods and
            // heavy payloads, and 30 for the others.
            int lifetime = charge || type == NemesisVisualEventType.PLANETARY_CORE_CHARGE
                    ? 48
                    : (type == NemesisVisualEventType.PLANETARY_SALVO
                    || type == NemesisVisualEventType.ROD_LAUNCH
                    || type == NemesisVisualEventType.PAYLOAD_HEAVY ? 38 : 30);
            if (age < 0 || age > lifetime) {
                continue;
            }

            float decay = 1.0F - Mth.m_14036_((age + partialTick) / lifetime, 0.0F, 1.0F);
            // Charge flicker stays within 0.2 to 1.0 at 0.65 radians per tick; other events hold
            // 1.
            float pulse = charge ? 0.60F + 0.40F * (float) Math.sin((age + partialTick) * 0.65F) : 1.0F;
            float intensity = event.intensity() * decay * pulse;
            if (intensity <= 0.010F) {
                continue;
            }

            // Same serial-to-hardpoint rule as the streaks, with slightly tighter offsets.
            int index = Math.floorMod(event.serial(), hardpoints.length);
            float x = (float) (hardpoints[index][0] * bodySize);
            float y = (float) (hardpoints[index][1] * bodySize);
            float scale = switch (type) {
                case PLANETARY_SALVO, ROD_LAUNCH -> 0.62F;
                case PAYLOAD_HEAVY -> 0.56F;
                case KINETIC_LAUNCH, MUZZLE_FLASH -> 0.46F;
                case POD_LAUNCH -> 0.40F;
                case PAYLOAD_LIGHT -> 0.38F;
                default -> charge ? 0.30F : 0.42F;
            };
            // Diameter scales with body size, type and intensity, held within 2 to 32; a rod
            // launch at intensity 0.5 on a 40-block body gives 12.4.
            float diameter = Mth.m_14036_(bodySize * scale * intensity, 2.0F, 32.0F);

            int red = type == NemesisVisualEventType.PAYLOAD_LIGHT ? 174 : 255;
            int green = type == NemesisVisualEventType.PAYLOAD_LIGHT ? 255 : (charge ? 168 : 72);
            int blue = type == NemesisVisualEventType.PAYLOAD_LIGHT ? 162 : (charge ? 78 : 28);
            // The halo is 1.7 times the core with alpha 108 times intensity capped at 168; the
            // core is warm white at 242 times intensity. The two small z offsets keep halo, core
            // and body plane apart.
            drawOffsetTexturedQuad(consumer, matrix, x, y, diameter * 1.70F,
                    Mth.m_14045_((int) (108.0F * intensity), 0, 168), red, green, blue, -0.025F);
            drawOffsetTexturedQuad(consumer, matrix, x, y, diameter,
                    Mth.m_14045_((int) (242.0F * intensity), 0, 255), 255, 230, 188, -0.030F);
            rendered = true;
        }

        if (rendered) {
            buffers.m_109912_(renderType);
        }
    }

    /**
     * The seven launch types; they drive payload streaks and count as flare events.
     */
    private static boolean isLaunchEvent(NemesisVisualEventType type) {
        return type == NemesisVisualEventType.MUZZLE_FLASH
                || type == NemesisVisualEventType.PAYLOAD_LIGHT
                || type == NemesisVisualEventType.PAYLOAD_HEAVY
                || type == NemesisVisualEventType.POD_LAUNCH
                || type == NemesisVisualEventType.KINETIC_LAUNCH
                || type == NemesisVisualEventType.ROD_LAUNCH
                || type == NemesisVisualEventType.PLANETARY_SALVO;
    }

    /**
     * Draws a white-tinted, body-centered square of the texture in its own batch; alpha from 0 to
     * 1 becomes a byte capped at 210 for glow layers and 255 for bases, and a byte of 0 skips the
     * draw.
     */
    private static void renderBodyTexture(
            MultiBufferSource.BufferSource buffers,
            Matrix4f matrix,
            ResourceLocation texture,
            float size,
            float alpha,
            boolean glow) {
        // An alpha of 0.5 becomes byte 127; any alpha of 1 or more on a glow layer stops at 210.
        int alphaByte = Mth.m_14045_((int) (255.0F * alpha), 0, glow ? 210 : 255);
        if (alphaByte <= 0) {
            return;
        }

        RenderType type = RenderType.m_110473_(texture);
        VertexConsumer consumer = buffers.m_6299_(type);
        drawTexturedQuad(consumer, matrix, size, alphaByte, 255, 255, 255);
        buffers.m_109912_(type);
    }

    /**
     * Like renderBodyTexture with a tint and an in-plane offset; the alpha byte is capped at 210
     * and the quad sits at z -0.025 off the body plane.
     */
    private static void renderBodyTextureTinted(
            MultiBufferSource.BufferSource buffers,
            Matrix4f matrix,
            ResourceLocation texture,
            float size,
            float alpha,
            int red,
            int green,
            int blue,
            float offsetX,
            float offsetY) {
        int alphaByte = Mth.m_14045_((int) (255.0F * alpha), 0, 210);
        if (alphaByte <= 0) {
            return;
        }

        RenderType type = RenderType.m_110473_(texture);
        VertexConsumer consumer = buffers.m_6299_(type);
        float half = size * 0.5F;
        float z = -0.025F;
        texturedVertex(consumer, matrix, -half + offsetX, -half + offsetY, z, red, green, blue, alphaByte, 0.0F, 1.0F);
        texturedVertex(consumer, matrix, half + offsetX, -half + offsetY, z, red, green, blue, alphaByte, 1.0F, 1.0F);
        texturedVertex(consumer, matrix, half + offsetX, half + offsetY, z, red, green, blue, alphaByte, 1.0F, 0.0F);
        texturedVertex(consumer, matrix, -half + offsetX, half + offsetY, z, red, green, blue, alphaByte, 0.0F, 0.0F);
        buffers.m_109912_(type);
    }

    private static void drawSkyAnnulus(
            VertexConsumer consumer,
            Matrix4f matrix,
            float radius,
            float thickness,
            int red,
            int green,
            int blue,
            int alpha,
            int segments,
            float z) {
        float inner = Math.max(0.0F, radius - thickness);
        float outer = radius + thickness;
        for (int index = 0; index < segments; index++) {
            double a0 = Math.PI * 2.0D * index / segments;
            double a1 = Math.PI * 2.0D * (index + 1) / segments;
            Vec3 o0 = new Vec3(Math.cos(a0) * outer, Math.sin(a0) * outer, z);
            Vec3 o1 = new Vec3(Math.cos(a1) * outer, Math.sin(a1) * outer, z);
            Vec3 i1 = new Vec3(Math.cos(a1) * inner, Math.sin(a1) * inner, z);
            Vec3 i0 = new Vec3(Math.cos(a0) * inner, Math.sin(a0) * inner, z);
            drawQuadBothSides(consumer, matrix, o0, o1, i1, i0, red, green, blue, alpha);
        }
    }

    private static void drawSegmentedCrossBeam(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 start,
            Vec3 end,
            float startWidth,
            float endWidth,
            int red,
            int green,
            int blue,
            int alpha,
            int segments,
            double taperExponent) {
        Vec3 line = end.m_82546_(start);
        if (line.m_82556_() < 1.0E-6D) {
            return;
        }

        int count = Math.max(1, segments);
        for (int index = 0; index < count; index++) {
            double t0 = (double) index / (double) count;
            double t1 = (double) (index + 1) / (double) count;
            Vec3 segmentStart = start.m_82549_(line.m_82490_(t0));
            Vec3 segmentEnd = start.m_82549_(line.m_82490_(t1));
            float w0 = (float) Mth.m_14139_(Math.pow(t0, taperExponent), startWidth, endWidth);
            float w1 = (float) Mth.m_14139_(Math.pow(t1, taperExponent), startWidth, endWidth);

            // Alpha rises slightly toward the far end of the beam.
            int segmentAlpha = Mth.m_14045_((int) (alpha * (0.88D + 0.12D * t1)), 0, 255);
            drawCrossBeam(
                    consumer,
                    matrix,
                    segmentStart,
                    segmentEnd,
                    w0,
                    w1,
                    red,
                    green,
                    blue,
                    segmentAlpha);
        }
    }

    private static void drawCrossBeam(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 start,
            Vec3 end,
            float startWidth,
            float endWidth,
            int red,
            int green,
            int blue,
            int alpha) {
        Vec3 line = end.m_82546_(start);
        if (line.m_82556_() < 1.0E-6D || alpha <= 0) {
            return;
        }

        Vec3 direction = line.m_82541_();
        Vec3 sideA = new Vec3(-direction.f_82481_, 0.0D, direction.f_82479_);
        if (sideA.m_82556_() < 1.0E-6D) {
            sideA = new Vec3(1.0D, 0.0D, 0.0D);
        } else {
            sideA = sideA.m_82541_();
        }

        Vec3 sideB = direction.m_82537_(sideA);
        if (sideB.m_82556_() < 1.0E-6D) {
            sideB = new Vec3(0.0D, 0.0D, 1.0D);
        } else {
            sideB = sideB.m_82541_();
        }

        drawTaperedRibbon(consumer, matrix, start, end, sideA, startWidth, endWidth, red, green, blue, alpha);
        drawTaperedRibbon(consumer, matrix, start, end, sideB, startWidth, endWidth, red, green, blue, alpha);
    }

    private static void drawTaperedRibbon(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 start,
            Vec3 end,
            Vec3 side,
            float startWidth,
            float endWidth,
            int red,
            int green,
            int blue,
            int alpha) {
        Vec3 startSide = side.m_82490_(startWidth * 0.5D);
        Vec3 endSide = side.m_82490_(endWidth * 0.5D);
        Vec3 a = start.m_82546_(startSide);
        Vec3 b = start.m_82549_(startSide);
        Vec3 c = end.m_82549_(endSide);
        Vec3 d = end.m_82546_(endSide);
        drawQuadBothSides(consumer, matrix, a, b, c, d, red, green, blue, alpha);
    }

    private static void drawTravelingScannerBands(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 start,
            Vec3 end,
            float width,
            double age,
            float intensity) {
        Vec3 line = end.m_82546_(start);
        if (line.m_82556_() < 1.0E-6D) {
            return;
        }

        Vec3 direction = line.m_82541_();
        Vec3 side = new Vec3(-direction.f_82481_, 0.0D, direction.f_82479_);
        if (side.m_82556_() < 1.0E-6D) {
            side = new Vec3(1.0D, 0.0D, 0.0D);
        } else {
            side = side.m_82541_();
        }

        for (int index = 0; index < 5; index++) {
            double raw = age / 38.0D + index / 5.0D;
            raw -= Math.floor(raw);
            double t = smoothStep(raw);
            Vec3 center = start.m_82549_(line.m_82490_(t));
            Vec3 forward = direction.m_82490_(Math.max(0.45D, width * 0.13D));
            Vec3 sideways = side.m_82490_(width * (0.72D + 0.35D * t));
            Vec3 a = center.m_82546_(forward).m_82546_(sideways);
            Vec3 b = center.m_82546_(forward).m_82549_(sideways);
            Vec3 c = center.m_82549_(forward).m_82549_(sideways);
            Vec3 d = center.m_82549_(forward).m_82546_(sideways);
            int alpha = Mth.m_14045_((int) ((1.0D - raw) * 95.0D * intensity), 0, 118);
            drawQuadBothSides(consumer, matrix, a, b, c, d, 255, 64, 36, alpha);
        }
    }

    /**
     * Returns two unit vectors perpendicular to the normal and to each other, spanning the surface
     * plane. A null or near-zero normal is treated as up. Normal (0, 1, 0) uses reference x and
     * gives tangent (0, 0, -1) and bitangent (-1, 0, 0).
     */
    private static Vec3[] surfaceBasis(Vec3 normal) {
        Vec3 n = normal == null || normal.m_82556_() < 1.0E-6D
                ? new Vec3(0.0D, 1.0D, 0.0D)
                : normal.m_82541_();
        // The reference switches to x when the normal is within about 32 degrees of vertical,
        // keeping the cross product away from zero.
        Vec3 reference = Math.abs(n.f_82480_) > 0.85D
                ? new Vec3(1.0D, 0.0D, 0.0D)
                : new Vec3(0.0D, 1.0D, 0.0D);
        Vec3 tangent = n.m_82537_(reference);
        if (tangent.m_82556_() < 1.0E-6D) {
            tangent = new Vec3(1.0D, 0.0D, 0.0D);
        }
        tangent = tangent.m_82541_();
        Vec3 bitangent = n.m_82537_(tangent).m_82541_();
        return new Vec3[] {tangent, bitangent};
    }

    private static void drawHorizontalAnnulusPrism(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 center,
            float radius,
            float thickness,
            float height,
            int red,
            int green,
            int blue,
            int alpha,
            int segments) {
        float innerRadius = Math.max(0.0F, radius - thickness);
        float outerRadius = radius + thickness;
        double topY = center.f_82480_ + height * 0.5D;
        double bottomY = center.f_82480_ - height * 0.5D;
        for (int index = 0; index < segments; index++) {
            double angle0 = Math.PI * 2.0D * index / segments;
            double angle1 = Math.PI * 2.0D * (index + 1) / segments;
            double cos0 = Math.cos(angle0);
            double sin0 = Math.sin(angle0);
            double cos1 = Math.cos(angle1);
            double sin1 = Math.sin(angle1);

            Vec3 topOuter0 = new Vec3(center.f_82479_ + cos0 * outerRadius, topY, center.f_82481_ + sin0 * outerRadius);
            Vec3 topOuter1 = new Vec3(center.f_82479_ + cos1 * outerRadius, topY, center.f_82481_ + sin1 * outerRadius);
            Vec3 topInner1 = new Vec3(center.f_82479_ + cos1 * innerRadius, topY, center.f_82481_ + sin1 * innerRadius);
            Vec3 topInner0 = new Vec3(center.f_82479_ + cos0 * innerRadius, topY, center.f_82481_ + sin0 * innerRadius);
            Vec3 bottomOuter0 = new Vec3(center.f_82479_ + cos0 * outerRadius, bottomY, center.f_82481_ + sin0 * outerRadius);
            Vec3 bottomOuter1 = new Vec3(center.f_82479_ + cos1 * outerRadius, bottomY, center.f_82481_ + sin1 * outerRadius);
            Vec3 bottomInner1 = new Vec3(center.f_82479_ + cos1 * innerRadius, bottomY, center.f_82481_ + sin1 * innerRadius);
            Vec3 bottomInner0 = new Vec3(center.f_82479_ + cos0 * innerRadius, bottomY, center.f_82481_ + sin0 * innerRadius);

            drawQuadBothSides(consumer, matrix, topOuter0, topOuter1, topInner1, topInner0, red, green, blue, alpha);
            drawQuadBothSides(consumer, matrix, bottomInner0, bottomInner1, bottomOuter1, bottomOuter0,
                    red, green, blue, Math.max(0, alpha - 12));
            drawQuadBothSides(consumer, matrix, topOuter1, topOuter0, bottomOuter0, bottomOuter1,
                    red, green, blue, Math.max(0, alpha / 2));
            drawQuadBothSides(consumer, matrix, topInner0, topInner1, bottomInner1, bottomInner0,
                    red, green, blue, Math.max(0, alpha / 2));
        }
    }

    private static void drawReticleTicks(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 center,
            float radius,
            float intensity) {
        int alpha = Mth.m_14045_((int) (135.0F * intensity), 0, 175);
        for (int index = 0; index < 4; index++) {
            double angle = index * Math.PI * 0.5D;
            Vec3 radial = new Vec3(Math.cos(angle), 0.0D, Math.sin(angle));
            Vec3 tangent = new Vec3(-radial.f_82481_, 0.0D, radial.f_82479_);
            double inner = radius * 1.08D;
            double outer = radius * 1.42D;
            double halfWidth = Math.max(0.35D, radius * 0.045D);
            Vec3 a = center.m_82549_(radial.m_82490_(inner)).m_82549_(tangent.m_82490_(halfWidth));
            Vec3 b = center.m_82549_(radial.m_82490_(outer)).m_82549_(tangent.m_82490_(halfWidth));
            Vec3 c = center.m_82549_(radial.m_82490_(outer)).m_82546_(tangent.m_82490_(halfWidth));
            Vec3 d = center.m_82549_(radial.m_82490_(inner)).m_82546_(tangent.m_82490_(halfWidth));
            drawQuadBothSides(consumer, matrix, a, b, c, d, 255, 44, 28, alpha);
        }
    }

    private static void drawQuadBothSides(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 a,
            Vec3 b,
            Vec3 c,
            Vec3 d,
            int red,
            int green,
            int blue,
            int alpha) {
        coloredVertex(consumer, matrix, a, red, green, blue, alpha);
        coloredVertex(consumer, matrix, b, red, green, blue, alpha);
        coloredVertex(consumer, matrix, c, red, green, blue, Math.max(0, alpha / 3));
        coloredVertex(consumer, matrix, d, red, green, blue, Math.max(0, alpha / 3));
        coloredVertex(consumer, matrix, d, red, green, blue, Math.max(0, alpha / 3));
        coloredVertex(consumer, matrix, c, red, green, blue, Math.max(0, alpha / 3));
        coloredVertex(consumer, matrix, b, red, green, blue, alpha);
        coloredVertex(consumer, matrix, a, red, green, blue, alpha);
    }

    private static void drawSolidDiamond(
            VertexConsumer consumer,
            Matrix4f matrix,
            float centerX,
            float centerY,
            float radius,
            int red,
            int green,
            int blue,
            int alpha,
            float z) {
        coloredVertex(consumer, matrix, centerX, centerY + radius, z, red, green, blue, alpha);
        coloredVertex(consumer, matrix, centerX + radius, centerY, z, red, green, blue, 0);
        coloredVertex(consumer, matrix, centerX, centerY - radius, z, red, green, blue, alpha);
        coloredVertex(consumer, matrix, centerX - radius, centerY, z, red, green, blue, 0);
    }

    /**
     * Hermite smoothstep on a value held within 0 to 1: it is 0 at 0, 1 at 1 and flat at both
     * ends; 0.25 gives 0.15625 and 0.5 gives 0.5.
     */
    private static double smoothStep(double value) {
        double t = Mth.m_14008_(value, 0.0D, 1.0D);
        return t * t * (3.0D - 2.0D * t);
    }

    /**
     * Body-centered square of the given size at z 0 in the pose's local plane.
     */
    private static void drawTexturedQuad(
            VertexConsumer consumer,
            Matrix4f matrix,
            float size,
            int alpha,
            int red,
            int green,
            int blue) {
        float half = size * 0.5F;
        texturedVertex(consumer, matrix, -half, -half, 0.0F, red, green, blue, alpha, 0.0F, 1.0F);
        texturedVertex(consumer, matrix, half, -half, 0.0F, red, green, blue, alpha, 1.0F, 1.0F);
        texturedVertex(consumer, matrix, half, half, 0.0F, red, green, blue, alpha, 1.0F, 0.0F);
        texturedVertex(consumer, matrix, -half, half, 0.0F, red, green, blue, alpha, 0.0F, 0.0F);
    }

    /**
     * Full textured vertex in local pose space with the same fixed light value as
     * texturedWorldVertex, but with a +z normal that points out of the billboard plane.
     */
    private static void texturedVertex(
            VertexConsumer consumer,
            Matrix4f matrix,
            float x,
            float y,
            float z,
            int red,
            int green,
            int blue,
            int alpha,
            float u,
            float v) {
        consumer.m_252986_(matrix, x, y, z)
                .m_6122_(red, green, blue, alpha)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15_728_880)
                .m_5601_(0.0F, 0.0F, 1.0F)
                .m_5752_();
    }

    private static void coloredVertex(
            VertexConsumer consumer,
            Matrix4f matrix,
            float x,
            float y,
            float z,
            int red,
            int green,
            int blue,
            int alpha) {
        consumer.m_252986_(matrix, x, y, z).m_6122_(red, green, blue, alpha).m_5752_();
    }

    private static void coloredVertex(
            VertexConsumer consumer,
            Matrix4f matrix,
            Vec3 position,
            int red,
            int green,
            int blue,
            int alpha) {
        coloredVertex(consumer, matrix, (float) position.f_82479_, (float) position.f_82480_, (float) position.f_82481_,
                red, green, blue, alpha);
    }

    /**
     * Beam role: it selects texture, colors, widths, light style, smoothing response and whether a
     * surface marker can appear.
     */
    private enum BeamKind {
        MAIN,
        SEARCH,
        SPOTLIGHT
    }

    private enum BeamLayer {
        HAZE,
        OUTER,
        CORE
    }

    /**
     * Result of resolveBeamHit: the endpoint in world coordinates, the surface normal (up when
     * nothing was hit), whether the target was local, and whether a block was hit.
     */
    private record BeamHit(Vec3 endpoint, Vec3 normal, boolean local, boolean collided) {
    }

    /**
     * What a beam draw needs: both ends relative to the camera for vertex output, the world
     * endpoint for lights and markers, the surface normal, locality, widths before per-layer
     * scaling, intensity, kind, reticle permission and an animation age.
     */
    private record BeamSpec(
            Vec3 startRelative,
            Vec3 endRelative,
            Vec3 endpointWorld,
            Vec3 normal,
            boolean local,
            boolean collided,
            float startWidth,
            float endWidth,
            float intensity,
            BeamKind kind,
            boolean broad,
            boolean allowReticle,
            double age) {
    }
}
