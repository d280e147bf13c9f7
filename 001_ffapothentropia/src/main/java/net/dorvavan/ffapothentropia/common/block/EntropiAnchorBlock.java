/*
 * Block that carries an EntropiAnchorBlockEntity, draws its normal model, and empties that
 * entity's stored items into the world when it is replaced by a different block. The drop runs in
 * m_6810_ before the superclass call, while the block entity can still be found at the position.
 */
package net.dorvavan.ffapothentropia.common.block;

import net.dorvavan.ffapothentropia.common.blockentity.EntropiAnchorBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class EntropiAnchorBlock extends Block implements EntityBlock {
    public EntropiAnchorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new EntropiAnchorBlockEntity(pos, state);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Items drop only when the old state does not match the new state's block by m_60713_, so
        // a state-only change keeps them. It also needs level.m_5776_() to be false and the entity
        // at pos to be an anchor.
        if (!state.m_60713_(newState.m_60734_()) && !level.m_5776_() && level.m_7702_(pos) instanceof EntropiAnchorBlockEntity anchor) {
            anchor.dropContents(level);
        }
        super.m_6810_(state, level, pos, newState, isMoving);
    }
}
