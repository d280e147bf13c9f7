// Stand-in for Minecraft 1.20.1's ChunkAccess: only the members this project calls.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/** A 16x16 column of the world. */
public abstract class ChunkAccess implements BlockGetter {
    protected final ChunkPos chunkPos;

    protected ChunkAccess(ChunkPos chunkPos) {
        this.chunkPos = chunkPos;
    }

    // getPos
    public ChunkPos m_7697_() {
        return chunkPos;
    }

    // setBlockState: returns the previous state, or null when nothing changed
    public abstract BlockState m_6978_(BlockPos pos, BlockState state, boolean isMoving);

    /** The y of the top block matching the type in a column, given by its local x and z. */
    public abstract int topY(Heightmap.Types type, int localX, int localZ);
}
