/*
 * Makes the Hellstar engine start on use and gives its block entity a ticker. Only the main hand
 * counts. The client reports success straight away, and on the server the block entity's start
 * decides whether anything happens. Unlike the sea mine and watch console blocks, the ticker is
 * returned on both logical sides.
 */
package net.dorvavan.ffbox.common.block;

import net.dorvavan.ffbox.common.FFContent;
import net.dorvavan.ffbox.common.blockentity.HellstarEngineBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.jetbrains.annotations.Nullable;

/**
 * The Hellstar engine. Using it starts the engine's sequence; the block entity ticks on both
 * sides, since the client timer drives the renderer.
 */
public final class HellstarEngineBlock extends BaseEntityBlock {
    public HellstarEngineBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Use fires once for each hand. Ignoring the off hand keeps one click from calling start
        // twice.
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }
        // The client never calls start; it only reports success while the server decides.
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }
        // start refuses while a sequence is already running.
        if (level.m_7702_(pos) instanceof HellstarEngineBlockEntity engine && engine.start(player)) {
            // CONSUME only when start accepted. A missing or foreign block entity, or a refused
            // start, falls through to PASS.
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // BaseEntityBlock renders invisible by default; MODEL draws the block's own model.
        return RenderShape.MODEL;
    }

    @Override
    @Nullable
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new HellstarEngineBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // The helper returns the ticker only when the requested type is the engine's own block
        // entity type, and null otherwise.
        return m_152132_(type, FFContent.HELLSTAR_ENGINE_BE.get(),
                (lvl, blockPos, blockState, entity) -> HellstarEngineBlockEntity.tick(lvl, blockPos, blockState, entity));
    }
}
