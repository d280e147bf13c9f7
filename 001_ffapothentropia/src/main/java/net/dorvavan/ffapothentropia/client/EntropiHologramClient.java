/*
 * Client-side structure guide: it keeps one static target position and mode, and in each frame
 * after translucent blocks it draws ghost blocks and outlines that show where the Entropi chamber
 * parts and relay blocks should go. The show methods go through activate, which toggles off when
 * the same mode and target are requested again and otherwise sets an expiry; hide clears all three
 * state fields. onRenderLevel gathers PreviewBlock entries from an EntropiChamberSnapshot scan
 * plus the relay guide, skipping positions already listed so that earlier entries win. It then
 * draws ghost models, per-block outlines and two frames around the bounding box. Blocks near the
 * player fade by box-to-box distance.
 */
package net.dorvavan.ffapothentropia.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.dorvavan.ffapothentropia.EntropiChamberSnapshot;
import net.dorvavan.ffapothentropia.EntropiaData;
import net.dorvavan.ffapothentropia.ModContent;
import net.dorvavan.ffapothentropia.common.block.EntropiRingEmitterBlock;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ffapothentropia", value = Dist.CLIENT)
public final class EntropiHologramClient {
    /**
     * Ghost models are drawn at this fraction of full size, centred in their cell, so 0.78 leaves
     * a 0.11 margin on each side; INVALID ghosts use the smaller scale on the next line.
     */
    private static final double BLOCK_SCALE = 0.78D;
    private static final double INVALID_BLOCK_SCALE = 0.70D;
    /**
     * Fade band for proximityFade: at or beyond FADE_START_DISTANCE a block is fully visible, and
     * at or within FADE_END_DISTANCE it drops to the 0.05 floor.
     */
    private static final double FADE_START_DISTANCE = 3.0D;
    private static final double FADE_END_DISTANCE = 0.75D;
    /**
     * Compared squared against the player's squared distance to the target in onRenderLevel, so
     * 128 means a threshold of 16384.
     */
    private static final double MAX_RENDER_DISTANCE = 128.0D;

    /**
     * Shared guide state, read by onRenderLevel and written only by activate and hide; HIDDEN or a
     * null position means nothing is drawn.
     */
    private static Mode mode = Mode.HIDDEN;
    private static BlockPos damperPos = null;
    /**
     * Value of the level's m_46467_ counter after which onRenderLevel hides the guide; 0 while
     * hidden.
     */
    private static long expiresAt = 0L;

    private EntropiHologramClient() {
    }

    public static void showCurrent(BlockPos pos) {
        activate(pos, Mode.CURRENT_STRUCTURE, true);
    }

    public static void showNext(BlockPos pos) {
        activate(pos, Mode.NEXT_TIER, true);
    }

    /**
     * Shifts the telescope position by 2 with m_6630_, undoing the m_6625_(2) that addRelayGuide
     * uses to place the telescope relative to the target, so the guide is keyed on the same target
     * as the other show calls.
     */
    public static void showTelescopeRing(BlockPos telescopePos) {
        if (telescopePos == null) {
            hide();
            return;
        }
        showNext(telescopePos.m_6630_(2));
    }

    /**
     * Same idea as showTelescopeRing: m_6625_(9) undoes the m_6630_(9) that addRelayGuide uses for
     * the core position.
     */
    public static void showCoreFrame(BlockPos coreCornerPos) {
        if (coreCornerPos == null) {
            hide();
            return;
        }
        showNext(coreCornerPos.m_6625_(9));
    }

    public static void hide() {
        mode = Mode.HIDDEN;
        damperPos = null;
        expiresAt = 0L;
    }

    /**
     * Reports only the mode; the target position and remaining time are not part of the text.
     */
    public static String statusText() {
        return switch (mode) {
            case CURRENT_STRUCTURE -> "Showing full Entropi structure guide.";
            case NEXT_TIER -> "Showing next Entropi chamber tier.";
            case HIDDEN -> "Structure guide hidden.";
        };
    }

    /**
     * Toggle rule: asking for the active mode on the same target hides the guide, and any other
     * request replaces mode and target and restarts the timer. A missing position, level or player
     * clears the state instead. When announce is set, the player gets a translated message naming
     * the mode through modeName.
     */
    private static void activate(BlockPos pos, Mode nextMode, boolean announce) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (pos == null || minecraft.f_91073_ == null || minecraft.f_91074_ == null) {
            hide();
            return;
        }

        // The equality check on the next line uses this converted value, so a repeated call with
        // equal coordinates toggles the guide off.
        BlockPos actualDamperPos = pos.m_7949_();
        if (mode == nextMode && damperPos != null && damperPos.equals(actualDamperPos)) {
            hide();
            if (announce) {
                minecraft.f_91074_.m_5661_(Component.m_237110_(
                        "message.ffapothentropia.guide_cancelled",
                        modeName(nextMode)
                ), true);
            }
            return;
        }

        mode = nextMode;
        damperPos = actualDamperPos;
        // The guide lasts 6000 units of the level's m_46467_ counter from activation;
        // onRenderLevel compares the same counter against expiresAt.
        expiresAt = minecraft.f_91073_.m_46467_() + 6000L;
        if (announce) {
            minecraft.f_91074_.m_5661_(Component.m_237110_(
                    "message.ffapothentropia.guide_active",
                    modeName(nextMode)
            ), true);
        }
    }

    private static Component modeName(Mode mode) {
        return switch (mode) {
            case CURRENT_STRUCTURE -> Component.m_237115_("message.ffapothentropia.guide_mode_full");
            case NEXT_TIER -> Component.m_237115_("message.ffapothentropia.guide_mode_next");
            case HIDDEN -> Component.m_237115_("message.ffapothentropia.guide_mode_hidden");
        };
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Acts only in the END phase and only once key registration has set HIDE_HOLOGRAM, which
        // stays null until then.
        if (event.phase != TickEvent.Phase.END || EntropiKeyMappings.HIDE_HOLOGRAM == null) {
            return;
        }

        // Runs hide once for each time m_90859_ reports true; hide can be repeated, so several
        // presses in one tick just leave the guide hidden.
        while (EntropiKeyMappings.HIDE_HOLOGRAM.m_90859_()) {
            hide();
        }
    }

    /**
     * Draws only in the AFTER_TRANSLUCENT_BLOCKS stage. The preview is rebuilt from the live level
     * on every frame, so placing or breaking a block changes the guide on the next frame.
     */
    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS || mode == Mode.HIDDEN || damperPos == null) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        // Without a level or player the guide is cleared, not kept with an old target.
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null) {
            hide();
            return;
        }

        // The strict greater-than means the guide still draws when the counter equals expiresAt.
        if (minecraft.f_91073_.m_46467_() > expiresAt) {
            hide();
            return;
        }

        // Beyond this range the guide stays active but is not drawn, so it shows again if the
        // player comes back before it expires.
        if (minecraft.f_91074_.m_20238_(Vec3.m_82512_(damperPos)) > MAX_RENDER_DISTANCE * MAX_RENDER_DISTANCE) {
            return;
        }

        List<PreviewBlock> previewBlocks = collectPreviewBlocks(minecraft.f_91073_, damperPos, mode);
        // Returning here also keeps Preview.from from building bounds out of its Double.MAX_VALUE
        // starting values.
        if (previewBlocks.isEmpty()) {
            return;
        }

        Preview preview = Preview.from(damperPos, previewBlocks, expiresAt);
        PoseStack poseStack = event.getPoseStack();
        Vec3 cameraPos = event.getCamera().m_90583_();
        // Player box grown by 0.20 horizontally and 0.25 vertically on each side; fades are
        // measured from this box, not from the camera.
        AABB playerFadeBox = minecraft.f_91074_.m_20191_().m_82377_(0.20D, 0.25D, 0.20D);
        MultiBufferSource.BufferSource bufferSource = minecraft.m_91269_().m_110104_();

        // From here on, coordinates are in world space: the pose is shifted by the negative camera
        // position and popped at the end, so push and pop must stay paired.
        poseStack.m_85836_();
        poseStack.m_85837_(-cameraPos.f_82479_, -cameraPos.f_82480_, -cameraPos.f_82481_);

        // Ghost models go first; renderGhostBlock flushes the buffer for each block so its
        // temporary shader colour applies to that block only.
        for (PreviewBlock previewBlock : preview.blocks()) {
            float fade = proximityFade(playerFadeBox, previewBlock.pos());
            renderGhostBlock(minecraft, poseStack, bufferSource, previewBlock, fade);
        }

        // Outlines for every block and both frames share one lines consumer, flushed once by the
        // m_109911_ call at the end.
        VertexConsumer lineConsumer = bufferSource.m_6299_(RenderType.m_110504_());
        for (PreviewBlock previewBlock : preview.blocks()) {
            float fade = proximityFade(playerFadeBox, previewBlock.pos());
            renderGhostOutline(poseStack, lineConsumer, previewBlock, fade);
        }

        // An orange frame around the whole bounding box, then a fainter cyan one pulled 0.04
        // inward so the two sets of lines don't overlap.
        renderOuterFrame(poseStack, lineConsumer, preview, 1.0F, 0.43F, 0.08F, 0.30F);
        renderOuterFrame(poseStack, lineConsumer, preview.inset(0.04D), 0.20F, 0.93F, 1.0F, 0.18F);

        poseStack.m_85849_();
        bufferSource.m_109911_();
    }

    /**
     * Snapshot placements are added before the relay guide; because every add skips positions
     * already listed, a snapshot entry wins over a relay entry at the same position.
     */
    private static List<PreviewBlock> collectPreviewBlocks(ClientLevel level, BlockPos damperPos, Mode mode) {
        List<PreviewBlock> blocks = new ArrayList<>();

        EntropiChamberSnapshot snapshot = EntropiChamberSnapshot.scan(level, damperPos);
        List<EntropiChamberSnapshot.Placement> placements = mode == Mode.CURRENT_STRUCTURE
                ? snapshot.currentPlacements()
                : snapshot.nextTierPlacements();
        for (EntropiChamberSnapshot.Placement placement : placements) {
            addPlacementBlock(blocks, placement);
        }

        addRelayGuide(level, blocks, damperPos, mode == Mode.CURRENT_STRUCTURE);

        return blocks;
    }

    private static void addPlacementBlock(List<PreviewBlock> blocks, EntropiChamberSnapshot.Placement placement) {
        // CORRECT maps to PLACED, WRONG to INVALID, and any other state to the colour of the
        // placement's role.
        PreviewStyle style = placement.state() == EntropiChamberSnapshot.PlacementState.CORRECT
                ? PreviewStyle.PLACED
                : placement.state() == EntropiChamberSnapshot.PlacementState.WRONG
                ? PreviewStyle.INVALID
                : styleForRole(placement.role());
        boolean placed = placement.state() == EntropiChamberSnapshot.PlacementState.CORRECT;
        addPreviewBlock(blocks, placement.pos(), expectedState(placement.expectedBlock()), style, placed);
    }

    /**
     * Lays out the relay line from the target: telescope at 2 and anchor at 1 on the m_6625_ side,
     * lens at 3 and core at 9 on the m_6630_ side, and the beam emitter 5 past the core. Unless
     * showCompletePath is set, later stages appear only once earlier ones exist: the telescope
     * ring needs the telescope, the core needs the lens or the core, and the core emitters and
     * beam emitter need the core.
     */
    private static void addRelayGuide(ClientLevel level, List<PreviewBlock> blocks, BlockPos damperPos, boolean showCompletePath) {
        BlockPos telescopePos = damperPos.m_6625_(2);
        BlockPos anchorPos = damperPos.m_6625_(1);
        BlockPos lensPos = damperPos.m_6630_(3);
        BlockPos corePos = damperPos.m_6630_(9);
        BlockPos coreBeamEmitterPos = corePos.m_6630_(5);

        addExpectedBlock(level, blocks, telescopePos, ModContent.ENTROPI_TELESCOPE.get(), PreviewStyle.TELESCOPE);
        addExpectedBlock(level, blocks, anchorPos, ModContent.ENTROPI_ANCHOR.get(), PreviewStyle.ANCHOR);
        addExpectedBlock(level, blocks, damperPos, ModContent.ENTROPI_DAMPER.get(), PreviewStyle.DAMPER);
        addClearanceWarnings(level, blocks, telescopePos, corePos);
        addExpectedBlock(level, blocks, lensPos, ModContent.ENTROPI_LENS.get(), PreviewStyle.LENS);

        boolean telescopePlaced = level.m_8055_(telescopePos).m_60713_(ModContent.ENTROPI_TELESCOPE.get());
        boolean lensPlaced = level.m_8055_(lensPos).m_60713_(ModContent.ENTROPI_LENS.get());
        boolean corePlaced = level.m_8055_(corePos).m_60713_(ModContent.ENTROPI_CORE.get());

        if (showCompletePath || telescopePlaced) {
            addTelescopeRing(level, blocks, telescopePos);
        }
        if (showCompletePath || lensPlaced || corePlaced) {
            addExpectedBlock(level, blocks, corePos, ModContent.ENTROPI_CORE.get(), PreviewStyle.CORE);
        }
        if (showCompletePath || corePlaced) {
            addCoreEmitters(level, blocks, corePos);
            addExpectedBlock(level, blocks, coreBeamEmitterPos, ModContent.ENTROPI_BEAM_EMITTER.get(), PreviewStyle.BEAM);
        }
    }

    private static void addTelescopeRing(ClientLevel level, List<PreviewBlock> blocks, BlockPos telescopePos) {
        // Each offset is an x, y, z triple from EntropiaData, added to the telescope position.
        for (int[] offset : EntropiaData.TELESCOPE_RING_OFFSETS) {
            addExpectedBlock(level, blocks, telescopePos.m_7918_(offset[0], offset[1], offset[2]), ModContent.ENTROPI_RING_EMITTER.get(), PreviewStyle.ENERGY_RING);
        }
    }

    private static void addCoreEmitters(ClientLevel level, List<PreviewBlock> blocks, BlockPos corePos) {
        for (int[] offset : EntropiaData.CORE_STABILIZER_OFFSETS) {
            BlockPos emitterCenterPos = corePos.m_7918_(offset[0], offset[1], offset[2]);
            // A completed assembly shrinks to a single PLACED marker at its centre instead of nine
            // ring positions.
            if (EntropiaData.isCompletedCoreEmitterAssembly(level, emitterCenterPos, offset[0], offset[2])) {
                addPreviewBlock(blocks, emitterCenterPos, expectedState(ModContent.ENTROPI_RING_EMITTER.get()), PreviewStyle.PLACED, true);
                continue;
            }
            // Otherwise a 3 by 3 ring around the centre is listed, the centre included: when the
            // offset has a nonzero x the ring spans y and z, and otherwise it spans x and y.
            for (int dy = -1; dy <= 1; dy++) {
                for (int dh = -1; dh <= 1; dh++) {
                    BlockPos ringPos = offset[0] != 0
                            ? emitterCenterPos.m_7918_(0, dy, dh)
                            : emitterCenterPos.m_7918_(dh, dy, 0);
                    addExpectedBlock(level, blocks, ringPos, ModContent.ENTROPI_RING_EMITTER.get(), PreviewStyle.ENERGY_RING);
                }
            }
        }
    }

    /**
     * Flags blocked cells along the relay. Taking m_6630_(n) as undoing m_6625_(n), as
     * showTelescopeRing does, the ranges cover telescope offsets 3–4 and 6–10 and core offsets
     * 1–4. That skips the anchor and target (telescope offsets 1 and 2), the lens (offset 5), the
     * core (offset 11) and the beam emitter (core offset 5).
     */
    private static void addClearanceWarnings(ClientLevel level, List<PreviewBlock> blocks, BlockPos telescopePos, BlockPos corePos) {
        for (int dy = 3; dy < 5; dy++) {
            addClearanceWarning(level, blocks, telescopePos.m_6630_(dy));
        }
        for (int dy = 6; dy < 11; dy++) {
            addClearanceWarning(level, blocks, telescopePos.m_6630_(dy));
        }
        for (int dy = 1; dy < 5; dy++) {
            addClearanceWarning(level, blocks, corePos.m_6630_(dy));
        }
    }

    private static void addClearanceWarning(ClientLevel level, List<PreviewBlock> blocks, BlockPos pos) {
        // A position already in the list keeps its existing entry.
        if (containsPos(blocks, pos)) {
            return;
        }
        BlockState state = level.m_8055_(pos);
        // No warning for a cell whose m_60812_ shape passes m_83281_; any other cell gets an
        // INVALID marker.
        if (state.m_60812_(level, pos).m_83281_()) {
            return;
        }
        // The marker carries the default state of Blocks.f_50016_; if that state passes m_60795_,
        // renderGhostBlock draws no model for it and only the red outline remains.
        addPreviewBlock(blocks, pos, Blocks.f_50016_.m_49966_(), PreviewStyle.INVALID, false);
    }

    private static void addExpectedBlock(ClientLevel level, List<PreviewBlock> blocks, BlockPos pos, Block expectedBlock, PreviewStyle expectedStyle) {
        if (pos == null || expectedBlock == null || containsPos(blocks, pos)) {
            return;
        }

        BlockState state = level.m_8055_(pos);
        boolean placed = state.m_60713_(expectedBlock);
        // The right block already there gives PLACED, a cell passing m_60795_ gives the expected
        // style, and anything else in the spot gives INVALID.
        PreviewStyle style = placed
                ? PreviewStyle.PLACED
                : state.m_60795_()
                ? expectedStyle
                : PreviewStyle.INVALID;

        addPreviewBlock(blocks, pos, expectedState(expectedBlock), style, placed);
    }

    private static void addPreviewBlock(List<PreviewBlock> blocks, BlockPos pos, BlockState state, PreviewStyle style, boolean placed) {
        if (pos == null || containsPos(blocks, pos)) {
            return;
        }

        // Stored after m_7949_; containsPos compares with equals, so lookups match by coordinates.
        blocks.add(new PreviewBlock(pos.m_7949_(), state, style, placed));
    }

    /**
     * A linear scan, so building the list takes time quadratic in its size, and this runs on every
     * frame.
     */
    private static boolean containsPos(List<PreviewBlock> blocks, BlockPos pos) {
        for (PreviewBlock block : blocks) {
            if (block.pos.equals(pos)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ghosts use the block's default state with FORMED forced to false when the block has that
     * property, so ring emitters preview in their unformed look.
     */
    private static BlockState expectedState(Block block) {
        BlockState state = block.m_49966_();
        if (state.m_61138_(EntropiRingEmitterBlock.FORMED)) {
            state = state.m_61124_(EntropiRingEmitterBlock.FORMED, false);
        }
        return state;
    }

    /**
     * The switch expression has no default, so it has to name every role to compile.
     */
    private static PreviewStyle styleForRole(EntropiChamberSnapshot.PlacementRole role) {
        return switch (role) {
            case DAMPER -> PreviewStyle.DAMPER;
            case ANCHOR -> PreviewStyle.ANCHOR;
            case INNER_RING -> PreviewStyle.STABILIZER;
            case GOVERNOR_CORNER -> PreviewStyle.GOVERNOR;
            case PYLON_RING -> PreviewStyle.PYLON;
            case LENS -> PreviewStyle.LENS;
        };
    }

    /**
     * Maps box-to-box distance to an alpha factor: 0.75 or less gives 0.05, 3 or more gives 1, and
     * values between scale linearly, e.g. 1.875 gives (1.875 − 0.75) / 2.25 = 0.5. The clamp keeps
     * the result at no less than 0.05.
     */
    private static float proximityFade(AABB playerFadeBox, BlockPos pos) {
        AABB blockBox = new AABB(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), pos.m_123341_() + 1.0D, pos.m_123342_() + 1.0D, pos.m_123343_() + 1.0D);
        double distance = distanceBetween(playerFadeBox, blockBox);
        if (distance <= FADE_END_DISTANCE) {
            return 0.05F;
        }
        if (distance >= FADE_START_DISTANCE) {
            return 1.0F;
        }

        double range = FADE_START_DISTANCE - FADE_END_DISTANCE;
        return (float) Math.max(0.05D, Math.min(1.0D, (distance - FADE_END_DISTANCE) / range));
    }

    /**
     * Gap between the two boxes along each axis, zero where they overlap, combined as a Euclidean
     * length; e.g. one box ending at x = 2 and another starting at x = 5, overlapping in y and z,
     * are 3 apart.
     */
    private static double distanceBetween(AABB first, AABB second) {
        double dx = Math.max(0.0D, Math.max(first.f_82288_ - second.f_82291_, second.f_82288_ - first.f_82291_));
        double dy = Math.max(0.0D, Math.max(first.f_82289_ - second.f_82292_, second.f_82289_ - first.f_82292_));
        double dz = Math.max(0.0D, Math.max(first.f_82290_ - second.f_82293_, second.f_82290_ - first.f_82293_));
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    private static void renderGhostBlock(Minecraft minecraft, PoseStack poseStack, MultiBufferSource.BufferSource bufferSource, PreviewBlock previewBlock, float proximityFade) {
        // Placed blocks get no model, only a faint outline.
        if (previewBlock.placed()) {
            return;
        }

        PreviewStyle style = previewBlock.style();
        float alpha = style.modelAlpha() * proximityFade;
        if (alpha <= 0.04F || previewBlock.state().m_60795_()) {
            return;
        }

        poseStack.m_85836_();
        // Translate to the cell centre, scale, then translate back by half a block, so the model
        // shrinks around its centre rather than around its corner.
        poseStack.m_85837_(previewBlock.pos.m_123341_() + 0.5D, previewBlock.pos.m_123342_() + 0.5D, previewBlock.pos.m_123343_() + 0.5D);
        double scale = style == PreviewStyle.INVALID ? INVALID_BLOCK_SCALE : BLOCK_SCALE;
        poseStack.m_85841_((float) scale, (float) scale, (float) scale);
        poseStack.m_85837_(-0.5D, -0.5D, -0.5D);

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Blend on and depth writes off, so the ghost is see-through and writes no depth; all of
        // this global state, shader colour included, is reset after the flush below.
        RenderSystem.depthMask(false);
        RenderSystem.setShaderColor(0.72F, 0.72F, 0.72F, alpha);
        minecraft.m_91289_().m_110912_(previewBlock.state(), poseStack, bufferSource, 0xF000F0, OverlayTexture.f_118083_);
        // The flush must happen now, so the model is drawn while this alpha and tint are still
        // set.
        bufferSource.m_109911_();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.depthMask(true);
        RenderSystem.disableBlend();
        poseStack.m_85849_();
    }

    private static void renderGhostOutline(PoseStack poseStack, VertexConsumer consumer, PreviewBlock previewBlock, float proximityFade) {
        PreviewStyle style = previewBlock.style();
        // Placed blocks keep only 22% of the line alpha; e.g. PLACED gives 0.16 × 0.22 ≈ 0.035,
        // which draws at full fade, but at fade 0.5 it falls to about 0.018 and is skipped.
        float alpha = style.lineAlpha() * proximityFade * (previewBlock.placed() ? 0.22F : 1.0F);
        if (alpha <= 0.025F) {
            return;
        }

        // Placed outlines sit deepest inside the cell, and INVALID ones closest to its faces.
        double inset = previewBlock.placed() ? 0.22D : (style == PreviewStyle.INVALID ? 0.08D : 0.14D);
        LevelRenderer.m_109621_(
                poseStack,
                consumer,
                previewBlock.pos.m_123341_() + inset,
                previewBlock.pos.m_123342_() + inset,
                previewBlock.pos.m_123343_() + inset,
                previewBlock.pos.m_123341_() + 1.0D - inset,
                previewBlock.pos.m_123342_() + 1.0D - inset,
                previewBlock.pos.m_123343_() + 1.0D - inset,
                style.r(),
                style.g(),
                style.b(),
                alpha,
                style.r(),
                style.g(),
                style.b()
        );
    }

    private static void renderOuterFrame(PoseStack poseStack, VertexConsumer consumer, Preview preview, float r, float g, float b, float alpha) {
        // The max corner gets +1 because the preview bounds hold block coordinates and the last
        // block fills one more unit; the 0.002 padding keeps the frame just off the block faces.
        LevelRenderer.m_109621_(
                poseStack,
                consumer,
                preview.minX - 0.002D,
                preview.minY - 0.002D,
                preview.minZ - 0.002D,
                preview.maxX + 1.002D,
                preview.maxY + 1.002D,
                preview.maxZ + 1.002D,
                r,
                g,
                b,
                alpha,
                r,
                g,
                b
        );
    }

    private enum Mode {
        HIDDEN,
        CURRENT_STRUCTURE,
        NEXT_TIER
    }

    /**
     * Line colour (r, g, b), outline alpha and ghost-model alpha for each kind of preview; PLACED
     * has a model alpha of 0, and INVALID has the highest line alpha.
     */
    private enum PreviewStyle {
        DAMPER(1.0F, 0.34F, 0.0F, 0.54F, 0.34F),
        ANCHOR(1.0F, 0.72F, 0.20F, 0.54F, 0.34F),
        STABILIZER(0.34F, 0.95F, 1.0F, 0.48F, 0.30F),
        GOVERNOR(1.0F, 0.55F, 0.22F, 0.54F, 0.34F),
        PYLON(0.72F, 0.24F, 1.0F, 0.52F, 0.32F),
        LENS(0.82F, 0.90F, 1.0F, 0.48F, 0.28F),
        TELESCOPE(0.20F, 0.93F, 1.0F, 0.54F, 0.34F),
        ENERGY_RING(0.20F, 0.93F, 1.0F, 0.54F, 0.34F),
        CORE(1.0F, 0.34F, 0.0F, 0.60F, 0.38F),
        BEAM(1.0F, 0.78F, 0.20F, 0.58F, 0.36F),
        PLACED(0.45F, 0.55F, 0.65F, 0.16F, 0.0F),
        INVALID(1.0F, 0.18F, 0.18F, 0.82F, 0.40F);

        private final float r;
        private final float g;
        private final float b;
        private final float lineAlpha;
        private final float modelAlpha;

        PreviewStyle(float r, float g, float b, float lineAlpha, float modelAlpha) {
            this.r = r;
            this.g = g;
            this.b = b;
            this.lineAlpha = lineAlpha;
            this.modelAlpha = modelAlpha;
        }

        public float r() {
            return this.r;
        }

        public float g() {
            return this.g;
        }

        public float b() {
            return this.b;
        }

        public float lineAlpha() {
            return this.lineAlpha;
        }

        public float modelAlpha() {
            return this.modelAlpha;
        }
    }

    private record Preview(
            BlockPos origin,
            List<PreviewBlock> blocks,
            double minX,
            double minY,
            double minZ,
            double maxX,
            double maxY,
            double maxZ,
            long expiresAt
    ) {
        /**
         * Bounds are taken over block coordinates; the extremes start at plus and minus
         * Double.MAX_VALUE, so an empty list gives inverted bounds, which onRenderLevel avoids by
         * returning early.
         */
        static Preview from(BlockPos origin, List<PreviewBlock> blocks, long expiresAt) {
            double minX = Double.MAX_VALUE;
            double minY = Double.MAX_VALUE;
            double minZ = Double.MAX_VALUE;
            double maxX = -Double.MAX_VALUE;
            double maxY = -Double.MAX_VALUE;
            double maxZ = -Double.MAX_VALUE;

            for (PreviewBlock block : blocks) {
                minX = Math.min(minX, block.pos.m_123341_());
                minY = Math.min(minY, block.pos.m_123342_());
                minZ = Math.min(minZ, block.pos.m_123343_());
                maxX = Math.max(maxX, block.pos.m_123341_());
                maxY = Math.max(maxY, block.pos.m_123342_());
                maxZ = Math.max(maxZ, block.pos.m_123343_());
            }

            return new Preview(origin, blocks, minX, minY, minZ, maxX, maxY, maxZ, expiresAt);
        }

        /**
         * Shrinks the box by amount on every side and keeps the blocks, origin and expiry.
         */
        Preview inset(double amount) {
            return new Preview(
                    origin,
                    blocks,
                    minX + amount,
                    minY + amount,
                    minZ + amount,
                    maxX - amount,
                    maxY - amount,
                    maxZ - amount,
                    expiresAt
            );
        }
    }

    private record PreviewBlock(BlockPos pos, BlockState state, PreviewStyle style, boolean placed) {
    }
}
