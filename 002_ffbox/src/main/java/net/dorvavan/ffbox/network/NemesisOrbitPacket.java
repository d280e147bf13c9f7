/*
 * Carries a mode, a tick count and an X/Z anchor from server to client. The compact constructor
 * clamps mode to 0–4 and ticks to 1–1200, and replaces a non-finite anchor with a fixed fallback.
 * Because decode builds the record through that constructor, received values are normalised the
 * same way. handle queues the update on the main thread and runs it only on the client, where
 * applyClientState forwards the four values.
 */
package net.dorvavan.ffbox.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record NemesisOrbitPacket(int mode, int ticks, double anchorX, double anchorZ) {
   public NemesisOrbitPacket {
      mode = Mth.m_14045_(mode, 0, 4);
      ticks = Mth.m_14045_(ticks, 1, 1200);
      anchorX = Double.isFinite(anchorX) ? anchorX : -23836.0;
      anchorZ = Double.isFinite(anchorZ) ? anchorZ : 5011.0;
   }

   public static void encode(NemesisOrbitPacket packet, FriendlyByteBuf buffer) {
      // Fields go out in exactly the order decode reads them back; changing one side alone
      // misreads every field after it.
      buffer.m_130130_(packet.mode);
      buffer.m_130130_(packet.ticks);
      buffer.writeDouble(packet.anchorX);
      buffer.writeDouble(packet.anchorZ);
   }

   public static NemesisOrbitPacket decode(FriendlyByteBuf buffer) {
      return new NemesisOrbitPacket(buffer.m_130242_(), buffer.m_130242_(), buffer.readDouble(), buffer.readDouble());
   }

   public static void handle(NemesisOrbitPacket packet, Supplier<NetworkEvent.Context> context) {
      NetworkEvent.Context netContext = context.get();
      netContext.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> applyClientState(packet.mode, packet.ticks, packet.anchorX, packet.anchorZ)));
      netContext.setPacketHandled(true);
   }

   // The client state class is looked up by name; if it is missing the update is ignored.
   private static void applyClientState(int mode, int ticks, double anchorX, double anchorZ) {
      try {
         Class<?> state = Class.forName("net.dorvavan.ffbox.client.NemesisOrbitClientState");
         state.getMethod("set", int.class, int.class, double.class, double.class).invoke(null, mode, ticks, anchorX, anchorZ);
      } catch (ReflectiveOperationException e) {
      }
   }
}
