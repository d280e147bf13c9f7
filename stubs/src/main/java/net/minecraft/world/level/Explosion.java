// Stand-in for Minecraft 1.20.1's Explosion: only the members this project calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * A blast: hurts entities within twice its radius, the closer the harder, and (unless it leaves
 * blocks alone) breaks the blocks its power overcomes.
 */
public class Explosion {
    private static final int MAX_BLOCK_RADIUS = 16;

    private final Level level;
    private final Entity source;
    private final double x;
    private final double y;
    private final double z;
    private final float radius;
    /**
     * Kept only for fire(); unlike Minecraft, the blast never sets fire.
     */
    private final boolean fire;
    private final boolean breaksBlocks;
    private final List<BlockPos> brokenBlocks = new ArrayList<>();

    public Explosion(Level level, Entity source, double x, double y, double z, float radius, boolean fire, boolean breaksBlocks) {
        this.level = level;
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
        this.fire = fire;
        this.breaksBlocks = breaksBlocks;
    }

    public void explode() {
        if (breaksBlocks) {
            breakBlocks();
        }
        hurtEntities();
    }

    private void breakBlocks() {
        // Blocks are picked within a sphere capped at 16, with power falling off linearly and with
        // no randomness, unlike Minecraft, whose explosion casts rays whose strength fades
        // randomly through the blocks they cross.
        int reach = (int) Math.ceil(Math.min(radius, MAX_BLOCK_RADIUS));
        BlockPos center = new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
        for (int dx = -reach; dx <= reach; dx++) {
            for (int dy = -reach; dy <= reach; dy++) {
                for (int dz = -reach; dz <= reach; dz++) {
                    double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
                    if (distance > radius) {
                        continue;
                    }
                    BlockPos pos = center.m_7918_(dx, dy, dz);
                    BlockState state = level.m_8055_(pos);
                    if (state.m_60795_()) {
                        continue;
                    }
                    float resistance = state.m_60734_().explosionResistance();
                    double power = radius * (1.0D - distance / radius) * 1.3D;
                    if (state.m_60734_().destroyTime() >= 0.0F && power > (resistance + 0.3F) * 0.3F) {
                        brokenBlocks.add(pos);
                    }
                }
            }
        }
        for (BlockPos pos : brokenBlocks) {
            level.destroyBlock(pos, true);
        }
    }

    private void hurtEntities() {
        double reach = radius * 2.0D;
        AABB area = new AABB(x - reach - 1.0D, y - reach - 1.0D, z - reach - 1.0D, x + reach + 1.0D, y + reach + 1.0D, z + reach + 1.0D);
        for (Entity entity : level.m_6249_(source, area, entity -> true)) {
            double distance = Math.sqrt(entity.m_20275_(x, y, z)) / reach;
            if (distance > 1.0D) {
                continue;
            }
            // Impact is not scaled by how much of the entity the blast can see, and no knockback
            // is applied, unlike Minecraft.
            double impact = 1.0D - distance;
            float damage = (float) ((impact * impact + impact) / 2.0D * 7.0D * reach + 1.0D);
            entity.m_6469_(level.m_269111_().explosion(source, source), damage);
        }
    }

    public boolean fire() {
        return fire;
    }
}
