/*
 * Builds the single network channel and registers every client-to-server packet on it. Each helper
 * method wraps its arguments in the matching packet record and sends it to the server. register
 * must run before any send helper is used, because it is the step that attaches the encode, decode
 * and handle functions to each message class.
 */
package net.dorvavan.frontierworks.common.network;

import net.dorvavan.frontierworks.common.multiblock.ControllerAction;
import net.dorvavan.frontierworks.common.singleblock.SingleblockMachineAction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public final class FWNetwork {
    private static final String PROTOCOL_VERSION = "1";
    /**
     * Message ids are handed out in registration order starting at 0, so both sides must register
     * the same packets in the same order. register should run only once, because a second call
     * would continue numbering from 4.
     */
    private static int packetId;
    public static final SimpleChannel CHANNEL;

    private FWNetwork() {
    }

    /**
     * ControllerActionPacket gets id 0, SingleblockMachineActionPacket 1, ItemBusFilterPacket 2
     * and ControllerRecipeTargetPacket 3. Inserting a new packet anywhere but the end shifts the
     * ids of the ones after it.
     */
    public static void register() {
        CHANNEL.messageBuilder(ControllerActionPacket.class, packetId++).encoder(ControllerActionPacket::encode).decoder(ControllerActionPacket::decode).consumerMainThread(ControllerActionPacket::handle).add();
        CHANNEL.messageBuilder(SingleblockMachineActionPacket.class, packetId++).encoder(SingleblockMachineActionPacket::encode).decoder(SingleblockMachineActionPacket::decode).consumerMainThread(SingleblockMachineActionPacket::handle).add();
        CHANNEL.messageBuilder(ItemBusFilterPacket.class, packetId++).encoder(ItemBusFilterPacket::encode).decoder(ItemBusFilterPacket::decode).consumerMainThread(ItemBusFilterPacket::handle).add();
        CHANNEL.messageBuilder(ControllerRecipeTargetPacket.class, packetId++).encoder(ControllerRecipeTargetPacket::encode).decoder(ControllerRecipeTargetPacket::decode).consumerMainThread(ControllerRecipeTargetPacket::handle).add();
    }

    /**
     * Every helper sends toward the server only, so they are meant to be called from the client
     * side.
     */
    public static void sendControllerAction(BlockPos pos, ControllerAction action) {
        CHANNEL.sendToServer(new ControllerActionPacket(pos, action));
    }

    public static void sendSingleblockMachineAction(BlockPos pos, SingleblockMachineAction action, Direction direction) {
        CHANNEL.sendToServer(new SingleblockMachineActionPacket(pos, action, direction));
    }

    public static void sendItemBusFilter(BlockPos pos, ItemStack filterStack) {
        CHANNEL.sendToServer(new ItemBusFilterPacket(pos, filterStack));
    }

    public static void sendControllerRecipeTarget(BlockPos pos, ItemStack targetStack) {
        CHANNEL.sendToServer(new ControllerRecipeTargetPacket(pos, targetStack));
    }

    static {
        // Client and server accept only PROTOCOL_VERSION. Change it when any packet format changes.
        CHANNEL = NetworkRegistry.ChannelBuilder.named(new ResourceLocation("frontierworks", "main")).networkProtocolVersion(() -> PROTOCOL_VERSION).clientAcceptedVersions(PROTOCOL_VERSION::equals).serverAcceptedVersions(PROTOCOL_VERSION::equals).simpleChannel();
    }
}
