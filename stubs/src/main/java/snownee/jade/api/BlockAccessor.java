// Stand-in for Jade's BlockAccessor: the block a player looks at, read from the level.
package snownee.jade.api;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockAccessor {
    private final Level level;
    private final Player player;
    private final BlockPos position;

    public BlockAccessor(Level level, Player player, BlockPos position) {
        this.level = level;
        this.player = player;
        this.position = position;
    }

    public Level getLevel() {
        return level;
    }

    public Player getPlayer() {
        return player;
    }

    public BlockPos getPosition() {
        return position;
    }

    /**
     * Reads the state from the level on every call, whereas Jade's accessor returns the state
     * captured when it was built.
     */
    public BlockState getBlockState() {
        return level.m_8055_(position);
    }

    public Block getBlock() {
        return getBlockState().m_60734_();
    }
}
