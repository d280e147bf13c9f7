// Stand-in for Minecraft 1.20.1's TickingBlockEntity: only the members this project calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;

/** One entry in a level's list of block-entity tickers. */
public interface TickingBlockEntity {
    void tick();

    // isRemoved
    boolean m_142220_();

    BlockPos getPos();
}
