// Stand-in for Minecraft 1.20.1's ClipContext: only the members this project calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** A ray from one point to another through the blocks of a level. */
public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    /**
     * The block and fluid modes are stored but clipThrough never reads them: every ray stops at
     * collision shapes and passes through fluids, whereas Minecraft's ClipContext chooses the
     * block shape and the fluids it stops at from these modes.
     */
    private final Block block;
    private final Fluid fluid;
    private final Entity entity;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
        this.entity = entity;
    }

    /**
     * Visits the cells on the ray in order and stops at the first one whose block (or fluid, as
     * asked) stops it. Cells count as whole cubes.
     */
    public BlockHitResult clipThrough(BlockGetter level) {
        double x0 = from.f_82479_;
        double y0 = from.f_82480_;
        double z0 = from.f_82481_;
        double dx = to.f_82479_ - x0;
        double dy = to.f_82480_ - y0;
        double dz = to.f_82481_ - z0;
        int x = (int) Math.floor(x0);
        int y = (int) Math.floor(y0);
        int z = (int) Math.floor(z0);
        int endX = (int) Math.floor(to.f_82479_);
        int endY = (int) Math.floor(to.f_82480_);
        int endZ = (int) Math.floor(to.f_82481_);
        int stepX = (int) Math.signum(dx);
        int stepY = (int) Math.signum(dy);
        int stepZ = (int) Math.signum(dz);
        double deltaX = stepX == 0 ? Double.MAX_VALUE : Math.abs(1.0D / dx);
        double deltaY = stepY == 0 ? Double.MAX_VALUE : Math.abs(1.0D / dy);
        double deltaZ = stepZ == 0 ? Double.MAX_VALUE : Math.abs(1.0D / dz);
        double maxX = stepX == 0 ? Double.MAX_VALUE : deltaX * (stepX > 0 ? 1.0D - (x0 - Math.floor(x0)) : x0 - Math.floor(x0));
        double maxY = stepY == 0 ? Double.MAX_VALUE : deltaY * (stepY > 0 ? 1.0D - (y0 - Math.floor(y0)) : y0 - Math.floor(y0));
        double maxZ = stepZ == 0 ? Double.MAX_VALUE : deltaZ * (stepZ > 0 ? 1.0D - (z0 - Math.floor(z0)) : z0 - Math.floor(z0));
        Direction face = Direction.UP;
        double t = 0.0D;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        while (true) {
            cursor.m_122178_(x, y, z);
            if (stops(level, cursor)) {
                Vec3 hit = new Vec3(x0 + dx * t, y0 + dy * t, z0 + dz * t);
                return new BlockHitResult(hit, face, cursor.m_7949_(), t == 0.0D);
            }
            if (x == endX && y == endY && z == endZ) {
                break;
            }
            if (maxX < maxY && maxX < maxZ) {
                if (maxX > 1.0D) {
                    break;
                }
                t = maxX;
                x += stepX;
                maxX += deltaX;
                face = stepX > 0 ? Direction.WEST : Direction.EAST;
            } else if (maxY < maxZ) {
                if (maxY > 1.0D) {
                    break;
                }
                t = maxY;
                y += stepY;
                maxY += deltaY;
                face = stepY > 0 ? Direction.DOWN : Direction.UP;
            } else {
                if (maxZ > 1.0D) {
                    break;
                }
                t = maxZ;
                z += stepZ;
                maxZ += deltaZ;
                face = stepZ > 0 ? Direction.NORTH : Direction.SOUTH;
            }
        }
        return BlockHitResult.m_82426_(to, face, new BlockPos(endX, endY, endZ));
    }

    // COLLIDER stops at blocks with a collision shape; NONE lets the ray pass through fluids.
    private boolean stops(BlockGetter level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        return !state.m_60812_(level, pos).m_83281_();
    }

    public Entity entity() {
        return entity;
    }

    /**
     * Only COLLIDER exists here; Minecraft's enum also has OUTLINE and VISUAL modes.
     */
    public enum Block {
        COLLIDER
    }

    /**
     * Only NONE exists here; Minecraft's enum also has SOURCE_ONLY and ANY.
     */
    public enum Fluid {
        NONE
    }
}
