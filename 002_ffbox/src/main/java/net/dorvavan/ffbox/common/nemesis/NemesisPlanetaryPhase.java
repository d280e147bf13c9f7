/*
 * Names the stages of the planetary strike, from inactive through charge, purge and venting to
 * returning. Each stage carries flags for whether the cycle is running, the beam is shown and
 * sensors are down; only PURGE counts as firing.
 */
package net.dorvavan.ffbox.common.nemesis;

import java.util.Locale;

public enum NemesisPlanetaryPhase {
    INACTIVE(false, false, false),
    CHARGE(true, true, false),
    PURGE(true, true, false),
    /**
     * VENTING and RETURNING keep the cycle running with the beam hidden and the sensors offline.
     */
    VENTING(true, false, true),
    RETURNING(true, false, true);

    private final boolean lifecycleActive;
    private final boolean beamVisible;
    private final boolean sensorsOffline;

    NemesisPlanetaryPhase(boolean lifecycleActive, boolean beamVisible, boolean sensorsOffline) {
        this.lifecycleActive = lifecycleActive;
        this.beamVisible = beamVisible;
        this.sensorsOffline = sensorsOffline;
    }

    public boolean lifecycleActive() {
        return lifecycleActive;
    }

    public boolean beamVisible() {
        return beamVisible;
    }

    public boolean firing() {
        return this == PURGE;
    }

    public boolean sensorsOffline() {
        return sensorsOffline;
    }

    /**
     * Ids are ordinals, so constant order must stay fixed; out-of-range ids give INACTIVE.
     */
    public static NemesisPlanetaryPhase byId(int id) {
        NemesisPlanetaryPhase[] values = values();
        return id >= 0 && id < values.length ? values[id] : INACTIVE;
    }

    /**
     * Requires the exact constant name after trimming and upper-casing; blank or unknown text
     * gives INACTIVE.
     */
    public static NemesisPlanetaryPhase parse(String value) {
        if (value == null || value.isBlank()) {
            return INACTIVE;
        }
        String normalized = value.trim().toUpperCase(Locale.ROOT);
        for (NemesisPlanetaryPhase phase : values()) {
            if (phase.name().equals(normalized)) {
                return phase;
            }
        }
        return INACTIVE;
    }
}
