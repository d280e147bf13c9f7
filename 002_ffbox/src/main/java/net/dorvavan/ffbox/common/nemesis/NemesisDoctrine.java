/*
 * Lists the hostility levels, from dormant through planetary annihilation, and maps each to a
 * threat tier from 0 to 5. A text parser accepts loose spellings and falls back to DORMANT for
 * anything blank or unknown.
 */
package net.dorvavan.ffbox.common.nemesis;

import java.util.Locale;

public enum NemesisDoctrine {
    DORMANT,
    WATCH,
    HUNT,
    LOCKDOWN,
    EXTERMINATE,
    SUPPRESSED,
    PLANETARY_ANNIHILATION;

    /**
     * DORMANT and SUPPRESSED are the only levels not counted as hostile.
     */
    public boolean isHostile() {
        return this == WATCH || this == HUNT || this == LOCKDOWN || this == EXTERMINATE
                || this == PLANETARY_ANNIHILATION;
    }

    /**
     * True for every level except SUPPRESSED, DORMANT included, even though DORMANT's tier is 0.
     */
    public boolean isThreatTier() {
        return this != SUPPRESSED;
    }

    public int threatTier() {
        return switch (this) {
            case DORMANT, SUPPRESSED -> 0;
            case WATCH -> 1;
            case HUNT -> 2;
            case LOCKDOWN -> 3;
            case EXTERMINATE -> 4;
            case PLANETARY_ANNIHILATION -> 5;
        };
    }

    public static NemesisDoctrine parse(String value) {
        if (value == null || value.isBlank()) {
            return DORMANT;
        }
        // Spaces and hyphens become underscores, so " planetary-annihilation " normalizes to
        // PLANETARY_ANNIHILATION.
        String normalized = value.trim().toUpperCase(Locale.ROOT)
                .replace('-', '_')
                .replace(' ', '_');
        if (normalized.equals("EXTERMINATION")) {
            normalized = "EXTERMINATE";
        }
        if (normalized.equals("PLANETARY")
                || normalized.equals("ANNIHILATION")
                || normalized.equals("PLANETARY_ANNIHILATION")) {
            return PLANETARY_ANNIHILATION;
        }
        for (NemesisDoctrine doctrine : values()) {
            if (doctrine.name().equals(normalized)) {
                return doctrine;
            }
        }
        return DORMANT;
    }
}
