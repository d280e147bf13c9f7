// Stand-in for Minecraft 1.20.1's BlockGetter: only the members this project calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Read access to blocks and block entities, with the build height range. */
public interface BlockGetter {
    // getBlockState
    BlockState m_8055_(BlockPos pos);

    // getBlockEntity
    BlockEntity m_7702_(BlockPos pos);

    // getMinBuildHeight
    int m_141937_();

    // getMaxBuildHeight (exclusive)
    int m_151558_();
}
