/*
 * Ring emitter block with a boolean FORMED state that switches how it renders and which shapes it
 * reports. Unformed, it draws its model and uses the superclass shapes; formed, it is drawn
 * invisible and answers with fixed Shapes values. Its EntropiRingEmitterBlockEntity is ticked
 * through tickServer under the same guard as the core block. Breaking a formed emitter while
 * player.m_7500_() is false drops a batch of emitter items, sized from the block entity's
 * emitterBlockCount, before normal breaking goes on.
 */
package net.dorvavan.ffapothentropia.common.block;

import net.dorvavan.ffapothentropia.ModContent;
import net.dorvavan.ffapothentropia.common.blockentity.EntropiRingEmitterBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class EntropiRingEmitterBlock extends Block implements EntityBlock {
    /**
     * Registered in m_7926_; without that, the constructor could not set it on the default state.
     */
    public static final BooleanProperty FORMED = BooleanProperty.m_61465_("formed");

    public EntropiRingEmitterBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Every new placement starts unformed; nothing in this class sets FORMED to true.
        m_49959_(f_49792_.m_61090_().m_61124_(FORMED, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FORMED);
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new EntropiRingEmitterBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        if (level.m_5776_() || type != ModContent.ENTROPI_RING_EMITTER_BLOCK_ENTITY.get()) {
            return null;
        }
        return (lvl, blockPos, blockState, be) -> EntropiRingEmitterBlockEntity.tickServer(lvl, blockPos, blockState, (EntropiRingEmitterBlockEntity) be);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return state.m_61143_(FORMED) ? RenderShape.INVISIBLE : RenderShape.MODEL;
    }

    @Override
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // When formed, this returns Shapes.m_83144_() and m_5909_ returns Shapes.m_83040_(); when
        // unformed, both defer to Block.
        return state.m_61143_(FORMED) ? Shapes.m_83144_() : super.m_5939_(state, level, pos, context);
    }

    @Override
    public VoxelShape m_5909_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return state.m_61143_(FORMED) ? Shapes.m_83040_() : super.m_5909_(state, level, pos, context);
    }

    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        if (!level.m_5776_() && state.m_61143_(FORMED) && !player.m_7500_()
            && level.m_7702_(pos) instanceof EntropiRingEmitterBlockEntity emitter) {
            // The refund is at least 8 items and otherwise emitterBlockCount() - 1. For example, a
            // count of 12 gives 11 items and a count of 5 gives 8.
            int refund = Math.max(8, emitter.emitterBlockCount() - 1);
            for (int i = 0; i < refund; i++) {
                m_49840_(level, pos, new ItemStack(ModContent.ENTROPI_RING_EMITTER_ITEM.get()));
            }
        }

        // The superclass call runs in every case, after any refund items have been spawned.
        super.m_5707_(level, pos, state, player);
    }
}
