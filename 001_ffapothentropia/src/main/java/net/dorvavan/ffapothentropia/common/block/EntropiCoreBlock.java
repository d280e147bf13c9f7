/*
 * Block whose EntropiCoreBlockEntity is driven each tick through
 * EntropiCoreBlockEntity.tickServer, while the block itself is drawn INVISIBLE. The ticker is
 * handed out only when level.m_5776_() is false and the requested type is the registered core
 * block entity type, so the cast inside the lambda only runs for that type.
 */
package net.dorvavan.ffapothentropia.common.block;

import net.dorvavan.ffapothentropia.ModContent;
import net.dorvavan.ffapothentropia.common.blockentity.EntropiCoreBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class EntropiCoreBlock extends Block implements EntityBlock {
    public EntropiCoreBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new EntropiCoreBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Returning null means no ticker: when level.m_5776_() is true, or for any other block
        // entity type, this block supplies no tick.
        if (level.m_5776_() || type != ModContent.ENTROPI_CORE_BLOCK_ENTITY.get()) {
            return null;
        }
        return (lvl, blockPos, blockState, be) -> EntropiCoreBlockEntity.tickServer(lvl, blockPos, blockState, (EntropiCoreBlockEntity) be);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.INVISIBLE;
    }
}
