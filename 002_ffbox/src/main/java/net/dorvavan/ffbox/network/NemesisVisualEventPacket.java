/*
 * Carries one Nemesis orbit visual event from server to client. The constructor repairs
 * out-of-range values, and encode writes the target coordinates only when hasTarget is set, with
 * decode taking the same branch. handle forwards the packet on the client main thread to a static
 * addVisualEvent method found by reflection.
 */
package net.dorvavan.ffbox.network;

import java.util.function.Supplier;

import net.dorvavan.ffbox.common.nemesis.NemesisVisualEventType;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server-to-client Nemesis orbit visual event.
 */
public record NemesisVisualEventPacket(int eventTypeId, long serverGameTime, float intensity,
                                       boolean hasTarget, double targetX, double targetY, double targetZ) {
    /**
     * An event type id outside the enum's range becomes 0. A non-finite intensity becomes 1, and
     * then every intensity is clamped to 0..4, so 6.5 becomes 4 and -2 becomes 0.
     */
    public NemesisVisualEventPacket {
        if (eventTypeId < 0 || eventTypeId >= NemesisVisualEventType.values().length) {
            eventTypeId = 0;
        }
        if (!Float.isFinite(intensity)) {
            intensity = 1.0F;
        }
        intensity = Math.max(0.0F, Math.min(4.0F, intensity));
        // One non-finite coordinate clears the whole target and zeroes all three coordinates.
        // Finite coordinates with hasTarget false are kept here, but encode does not send them.
        if (!Double.isFinite(targetX) || !Double.isFinite(targetY) || !Double.isFinite(targetZ)) {
            hasTarget = false;
            targetX = 0.0D;
            targetY = 0.0D;
            targetZ = 0.0D;
        }
    }

    /**
     * Builds an event with no target and all coordinates at zero; decode uses it when the flag it
     * reads is false.
     */
    public NemesisVisualEventPacket(int eventTypeId, long serverGameTime, float intensity) {
        this(eventTypeId, serverGameTime, intensity, false, 0.0D, 0.0D, 0.0D);
    }

    public NemesisVisualEventType eventType() {
        return NemesisVisualEventType.byId(eventTypeId);
    }

    public Vec3 targetPosition() {
        return new Vec3(targetX, targetY, targetZ);
    }

    /**
     * The flag decides whether three doubles follow, so the message size varies. decode must
     * branch on the same flag, or every later read would shift.
     */
    public static void encode(NemesisVisualEventPacket packet, FriendlyByteBuf buffer) {
        buffer.m_130130_(packet.eventTypeId);
        buffer.writeLong(packet.serverGameTime);
        buffer.writeFloat(packet.intensity);
        buffer.writeBoolean(packet.hasTarget);
        if (packet.hasTarget) {
            buffer.writeDouble(packet.targetX);
            buffer.writeDouble(packet.targetY);
            buffer.writeDouble(packet.targetZ);
        }
    }

    public static NemesisVisualEventPacket decode(FriendlyByteBuf buffer) {
        int type = buffer.m_130242_();
        long time = buffer.readLong();
        float intensity = buffer.readFloat();
        boolean hasTarget = buffer.readBoolean();
        if (!hasTarget) {
            return new NemesisVisualEventPacket(type, time, intensity);
        }
        return new NemesisVisualEventPacket(type, time, intensity, true,
                buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
    }

    public static void handle(NemesisVisualEventPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> applyClientEvent(packet)));
        context.setPacketHandled(true);
    }

    /**
     * addVisualEvent must be public and static. An exception it throws also lands in this catch,
     * because it arrives as InvocationTargetException.
     */
    private static void applyClientEvent(NemesisVisualEventPacket packet) {
        try {
            Class<?> state = Class.forName("net.dorvavan.ffbox.client.NemesisOrbitClientState");
            state.getMethod("addVisualEvent", NemesisVisualEventPacket.class).invoke(null, packet);
        } catch (ReflectiveOperationException ignored) {
            // Client state class or method unavailable; the event is dropped.
        }
    }
}
