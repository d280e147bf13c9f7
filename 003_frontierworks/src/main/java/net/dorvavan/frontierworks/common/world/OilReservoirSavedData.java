/*
 * Keeps, for each reservoir key, how many mB have been pumped, stored in the level's saved data
 * under one name as a Reservoirs list of Key/ExtractedMb compounds. Reservoir shape and capacity
 * are not stored; callers pass an OilReservoir each time. Totals match across restarts only
 * because FrontierOilWorld rebuilds identical keys from the seed. remainingRatio and
 * recordExtraction both clamp against the capacity passed in.
 */
package net.dorvavan.frontierworks.common.world;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class OilReservoirSavedData extends SavedData {
    private static final String DATA_NAME = "frontierworks_oil_reservoirs";

    /**
     * A key that is absent reads as 0 extracted, which means a full reservoir.
     */
    private final Map<String, Long> extractedMb = new HashMap<>();

    public static OilReservoirSavedData get(ServerLevel level) {
        return level.m_8895_().m_164861_(OilReservoirSavedData::load, OilReservoirSavedData::new, DATA_NAME);
    }

    public static OilReservoirSavedData load(CompoundTag tag) {
        OilReservoirSavedData data = new OilReservoirSavedData();
        // 10 = compound tag type
        ListTag reservoirs = tag.m_128437_("Reservoirs", 10);
        for (int i = 0; i < reservoirs.size(); i++) {
            CompoundTag reservoir = reservoirs.m_128728_(i);
            data.extractedMb.put(reservoir.m_128461_("Key"), reservoir.m_128454_("ExtractedMb"));
        }

        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag reservoirs = new ListTag();
        for (Map.Entry<String, Long> entry : this.extractedMb.entrySet()) {
            CompoundTag reservoir = new CompoundTag();
            reservoir.m_128359_("Key", entry.getKey());
            // Negative totals are written as 0, matching the clamp in extractedMb.
            reservoir.m_128356_("ExtractedMb", Math.max(0L, entry.getValue()));
            reservoirs.add(reservoir);
        }

        tag.m_128365_("Reservoirs", reservoirs);
        return tag;
    }

    public long extractedMb(String key) {
        return Math.max(0L, this.extractedMb.getOrDefault(key, 0L));
    }

    /**
     * For example, a capacity of 60,000,000 with 15,000,000 extracted gives 0.75. Capacity is
     * floored at 1, so the division never divides by zero.
     */
    public double remainingRatio(OilReservoir reservoir) {
        if (reservoir.infinite()) {
            return 1.0D;
        }

        long capacity = Math.max(1L, reservoir.capacityMb());
        long extracted = Math.min(capacity, this.extractedMb(reservoir.key()));
        return Math.max(0.0D, (double)(capacity - extracted) / (double)capacity);
    }

    /**
     * Infinite reservoirs and non-positive amounts are ignored. The running total is capped at
     * capacity, so pumping past empty does not grow it.
     */
    public void recordExtraction(OilReservoir reservoir, int amountMb) {
        if (reservoir.infinite() || amountMb <= 0) {
            return;
        }

        long capacity = Math.max(1L, reservoir.capacityMb());
        long next = Math.min(capacity, this.extractedMb(reservoir.key()) + amountMb);
        this.extractedMb.put(reservoir.key(), next);
        this.m_77762_();
    }
}
