/*
 * Keeps per-sector heat and threat records for the server and stores them with the overworld's
 * saved data, keyed by packed sector coordinates. Callers get the single instance through get,
 * fetch or create records with sector or sectorByKey, and then feed machine samples and events
 * into SectorRecord, whose methods clamp heat to 0..250 and threat to 0..100. decayAll fades every
 * record and drops those with nothing left to keep, while hottestSectors ranks records by a
 * weighted score. Changes made through a record do not mark the data dirty; only decayAll and
 * setFirstPulseGranted do, so record changes are written once one of those runs.
 */
package net.dorvavan.ffbox.common.nemesis;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;

public final class NemesisCampaignSavedData extends SavedData {
    public static final String DATA_NAME = "ffbox_nemesis_campaign";
    /**
     * Upper bound for the seven heat channels, total(), and peak.
     */
    private static final float MAX_HEAT = 250;
    /**
     * Upper bound for anger, certainty and jammer exposure.
     */
    private static final float MAX_THREAT = 100;

    /**
     * Loads the instance from the overworld's data storage under DATA_NAME, or creates an empty
     * one if none is stored yet, so every caller shares the same object.
     */
    public static NemesisCampaignSavedData get(MinecraftServer server) {
        ServerLevel overworld = server.m_129783_();
        return overworld.m_8895_()
                .m_164861_(NemesisCampaignSavedData::load, NemesisCampaignSavedData::new, DATA_NAME);
    }

    public static NemesisCampaignSavedData load(CompoundTag tag) {
        NemesisCampaignSavedData data = new NemesisCampaignSavedData();
        data.firstPulseGranted = tag.m_128471_("FirstPulseGranted");
        // Type 10 selects compound entries; a missing or differently typed list reads as empty,
        // which leaves the map empty.
        ListTag list = tag.m_128437_("Sectors", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            long key = entry.m_128454_("Key");
            SectorRecord record = new SectorRecord();
            // Every value is clamped again on load, so a hand-edited tag such as Thermal 900 comes
            // back as 250 and a negative Anger as 0.
            record.thermal = clampHeat(entry.m_128457_("Thermal"));
            record.rf = clampHeat(entry.m_128457_("Rf"));
            record.industry = clampHeat(entry.m_128457_("Industry"));
            record.create = clampHeat(entry.m_128457_("Create"));
            record.mekanism = clampHeat(entry.m_128457_("Mekanism"));
            record.frontierworks = clampHeat(entry.m_128457_("Frontierworks"));
            record.jammer = clampHeat(entry.m_128457_("Jammer"));
            record.anger = clampThreat(entry.m_128457_("Anger"));
            record.certainty = clampThreat(entry.m_128457_("Certainty"));
            record.jammerExposure = clampThreat(entry.m_128457_("JammerExposure"));
            // Negative counters in the tag are raised to zero.
            record.searches = Math.max(0, entry.m_128451_("Searches"));
            record.escapes = Math.max(0, entry.m_128451_("Escapes"));
            record.lockdownSurvivals = Math.max(0, entry.m_128451_("LockdownSurvivals"));
            record.wariumKills = Math.max(0, entry.m_128451_("WariumKills"));
            record.peak = clampHeat(entry.m_128457_("Peak"));
            record.wasHot = entry.m_128471_("WasHot");
            record.lastUpdate = Math.max(0, entry.m_128454_("LastUpdate"));
            record.lastProvocation = Math.max(0, entry.m_128454_("LastProvocation"));
            // If two entries share a key, the later one replaces the earlier.
            data.sectors.put(key, record);
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128379_("FirstPulseGranted", firstPulseGranted);
        ListTag list = new ListTag();
        for (Map.Entry<Long, SectorRecord> entry : sectors.entrySet()) {
            SectorRecord record = entry.getValue();
            if (!record.shouldPersist()) {
                continue;
            }
            CompoundTag sector = new CompoundTag();
            sector.m_128356_("Key", entry.getKey());
            sector.m_128350_("Thermal", record.thermal);
            sector.m_128350_("Rf", record.rf);
            sector.m_128350_("Industry", record.industry);
            sector.m_128350_("Create", record.create);
            sector.m_128350_("Mekanism", record.mekanism);
            sector.m_128350_("Frontierworks", record.frontierworks);
            sector.m_128350_("Jammer", record.jammer);
            sector.m_128350_("Anger", record.anger);
            sector.m_128350_("Certainty", record.certainty);
            sector.m_128350_("JammerExposure", record.jammerExposure);
            sector.m_128405_("Searches", record.searches);
            sector.m_128405_("Escapes", record.escapes);
            sector.m_128405_("LockdownSurvivals", record.lockdownSurvivals);
            sector.m_128405_("WariumKills", record.wariumKills);
            sector.m_128350_("Peak", record.peak);
            sector.m_128379_("WasHot", record.wasHot);
            sector.m_128356_("LastUpdate", record.lastUpdate);
            sector.m_128356_("LastProvocation", record.lastProvocation);
            list.add(sector);
        }
        tag.m_128365_("Sectors", list);
        return tag;
    }

    /**
     * Sector key to record; keys come from ChunkPos packing, with x in the low 32 bits and z in
     * the high 32 bits.
     */
    private final Map<Long, SectorRecord> sectors = new HashMap<>();

    private boolean firstPulseGranted;

    /**
     * Creates and stores an empty record when the sector is absent, so even a read-only lookup
     * adds an entry; empty ones are removed by the next decayAll and never saved.
     */
    public SectorRecord sector(int sectorX, int sectorZ) {
        return sectors.computeIfAbsent(ChunkPos.m_45589_(sectorX, sectorZ), ignored -> new SectorRecord());
    }

    public SectorRecord sectorByKey(long key) {
        return sectors.computeIfAbsent(key, ignored -> new SectorRecord());
    }

    /**
     * Read-only ranking row; heat is the record's total() and score the weighted value from
     * hottestSectors.
     */
    public record SectorSnapshot(int sectorX, int sectorZ, float heat, float anger, float certainty, float score) {
        public double centerX() {
            // Sectors are 512 blocks wide, so the center is offset by 256; sectorX -1 gives -256.
            return sectorX * 512.0D + 256.0D;
        }

        public double centerZ() {
            return sectorZ * 512.0D + 256.0D;
        }
    }

    /**
     * Score example: total 50, anger 20, certainty 10, exposure 0, kills 60 gives 50 + 25 + 8.5 +
     * 0 + min(18, 27) = 101.5.
     */
    public List<SectorSnapshot> hottestSectors(int limit) {
        int safeLimit = Math.max(0, limit);
        if (safeLimit == 0 || sectors.isEmpty()) {
            return List.of();
        }
        List<SectorSnapshot> snapshots = new ArrayList<>();
        for (Map.Entry<Long, SectorRecord> entry : sectors.entrySet()) {
            SectorRecord record = entry.getValue();
            float score = record.total()
                    + record.anger() * 1.25F
                    + record.certainty() * 0.85F
                    + record.jammerExposure() * 0.55F
                    + Math.min(18.0F, record.wariumKills() * 0.45F);
            // Sectors with effectively no score are left out of the ranking.
            if (score < 0.01F) {
                continue;
            }
            long key = entry.getKey();
            // The key packs x into the low 32 bits and z into the high 32 bits.
            int sectorX = (int) key;
            int sectorZ = (int) (key >> 32);
            snapshots.add(new SectorSnapshot(sectorX, sectorZ, record.total(), record.anger(), record.certainty(), score));
        }
        // Highest score first; ties keep HashMap iteration order, which is unspecified.
        snapshots.sort(Comparator.comparingDouble(SectorSnapshot::score).reversed());
        if (snapshots.size() > safeLimit) {
            // Returns an immutable copy so callers cannot change the ranking or hold a view of the
            // working list.
            return List.copyOf(snapshots.subList(0, safeLimit));
        }
        return List.copyOf(snapshots);
    }

    /**
     * Fades every record by factor and removes those with nothing left worth saving.
     */
    public void decayAll(long now, float factor) {
        Iterator<Map.Entry<Long, SectorRecord>> iterator = sectors.entrySet().iterator();
        while (iterator.hasNext()) {
            SectorRecord record = iterator.next().getValue();
            record.decay(now, factor);
            if (!record.shouldPersist()) {
                iterator.remove();
            }
        }
        // Marks the data dirty on every call, even when nothing changed.
        m_77762_();
    }

    public boolean firstPulseGranted() {
        return firstPulseGranted;
    }

    public void setFirstPulseGranted(boolean firstPulseGranted) {
        // Marks dirty only when the value actually changes.
        if (this.firstPulseGranted != firstPulseGranted) {
            this.firstPulseGranted = firstPulseGranted;
            m_77762_();
        }
    }

    private static float clampHeat(float value) {
        return Math.max(0.0F, Math.min(MAX_HEAT, value));
    }

    private static float clampThreat(float value) {
        return Math.max(0.0F, Math.min(MAX_THREAT, value));
    }

    /**
     * Mutable state for one sector: seven heat channels, three threat values, event counters, the
     * highest total seen, and timestamps.
     */
    public static final class SectorRecord {
        private float thermal;
        private float rf;
        private float industry;
        private float create;
        private float mekanism;
        private float frontierworks;
        private float jammer;

        private float anger;
        private float certainty;
        private float jammerExposure;
        private int searches;
        private int escapes;
        private int lockdownSurvivals;
        private int wariumKills;
        private float peak;
        private boolean wasHot;
        private long lastUpdate;
        private long lastProvocation;

        public float thermal() {
            return thermal;
        }

        public float rf() {
            return rf;
        }

        public float industry() {
            return industry;
        }

        public float create() {
            return create;
        }

        public float mekanism() {
            return mekanism;
        }

        public float frontierworks() {
            return frontierworks;
        }

        public float jammer() {
            return jammer;
        }

        public float anger() {
            return anger;
        }

        public float certainty() {
            return certainty;
        }

        public float jammerExposure() {
            return jammerExposure;
        }

        public int searches() {
            return searches;
        }

        public int escapes() {
            return escapes;
        }

        public int lockdownSurvivals() {
            return lockdownSurvivals;
        }

        public int wariumKills() {
            return wariumKills;
        }

        public float peak() {
            return peak;
        }

        public boolean wasHot() {
            return wasHot;
        }

        public long lastUpdate() {
            return lastUpdate;
        }

        public long lastProvocation() {
            return lastProvocation;
        }

        /**
         * Only thermal, rf, a 0.35 share of industry, and jammer count; create, mekanism and
         * frontierworks do not. Example: 100 + 100 + 200 * 0.35 + 20 = 290, clamped to 250.
         */
        public float total() {
            return clampHeat(thermal + rf + industry * 0.35F + jammer);
        }

        /**
         * Each channel moves 35% toward the new sample, a moving average: from 0 with samples of
         * 100 it reads 35, then 57.75.
         */
        public void setMachineSample(
                float thermal,
                float rf,
                float industry,
                float create,
                float mekanism,
                float frontierworks,
                long now) {
            this.thermal = blendHeat(this.thermal, thermal, 0.35F);
            this.rf = blendHeat(this.rf, rf, 0.35F);
            this.industry = blendHeat(this.industry, industry, 0.35F);
            this.create = blendHeat(this.create, create, 0.35F);
            this.mekanism = blendHeat(this.mekanism, mekanism, 0.35F);
            this.frontierworks = blendHeat(this.frontierworks, frontierworks, 0.35F);
            this.lastUpdate = now;
            // Target certainty grows with heat and searches, with the search part capped at 22;
            // total 100 and 4 searches give 42 + 10 = 52, and certainty moves 7.5% toward it, 0 to
            // 3.9.
            float observedCertainty = clampThreat((total() * 0.42F) + Math.min(22.0F, searches * 2.5F));
            this.certainty = blendThreat(this.certainty, observedCertainty, 0.075F);
            updatePeak();
        }

        public void addThermal(float amount, long now) {
            this.thermal = clampHeat(this.thermal + amount);
            touch(now);
            updatePeak();
        }

        public void addRf(float amount, long now) {
            this.rf = clampHeat(this.rf + amount);
            touch(now);
            updatePeak();
        }

        public void addIndustry(float amount, long now) {
            this.industry = clampHeat(this.industry + amount);
            touch(now);
            updatePeak();
        }

        public void addJammer(float amount, long now) {
            this.jammer = clampHeat(this.jammer + amount);
            touch(now);
            updatePeak();
        }

        /**
         * A negative amount lowers anger without counting as a provocation, so lastProvocation
         * moves only on increases.
         */
        public void addAnger(float amount, long now) {
            this.anger = clampThreat(this.anger + amount);
            if (amount > 0.0F) {
                this.lastProvocation = now;
            }
            touch(now);
        }

        public void addCertainty(float amount, long now) {
            this.certainty = clampThreat(this.certainty + amount);
            touch(now);
        }

        public void addJammerExposure(float amount, long now) {
            this.jammerExposure = clampThreat(this.jammerExposure + amount);
            if (amount > 0.0F) {
                this.lastProvocation = now;
            }
            touch(now);
        }

        /**
         * Unlike the other changes, this neither updates lastUpdate nor is bounded.
         */
        public void incrementSearches() {
            this.searches++;
        }

        /**
         * An escape from a lock counts as both an escape and a lockdown survival and adds more
         * certainty and anger, 6 and 6 instead of 3 and 2.
         */
        public void incrementEscape(boolean fromLock, long now) {
            this.escapes++;
            if (fromLock) {
                this.lockdownSurvivals++;
            }
            addCertainty(fromLock ? 6.0F : 3.0F, now);
            addAnger(fromLock ? 6.0F : 2.0F, now);
        }

        public void incrementLockdownSurvival(long now) {
            this.lockdownSurvivals++;
            addAnger(7.0F, now);
            addCertainty(5.0F, now);
        }

        /**
         * Zero or negative amounts are ignored, so the kill count never falls.
         */
        public void addWariumKill(int amount, long now) {
            if (amount <= 0) {
                return;
            }
            // If the sum overflows to a negative value, the count is set to zero.
            this.wariumKills = Math.max(0, this.wariumKills + amount);
            // Amount 5 adds 3.25 anger and 1.25 certainty; from amount 11 for anger and 16 for
            // certainty the caps of 7 and 4 apply.
            addAnger(Math.min(7.0F, amount * 0.65F), now);
            addCertainty(Math.min(4.0F, amount * 0.25F), now);
        }

        /**
         * Heat scales by factor, jammer by its square, and the threat values by fractional powers
         * so they fade more slowly. With factor 0.9: heat 0.9, jammer 0.81, anger about 0.987,
         * certainty about 0.957, exposure about 0.969.
         */
        public void decay(long now, float factor) {
            this.thermal *= factor;
            this.rf *= factor;
            this.industry *= factor;
            this.create *= factor;
            this.mekanism *= factor;
            this.frontierworks *= factor;
            this.jammer *= factor * factor;
            this.anger *= (float) Math.pow(factor, 0.12D);
            this.certainty *= (float) Math.pow(factor, 0.42D);
            this.jammerExposure *= (float) Math.pow(factor, 0.30D);
            // In nearly cold sectors, with total below 4, certainty gets an extra small fade each
            // call.
            if (total() < 4.0F) {
                this.certainty *= 0.9994F;
            }
            this.lastUpdate = now;
        }

        private void touch(long now) {
            this.lastUpdate = now;
        }

        /**
         * Raises peak to the current total; wasHot is set once total reaches 80 and nothing here
         * clears it.
         */
        private void updatePeak() {
            this.peak = Math.max(this.peak, total());
            if (total() >= 80.0F) {
                this.wasHot = true;
            }
        }

        /**
         * Any nonzero value, counter or the hot flag keeps a record; because wasHot stays set, a
         * sector that was ever hot is never removed.
         */
        private boolean shouldPersist() {
            return total() >= 0.01F
                    || anger >= 0.01F
                    || certainty >= 0.01F
                    || jammerExposure >= 0.01F
                    || searches > 0
                    || escapes > 0
                    || lockdownSurvivals > 0
                    || wariumKills > 0
                    || wasHot;
        }

        /**
         * Moves current toward the clamped sample by alpha and clamps the result to the heat
         * range.
         */
        private static float blendHeat(float current, float sample, float alpha) {
            return clampHeat(current + (clampHeat(sample) - current) * alpha);
        }

        /**
         * The same blend, but within the 0..100 threat range.
         */
        private static float blendThreat(float current, float sample, float alpha) {
            return clampThreat(current + (clampThreat(sample) - current) * alpha);
        }
    }
}
