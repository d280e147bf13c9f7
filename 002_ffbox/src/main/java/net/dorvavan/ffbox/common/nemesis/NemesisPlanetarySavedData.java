/*
 * Keeps the state of one planetary annihilation event in the overworld's saved data: whether it
 * runs, its phase and phase deadlines, target, severity and seed, the current travel segment and
 * heading, the theatre and vent points, a short firing campaign, and running damage counters.
 * start resets every field for a new event. Callers then move it on through setPhase, setSegment,
 * setVentPoint and the campaign and counter methods, each of which flags the data for saving. stop
 * only clears the active flags. load rebuilds an instance from a tag, clamping bad values and
 * upgrading an older layout that has no Phase key, and m_7176_ writes every field back.
 */
package net.dorvavan.ffbox.common.nemesis;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class NemesisPlanetarySavedData extends SavedData {
  public static final String DATA_NAME = "ffbox_nemesis_planetary_annihilation";
  private static final UUID NIL_UUID = new UUID(0L, 0L);
  /**
   * Both legacy durations are used only when load meets a tag without a Phase key, to rebuild the
   * vent and return deadlines that the older layout did not store.
   */
  private static final long LEGACY_VENT_TICKS = 1_296_000L;
  private static final long LEGACY_RETURN_TICKS = 24_000L;

  private boolean active;
  /**
   * Defaults describe an idle event, and load forces INACTIVE whenever active is false.
   */
  private NemesisPlanetaryPhase phase = NemesisPlanetaryPhase.INACTIVE;
  private long eventId;
  private UUID targetUuid = NIL_UUID;
  private String targetName = "";
  private long startGameTime;
  private long phaseStartTime;
  /**
   * The four end times form a chain, charge then purge then vent then return, and both start and
   * load keep each one no earlier than the one before it.
   */
  private long chargeEndTime;
  private long purgeEndTime;
  private long ventEndTime;
  private long returnEndTime;
  private int severity = 1;
  private long seed;
  private long segmentStartTime;
  /**
   * Segment length in ticks: load and setSegment raise anything below 200, and start resets it to
   * 1200.
   */
  private int segmentDuration = 1200;
  private double segmentStartX;
  /**
   * Y coordinates fall back to 64 rather than 0 when a non-finite value arrives, through finiteY.
   */
  private double segmentStartY = 64.0D;
  private double segmentStartZ;
  private double segmentEndX;
  private double segmentEndY = 64.0D;
  private double segmentEndZ;
  private int waypointIndex;
  /**
   * Heading is a unit vector in the XZ plane, and it is +X when no direction can be computed.
   */
  private double headingX = 1.0D;
  private double headingZ;
  private double theatreX;
  private double theatreZ;
  private double ventX;
  private double ventY = 64.0D;
  private double ventZ;
  /**
   * The campaign index is 0 until the first beginCampaign, which stores 1 to 3, and campaignSecond
   * counts up to 5.
   */
  private int campaignIndex;
  private boolean campaignActive;
  private long campaignStartTime;
  private long campaignEndTime;
  private long campaignNextShotTime;
  private int campaignSecond;
  private double campaignTargetX;
  private double campaignTargetZ;
  /**
   * Running totals since start, and load keeps changedBlocks at least as large as scorchedColumns.
   */
  private long scorchedColumns;
  private long changedBlocks;
  private long damagedEntities;
  private long salvos;
  private long gasRounds;

  /**
   * The entry is fetched from the overworld's data storage under DATA_NAME, read with load when it
   * exists and otherwise built with the no-argument constructor, so every dimension shares this
   * one instance.
   */
  public static NemesisPlanetarySavedData get(MinecraftServer server) {
    ServerLevel overworld = server.m_129783_();
    return overworld.m_8895_().m_164861_(
        NemesisPlanetarySavedData::load,
        NemesisPlanetarySavedData::new,
        DATA_NAME);
  }

  /**
   * Every numeric field is clamped or sanitized on the way in, so a tag with bad values cannot
   * yield negative times, out-of-range indices or NaN coordinates.
   */
  public static NemesisPlanetarySavedData load(CompoundTag tag) {
    NemesisPlanetarySavedData data = new NemesisPlanetarySavedData();
    data.active = tag.m_128471_("Active");
    data.eventId = Math.max(0L, tag.m_128454_("EventId"));
    // Without a stored UUID the field keeps NIL_UUID from its initializer.
    if (tag.m_128403_("TargetUuid")) {
      data.targetUuid = tag.m_128342_("TargetUuid");
    }
    data.targetName = tag.m_128461_("TargetName");
    data.startGameTime = Math.max(0L, tag.m_128454_("StartGameTime"));
    // A Phase key marks the current layout, and each deadline is raised to the one before it: for
    // example, a ChargeEndTime of 50 with a StartGameTime of 100 loads as 100.
    if (tag.m_128441_("Phase")) {
      data.phase = NemesisPlanetaryPhase.byId(tag.m_128451_("Phase"));
      data.phaseStartTime = Math.max(0L, tag.m_128454_("PhaseStartTime"));
      data.chargeEndTime = Math.max(data.startGameTime, tag.m_128454_("ChargeEndTime"));
      data.purgeEndTime = Math.max(data.chargeEndTime, tag.m_128454_("PurgeEndTime"));
      data.ventEndTime = Math.max(data.purgeEndTime, tag.m_128454_("VentEndTime"));
      data.returnEndTime = Math.max(data.ventEndTime, tag.m_128454_("ReturnEndTime"));
    } else {
      // Ancien format sans phase : EndGameTime marquait la fin du tir. Les durées
      // de vent et de retour sont ajoutées avec des valeurs par défaut.
      long legacyChargeTicks = Math.max(0L, tag.m_128454_("ChargeTicks"));
      // Example: StartGameTime 500, ChargeTicks 100 and EndGameTime 400 give a purge end of
      // max(600, 400) = 600, then a vent end of 1,296,600 and a return end of 1,320,600.
      long legacyPurgeEnd = Math.max(data.startGameTime + legacyChargeTicks, tag.m_128454_("EndGameTime"));
      data.chargeEndTime = data.startGameTime + legacyChargeTicks;
      data.purgeEndTime = legacyPurgeEnd;
      data.ventEndTime = legacyPurgeEnd + LEGACY_VENT_TICKS;
      data.returnEndTime = data.ventEndTime + LEGACY_RETURN_TICKS;
      // The older layout stores no phase, so an active event resumes in CHARGE from its start
      // time, however far it had progressed.
      data.phase = data.active ? NemesisPlanetaryPhase.CHARGE : NemesisPlanetaryPhase.INACTIVE;
      data.phaseStartTime = data.startGameTime;
    }
    data.severity = clampSeverity(tag.m_128451_("Severity"));
    data.seed = tag.m_128454_("Seed");
    data.segmentStartTime = Math.max(0L, tag.m_128454_("SegmentStartTime"));
    data.segmentDuration = Math.max(200, tag.m_128451_("SegmentDuration"));
    data.segmentStartX = finite(tag.m_128459_("SegmentStartX"));
    data.segmentStartY = finiteY(tag.m_128459_("SegmentStartY"));
    data.segmentStartZ = finite(tag.m_128459_("SegmentStartZ"));
    data.segmentEndX = finite(tag.m_128459_("SegmentEndX"));
    data.segmentEndY = finiteY(tag.m_128459_("SegmentEndY"));
    data.segmentEndZ = finite(tag.m_128459_("SegmentEndZ"));
    data.waypointIndex = Math.max(0, tag.m_128451_("WaypointIndex"));
    // HeadingX falls back to 1.0 only when the key is absent, matching the field default, and a
    // stored heading is not renormalized here.
    data.headingX = finite(tag.m_128441_("HeadingX") ? tag.m_128459_("HeadingX") : 1.0D);
    data.headingZ = finite(tag.m_128459_("HeadingZ"));
    // Theatre and vent points missing from older tags are taken from the segment start and end
    // read above, which is why these lines must follow the segment fields.
    data.theatreX = finite(tag.m_128441_("TheatreX") ? tag.m_128459_("TheatreX") : data.segmentStartX);
    data.theatreZ = finite(tag.m_128441_("TheatreZ") ? tag.m_128459_("TheatreZ") : data.segmentStartZ);
    data.ventX = finite(tag.m_128441_("VentX") ? tag.m_128459_("VentX") : data.segmentEndX);
    data.ventY = finiteY(tag.m_128441_("VentY") ? tag.m_128459_("VentY") : data.segmentEndY);
    data.ventZ = finite(tag.m_128441_("VentZ") ? tag.m_128459_("VentZ") : data.segmentEndZ);
    // Clamped to 0..3 here, while beginCampaign only stores 1..3, so a stored 0 survives a reload.
    data.campaignIndex = Math.max(0, Math.min(3, tag.m_128451_("CampaignIndex")));
    data.campaignActive = tag.m_128471_("CampaignActive");
    data.campaignStartTime = Math.max(0L, tag.m_128454_("CampaignStartTime"));
    // The campaign end is kept no earlier than the campaign start.
    data.campaignEndTime = Math.max(data.campaignStartTime, tag.m_128454_("CampaignEndTime"));
    data.campaignNextShotTime = Math.max(0L, tag.m_128454_("CampaignNextShotTime"));
    data.campaignSecond = Math.max(0, Math.min(5, tag.m_128451_("CampaignSecond")));
    data.campaignTargetX = finite(tag.m_128459_("CampaignTargetX"));
    data.campaignTargetZ = finite(tag.m_128459_("CampaignTargetZ"));
    data.scorchedColumns = Math.max(0L, tag.m_128454_("ScorchedColumns"));
    data.changedBlocks = Math.max(data.scorchedColumns, tag.m_128454_("ChangedBlocks"));
    data.damagedEntities = Math.max(0L, tag.m_128454_("DamagedEntities"));
    data.salvos = Math.max(0L, tag.m_128454_("Salvos"));
    data.gasRounds = Math.max(0L, tag.m_128454_("GasRounds"));
    // Applied last, so an inactive flag overrides whatever phase either branch chose.
    if (!data.active) {
      data.phase = NemesisPlanetaryPhase.INACTIVE;
    }
    return data;
  }

  @Override
  public CompoundTag m_7176_(CompoundTag tag) {
    tag.m_128379_("Active", active);
    tag.m_128405_("Phase", phase.ordinal());
    tag.m_128356_("EventId", eventId);
    tag.m_128362_("TargetUuid", targetUuid);
    tag.m_128359_("TargetName", targetName);
    tag.m_128356_("StartGameTime", startGameTime);
    tag.m_128356_("PhaseStartTime", phaseStartTime);
    tag.m_128356_("ChargeEndTime", chargeEndTime);
    tag.m_128356_("PurgeEndTime", purgeEndTime);
    tag.m_128356_("VentEndTime", ventEndTime);
    tag.m_128356_("ReturnEndTime", returnEndTime);
    tag.m_128405_("Severity", severity);
    tag.m_128356_("Seed", seed);
    tag.m_128356_("SegmentStartTime", segmentStartTime);
    tag.m_128405_("SegmentDuration", segmentDuration);
    tag.m_128347_("SegmentStartX", segmentStartX);
    tag.m_128347_("SegmentStartY", segmentStartY);
    tag.m_128347_("SegmentStartZ", segmentStartZ);
    tag.m_128347_("SegmentEndX", segmentEndX);
    tag.m_128347_("SegmentEndY", segmentEndY);
    tag.m_128347_("SegmentEndZ", segmentEndZ);
    tag.m_128405_("WaypointIndex", waypointIndex);
    tag.m_128347_("HeadingX", headingX);
    tag.m_128347_("HeadingZ", headingZ);
    tag.m_128347_("TheatreX", theatreX);
    tag.m_128347_("TheatreZ", theatreZ);
    tag.m_128347_("VentX", ventX);
    tag.m_128347_("VentY", ventY);
    tag.m_128347_("VentZ", ventZ);
    tag.m_128405_("CampaignIndex", campaignIndex);
    tag.m_128379_("CampaignActive", campaignActive);
    tag.m_128356_("CampaignStartTime", campaignStartTime);
    tag.m_128356_("CampaignEndTime", campaignEndTime);
    tag.m_128356_("CampaignNextShotTime", campaignNextShotTime);
    tag.m_128405_("CampaignSecond", campaignSecond);
    tag.m_128347_("CampaignTargetX", campaignTargetX);
    tag.m_128347_("CampaignTargetZ", campaignTargetZ);
    tag.m_128356_("ScorchedColumns", scorchedColumns);
    tag.m_128356_("ChangedBlocks", changedBlocks);
    tag.m_128356_("DamagedEntities", damagedEntities);
    tag.m_128356_("Salvos", salvos);
    tag.m_128356_("GasRounds", gasRounds);
    return tag;
  }

  public boolean active() {
    return active;
  }

  public NemesisPlanetaryPhase phase() {
    return phase;
  }

  public long eventId() {
    return eventId;
  }

  public UUID targetUuid() {
    return targetUuid;
  }

  public String targetName() {
    return targetName;
  }

  public long startGameTime() {
    return startGameTime;
  }

  public long phaseStartTime() {
    return phaseStartTime;
  }

  public long chargeEndTime() {
    return chargeEndTime;
  }

  public long purgeEndTime() {
    return purgeEndTime;
  }

  public long ventEndTime() {
    return ventEndTime;
  }

  public long returnEndTime() {
    return returnEndTime;
  }

  public int severity() {
    return severity;
  }

  public long seed() {
    return seed;
  }

  public long segmentStartTime() {
    return segmentStartTime;
  }

  public int segmentDuration() {
    return segmentDuration;
  }

  public double segmentStartX() {
    return segmentStartX;
  }

  public double segmentStartY() {
    return segmentStartY;
  }

  public double segmentStartZ() {
    return segmentStartZ;
  }

  public double segmentEndX() {
    return segmentEndX;
  }

  public double segmentEndY() {
    return segmentEndY;
  }

  public double segmentEndZ() {
    return segmentEndZ;
  }

  public int waypointIndex() {
    return waypointIndex;
  }

  public double headingX() {
    return headingX;
  }

  public double headingZ() {
    return headingZ;
  }

  public double theatreX() {
    return theatreX;
  }

  public double theatreZ() {
    return theatreZ;
  }

  public double ventX() {
    return ventX;
  }

  public double ventY() {
    return ventY;
  }

  public double ventZ() {
    return ventZ;
  }

  public int campaignIndex() {
    return campaignIndex;
  }

  public boolean campaignActive() {
    return campaignActive;
  }

  public long campaignStartTime() {
    return campaignStartTime;
  }

  public long campaignEndTime() {
    return campaignEndTime;
  }

  public long campaignNextShotTime() {
    return campaignNextShotTime;
  }

  public int campaignSecond() {
    return campaignSecond;
  }

  public double campaignTargetX() {
    return campaignTargetX;
  }

  public double campaignTargetZ() {
    return campaignTargetZ;
  }

  public long scorchedColumns() {
    return scorchedColumns;
  }

  public long changedBlocks() {
    return changedBlocks;
  }

  public long damagedEntities() {
    return damagedEntities;
  }

  public long salvos() {
    return salvos;
  }

  public long gasRounds() {
    return gasRounds;
  }

  /**
   * Resets every field for a new event, raising eventId to at least 1 and each duration to at
   * least 20 ticks before chaining them. For example, now 1000 with charge 10, purge 600, vent 0
   * and return 40 gives ends of 1020, 1620, 1640 and 1680.
   */
  public void start(long eventId, UUID targetUuid, String targetName, long now, long chargeTicks, long purgeTicks,
      long ventTicks, long returnTicks, int severity, long seed,
      double x, double y, double z, double headingX, double headingZ) {
    this.active = true;
    this.phase = NemesisPlanetaryPhase.CHARGE;
    this.eventId = Math.max(1L, eventId);
    this.targetUuid = targetUuid == null ? NIL_UUID : targetUuid;
    this.targetName = targetName == null ? "" : targetName;
    this.startGameTime = Math.max(0L, now);
    this.phaseStartTime = startGameTime;
    this.chargeEndTime = startGameTime + Math.max(20L, chargeTicks);
    this.purgeEndTime = chargeEndTime + Math.max(20L, purgeTicks);
    this.ventEndTime = purgeEndTime + Math.max(20L, ventTicks);
    this.returnEndTime = ventEndTime + Math.max(20L, returnTicks);
    this.severity = clampSeverity(severity);
    this.seed = seed;
    this.segmentStartTime = startGameTime;
    this.segmentDuration = 1200;
    this.segmentStartX = finite(x);
    this.segmentStartY = finiteY(y);
    this.segmentStartZ = finite(z);
    // The first segment has zero length, ending where it starts, until setSegment supplies a real
    // one.
    this.segmentEndX = segmentStartX;
    this.segmentEndY = segmentStartY;
    this.segmentEndZ = segmentStartZ;
    this.waypointIndex = 0;
    // The heading comes from the caller here, because the zero-length segment would give
    // setHeading no direction and it would fall back to +X.
    setHeading(headingX, headingZ);
    // Theatre and vent both begin at the starting position, and setVentPoint can later move the
    // vent.
    this.theatreX = segmentStartX;
    this.theatreZ = segmentStartZ;
    this.ventX = segmentStartX;
    this.ventY = segmentStartY;
    this.ventZ = segmentStartZ;
    this.campaignIndex = 0;
    this.campaignActive = false;
    this.campaignStartTime = 0L;
    this.campaignEndTime = 0L;
    this.campaignNextShotTime = 0L;
    this.campaignSecond = 0;
    this.campaignTargetX = 0.0D;
    this.campaignTargetZ = 0.0D;
    this.scorchedColumns = 0L;
    this.changedBlocks = 0L;
    this.damagedEntities = 0L;
    this.salvos = 0L;
    this.gasRounds = 0L;
    m_77762_();
  }

  /**
   * Only the lifecycle flags are cleared, and deadlines, positions and counters stay as they were
   * until the next start.
   */
  public void stop() {
    this.active = false;
    this.phase = NemesisPlanetaryPhase.INACTIVE;
    this.campaignActive = false;
    m_77762_();
  }

  /**
   * A repeated call with the same phase and time returns early without flagging a save. Otherwise
   * active follows the phase's lifecycleActive(), so switching to a phase that reports false also
   * ends the event, and a null phase is treated as INACTIVE.
   */
  public void setPhase(NemesisPlanetaryPhase phase, long now) {
    NemesisPlanetaryPhase safe = phase == null ? NemesisPlanetaryPhase.INACTIVE : phase;
    if (this.phase == safe && this.phaseStartTime == now) {
      return;
    }
    this.phase = safe;
    this.phaseStartTime = Math.max(0L, now);
    this.active = safe.lifecycleActive();
    m_77762_();
  }

  public void setTarget(UUID uuid, String name) {
    this.targetUuid = uuid == null ? NIL_UUID : uuid;
    this.targetName = name == null ? "" : name;
    m_77762_();
  }

  /**
   * Each call counts as a new waypoint and recomputes the heading from the segment's XZ direction.
   * A segment whose start and end share X and Z gives a +X heading.
   */
  public void setSegment(long now, int duration, double startX, double startY, double startZ,
      double endX, double endY, double endZ) {
    segmentStartTime = Math.max(0L, now);
    segmentDuration = Math.max(200, duration);
    segmentStartX = finite(startX);
    segmentStartY = finiteY(startY);
    segmentStartZ = finite(startZ);
    segmentEndX = finite(endX);
    segmentEndY = finiteY(endY);
    segmentEndZ = finite(endZ);
    waypointIndex++;
    setHeading(segmentEndX - segmentStartX, segmentEndZ - segmentStartZ);
    m_77762_();
  }

  public void setVentPoint(double x, double y, double z) {
    ventX = finite(x);
    ventY = finiteY(y);
    ventZ = finite(z);
    m_77762_();
  }

  /**
   * The index is clamped to 1..3 and the campaign lasts 100 ticks from now, so now 2000 gives an
   * end of 2100, with the first shot due at once.
   */
  public void beginCampaign(int index, long now, double targetX, double targetZ) {
    campaignIndex = Math.max(1, Math.min(3, index));
    campaignActive = true;
    campaignStartTime = Math.max(0L, now);
    campaignEndTime = campaignStartTime + 100L;
    campaignNextShotTime = campaignStartTime;
    campaignSecond = 0;
    campaignTargetX = finite(targetX);
    campaignTargetZ = finite(targetZ);
    m_77762_();
  }

  /**
   * campaignSecond stops at 5, so further calls only move the next shot time.
   */
  public void advanceCampaignSecond(long nextShotTime) {
    campaignSecond = Math.min(5, campaignSecond + 1);
    campaignNextShotTime = Math.max(0L, nextShotTime);
    m_77762_();
  }

  /**
   * Leaves campaignSecond at its cap of 5, whether or not every second was advanced.
   */
  public void finishCampaign() {
    campaignActive = false;
    campaignSecond = 5;
    m_77762_();
  }

  /**
   * Negative inputs count as zero. If a sum wraps past Long.MAX_VALUE it turns negative, and the
   * outer max resets that counter to zero.
   */
  public void addScorchResult(long columns, long blocks) {
    scorchedColumns = Math.max(0L, scorchedColumns + Math.max(0L, columns));
    changedBlocks = Math.max(0L, changedBlocks + Math.max(0L, blocks));
    m_77762_();
  }

  /**
   * Uses the same guards as addScorchResult, but flags a save only when count is positive, since
   * otherwise nothing changed.
   */
  public void addDamagedEntities(long count) {
    damagedEntities = Math.max(0L, damagedEntities + Math.max(0L, count));
    if (count > 0L) {
      m_77762_();
    }
  }

  public void incrementSalvos() {
    salvos++;
    m_77762_();
  }

  public void incrementGasRounds() {
    gasRounds++;
    m_77762_();
  }

  /**
   * Normalizes (x, z) to unit length, so (3, 4) becomes (0.6, 0.8). A non-finite length, or one
   * below 0.00001, gives (1, 0) instead of dividing by nearly zero.
   */
  private void setHeading(double x, double z) {
    double length = Math.hypot(x, z);
    if (!Double.isFinite(length) || length < 0.00001D) {
      headingX = 1.0D;
      headingZ = 0.0D;
      return;
    }
    headingX = x / length;
    headingZ = z / length;
  }

  private static int clampSeverity(int value) {
    return Math.max(1, Math.min(3, value));
  }

  /**
   * Non-finite X and Z values become 0, while Y values go through finiteY and become 64.
   */
  private static double finite(double value) {
    return Double.isFinite(value) ? value : 0.0D;
  }

  private static double finiteY(double value) {
    return Double.isFinite(value) ? value : 64.0D;
  }
}
