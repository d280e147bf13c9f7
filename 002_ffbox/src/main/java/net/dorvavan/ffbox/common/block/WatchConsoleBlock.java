/*
 * Opens the watch console for a player on use and ticks its block entity on the server. Use does
 * nothing on the client except report success. On the server, the console's openFor handles the
 * player. The server tick refreshes nearby viewers.
 */
package net.dorvavan.ffbox.common.block;

import net.dorvavan.ffbox.common.FFContent;
import net.dorvavan.ffbox.common.blockentity.WatchConsoleBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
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
 * The watch console. Using it opens the console screen with a fresh world-state snapshot; the
 * block entity refreshes nearby viewers on the server.
 */
public final class WatchConsoleBlock extends BaseEntityBlock {
    public WatchConsoleBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // The client reports success without opening anything; the server sends the screen.
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }
        // Needs both a server-side player and this block's console entity. Otherwise use passes.
        if (player instanceof ServerPlayer serverPlayer && level.m_7702_(pos) instanceof WatchConsoleBlockEntity console) {
            console.openFor(serverPlayer);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // MODEL overrides BaseEntityBlock's invisible default.
        return RenderShape.MODEL;
    }

    @Override
    @Nullable
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new WatchConsoleBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Null on the client, so serverTick runs only server-side and only for the console's own
        // block entity type.
        return level.f_46443_ ? null : m_152132_(type, FFContent.WATCH_CONSOLE_BE.get(),
                (lvl, blockPos, blockState, entity) -> WatchConsoleBlockEntity.serverTick(lvl, blockPos, blockState, entity));
    }
}
