/*
 * Carries a full snapshot of one orbital sequence from server to client. It holds ids for the
 * sequence kind and phase, a primary and a secondary target, scan and cover data, jammer and decoy
 * points, and a timed path of start, two control points and end. The compact constructor clamps
 * every id and count to a fixed range and replaces non-finite coordinates and null UUIDs or names
 * with fallbacks, many of them fields already normalised earlier in the constructor. decode goes
 * through that constructor, so the client only sees normalised values. The client receives the
 * whole record, where positionAt and the Vec3 accessors turn the flat fields into positions.
 */
package net.dorvavan.ffbox.network;

import java.util.UUID;
import java.util.function.Supplier;

import net.dorvavan.ffbox.common.nemesis.NemesisOrbitPhase;
import net.dorvavan.ffbox.common.nemesis.NemesisPresentationMath;
import net.dorvavan.ffbox.common.nemesis.NemesisSequenceKind;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record NemesisOrbitStatePacket(
   long sequenceId,
   int sequenceKindId,
   int phaseId,
   boolean visible,
   UUID targetUuid,
   String targetName,
   double targetX,
   double targetY,
   double targetZ,
   double sampledSurfaceY,
   double scanCenterX,
   double scanCenterZ,
   double scanSurfaceY,
   int sectorIndex,
   int sectorCount,
   float contactScore,
   int detectionSerial,
   float coverStrength,
   double coverHitX,
   double coverHitY,
   double coverHitZ,
   boolean coverBlocked,
   boolean reinforcedCover,
   double lockFocusX,
   double lockFocusY,
   double lockFocusZ,
   float jammerStrength,
   double jammerX,
   double jammerY,
   double jammerZ,
   float decoyStrength,
   double decoyX,
   double decoyY,
   double decoyZ,
   int reacquireCycle,
   boolean interdictionAuthorized,
   long phaseStartGameTime,
   int durationTicks,
   long pathSeed,
   double startX,
   double startY,
   double startZ,
   double control1X,
   double control1Y,
   double control1Z,
   double control2X,
   double control2Y,
   double control2Z,
   double endX,
   double endY,
   double endZ,
   int doctrineTier,
   UUID secondaryTargetUuid,
   double secondaryTargetX,
   double secondaryTargetY,
   double secondaryTargetZ,
   boolean detected,
   boolean nonLethal
) {
   /**
    * Sentinel for a missing UUID, so encode never writes null and hasTarget and
    * hasSecondaryPlayerTarget have a value to test against.
    */
   private static final UUID NIL_UUID = new UUID(0L, 0L);

   public NemesisOrbitStatePacket {
      // Both ids are clamped to the enum's ordinal range, so sequenceKind() and phase() only pass
      // byId a value from 0 to values().length - 1.
      sequenceKindId = Mth.m_14045_(sequenceKindId, 0, NemesisSequenceKind.values().length - 1);
      phaseId = Mth.m_14045_(phaseId, 0, NemesisOrbitPhase.values().length - 1);
      targetUuid = targetUuid == null ? NIL_UUID : targetUuid;
      targetName = targetName == null ? "" : targetName;
      targetX = finite(targetX, -23836.0);
      targetY = finite(targetY, 64.0);
      targetZ = finite(targetZ, 5011.0);
      sampledSurfaceY = finite(sampledSurfaceY, 64.0);
      // Order matters here: targetX and targetZ are already finite, so a non-finite scan centre
      // falls back to a usable target position. The same holds for scanSurfaceY after
      // sampledSurfaceY, and for the cover and lock-focus points below.
      scanCenterX = finite(scanCenterX, targetX);
      scanCenterZ = finite(scanCenterZ, targetZ);
      scanSurfaceY = finite(scanSurfaceY, sampledSurfaceY);
      // sectorCount must be clamped first because sectorIndex's upper bound depends on it, and -1
      // stays a permitted index. For example, sectorCount 0 becomes 1 and sectorIndex is then held
      // to -1..0, while sectorCount 40 becomes 32 and allows -1..31.
      sectorCount = Mth.m_14045_(sectorCount, 1, 32);
      sectorIndex = Mth.m_14045_(sectorIndex, -1, sectorCount - 1);
      contactScore = Mth.m_14036_(contactScore, 0.0F, 40.0F);
      // Only the lower bound is enforced: a negative serial becomes 0, but a large one passes
      // through unchanged.
      detectionSerial = Math.max(0, detectionSerial);
      coverStrength = Mth.m_14036_(coverStrength, 0.0F, 1.0F);
      coverHitX = finite(coverHitX, targetX);
      coverHitY = finite(coverHitY, targetY);
      coverHitZ = finite(coverHitZ, targetZ);
      lockFocusX = finite(lockFocusX, targetX);
      lockFocusY = finite(lockFocusY, targetY);
      lockFocusZ = finite(lockFocusZ, targetZ);
      jammerStrength = Mth.m_14036_(jammerStrength, 0.0F, 1.0F);
      // Jammer and decoy positions fall back to the origin rather than to the target.
      jammerX = finite(jammerX, 0.0);
      jammerY = finite(jammerY, 0.0);
      jammerZ = finite(jammerZ, 0.0);
      decoyStrength = Mth.m_14036_(decoyStrength, 0.0F, 1.0F);
      decoyX = finite(decoyX, 0.0);
      decoyY = finite(decoyY, 0.0);
      decoyZ = finite(decoyZ, 0.0);
      reacquireCycle = Mth.m_14045_(reacquireCycle, 0, 16);
      phaseStartGameTime = Math.max(0L, phaseStartGameTime);
      // durationTicks may be 0, which positionAt treats as no travel and answers with end().
      durationTicks = Mth.m_14045_(durationTicks, 0, 72000);
      // Start is normalised first, then both control points and the end fall back to the
      // already-finite start, so a fully non-finite path collapses to a single point. For example,
      // startY NaN becomes 24000, and a NaN endY then also becomes 24000.
      startX = finite(startX, -23836.0);
      startY = finite(startY, 24000.0);
      startZ = finite(startZ, 5011.0);
      control1X = finite(control1X, startX);
      control1Y = finite(control1Y, startY);
      control1Z = finite(control1Z, startZ);
      control2X = finite(control2X, startX);
      control2Y = finite(control2Y, startY);
      control2Z = finite(control2Z, startZ);
      endX = finite(endX, startX);
      endY = finite(endY, startY);
      endZ = finite(endZ, startZ);
      doctrineTier = Mth.m_14045_(doctrineTier, 0, 5);
      secondaryTargetUuid = secondaryTargetUuid == null ? NIL_UUID : secondaryTargetUuid;
      secondaryTargetX = finite(secondaryTargetX, scanCenterX);
      // The secondary target falls back to the scan centre, 1.05 above its surface height, so it
      // relies on scanCenterX, scanCenterZ and scanSurfaceY being normalised above.
      secondaryTargetY = finite(secondaryTargetY, scanSurfaceY + 1.05);
      secondaryTargetZ = finite(secondaryTargetZ, scanCenterZ);
   }

   public NemesisSequenceKind sequenceKind() {
      return NemesisSequenceKind.byId(this.sequenceKindId);
   }

   public NemesisOrbitPhase phase() {
      return NemesisOrbitPhase.byId(this.phaseId);
   }

   public boolean hasTarget() {
      // A target counts only when the UUID is not the sentinel and the name has non-whitespace
      // text, so a real UUID with an empty name still reports false.
      return !NIL_UUID.equals(this.targetUuid) && !this.targetName.isBlank();
   }

   public Vec3 targetPosition() {
      return new Vec3(this.targetX, this.targetY, this.targetZ);
   }

   public Vec3 coverHitPosition() {
      return new Vec3(this.coverHitX, this.coverHitY, this.coverHitZ);
   }

   public Vec3 lockFocusPosition() {
      return new Vec3(this.lockFocusX, this.lockFocusY, this.lockFocusZ);
   }

   public Vec3 start() {
      return new Vec3(this.startX, this.startY, this.startZ);
   }

   public Vec3 control1() {
      return new Vec3(this.control1X, this.control1Y, this.control1Z);
   }

   public Vec3 control2() {
      return new Vec3(this.control2X, this.control2Y, this.control2Z);
   }

   public Vec3 end() {
      return new Vec3(this.endX, this.endY, this.endZ);
   }

   public Vec3 jammerPosition() {
      return new Vec3(this.jammerX, this.jammerY, this.jammerZ);
   }

   public Vec3 decoyPosition() {
      return new Vec3(this.decoyX, this.decoyY, this.decoyZ);
   }

   public Vec3 secondaryTargetPosition() {
      return new Vec3(this.secondaryTargetX, this.secondaryTargetY, this.secondaryTargetZ);
   }

   public boolean hasSecondaryPlayerTarget() {
      // Unlike hasTarget, only the UUID is checked, since no secondary name is carried.
      return !NIL_UUID.equals(this.secondaryTargetUuid);
   }

   public Vec3 positionAt(double gameTime) {
      // The constructor clamps durationTicks to 0 or more, so this catches exactly the zero case
      // before phaseProgress is asked to divide time across the phase.
      if (this.durationTicks <= 0) {
         return this.end();
      }
      double progress = NemesisPresentationMath.phaseProgress(this.phaseStartGameTime, this.durationTicks, gameTime);
      return NemesisPresentationMath.cubicBezier(this.start(), this.control1(), this.control2(), this.end(), progress);
   }

   public static void encode(NemesisOrbitStatePacket packet, FriendlyByteBuf buffer) {
      // Field order here must match decode's argument order one for one. Many neighbouring fields
      // are doubles, so a swap still compiles but silently moves values between fields, and any
      // layout change also needs a new PROTOCOL in FFBoxNetwork.
      buffer.writeLong(packet.sequenceId);
      buffer.m_130130_(packet.sequenceKindId);
      buffer.m_130130_(packet.phaseId);
      buffer.writeBoolean(packet.visible);
      buffer.m_130077_(packet.targetUuid);
      // The name is written with the bound 64, matching the 64 decode passes when reading it, so
      // the two must stay equal.
      buffer.m_130072_(packet.targetName, 64);
      buffer.writeDouble(packet.targetX);
      buffer.writeDouble(packet.targetY);
      buffer.writeDouble(packet.targetZ);
      buffer.writeDouble(packet.sampledSurfaceY);
      buffer.writeDouble(packet.scanCenterX);
      buffer.writeDouble(packet.scanCenterZ);
      buffer.writeDouble(packet.scanSurfaceY);
      buffer.m_130130_(packet.sectorIndex);
      buffer.m_130130_(packet.sectorCount);
      buffer.writeFloat(packet.contactScore);
      buffer.m_130130_(packet.detectionSerial);
      buffer.writeFloat(packet.coverStrength);
      buffer.writeDouble(packet.coverHitX);
      buffer.writeDouble(packet.coverHitY);
      buffer.writeDouble(packet.coverHitZ);
      buffer.writeBoolean(packet.coverBlocked);
      buffer.writeBoolean(packet.reinforcedCover);
      buffer.writeDouble(packet.lockFocusX);
      buffer.writeDouble(packet.lockFocusY);
      buffer.writeDouble(packet.lockFocusZ);
      buffer.writeFloat(packet.jammerStrength);
      buffer.writeDouble(packet.jammerX);
      buffer.writeDouble(packet.jammerY);
      buffer.writeDouble(packet.jammerZ);
      buffer.writeFloat(packet.decoyStrength);
      buffer.writeDouble(packet.decoyX);
      buffer.writeDouble(packet.decoyY);
      buffer.writeDouble(packet.decoyZ);
      buffer.m_130130_(packet.reacquireCycle);
      buffer.writeBoolean(packet.interdictionAuthorized);
      buffer.writeLong(packet.phaseStartGameTime);
      buffer.m_130130_(packet.durationTicks);
      buffer.writeLong(packet.pathSeed);
      buffer.writeDouble(packet.startX);
      buffer.writeDouble(packet.startY);
      buffer.writeDouble(packet.startZ);
      buffer.writeDouble(packet.control1X);
      buffer.writeDouble(packet.control1Y);
      buffer.writeDouble(packet.control1Z);
      buffer.writeDouble(packet.control2X);
      buffer.writeDouble(packet.control2Y);
      buffer.writeDouble(packet.control2Z);
      buffer.writeDouble(packet.endX);
      buffer.writeDouble(packet.endY);
      buffer.writeDouble(packet.endZ);
      buffer.m_130130_(packet.doctrineTier);
      buffer.m_130077_(packet.secondaryTargetUuid);
      buffer.writeDouble(packet.secondaryTargetX);
      buffer.writeDouble(packet.secondaryTargetY);
      buffer.writeDouble(packet.secondaryTargetZ);
      buffer.writeBoolean(packet.detected);
      buffer.writeBoolean(packet.nonLethal);
   }

   public static NemesisOrbitStatePacket decode(FriendlyByteBuf buffer) {
      // Arguments are positional and follow record component order, which is also the order encode
      // writes. The result passes through the compact constructor, so out-of-range or non-finite
      // values from the wire are normalised on arrival.
      return new NemesisOrbitStatePacket(
         buffer.readLong(),
         buffer.m_130242_(),
         buffer.m_130242_(),
         buffer.readBoolean(),
         buffer.m_130259_(),
         buffer.m_130136_(64),
         buffer.readDouble(),
         buffer.readDouble(),
         buffer.readDouble(),
         buffer.readDouble(),
         buffer.readDouble(),
         buffer.readDouble(),
         buffer.readDouble(),
         buffer.m_130242_(),
         buffer.m_130242_(),
         buffer.readFloat(),
         buffer.m_130242_(),
         buffer.readFloat(),
         buffer.readDouble(),
         buffer.readDouble(),
         buffer.readDouble(),
         buffer.readBoolean(),
         buffer.readBoolean(),
         buffer.readDouble(),
         buffer.readDouble(),
         buffer.readDouble(),
         buffer.readFloat(),
         buffer.readDouble(),
         buffer.readDouble(),
         buffer.readDouble(),
         buffer.readFloat(),
         buffer.readDouble(),
         buffer.readDouble(),
         buffer.readDouble(),
         buffer.m_130242_(),
         buffer.readBoolean(),
         buffer.readLong(),
         buffer.m_130242_(),
         buffer.readLong(),
         buffer.readDouble(),
         buffer.readDouble(),
         buffer.readDouble(),
         buffer.readDouble(),
         buffer.readDouble(),
         buffer.readDouble(),
         buffer.readDouble(),
         buffer.readDouble(),
         buffer.readDouble(),
         buffer.readDouble(),
         buffer.readDouble(),
         buffer.readDouble(),
         buffer.m_130242_(),
         buffer.m_130259_(),
         buffer.readDouble(),
         buffer.readDouble(),
         buffer.readDouble(),
         buffer.readBoolean(),
         buffer.readBoolean()
      );
   }

   public static void handle(NemesisOrbitStatePacket packet, Supplier<NetworkEvent.Context> context) {
      NetworkEvent.Context netContext = context.get();
      // The update is queued for the main thread and runs only on the client side; the packet is
      // marked handled right away without waiting for it.
      netContext.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> applyClientState(packet)));
      netContext.setPacketHandled(true);
   }

   // The client state class is looked up by name; if it is missing the update is ignored.
   private static void applyClientState(NemesisOrbitStatePacket packet) {
      try {
         Class<?> state = Class.forName("net.dorvavan.ffbox.client.NemesisOrbitClientState");
         // The whole record is handed over, so the client class must offer a static setState
         // taking exactly this type.
         state.getMethod("setState", NemesisOrbitStatePacket.class).invoke(null, packet);
      } catch (ReflectiveOperationException e) {
      }
   }

   /**
    * Used for every coordinate fallback: NaN and both infinities are replaced, and any finite
    * value is kept.
    */
   private static double finite(double value, double fallback) {
      return Double.isFinite(value) ? value : fallback;
   }
}
