/*
 * Carries the whole server-side state of a Nemesis planetary event to the client as one record.
 * The compact constructor normalizes every field, and encode and decode move the fields through a
 * FriendlyByteBuf in one fixed order. handle queues the decoded packet for the client, where
 * applyClient passes it by reflection to a static setState method. decode builds the record
 * through the same constructor, so the clamps run again on the receiving side. inactive builds a
 * neutral packet for when no event is running.
 */
package net.dorvavan.ffbox.network;

import java.util.UUID;
import java.util.function.Supplier;

import net.dorvavan.ffbox.common.nemesis.NemesisPlanetaryPhase;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record NemesisPlanetaryStatePacket(
        long eventId,
        boolean active,
        int phaseId,
        UUID targetUuid,
        String targetName,
        long startGameTime,
        long phaseStartTime,
        long chargeEndTime,
        long purgeEndTime,
        long ventEndTime,
        long returnEndTime,
        int severity,
        long seed,
        long segmentStartTime,
        int segmentDuration,
        double segmentStartX,
        double segmentStartY,
        double segmentStartZ,
        double segmentEndX,
        double segmentEndY,
        double segmentEndZ,
        int waypointIndex,
        double headingX,
        double headingZ,
        double ventX,
        double ventY,
        double ventZ,
        int campaignIndex,
        boolean campaignActive,
        double campaignTargetX,
        double campaignTargetZ,
        long scorchedColumns,
        long changedBlocks,
        long damagedEntities,
        long salvos,
        long gasRounds) {
    /**
     * Forces the timeline into order: phaseStartTime and chargeEndTime become at least
     * startGameTime, and each later end time becomes at least the one before it. For example,
     * start 100, chargeEnd 90 and purgeEnd 80 give chargeEnd 100 and purgeEnd 100, and ventEnd and
     * returnEnd become at least 100. startGameTime, segmentStartTime and seed are kept as given.
     */
    public NemesisPlanetaryStatePacket {
        eventId = Math.max(0L, eventId);
        // The raw id is passed through byId and stored as the ordinal of the constant it returns.
        phaseId = NemesisPlanetaryPhase.byId(phaseId).ordinal();
        // A null UUID becomes the all-zero UUID and a null name becomes an empty string, so encode
        // always has a value to write.
        targetUuid = targetUuid == null ? NIL_UUID : targetUuid;
        targetName = targetName == null ? "" : targetName;
        phaseStartTime = Math.max(startGameTime, phaseStartTime);
        chargeEndTime = Math.max(startGameTime, chargeEndTime);
        purgeEndTime = Math.max(chargeEndTime, purgeEndTime);
        ventEndTime = Math.max(purgeEndTime, ventEndTime);
        returnEndTime = Math.max(ventEndTime, returnEndTime);
        // Severity is clamped to 1..3, so 0 becomes 1 and 7 becomes 3. segmentDuration is at least
        // 1, so 0 or -5 becomes 1.
        severity = Math.max(1, Math.min(3, severity));
        segmentDuration = Math.max(1, segmentDuration);
        // NaN or infinite coordinates fall back to 0, or to 64 for Y values through finiteY.
        segmentStartX = finite(segmentStartX);
        segmentStartY = finiteY(segmentStartY);
        segmentStartZ = finite(segmentStartZ);
        segmentEndX = finite(segmentEndX);
        segmentEndY = finiteY(segmentEndY);
        segmentEndZ = finite(segmentEndZ);
        waypointIndex = Math.max(0, waypointIndex);
        headingX = finite(headingX);
        headingZ = finite(headingZ);
        ventX = finite(ventX);
        ventY = finiteY(ventY);
        ventZ = finite(ventZ);
        campaignIndex = Math.max(0, Math.min(3, campaignIndex));
        campaignTargetX = finite(campaignTargetX);
        campaignTargetZ = finite(campaignTargetZ);
        scorchedColumns = Math.max(0L, scorchedColumns);
        changedBlocks = Math.max(0L, changedBlocks);
        damagedEntities = Math.max(0L, damagedEntities);
        salvos = Math.max(0L, salvos);
        gasRounds = Math.max(0L, gasRounds);
    }

    private static final UUID NIL_UUID = new UUID(0L, 0L);

    public NemesisPlanetaryPhase phase() {
        return NemesisPlanetaryPhase.byId(phaseId);
    }

    /**
     * Sets active to false and the phase to INACTIVE. Every time field is gameTime, so the
     * timeline has zero length. The heading is (1, 0), and the Y values are 64, the same as the
     * fallback in finiteY.
     */
    public static NemesisPlanetaryStatePacket inactive(long eventId, long gameTime) {
        return new NemesisPlanetaryStatePacket(eventId, false, NemesisPlanetaryPhase.INACTIVE.ordinal(),
                NIL_UUID, "", gameTime, gameTime, gameTime, gameTime, gameTime, gameTime, 1, 0L, gameTime, 1,
                0.0D, 64.0D, 0.0D, 0.0D, 64.0D, 0.0D, 0, 1.0D, 0.0D, 0.0D, 64.0D, 0.0D, 0, false, 0.0D,
                0.0D, 0L, 0L, 0L, 0L, 0L);
    }

    /**
     * Writes the fields in declaration order. decode must read them in exactly this order with the
     * paired methods, so adding or reordering a field needs the same change in both. The name is
     * written with a limit argument of 64, and decode passes 64 to m_130136_ as well.
     */
    public static void encode(NemesisPlanetaryStatePacket packet, FriendlyByteBuf buffer) {
        buffer.writeLong(packet.eventId);
        buffer.writeBoolean(packet.active);
        buffer.m_130130_(packet.phaseId);
        buffer.m_130077_(packet.targetUuid);
        buffer.m_130072_(packet.targetName, 64);
        buffer.writeLong(packet.startGameTime);
        buffer.writeLong(packet.phaseStartTime);
        buffer.writeLong(packet.chargeEndTime);
        buffer.writeLong(packet.purgeEndTime);
        buffer.writeLong(packet.ventEndTime);
        buffer.writeLong(packet.returnEndTime);
        buffer.m_130130_(packet.severity);
        buffer.writeLong(packet.seed);
        buffer.writeLong(packet.segmentStartTime);
        buffer.m_130130_(packet.segmentDuration);
        buffer.writeDouble(packet.segmentStartX);
        buffer.writeDouble(packet.segmentStartY);
        buffer.writeDouble(packet.segmentStartZ);
        buffer.writeDouble(packet.segmentEndX);
        buffer.writeDouble(packet.segmentEndY);
        buffer.writeDouble(packet.segmentEndZ);
        buffer.m_130130_(packet.waypointIndex);
        buffer.writeDouble(packet.headingX);
        buffer.writeDouble(packet.headingZ);
        buffer.writeDouble(packet.ventX);
        buffer.writeDouble(packet.ventY);
        buffer.writeDouble(packet.ventZ);
        buffer.m_130130_(packet.campaignIndex);
        buffer.writeBoolean(packet.campaignActive);
        buffer.writeDouble(packet.campaignTargetX);
        buffer.writeDouble(packet.campaignTargetZ);
        buffer.writeLong(packet.scorchedColumns);
        buffer.writeLong(packet.changedBlocks);
        buffer.writeLong(packet.damagedEntities);
        buffer.writeLong(packet.salvos);
        buffer.writeLong(packet.gasRounds);
    }

    /**
     * Java evaluates arguments left to right, so this argument list reads the buffer in the same
     * order that encode writes it.
     */
    public static NemesisPlanetaryStatePacket decode(FriendlyByteBuf buffer) {
        return new NemesisPlanetaryStatePacket(buffer.readLong(), buffer.readBoolean(), buffer.m_130242_(),
                buffer.m_130259_(), buffer.m_130136_(64), buffer.readLong(), buffer.readLong(),
                buffer.readLong(), buffer.readLong(), buffer.readLong(), buffer.readLong(),
                buffer.m_130242_(), buffer.readLong(), buffer.readLong(), buffer.m_130242_(),
                buffer.readDouble(), buffer.readDouble(), buffer.readDouble(), buffer.readDouble(),
                buffer.readDouble(), buffer.readDouble(), buffer.m_130242_(), buffer.readDouble(),
                buffer.readDouble(), buffer.readDouble(), buffer.readDouble(), buffer.readDouble(),
                buffer.m_130242_(), buffer.readBoolean(), buffer.readDouble(), buffer.readDouble(),
                buffer.readLong(), buffer.readLong(), buffer.readLong(), buffer.readLong(),
                buffer.readLong());
    }

    /**
     * enqueueWork defers the work to the main thread, and unsafeRunWhenOn runs applyClient only on
     * the client dist. The packet is marked handled in every case.
     */
    public static void handle(NemesisPlanetaryStatePacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> applyClient(packet)));
        context.setPacketHandled(true);
    }

    /**
     * Finds the client class by name, so this class holds no compile-time reference to it.
     * setState must be public and static, because getMethod only finds public methods and the call
     * passes a null receiver. A missing class or method is caught and the update is silently
     * dropped. So is an exception thrown inside setState, which arrives wrapped as
     * InvocationTargetException.
     */
    private static void applyClient(NemesisPlanetaryStatePacket packet) {
        try {
            Class<?> state = Class.forName("net.dorvavan.ffbox.client.NemesisPlanetaryClientState");
            state.getMethod("setState", NemesisPlanetaryStatePacket.class).invoke(null, packet);
        } catch (ReflectiveOperationException ignored) {
        }
    }

    private static double finite(double value) {
        return Double.isFinite(value) ? value : 0.0D;
    }

    /**
     * Same as finite, but the fallback is 64; it is used for the Y coordinates.
     */
    private static double finiteY(double value) {
        return Double.isFinite(value) ? value : 64.0D;
    }
}
