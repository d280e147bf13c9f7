/*
 * Lets a client pick a target stack for a multiblock controller. The payload is a position
 * followed by an item stack. On the server the handler queues main-thread work that drops messages
 * without a sending player. The same work drops requests failing the range check against the block
 * centre. For a controller block entity, the adjusted stack is passed on as the filter of the
 * controller's first input bus.
 */
package net.dorvavan.frontierworks.common.network;

import java.util.function.Supplier;

import net.dorvavan.frontierworks.common.blockentity.AbstractFrontierMultiblockControllerBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

public record ControllerRecipeTargetPacket(BlockPos pos, ItemStack targetStack) {
    public static void encode(ControllerRecipeTargetPacket message, FriendlyByteBuf buffer) {
        buffer.m_130064_(message.pos);
        buffer.m_130055_(message.targetStack);
    }

    public static ControllerRecipeTargetPacket decode(FriendlyByteBuf buffer) {
        return new ControllerRecipeTargetPacket(buffer.m_130135_(), buffer.m_130267_());
    }

    public static void handle(ControllerRecipeTargetPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player != null) {
                // The range check matches the other packet handlers: the message is dropped if
                // m_20275_ against the block centre exceeds 64.0.
                if (!(player.m_20275_((double)message.pos.m_123341_() + (double)0.5F, (double)message.pos.m_123342_() + (double)0.5F, (double)message.pos.m_123343_() + (double)0.5F) > (double)64.0F)) {
                    BlockEntity blockEntity = player.m_9236_().m_7702_(message.pos);
                    if (blockEntity instanceof AbstractFrontierMultiblockControllerBlockEntity) {
                        AbstractFrontierMultiblockControllerBlockEntity<?> controller = (AbstractFrontierMultiblockControllerBlockEntity)blockEntity;
                        // The stack passed on comes from m_41777_ on the message's stack.
                        // m_41764_(1) is applied only when m_41619_ reports false, so the stored
                        // filter always has a count of one unless it is the empty stack.
                        ItemStack target = message.targetStack.m_41777_();
                        if (!target.m_41619_()) {
                            target.m_41764_(1);
                        }

                        // The controller decides which input bus counts as first. This handler
                        // only supplies the stack.
                        controller.setFirstInputBusFilter(target);
                    }

                }
            }
        });
        context.setPacketHandled(true);
    }
}
