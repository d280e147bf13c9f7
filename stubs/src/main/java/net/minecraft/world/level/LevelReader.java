// Stand-in for Minecraft 1.20.1's LevelReader: only the members this project calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.Heightmap;

/** Read access to a level: blocks, heights and loaded chunks. */
public interface LevelReader extends BlockGetter {
    // getHeight: the y above the top block matching the heightmap type
    int m_6924_(Heightmap.Types type, int x, int z);

    // hasChunkAt
    boolean m_46805_(BlockPos pos);

    // isEmptyBlock
    default boolean m_46859_(BlockPos pos) {
        return m_8055_(pos).m_60795_();
    }
}
