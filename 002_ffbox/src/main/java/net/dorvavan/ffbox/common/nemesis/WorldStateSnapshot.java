package net.dorvavan.ffbox.common.nemesis;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Server-computed snapshot of the conditions hanging over a player right now and how exposed
 * they are, written to and read from the network buffer via {@link #encode} and {@link #decode}.
 */
public record WorldStateSnapshot(
        // Campaign heat and its breakdown (sector-local).
        float heat,
        float thermalHeat,
        float rfHeat,
        float industryHeat,
        float anger,
        float certainty,
        // Doctrine ordinal and threat tier.
        int doctrineOrdinal,
        int doctrineTier,
        boolean doctrineHostile,
        // Planetary cycle.
        boolean planetaryActive,
        int planetaryPhaseOrdinal,
        long planetarySecondsLeft,
        // Orbit awakening state and progress.
        boolean awakened,
        float awakeningFraction,
        // Optional compat landmarks (-1 = inactive/unknown; a real Titan clock can read as 0).
        long titanSecondsLeft,
        long titanTotalSeconds,
        boolean apocalypse,
        boolean sporeStirring,
        // Shelter state for THIS player column.
        boolean sheltered,
        boolean skyExposed
) {

    /**
     * Fallback for a null player. The Titan fields use -1 (inactive), sheltered is false and
     * skyExposed is true.
     */
    public static final WorldStateSnapshot BLANK = new WorldStateSnapshot(
            0F, 0F, 0F, 0F, 0F, 0F, 0, 0, false,
            false, 0, 0L, false, 0F, -1L, -1L, false, false, false, true);

    /**
     * Field order and write methods must match decode exactly. A field added here must be read at
     * the same position there, or every later field decodes wrongly.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.writeFloat(heat);
        buf.writeFloat(thermalHeat);
        buf.writeFloat(rfHeat);
        buf.writeFloat(industryHeat);
        buf.writeFloat(anger);
        buf.writeFloat(certainty);
        // Written with m_130130_ and read with m_130242_. The long at planetarySecondsLeft pairs
        // m_130103_ with m_130258_.
        buf.m_130130_(doctrineOrdinal);
        buf.m_130130_(doctrineTier);
        buf.writeBoolean(doctrineHostile);
        buf.writeBoolean(planetaryActive);
        buf.m_130130_(planetaryPhaseOrdinal);
        buf.m_130103_(planetarySecondsLeft);
        buf.writeBoolean(awakened);
        buf.writeFloat(awakeningFraction);
        buf.writeLong(titanSecondsLeft);
        buf.writeLong(titanTotalSeconds);
        buf.writeBoolean(apocalypse);
        buf.writeBoolean(sporeStirring);
        buf.writeBoolean(sheltered);
        buf.writeBoolean(skyExposed);
    }

    public static WorldStateSnapshot decode(FriendlyByteBuf buf) {
        return new WorldStateSnapshot(
                buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat(),
                buf.m_130242_(), buf.m_130242_(), buf.readBoolean(),
                buf.readBoolean(), buf.m_130242_(), buf.m_130258_(),
                buf.readBoolean(), buf.readFloat(),
                buf.readLong(), buf.readLong(),
                buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.readBoolean());
    }
}
