/*
 * Keeps the watcher's global state in the overworld's saved data under one name: total uptime,
 * whether it has awakened, a detection serial and a list of spotlight positions stored as longs.
 * get loads it or makes a fresh copy, load and the save override read and write the same four
 * keys, and each setter marks the data for saving.
 */
package net.dorvavan.ffbox.common.nemesis;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class NemesisOrbitSavedData extends SavedData {
    public static final String DATA_NAME = "ffbox_nemesis_state";
    public static final long AWAKENING_THRESHOLD_TICKS = 5_184_000L;

    private long uptimeTicks;
    private boolean awakened;
    private int detectionSerial;
    private long[] temporarySpotlightLights = new long[0];

    public static NemesisOrbitSavedData get(MinecraftServer server) {
        ServerLevel overworld = server.m_129783_();
        return overworld.m_8895_().m_164861_(
                NemesisOrbitSavedData::load,
                NemesisOrbitSavedData::new,
                DATA_NAME
        );
    }

    public static NemesisOrbitSavedData load(CompoundTag tag) {
        NemesisOrbitSavedData data = new NemesisOrbitSavedData();
        // Uptime and serial are clamped to zero or more on load, so a negative stored value cannot
        // carry over.
        data.uptimeTicks = Math.max(0L, tag.m_128454_("ffbox_nemesis_uptime_ticks"));
        data.awakened = tag.m_128471_("ffbox_nemesis_awakened");
        data.detectionSerial = Math.max(0, tag.m_128451_("ffbox_nemesis_detection_serial"));
        data.temporarySpotlightLights = tag.m_128467_("ffbox_nemesis_temporary_spotlight_lights");
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128356_("ffbox_nemesis_uptime_ticks", uptimeTicks);
        tag.m_128379_("ffbox_nemesis_awakened", awakened);
        tag.m_128405_("ffbox_nemesis_detection_serial", detectionSerial);
        tag.m_128388_("ffbox_nemesis_temporary_spotlight_lights", temporarySpotlightLights);
        return tag;
    }

    public long uptimeTicks() {
        return uptimeTicks;
    }

    public void setUptimeTicks(long uptimeTicks) {
        this.uptimeTicks = Math.max(0L, uptimeTicks);
        m_77762_();
    }

    /**
     * If nothing else marks the data, up to 199 ticks of uptime can be lost when the game saves.
     */
    public void addUptimeTick() {
        uptimeTicks++;
        // Only mark the data dirty every 200 ticks rather than on every tick.
        if (uptimeTicks % 200L == 0L) {
            m_77762_();
        }
    }

    public boolean awakened() {
        return awakened;
    }

    /**
     * Marks for saving only when the value really changes.
     */
    public void setAwakened(boolean awakened) {
        if (this.awakened != awakened) {
            this.awakened = awakened;
            m_77762_();
        }
    }

    public int detectionSerial() {
        return detectionSerial;
    }

    /**
     * Copies on the way out and in, so callers cannot change the stored array behind the saver's
     * back.
     */
    public long[] temporarySpotlightLights() {
        return temporarySpotlightLights.clone();
    }

    public void setTemporarySpotlightLights(long[] positions) {
        this.temporarySpotlightLights = positions == null ? new long[0] : positions.clone();
        m_77762_();
    }

    /**
     * Serials returned are always at least 1: loads clamp to zero and after Integer.MAX_VALUE the
     * count wraps to 1, never to 0 or a negative.
     */
    public int nextDetectionSerial() {
        if (detectionSerial == Integer.MAX_VALUE) {
            detectionSerial = 1;
        } else {
            detectionSerial++;
        }
        m_77762_();
        return detectionSerial;
    }
}
