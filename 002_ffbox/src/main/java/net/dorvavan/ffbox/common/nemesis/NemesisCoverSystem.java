/*
 * Measures how much block cover stands between an attacking station position and a player's eye by
 * casting repeated block-collider rays from the station end toward the eye. Each distinct block
 * struck adds its strength, and the layers combine so that cover approaches but never exceeds 1.
 * Reinforced blocks end the trace at once with full cover. The result records the combined
 * strength, the strongest kind of cover met, where it was hit, and whether it counts as blocking
 * sight.
 */
package net.dorvavan.ffbox.common.nemesis;

import java.util.HashSet;
import java.util.Set;

import net.dorvavan.ffbox.common.FFContent;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class NemesisCoverSystem {
    /**
     * Caps every pass of the trace loop, including passes that only step past a block already
     * counted, so at most ten rays are cast.
     */
    private static final int MAX_LAYERS = 10;
    private static final float REINFORCED_CONCRETE_STRENGTH = 1f;

    private NemesisCoverSystem() {
    }

    /**
     * Null inputs and a station sitting on the eye give open cover; otherwise layers are traced
     * from the capped station point toward the eye.
     */
    public static CoverResult evaluate(ServerLevel level, Player player, Vec3 stationPosition) {
        if (level == null || player == null || stationPosition == null) {
            return CoverResult.open();
        }

        Vec3 eye = player.m_146892_();
        // The ray starts from the capped point, not the raw station, so very high stations are
        // traced from a point no more than 24 above the level's height value.
        Vec3 cursor = capToWorldHeight(level, stationPosition, eye);
        Vec3 toEye = eye.m_82546_(cursor);
        if (toEye.m_82556_() < 1.0E-5) {
            return CoverResult.open();
        }
        Vec3 direction = toEye.m_82541_();

        Set<BlockPos> seen = new HashSet<>();
        float opaqueCover = 0f;
        CoverKind strongestKind = CoverKind.OPEN;
        // Stays at the origin with kind OPEN and the eye as hit point when no layer adds strength.
        BlockPos strongestPos = BlockPos.f_121853_;
        Vec3 strongestHit = eye;

        for (int layer = 0; layer < MAX_LAYERS; layer++) {
            BlockHitResult hit = level.m_45547_(new ClipContext(
                    cursor,
                    eye,
                    ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE,
                    player
            ));

            // The trace ends when nothing more is hit or the hit lies right beside the eye
            // (measure under 0.20), so the player's own surroundings at the eye are not counted.
            if (hit.m_6662_() == HitResult.Type.MISS || hit.m_82450_().m_82557_(eye) < 0.20D) {
                break;
            }

            BlockPos hitPos = hit.m_82425_();
            if (!seen.add(hitPos)) {
                // This block was already counted; step past it.
                cursor = hit.m_82450_().m_82549_(direction.m_82490_(1.05D));
                continue;
            }

            BlockState state = level.m_8055_(hitPos);
            CoverLayer layerStrength = strengthFor(level, hitPos, state);
            // One reinforced block decides the result: full strength, reinforced kind and blocking
            // sight, with no further layers traced.
            if (layerStrength.strength >= REINFORCED_CONCRETE_STRENGTH) {
                return new CoverResult(1f, CoverKind.REINFORCED_CONCRETE, hitPos, hit.m_82450_(), true);
            }

            // Layers combine as one minus the product of what each lets through; a 0.62 solid then
            // a 0.30 canopy give 1 - 0.38 * 0.70 = 0.734.
            opaqueCover = 1f - ((1f - opaqueCover) * (1f - layerStrength.strength));
            // A layer replaces the recorded strongest only if it beats that kind's base value, so
            // a 0.78 heavy is not replaced by a later 0.62 solid but is replaced by a later 0.93
            // heavy.
            if (layerStrength.strength > kindBaseStrength(strongestKind)) {
                strongestKind = layerStrength.kind;
                strongestPos = hitPos;
                strongestHit = hit.m_82450_();
            }

            // Cover is effectively total; stop tracing further layers.
            if (opaqueCover >= 0.985f) {
                opaqueCover = 0.985f;
                break;
            }

            // Moves the next ray's start 1.05 past the hit along the station-to-eye direction so
            // the same block is not struck again.
            cursor = hit.m_82450_().m_82549_(direction.m_82490_(1.05D));
            if (cursor.m_82557_(eye) < 0.25D) {
                break;
            }
        }

        // Anything above 0.08 counts as blocking sight, so a single weak layer (0.18) already
        // blocks it.
        boolean blocksLineOfSight = opaqueCover > 0.08f;
        return new CoverResult(opaqueCover, strongestKind, strongestPos, strongestHit, blocksLineOfSight);
    }

    /**
     * When the station is above the ceiling, returns the point on the eye-to-station segment at
     * the ceiling height; with the eye at y 70, the station at y 400 and a ceiling of 344, t = 274
     * / 330, about 0.83 of the way out.
     */
    private static Vec3 capToWorldHeight(ServerLevel level, Vec3 attackerPosition, Vec3 eye) {
        double topY = (double) level.m_151558_() + 24.0D;
        if (attackerPosition.f_82480_ <= topY) {
            return attackerPosition;
        }

        double dy = attackerPosition.f_82480_ - eye.f_82480_;
        if (Math.abs(dy) < 1.0E-6) {
            return new Vec3(attackerPosition.f_82479_, topY, attackerPosition.f_82481_);
        }
        double t = (topY - eye.f_82480_) / dy;
        t = Math.max(0D, Math.min(1D, t));
        return eye.m_82549_(attackerPosition.m_82546_(eye).m_82490_(t));
    }

    /**
     * Checks run in a fixed order and the first match wins: reinforced blocks, the two heavy
     * groups, the canopy tag, the weak group, then the two shape-based tests for solid and
     * partial, and finally open with no strength.
     */
    private static CoverLayer strengthFor(ServerLevel level, BlockPos pos, BlockState state) {
        if (state.m_60713_(FFContent.REINFORCED_CONCRETE.get()) || state.m_60713_(Blocks.f_50752_)) {
            return new CoverLayer(REINFORCED_CONCRETE_STRENGTH, CoverKind.REINFORCED_CONCRETE);
        }

        if (state.m_60713_(Blocks.f_50721_) || state.m_60713_(Blocks.f_50080_) || state.m_60713_(Blocks.f_50723_)
                || state.m_60713_(Blocks.f_50722_)) {
            return new CoverLayer(0.93f, CoverKind.HEAVY);
        }

        if (state.m_60713_(Blocks.f_50075_)
                || state.m_60713_(Blocks.f_152559_)
                || state.m_60713_(Blocks.f_152589_)
                || state.m_60713_(Blocks.f_220863_)) {
            return new CoverLayer(0.78f, CoverKind.HEAVY);
        }

        if (state.m_204336_(BlockTags.f_13035_)) {
            return new CoverLayer(0.30f, CoverKind.CANOPY);
        }

        if (state.m_60713_(Blocks.f_50058_)
                || state.m_60713_(Blocks.f_152498_)
                || state.m_204336_(BlockTags.f_13089_)) {
            return new CoverLayer(0.18f, CoverKind.WEAK);
        }

        if (state.m_60838_(level, pos)) {
            return new CoverLayer(0.62f, CoverKind.SOLID);
        }

        VoxelShape shape = state.m_60812_(level, pos);
        if (!shape.m_83281_()) {
            return new CoverLayer(0.38f, CoverKind.PARTIAL);
        }

        return new CoverLayer(0f, CoverKind.OPEN);
    }

    /**
     * Base values used only to rank kinds when choosing the strongest layer; each sits slightly
     * below the layer strengths that kind can produce.
     */
    private static float kindBaseStrength(CoverKind kind) {
        return switch (kind) {
            case REINFORCED_CONCRETE -> 1f;
            case HEAVY -> 0.90f;
            case SOLID -> 0.60f;
            case PARTIAL -> 0.35f;
            case CANOPY -> 0.28f;
            case WEAK -> 0.15f;
            case OPEN -> 0f;
        };
    }

    private record CoverLayer(float strength, CoverKind kind) {
    }

    public record CoverResult(
            float strength,
            CoverKind kind,
            BlockPos hitPos,
            Vec3 hitLocation,
            boolean blocksLineOfSight
    ) {
        /**
         * Clamps strength to 0 through 1 and replaces null kind, position and hit point with OPEN
         * and origin values, so callers never see nulls.
         */
        public CoverResult {
            strength = Math.max(0f, Math.min(1f, strength));
            kind = kind == null ? CoverKind.OPEN : kind;
            hitPos = hitPos == null ? BlockPos.f_121853_ : hitPos;
            hitLocation = hitLocation == null ? Vec3.f_82478_ : hitLocation;
        }

        public static CoverResult open() {
            return new CoverResult(0f, CoverKind.OPEN, BlockPos.f_121853_, Vec3.f_82478_, false);
        }

        public boolean reinforcedConcrete() {
            return kind == CoverKind.REINFORCED_CONCRETE;
        }
    }

    public enum CoverKind {
        OPEN,
        WEAK,
        CANOPY,
        PARTIAL,
        SOLID,
        HEAVY,
        REINFORCED_CONCRETE
    }
}
