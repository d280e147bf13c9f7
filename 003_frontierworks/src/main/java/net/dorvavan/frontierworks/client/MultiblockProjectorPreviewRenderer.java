/*
 * Builds and draws a client-side ghost preview of a multiblock structure laid out around a
 * controller. `show` parses the controller's layout lines into layers and walks every cell of the
 * definition's box, oriented by the controller's facing. For each cell it compares the world block
 * with the expected state and stores the results in the static `ACTIVE` field, which the render
 * hook reads each frame. `onRenderLevelStage` draws translucent models for missing cells, an
 * outline for every cell and a double frame around the whole box, all fading near the player.
 * `ACTIVE` is cleared on expiry, when the level or player is gone, or when `show` is called again
 * for the same controller.
 */
package net.dorvavan.frontierworks.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.dorvavan.frontierworks.common.FWContent;
import net.dorvavan.frontierworks.common.block.FrontierMachineBlock;
import net.dorvavan.frontierworks.common.blockentity.AbstractFrontierMultiblockControllerBlockEntity;
import net.dorvavan.frontierworks.common.multiblock.MultiblockDefinition;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "frontierworks", value = Dist.CLIENT)
public final class MultiblockProjectorPreviewRenderer {
    /**
     * Ghost models are scaled about the cell centre. At 0.78 a model spans 0.11 to 0.89 inside its
     * cell; cells with a wrong block use the smaller 0.70 scale.
     */
    private static final double BLOCK_SCALE = 0.78D;
    private static final double INVALID_BLOCK_SCALE = 0.70D;
    /**
     * Both distances are gaps between the padded player box and a block's box. At 3.0 or more a
     * block is fully opaque; at 0.75 or less it drops to the 0.05 floor.
     */
    private static final double FADE_START_DISTANCE = 3.0D;
    private static final double FADE_END_DISTANCE = 0.75D;

    /**
     * Holds at most one preview at a time. `show` replaces or clears it, the render hook clears it
     * on expiry, and while it is null nothing is drawn.
     */
    private static Preview ACTIVE;

    private MultiblockProjectorPreviewRenderer() {
    }

    /**
     * Does nothing unless both a client level and a local player exist. The preview is a snapshot,
     * so blocks placed later only change style after another call.
     */
    public static void show(AbstractFrontierMultiblockControllerBlockEntity<?> controller) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null) {
            return;
        }

        ClientLevel level = minecraft.f_91073_;
        MultiblockDefinition definition = controller.projectorDefinition();
        Direction facing = controller.projectorFacing();
        // Layout x runs along `right`, y runs up and z runs along `back`. Layer 0 therefore lies
        // in the controller's plane and deeper layers extend behind it.
        Direction back = facing.m_122424_();
        Direction right = facing.m_122427_();
        BlockPos origin = controller.projectorControllerPos();

        // Showing the projector again for the same controller toggles the preview off.
        if (ACTIVE != null && ACTIVE.origin().equals(origin)) {
            ACTIVE = null;
            minecraft.f_91074_.m_5661_(Component.m_237110_("message.frontierworks.projector_cancelled", definition.machineName()), true);
            return;
        }

        // The parse can return fewer layers than `depth`; `tokenAt` treats the missing ones as
        // casing.
        List<List<List<String>>> layout = parseLayout(controller.projectorLayoutLines(), definition);
        List<PreviewBlock> blocks = new ArrayList<>();
        // The bounds are seeded with opposite extremes so that the first target sets them. After
        // the loop they span every cell of the preview.
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        int maxZ = Integer.MIN_VALUE;

        // x runs from -xRadius to xRadius, which gives 2·xRadius+1 columns; y works the same way,
        // and z goes from 0 to depth-1.
        for (int x = -definition.xRadius(); x <= definition.xRadius(); ++x) {
            for (int y = -definition.yRadius(); y <= definition.yRadius(); ++y) {
                for (int z = 0; z < definition.depth(); ++z) {
                    // Example: x=-1, y=1, z=2 is one step opposite `right`, one block up and two
                    // blocks behind the controller.
                    BlockPos target = origin.m_5484_(right, x).m_6630_(y).m_5484_(back, z);
                    String token = tokenAt(layout, definition, x, y, z);
                    BlockState expected = expectedStateFor(level, origin, target, token, definition, facing);
                    BlockState current = level.m_8055_(target);
                    boolean placed = matchesExpected(current, expected, token, definition);
                    // A matching block is shown as `PLACED`. An empty cell gets the colour of its
                    // token, and any other block in the cell is flagged `INVALID`.
                    PreviewStyle style = placed
                            ? PreviewStyle.PLACED
                            : current.m_60795_() ? styleForToken(token) : PreviewStyle.INVALID;
                    blocks.add(new PreviewBlock(target, expected, style, placed));
                    minX = Math.min(minX, target.m_123341_());
                    minY = Math.min(minY, target.m_123342_());
                    minZ = Math.min(minZ, target.m_123343_());
                    maxX = Math.max(maxX, target.m_123341_());
                    maxY = Math.max(maxY, target.m_123342_());
                    maxZ = Math.max(maxZ, target.m_123343_());
                }
            }
        }

        // The preview expires 20 × 300 = 6000 game ticks after it is built.
        ACTIVE = new Preview(
                origin,
                blocks,
                minX,
                minY,
                minZ,
                maxX,
                maxY,
                maxZ,
                minecraft.f_91073_.m_46467_() + 20L * 300L
        );
        minecraft.f_91074_.m_5661_(Component.m_237110_("message.frontierworks.projector_active", definition.machineName()), true);
    }

    /**
     * Lines that are blank or contain "=" are skipped. A line ending in ":" starts a new layer,
     * and each row with exactly width tokens is appended to it. A layer is kept once it reaches
     * height rows. Rows with a different token count are dropped, and a layer that is still short
     * when the next header or the end of input arrives is discarded. Example with width 3 and
     * height 2: "a:", "C C C", "C K C" gives one layer.
     */
    private static List<List<List<String>>> parseLayout(List<String> lines, MultiblockDefinition definition) {
        List<List<List<String>>> layers = new ArrayList<>();
        List<List<String>> currentLayer = null;
        for (String line : lines) {
            if (line == null || line.isBlank()) {
                continue;
            }
            String trimmed = line.trim();
            if (trimmed.contains("=")) {
                continue;
            }
            if (trimmed.endsWith(":")) {
                if (currentLayer != null && currentLayer.size() == definition.height()) {
                    layers.add(currentLayer);
                }
                currentLayer = new ArrayList<>();
                continue;
            }
            // Rows before the first header, or after a layer has filled but before the next
            // header, belong to no layer and are ignored.
            if (currentLayer == null) {
                continue;
            }
            String[] tokens = trimmed.split("\\s+");
            if (tokens.length != definition.width()) {
                continue;
            }
            currentLayer.add(List.of(tokens));
            if (currentLayer.size() == definition.height()) {
                layers.add(currentLayer);
                currentLayer = null;
            }
        }
        if (currentLayer != null && currentLayer.size() == definition.height()) {
            layers.add(currentLayer);
        }
        return layers;
    }

    /**
     * Rows are counted from the top, so row = yRadius - y, and columns from the left, so column =
     * x + xRadius. Example with yRadius 1: y=-1 reads row 2. Any position outside the parsed grid
     * falls back to the casing token "C".
     */
    private static String tokenAt(List<List<List<String>>> layout, MultiblockDefinition definition, int x, int y, int z) {
        if (z < 0 || z >= layout.size()) {
            return "C";
        }
        List<List<String>> layer = layout.get(z);
        int row = definition.yRadius() - y;
        int columnByController = x + definition.xRadius();
        if (row < 0 || row >= layer.size() || columnByController < 0 || columnByController >= layer.get(row).size()) {
            return "C";
        }
        return layer.get(row).get(columnByController);
    }

    /**
     * Returns the state a cell should hold, used both for drawing and for the block-identity
     * check. Unknown tokens fall to casing.
     */
    private static BlockState expectedStateFor(ClientLevel level, BlockPos origin, BlockPos pos, String token, MultiblockDefinition definition, Direction facing) {
        BlockState state;
        switch (token) {
            // "K" copies whatever the world holds at the controller position, so the controller
            // cell previews the controller block itself.
            case "K" -> state = level.m_8055_(origin);
            case "I" -> state = FWContent.ITEM_INPUT_BUS.get().m_49966_();
            case "O" -> state = FWContent.ITEM_OUTPUT_BUS.get().m_49966_();
            case "E" -> state = FWContent.ENERGY_INPUT_HATCH.get().m_49966_();
            case "EO" -> state = FWContent.ENERGY_OUTPUT_HATCH.get().m_49966_();
            case "FI" -> state = FWContent.FLUID_INPUT_HATCH.get().m_49966_();
            case "FO" -> state = FWContent.FLUID_OUTPUT_HATCH.get().m_49966_();
            case "M" -> state = FWContent.MAINTENANCE_HATCH.get().m_49966_();
            case "F" -> state = FWContent.MUFFLER_HATCH.get().m_49966_();
            case "R", "P", "H" -> state = precisionState(definition);
            default -> state = casingState(definition);
        }
        // An empty result for any token other than "K" is replaced with casing, so every
        // non-controller cell has something to draw.
        if (state.m_60795_() && !"K".equals(token)) {
            state = casingState(definition);
        }
        // Each property is set only if the state has it. The ghost faces the controller's
        // direction and shows the unformed, inactive look.
        if (state.m_61138_(FrontierMachineBlock.FACING)) {
            state = state.m_61124_(FrontierMachineBlock.FACING, facing);
        }
        if (state.m_61138_(FrontierMachineBlock.FORMED)) {
            state = state.m_61124_(FrontierMachineBlock.FORMED, false);
        }
        if (state.m_61138_(FrontierMachineBlock.ACTIVE)) {
            state = state.m_61124_(FrontierMachineBlock.ACTIVE, false);
        }
        return state;
    }

    private static BlockState casingState(MultiblockDefinition definition) {
        return firstBlock(definition.casingBlocks(), Blocks.f_50075_).m_49966_();
    }

    /**
     * When the definition lists no precision casings, precision cells use the regular casing list.
     */
    private static BlockState precisionState(MultiblockDefinition definition) {
        return firstBlock(definition.precisionCasingBlocks().isEmpty() ? definition.casingBlocks() : definition.precisionCasingBlocks(), Blocks.f_50075_).m_49966_();
    }

    /**
     * Only the first supplier is used. A null or empty list, or a supplier that yields null,
     * returns the fallback.
     */
    private static Block firstBlock(List<Supplier<? extends Block>> blocks, Block fallback) {
        if (blocks == null || blocks.isEmpty()) {
            return fallback;
        }
        Block block = blocks.get(0).get();
        return block == null ? fallback : block;
    }

    /**
     * Casing and precision cells accept any block the definition recognises for that role. All
     * other tokens need exactly the expected block, ignoring state properties, so a controller
     * cell compares against the block already at the origin. An empty cell never matches.
     */
    private static boolean matchesExpected(BlockState current, BlockState expected, String token, MultiblockDefinition definition) {
        if (current.m_60795_()) {
            return false;
        }
        Block currentBlock = current.m_60734_();
        if ("C".equals(token)) {
            return definition.isCasing(currentBlock);
        }
        if ("R".equals(token)
                || "P".equals(token)
                || "H".equals(token)) {
            return definition.isPrecisionCasing(currentBlock);
        }
        return currentBlock == expected.m_60734_();
    }

    private static PreviewStyle styleForToken(String token) {
        return switch (token) {
            case "K" -> PreviewStyle.CONTROLLER;
            case "I" -> PreviewStyle.ITEM_INPUT;
            case "O" -> PreviewStyle.ITEM_OUTPUT;
            case "E" -> PreviewStyle.ENERGY_INPUT;
            case "EO" -> PreviewStyle.ENERGY_OUTPUT;
            case "FI" -> PreviewStyle.FLUID_INPUT;
            case "FO" -> PreviewStyle.FLUID_OUTPUT;
            case "M" -> PreviewStyle.MAINTENANCE;
            case "F" -> PreviewStyle.MUFFLER;
            case "R", "P", "H" -> PreviewStyle.PRECISION_CASING;
            default -> PreviewStyle.CASING;
        };
    }

    /**
     * Runs every frame but draws only during the after-translucent-blocks stage, so the ghosts
     * layer over the world's translucent geometry.
     */
    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        if (ACTIVE == null || event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null || minecraft.f_91073_.m_46467_() > ACTIVE.expiresAt()) {
            ACTIVE = null;
            return;
        }

        PoseStack matrix = event.getPoseStack();
        Vec3 camera = event.getCamera().m_90583_();
        // The player's box is padded by 0.2 horizontally and 0.25 vertically, so fading begins
        // slightly before contact.
        AABB playerFadeBox = minecraft.f_91074_.m_20191_().m_82377_(0.2D, 0.25D, 0.2D);
        MultiBufferSource.BufferSource buffer = minecraft.m_91269_().m_110104_();
        matrix.m_85836_();
        // Block positions are world coordinates, so the pose is shifted by the negative camera
        // position to draw them relative to the view.
        matrix.m_85837_(-camera.f_82479_, -camera.f_82480_, -camera.f_82481_);

        // Models are drawn first, and each flushes its own draw. Afterwards all outlines go into
        // one shared line buffer, which is flushed together with the frames at the end.
        for (PreviewBlock preview : ACTIVE.blocks()) {
            float proximityFade = proximityFade(playerFadeBox, preview.pos());
            renderGhostBlock(minecraft, matrix, buffer, preview, proximityFade);
        }

        VertexConsumer lines = buffer.m_6299_(RenderType.m_110504_());
        for (PreviewBlock preview : ACTIVE.blocks()) {
            float proximityFade = proximityFade(playerFadeBox, preview.pos());
            renderGhostOutline(matrix, lines, preview, proximityFade);
        }
        // The outer frame is lighter and more opaque. The inner one is inset by 0.04 and dimmer,
        // which gives the bounding box a doubled edge.
        renderOuterFrame(matrix, lines, ACTIVE, 0.72F, 0.76F, 0.82F, 0.30F);
        renderOuterFrame(matrix, lines, ACTIVE.inset(0.04D), 0.44F, 0.48F, 0.56F, 0.20F);
        matrix.m_85849_();
        buffer.m_109911_();
    }

    /**
     * The fade is linear between the two distances. Example: a gap of 1.875 gives t = (1.875 -
     * 0.75) / 2.25 = 0.5. The 0.05 floor keeps even touching blocks faintly visible.
     */
    private static float proximityFade(AABB playerFadeBox, BlockPos target) {
        AABB targetBox = new AABB(target.m_123341_(), target.m_123342_(), target.m_123343_(), target.m_123341_() + 1.0D, target.m_123342_() + 1.0D, target.m_123343_() + 1.0D);
        double distance = distanceBetween(playerFadeBox, targetBox);
        if (distance <= FADE_END_DISTANCE) {
            return 0.05F;
        }
        if (distance >= FADE_START_DISTANCE) {
            return 1.0F;
        }
        double t = (distance - FADE_END_DISTANCE) / (FADE_START_DISTANCE - FADE_END_DISTANCE);
        return (float) Math.max(0.05D, Math.min(1.0D, t));
    }

    /**
     * Measures the gap between the boxes on each axis, counting 0 where they overlap on that axis,
     * and returns the Euclidean length. Example: boxes 3 apart on x but overlapping on y and z
     * give 3.
     */
    private static double distanceBetween(AABB a, AABB b) {
        double dx = Math.max(0.0D, Math.max(a.f_82288_ - b.f_82291_, b.f_82288_ - a.f_82291_));
        double dy = Math.max(0.0D, Math.max(a.f_82289_ - b.f_82292_, b.f_82289_ - a.f_82292_));
        double dz = Math.max(0.0D, Math.max(a.f_82290_ - b.f_82293_, b.f_82290_ - a.f_82293_));
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /**
     * Placed cells, empty states and alphas of 0.04 or less are skipped. Scaling happens about the
     * cell centre: translate to the centre, scale, then translate back by half a block.
     */
    private static void renderGhostBlock(Minecraft minecraft, PoseStack matrix, MultiBufferSource.BufferSource buffer, PreviewBlock preview, float proximityFade) {
        if (preview.placed()) {
            return;
        }
        PreviewStyle style = preview.style();
        float alpha = style.modelAlpha() * proximityFade;
        if (alpha <= 0.04F || preview.state().m_60795_()) {
            return;
        }

        matrix.m_85836_();
        matrix.m_85837_(preview.pos().m_123341_() + 0.5D, preview.pos().m_123342_() + 0.5D, preview.pos().m_123343_() + 0.5D);
        double scale = style == PreviewStyle.INVALID ? INVALID_BLOCK_SCALE : BLOCK_SCALE;
        matrix.m_85841_((float) scale, (float) scale, (float) scale);
        matrix.m_85837_(-0.5D, -0.5D, -0.5D);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Depth writes are disabled so a translucent ghost does not hide ghosts or outlines behind
        // it. The grey tint carries the fade as alpha.
        RenderSystem.depthMask(false);
        RenderSystem.setShaderColor(0.72F, 0.72F, 0.72F, alpha);
        minecraft.m_91289_().m_110912_(
                preview.state(),
                matrix,
                buffer,
                15728880,
                OverlayTexture.f_118083_
        );
        // Flush now so this block is drawn while the tinted color and depth-mask state are set.
        buffer.m_109911_();
        // Colour, depth mask and blend are global render state, so they are restored before the
        // next block or the line pass.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.depthMask(true);
        RenderSystem.disableBlend();
        matrix.m_85849_();
    }

    /**
     * Placed cells keep only 22% of their line alpha. For `PLACED` that is 0.16 × 0.22 = 0.0352,
     * so the outline vanishes once the fade drops to about 0.71 or below.
     */
    private static void renderGhostOutline(PoseStack matrix, VertexConsumer lines, PreviewBlock preview, float proximityFade) {
        PreviewStyle style = preview.style();
        float alpha = style.lineAlpha() * proximityFade * (preview.placed() ? 0.22F : 1.0F);
        if (alpha <= 0.025F) {
            return;
        }
        // A larger inset draws a smaller box. Placed cells get the smallest box, and wrong blocks
        // get the largest so they stand out.
        double inset = preview.placed() ? 0.22D : style == PreviewStyle.INVALID ? 0.08D : 0.14D;
        LevelRenderer.m_109621_(
                matrix,
                lines,
                preview.pos().m_123341_() + inset,
                preview.pos().m_123342_() + inset,
                preview.pos().m_123343_() + inset,
                preview.pos().m_123341_() + 1.0D - inset,
                preview.pos().m_123342_() + 1.0D - inset,
                preview.pos().m_123343_() + 1.0D - inset,
                style.r(),
                style.g(),
                style.b(),
                alpha,
                style.r(),
                style.g(),
                style.b()
        );
    }

    /**
     * The maximum coordinates are block origins, so 1 is added to cover whole blocks. The extra
     * 0.002 on each side pushes the lines just outside the block faces.
     */
    private static void renderOuterFrame(PoseStack matrix, VertexConsumer lines, Preview preview, float r, float g, float b, float a) {
        LevelRenderer.m_109621_(
                matrix,
                lines,
                preview.minX() - 0.002D,
                preview.minY() - 0.002D,
                preview.minZ() - 0.002D,
                preview.maxX() + 1.002D,
                preview.maxY() + 1.002D,
                preview.maxZ() + 1.002D,
                r,
                g,
                b,
                a,
                r,
                g,
                b
        );
    }

    /**
     * The bounds are doubles so that `inset` can shrink the box by fractions of a block. `inset`
     * moves every face inward by delta and keeps the same cells and expiry.
     */
    private record Preview(BlockPos origin, List<PreviewBlock> blocks, double minX, double minY, double minZ, double maxX, double maxY, double maxZ, long expiresAt) {
        Preview inset(double delta) {
            return new Preview(origin, blocks, minX + delta, minY + delta, minZ + delta, maxX - delta, maxY - delta, maxZ - delta, expiresAt);
        }
    }

    /**
     * `state` is the expected state to draw, not what the world holds. `placed` is true exactly
     * when `style` is `PLACED`.
     */
    private record PreviewBlock(BlockPos pos, BlockState state, PreviewStyle style, boolean placed) {
    }

    /**
     * Each style gives an outline colour, the outline alpha and the ghost-model alpha. `PLACED`
     * has a model alpha of 0, and placed cells skip model drawing anyway.
     */
    private enum PreviewStyle {
        CONTROLLER(0.35F, 0.95F, 0.95F, 0.28F, 0.18F),
        PLACED(0.45F, 0.55F, 0.65F, 0.16F, 0.00F),
        CASING(0.62F, 0.74F, 0.88F, 0.34F, 0.22F),
        PRECISION_CASING(0.80F, 0.84F, 0.92F, 0.38F, 0.25F),
        ITEM_INPUT(0.34F, 0.70F, 1.0F, 0.54F, 0.34F),
        ITEM_OUTPUT(1.0F, 0.55F, 0.22F, 0.54F, 0.34F),
        FLUID_INPUT(0.24F, 0.90F, 0.85F, 0.54F, 0.34F),
        FLUID_OUTPUT(0.10F, 0.70F, 0.56F, 0.54F, 0.34F),
        ENERGY_INPUT(0.96F, 0.82F, 0.20F, 0.54F, 0.34F),
        ENERGY_OUTPUT(1.0F, 0.42F, 0.16F, 0.54F, 0.34F),
        MAINTENANCE(0.86F, 0.78F, 0.50F, 0.50F, 0.30F),
        MUFFLER(0.70F, 0.70F, 0.70F, 0.45F, 0.26F),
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
            return r;
        }

        public float g() {
            return g;
        }

        public float b() {
            return b;
        }

        public float lineAlpha() {
            return lineAlpha;
        }

        public float modelAlpha() {
            return modelAlpha;
        }
    }
}
