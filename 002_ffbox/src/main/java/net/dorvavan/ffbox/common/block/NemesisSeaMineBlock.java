/*
 * Places the sea mine's block entity and ticks it only on the server. The block is drawn with its
 * model. It has no use action, so all its behaviour lives in the block entity's tick.
 */
package net.dorvavan.ffbox.common.block;

import net.dorvavan.ffbox.common.FFContent;
import net.dorvavan.ffbox.common.blockentity.NemesisSeaMineBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * The sea mine. Its block entity watches for players on the server.
 */
public final class NemesisSeaMineBlock extends BaseEntityBlock {
    public NemesisSeaMineBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // MODEL overrides BaseEntityBlock's invisible default.
        return RenderShape.MODEL;
    }

    @Override
    @Nullable
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new NemesisSeaMineBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // The client gets no ticker at all. On the server, a block entity of any other type also
        // gets null.
        return level.f_46443_ ? null : m_152132_(type, FFContent.NEMESIS_SEA_MINE_BE.get(),
                (lvl, blockPos, blockState, entity) -> NemesisSeaMineBlockEntity.tick(lvl, blockPos, blockState, entity));
    }
}
