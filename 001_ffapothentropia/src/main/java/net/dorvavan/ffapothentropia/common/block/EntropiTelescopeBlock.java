/*
 * Minimal block that places an EntropiTelescopeBlockEntity at its position and renders its model;
 * it defines no ticker and no removal hook, so it adds nothing to the default block handling.
 */
package net.dorvavan.ffapothentropia.common.block;

import net.dorvavan.ffapothentropia.common.blockentity.EntropiTelescopeBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class EntropiTelescopeBlock extends Block implements EntityBlock {
    public EntropiTelescopeBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new EntropiTelescopeBlockEntity(pos, state);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }
}
