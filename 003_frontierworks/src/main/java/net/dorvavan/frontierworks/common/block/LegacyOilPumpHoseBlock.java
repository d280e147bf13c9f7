/*
 * Block that only reports an invisible render shape, so no model is drawn for it while it still
 * occupies its position.
 */
package net.dorvavan.frontierworks.common.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public final class LegacyOilPumpHoseBlock extends Block {
    public LegacyOilPumpHoseBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.INVISIBLE;
    }
}
