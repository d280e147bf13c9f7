/*
 * Defines the mod's client-to-server channel and its three messages: run a rite at an anchor, act
 * on an anchor slot, and tune a telescope. register hands out ids in call order from packetId, so
 * both sides must register the same messages in the same order. The send helpers wrap their
 * arguments in the records, and each record's decode reads fields in the order its encode writes
 * them. Each handler queues its work, takes the sending player, and drops the message when there
 * is no sender.
 */
package net.dorvavan.ffapothentropia;

import java.util.function.Supplier;

import net.dorvavan.ffapothentropia.common.blockentity.EntropiTelescopeBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public final class EntropiNetwork {
    /**
     * Client and server each accept only this exact string, so a change to any message layout
     * should come with a new value to keep mismatched peers apart.
     */
    private static final String PROTOCOL = "1";
    private static final SimpleChannel CHANNEL = NetworkRegistry.ChannelBuilder
            .named(new ResourceLocation(FantasticFrontierApothEntropia.MODID, "main"))
            .networkProtocolVersion(() -> PROTOCOL)
            .clientAcceptedVersions(PROTOCOL::equals)
            .serverAcceptedVersions(PROTOCOL::equals)
            .simpleChannel();
    /**
     * register increments this field, so calling register a second time would continue from 3
     * instead of restarting at 0.
     */
    private static int packetId;

    private EntropiNetwork() {
    }

    public static void register() {
        // The ids follow this order: ServerboundRunRite 0, ServerboundAnchorSlotAction 1,
        // ServerboundTelescopeTune 2.
        CHANNEL.messageBuilder(ServerboundRunRite.class, packetId++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(ServerboundRunRite::encode)
                .decoder(ServerboundRunRite::decode)
                .consumerMainThread(ServerboundRunRite::handle)
                .add();
        CHANNEL.messageBuilder(ServerboundAnchorSlotAction.class, packetId++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(ServerboundAnchorSlotAction::encode)
                .decoder(ServerboundAnchorSlotAction::decode)
                .consumerMainThread(ServerboundAnchorSlotAction::handle)
                .add();
        CHANNEL.messageBuilder(ServerboundTelescopeTune.class, packetId++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(ServerboundTelescopeTune::encode)
                .decoder(ServerboundTelescopeTune::decode)
                .consumerMainThread(ServerboundTelescopeTune::handle)
                .add();
    }

    public static void sendRunRite(BlockPos anchorPos, String riteId) {
        CHANNEL.sendToServer(new ServerboundRunRite(anchorPos, riteId));
    }

    public static void sendAnchorSlotAction(BlockPos anchorPos, int action, int slot) {
        CHANNEL.sendToServer(new ServerboundAnchorSlotAction(anchorPos, action, slot));
    }

    public static void sendTelescopeTune(BlockPos telescopePos, int target, int amount) {
        CHANNEL.sendToServer(new ServerboundTelescopeTune(telescopePos, target, amount));
    }

    /**
     * The action codes are 0, 1 and 2. The decoded action and slot are not range-checked here and
     * go straight to EntropiInstabilityEvents.handleAnchorSlotAction.
     */
    public record ServerboundAnchorSlotAction(BlockPos anchorPos, int action, int slot) {
        public static final int DEPOSIT_HELD = 0;
        public static final int WITHDRAW_SLOT = 1;
        public static final int DEPOSIT_TO_SLOT = 2;

        private static void encode(ServerboundAnchorSlotAction message, FriendlyByteBuf buffer) {
            buffer.m_130064_(message.anchorPos);
            // Action and slot use the same write call, and decode reads them back with m_130242_
            // in this same order.
            buffer.m_130130_(message.action);
            buffer.m_130130_(message.slot);
        }

        private static ServerboundAnchorSlotAction decode(FriendlyByteBuf buffer) {
            return new ServerboundAnchorSlotAction(buffer.m_130135_(), buffer.m_130242_(), buffer.m_130242_());
        }

        private static void handle(ServerboundAnchorSlotAction message, Supplier<NetworkEvent.Context> contextSupplier) {
            NetworkEvent.Context context = contextSupplier.get();
            context.enqueueWork(() -> {
                ServerPlayer player = context.getSender();
                if (player != null) {
                    // This handler does no distance or block-entity check of its own, unlike the
                    // telescope handler.
                    EntropiInstabilityEvents.handleAnchorSlotAction(player, message.anchorPos, message.action, message.slot);
                }
            });
            context.setPacketHandled(true);
        }
    }

    public record ServerboundTelescopeTune(BlockPos telescopePos, int target, int amount) {
        private static void encode(ServerboundTelescopeTune message, FriendlyByteBuf buffer) {
            buffer.m_130064_(message.telescopePos);
            buffer.m_130130_(message.target);
            buffer.m_130130_(message.amount);
        }

        private static ServerboundTelescopeTune decode(FriendlyByteBuf buffer) {
            return new ServerboundTelescopeTune(buffer.m_130135_(), buffer.m_130242_(), buffer.m_130242_());
        }

        private static void handle(ServerboundTelescopeTune message, Supplier<NetworkEvent.Context> contextSupplier) {
            NetworkEvent.Context context = contextSupplier.get();
            context.enqueueWork(() -> {
                ServerPlayer player = context.getSender();
                // The work returns early when the sender is gone or has no level.
                if (player == null || player.m_9236_() == null) {
                    return;
                }

                // The value for the block's center (+0.5 on each axis) is compared to 64.0, and
                // anything above it drops the request.
                if (player.m_20275_(message.telescopePos.m_123341_() + 0.5,
                        message.telescopePos.m_123342_() + 0.5,
                        message.telescopePos.m_123343_() + 0.5) > 64.0) {
                    return;
                }

                BlockEntity blockEntity = player.m_9236_().m_7702_(message.telescopePos);
                // Only a telescope block entity at that position reacts; any other block entity,
                // or none, makes the message a no-op. target and amount go to adjust unchanged.
                if (blockEntity instanceof EntropiTelescopeBlockEntity telescope) {
                    telescope.adjust(message.target, message.amount);
                }
            });
            context.setPacketHandled(true);
        }
    }

    public record ServerboundRunRite(BlockPos anchorPos, String riteId) {
        private static void encode(ServerboundRunRite message, FriendlyByteBuf buffer) {
            buffer.m_130064_(message.anchorPos);
            // The same limit of 64 is passed on write and on read, so the two sides must keep
            // these numbers equal.
            buffer.m_130072_(message.riteId, 64);
        }

        private static ServerboundRunRite decode(FriendlyByteBuf buffer) {
            return new ServerboundRunRite(buffer.m_130135_(), buffer.m_130136_(64));
        }

        private static void handle(ServerboundRunRite message, Supplier<NetworkEvent.Context> contextSupplier) {
            NetworkEvent.Context context = contextSupplier.get();
            context.enqueueWork(() -> {
                ServerPlayer player = context.getSender();
                if (player != null) {
                    // The raw anchor position and rite id are passed on with no checks in this
                    // handler.
                    EntropiInstabilityEvents.runRiteFromUi(player, message.anchorPos, message.riteId);
                }
            });
            context.setPacketHandled(true);
        }
    }
}
