/*
 * Sends a command with a side direction to a single-block powered machine. The payload is
 * position, action and direction, encoded and decoded in that order. On the server the handler
 * queues main-thread work that drops messages without a sending player. That work also drops
 * messages failing the range check against the block centre. For a powered machine block entity,
 * the action and direction are handed to handleMachineAction.
 */
package net.dorvavan.frontierworks.common.network;

import java.util.function.Supplier;

import net.dorvavan.frontierworks.common.blockentity.AbstractFrontierPoweredMachineBlockEntity;
import net.dorvavan.frontierworks.common.singleblock.SingleblockMachineAction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

public record SingleblockMachineActionPacket(BlockPos pos, SingleblockMachineAction action, Direction direction) {
    /**
     * The action and the direction are written with the same call, one after the other, so the
     * read side must take them back in the same order.
     */
    public static void encode(SingleblockMachineActionPacket message, FriendlyByteBuf buffer) {
        buffer.m_130064_(message.pos);
        buffer.m_130068_(message.action);
        buffer.m_130068_(message.direction);
    }

    public static SingleblockMachineActionPacket decode(FriendlyByteBuf buffer) {
        // The action is decoded before the direction; swapping them would read each value as the
        // wrong enum.
        return new SingleblockMachineActionPacket(buffer.m_130135_(), buffer.m_130066_(SingleblockMachineAction.class), buffer.m_130066_(Direction.class));
    }

    public static void handle(SingleblockMachineActionPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player != null) {
                // Messages are dropped when m_20275_ measured against the block centre exceeds
                // 64.0, the same limit the other packets use.
                if (!(player.m_20275_((double)message.pos.m_123341_() + (double)0.5F, (double)message.pos.m_123342_() + (double)0.5F, (double)message.pos.m_123343_() + (double)0.5F) > (double)64.0F)) {
                    BlockEntity blockEntity = player.m_9236_().m_7702_(message.pos);
                    // Only powered machine block entities react; the machine itself interprets the
                    // action and direction.
                    if (blockEntity instanceof AbstractFrontierPoweredMachineBlockEntity) {
                        AbstractFrontierPoweredMachineBlockEntity poweredMachine = (AbstractFrontierPoweredMachineBlockEntity)blockEntity;
                        poweredMachine.handleMachineAction(message.action, message.direction);
                    }

                }
            }
        });
        context.setPacketHandled(true);
    }
}
