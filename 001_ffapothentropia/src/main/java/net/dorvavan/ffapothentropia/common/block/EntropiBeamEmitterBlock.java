/*
 * Plain block that puts an EntropiBeamEmitterBlockEntity at each of its positions and renders with
 * its model; it hands out no ticker, so nothing here drives that entity each tick.
 */
package net.dorvavan.ffapothentropia.common.block;

import net.dorvavan.ffapothentropia.common.blockentity.EntropiBeamEmitterBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class EntropiBeamEmitterBlock extends Block implements EntityBlock {
    public EntropiBeamEmitterBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new EntropiBeamEmitterBlockEntity(pos, state);
    }

    /**
     * MODEL keeps the block's own model drawn, unlike the core block, which returns INVISIBLE.
     */
    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }
}
