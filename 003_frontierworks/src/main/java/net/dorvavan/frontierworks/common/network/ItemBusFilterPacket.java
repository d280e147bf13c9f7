/*
 * Sets the filter item of an item bus from a client request. The payload is a position followed by
 * an item stack. On the server, queued main-thread work drops messages without a sending player.
 * It also drops messages that fail the range check against the block centre. For an item bus that
 * is not an output bus, the adjusted stack becomes the bus filter.
 */
package net.dorvavan.frontierworks.common.network;

import java.util.function.Supplier;

import net.dorvavan.frontierworks.common.blockentity.ItemBusBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

public record ItemBusFilterPacket(BlockPos pos, ItemStack filterStack) {
    /**
     * The position is written before the stack, and decode reads them back in that same order.
     */
    public static void encode(ItemBusFilterPacket message, FriendlyByteBuf buffer) {
        buffer.m_130064_(message.pos);
        buffer.m_130055_(message.filterStack);
    }

    public static ItemBusFilterPacket decode(FriendlyByteBuf buffer) {
        return new ItemBusFilterPacket(buffer.m_130135_(), buffer.m_130267_());
    }

    public static void handle(ItemBusFilterPacket message, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player != null) {
                // Out-of-range requests are dropped when m_20275_ against the block centre exceeds
                // 64.0, the same threshold the other handlers use.
                if (!(player.m_20275_((double)message.pos.m_123341_() + (double)0.5F, (double)message.pos.m_123342_() + (double)0.5F, (double)message.pos.m_123343_() + (double)0.5F) > (double)64.0F)) {
                    BlockEntity blockEntity = player.m_9236_().m_7702_(message.pos);
                    if (blockEntity instanceof ItemBusBlockEntity) {
                        ItemBusBlockEntity itemBus = (ItemBusBlockEntity)blockEntity;
                        // Output buses never take a filter from this packet; the request is
                        // ignored for them.
                        if (!itemBus.isOutput()) {
                            ItemStack stack = message.filterStack.m_41777_();
                            // As in the controller target packet, m_41764_(1) runs only when
                            // m_41619_ is false, so a non-empty filter is stored with a count of
                            // one and an empty stack is stored as is.
                            if (!stack.m_41619_()) {
                                stack.m_41764_(1);
                            }

                            itemBus.setFilterStack(stack);
                        }
                    }

                }
            }
        });
        context.setPacketHandled(true);
    }
}
