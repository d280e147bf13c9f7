/*
 * Turns a block into a proximity mine. Each mine checks once every 10 ticks, on a phase derived
 * from its position, for a player whose distance from the block's centre is 10 blocks or less. A
 * player filtered out by m_5833_ does not count. The first match detonates the mine: the block is
 * replaced, sound and particles play, and an explosion of power 6 follows.
 */
package net.dorvavan.ffbox.common.blockentity;

import java.util.List;

import net.dorvavan.ffbox.common.FFContent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * Server-side proximity trigger for Nemesis Sea Mines.
 */
public class NemesisSeaMineBlockEntity extends BlockEntity {
    /**
     * Checks are spaced this many ticks apart to limit entity searches.
     */
    private static final int CHECK_INTERVAL_TICKS = 10;
    private static final double TRIGGER_RADIUS = 10.0;
    private static final double TRIGGER_RADIUS_SQ = TRIGGER_RADIUS * TRIGGER_RADIUS;
    private static final float EXPLOSION_POWER = 6.0f;

    private int tickOffset = -1;

    public NemesisSeaMineBlockEntity(BlockPos pos, BlockState state) {
        super(FFContent.NEMESIS_SEA_MINE_BE.get(), pos, state);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, NemesisSeaMineBlockEntity mine) {
        if (level.f_46443_) {
            return;
        }
        mine.tickServer((ServerLevel) level, pos);
    }

    private void tickServer(ServerLevel level, BlockPos pos) {
        if (tickOffset < 0) {
            // Position hash computed once, as -1 marks "not yet set". Example: pos (1, 64, 2)
            // gives 31 + 1088 + 26 = 1145, and floorMod 10 gives 5. floorMod keeps the phase
            // non-negative at negative coordinates, so mines spread their checks across ticks.
            tickOffset = Math.floorMod(pos.m_123341_() * 31 + pos.m_123342_() * 17 + pos.m_123343_() * 13, CHECK_INTERVAL_TICKS);
        }
        if ((level.m_46467_() + tickOffset) % CHECK_INTERVAL_TICKS != 0L) {
            return;
        }

        double x = pos.m_123341_() + 0.5;
        double y = pos.m_123342_() + 0.5;
        double z = pos.m_123343_() + 0.5;
        // The box reaches 10 blocks past the block on each side; its corners lie outside the
        // radius, hence the squared-distance test below.
        AABB search = new AABB(pos).m_82400_(TRIGGER_RADIUS);
        List<ServerPlayer> players = level.m_6443_(ServerPlayer.class, search, candidate -> !candidate.m_5833_());
        for (ServerPlayer player : players) {
            if (player.m_20275_(x, y, z) <= TRIGGER_RADIUS_SQ) {
                // The first player found within TRIGGER_RADIUS_SQ of the centre triggers the mine;
                // the return stops any further checks.
                detonate(level, pos, x, y, z);
                return;
            }
        }
    }

    private void detonate(ServerLevel level, BlockPos pos, double x, double y, double z) {
        // If the block here is no longer the sea mine, nothing happens, so a stale entity cannot
        // explode.
        if (!level.m_8055_(pos).m_60713_(FFContent.NEMESIS_SEA_MINE.get())) {
            return;
        }

        // The mine block is replaced before the explosion, so its own state is gone by the time
        // the blast runs.
        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 35);
        level.m_5594_(null, pos, SoundEvents.f_11738_, SoundSource.BLOCKS, 1.8f, 0.45f);
        level.m_8767_(ParticleTypes.f_123762_, x, y, z, 24, 0.6, 0.6, 0.6, 0.03);
        level.m_8767_(ParticleTypes.f_175830_, x, y, z, 32, 0.9, 0.9, 0.9, 0.08);
        // The blast uses EXPLOSION_POWER and ExplosionInteraction.TNT, centred on the block
        // centre.
        level.m_255391_(null, x, y, z, EXPLOSION_POWER, false, Level.ExplosionInteraction.TNT);
    }
}
