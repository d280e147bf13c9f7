/*
 * Carries a controller command from a client to the server. The payload is a block position and a
 * ControllerAction, written and read in that order. On the server the handler queues work on the
 * main thread. That work ignores messages without a sending player. It then applies a range check
 * to the sender against the block centre. Only a block entity of the multiblock controller type
 * receives the action.
 */
package net.dorvavan.frontierworks.common.network;

import java.util.function.Supplier;

import net.dorvavan.frontierworks.common.blockentity.AbstractFrontierMultiblockControllerBlockEntity;
import net.dorvavan.frontierworks.common.multiblock.ControllerAction;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

public record ControllerActionPacket(BlockPos pos, ControllerAction action) {
    /**
     * The position is written before the action, and decode reads them in the same order.
     */
    public static void encode(ControllerActionPacket message, FriendlyByteBuf buffer) {
        buffer.m_130064_(message.pos);
        buffer.m_130068_(message.action);
    }

    public static ControllerActionPacket decode(FriendlyByteBuf buffer) {
        return new ControllerActionPacket(buffer.m_130135_(), buffer.m_130066_(ControllerAction.class));
    }

    public static void handle(ControllerActionPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        // The world is touched only inside the queued work, so lookups and state changes happen on
        // the main thread rather than the network thread.
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // A null sender means no player sent the message, and such messages are dropped.
            if (player != null) {
                // The value from m_20275_ is computed against the block centre, with 0.5 added to
                // each coordinate. The message is dropped when it is above 64.0, while exactly
                // 64.0 still passes.
                if (!(player.m_20275_((double)message.pos.m_123341_() + (double)0.5F, (double)message.pos.m_123342_() + (double)0.5F, (double)message.pos.m_123343_() + (double)0.5F) > (double)64.0F)) {
                    BlockEntity blockEntity = player.m_9236_().m_7702_(message.pos);
                    // A position that holds no controller, for example because the block was
                    // broken after the click, is silently ignored.
                    if (blockEntity instanceof AbstractFrontierMultiblockControllerBlockEntity) {
                        AbstractFrontierMultiblockControllerBlockEntity<?> controller = (AbstractFrontierMultiblockControllerBlockEntity)blockEntity;
                        controller.handleControllerAction(message.action);
                    }

                }
            }
        });
        // The packet is marked handled right away, before the queued work runs.
        context.setPacketHandled(true);
    }
}
