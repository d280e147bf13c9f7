/*
 * Registers this mod's packets on one SimpleChannel, all five sent from server to client.
 * register() guards itself with a flag, so only the first call registers anything and later calls
 * do nothing. Each packet gets an id from nextId() in registration order, 0 through 4, along with
 * its encoder, its decoder and a handler that runs on the main thread.
 */
package net.dorvavan.ffbox.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public final class FFBoxNetwork {
   private static final String PROTOCOL = "9";
   /**
    * Client and server accept each other only when both report exactly PROTOCOL. Any change to a
    * packet's wire layout needs it changed, and both sides must run the same value.
    */
   public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
      new ResourceLocation("ffbox", "main"), () -> PROTOCOL, version -> PROTOCOL.equals(version), version -> PROTOCOL.equals(version)
   );
   /**
    * Holds the next id to hand out; it is shared by every registration and never reset.
    */
   private static int packetId = 0;
   private static boolean registered = false;

   private FFBoxNetwork() {
   }

   public static void register() {
      // The flag is set before anything is registered, so a second call adds no duplicate
      // registrations and leaves the ids unchanged.
      if (!registered) {
         registered = true;
         // Ids follow the order of these calls. Inserting or reordering a registration shifts
         // every later id, so both sides must run the same order.
         CHANNEL.messageBuilder(NemesisOrbitPacket.class, nextId(), NetworkDirection.PLAY_TO_CLIENT)
            .encoder(NemesisOrbitPacket::encode)
            .decoder(NemesisOrbitPacket::decode)
            .consumerMainThread(NemesisOrbitPacket::handle)
            .add();
         CHANNEL.messageBuilder(NemesisOrbitStatePacket.class, nextId(), NetworkDirection.PLAY_TO_CLIENT)
            .encoder(NemesisOrbitStatePacket::encode)
            .decoder(NemesisOrbitStatePacket::decode)
            .consumerMainThread(NemesisOrbitStatePacket::handle)
            .add();
         CHANNEL.messageBuilder(NemesisVisualEventPacket.class, nextId(), NetworkDirection.PLAY_TO_CLIENT)
            .encoder(NemesisVisualEventPacket::encode)
            .decoder(NemesisVisualEventPacket::decode)
            .consumerMainThread(NemesisVisualEventPacket::handle)
            .add();
         CHANNEL.messageBuilder(NemesisPlanetaryStatePacket.class, nextId(), NetworkDirection.PLAY_TO_CLIENT)
            .encoder(NemesisPlanetaryStatePacket::encode)
            .decoder(NemesisPlanetaryStatePacket::decode)
            .consumerMainThread(NemesisPlanetaryStatePacket::handle)
            .add();
         CHANNEL.messageBuilder(WatchConsoleSyncPacket.class, nextId(), NetworkDirection.PLAY_TO_CLIENT)
            .encoder(WatchConsoleSyncPacket::encode)
            .decoder(WatchConsoleSyncPacket::decode)
            .consumerMainThread(WatchConsoleSyncPacket::handle)
            .add();
      }
   }

   private static int nextId() {
      // Post-increment: the first call returns 0, the next 1, and so on.
      return packetId++;
   }
}
