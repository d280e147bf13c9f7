/*
 * Names each stage of an orbiting watcher's cycle, from dormant and home through deorbit,
 * searching, locking and interdiction, to egress and return. Three flags per stage record whether
 * it scans, locks or moves, and the grouping methods build on them or on fixed stage lists. Stages
 * are found by ordinal number or by text with aliases.
 */
package net.dorvavan.ffbox.common.nemesis;

import java.util.Locale;

public enum NemesisOrbitPhase {
    /**
     * Flag order is scanning, locking, moving; no stage both moves and scans.
     */
    DORMANT(false, false, false),
    HOME(false, false, false),
    AWAKENING(false, false, false),
    DEORBIT(false, false, true),
    APPROACH(false, false, true),
    SECTOR_TRANSFER(false, false, true),
    SECTOR_SEARCH(true, false, false),
    PING(true, false, false),
    SWEEP(true, false, false),
    TRACE(true, false, false),
    REACQUIRE(true, false, false),
    JAMMED(true, false, false),
    /**
     * DECOY_LOCK has the locking flag but is not one of the stages isLockPhase accepts.
     */
    DECOY_LOCK(true, true, false),
    ACQUIRED(true, true, false),
    LOCK(true, true, false),
    AUTHORIZATION(true, true, false),
    INTERDICTION(true, true, false),
    RETRACT(true, false, false),
    EGRESS(false, false, true),
    RETURN(false, false, true);

    private final boolean scanning;
    private final boolean locking;
    private final boolean moving;

    NemesisOrbitPhase(boolean scanning, boolean locking, boolean moving) {
        this.scanning = scanning;
        this.locking = locking;
        this.moving = moving;
    }

    public boolean scanning() {
        return scanning;
    }

    public boolean locking() {
        return locking;
    }

    public boolean moving() {
        return moving;
    }

    public boolean isHomeLike() {
        return this == DORMANT || this == HOME;
    }

    public boolean isSearchPhase() {
        return this == SECTOR_SEARCH
                || this == PING
                || this == SWEEP
                || this == TRACE
                || this == REACQUIRE
                || this == JAMMED;
    }

    public boolean isLockPhase() {
        return this == ACQUIRED
                || this == LOCK
                || this == AUTHORIZATION
                || this == INTERDICTION;
    }

    /**
     * Gives the same answer as scanning, so the scanner shows in every searching and locking stage
     * and in RETRACT.
     */
    public boolean rendersScanner() {
        return scanning;
    }

    /**
     * Ids are ordinals, so reordering or inserting constants changes what stored ids mean;
     * out-of-range ids give DORMANT.
     */
    public static NemesisOrbitPhase byId(int id) {
        NemesisOrbitPhase[] values = values();
        return id >= 0 && id < values.length ? values[id] : DORMANT;
    }

    /**
     * Blank or unknown text gives PING, not DORMANT. Only trimming and upper-casing are applied,
     * so "sector-search" does not match and falls back to PING.
     */
    public static NemesisOrbitPhase parse(String value) {
        if (value == null || value.isBlank()) {
            return PING;
        }
        return switch (value.trim().toUpperCase(Locale.ROOT)) {
            case "DORMANT", "OFF", "DISABLED" -> DORMANT;
            case "HOME", "AMBIENT", "AMBIENT_WATCH" -> HOME;
            case "AWAKEN", "AWAKENING", "INTRO" -> AWAKENING;
            case "DEORBIT", "DEORBIT_BURN" -> DEORBIT;
            case "APPROACH", "TRANSFER" -> APPROACH;
            case "SECTOR_TRANSFER" -> SECTOR_TRANSFER;
            case "SECTOR", "SECTOR_SEARCH", "SECTOR_SCAN", "DISTANT_SWEEP" -> SECTOR_SEARCH;
            case "PING" -> PING;
            case "SWEEP", "SEARCH", "FIRST_SCAN" -> SWEEP;
            case "TRACE", "TRACE_FOUND" -> TRACE;
            case "REACQUIRE", "SEARCH_AGAIN", "LOST_SEARCH" -> REACQUIRE;
            case "JAMMED", "DISRUPTED" -> JAMMED;
            case "DECOY", "DECOY_LOCK", "FALSE_LOCK" -> DECOY_LOCK;
            case "ACQUIRED", "SPOTTED" -> ACQUIRED;
            case "LOCK", "LOCK_BRAKE", "LOCK_HOLD" -> LOCK;
            case "AUTHORIZATION", "AUTHORIZE", "PAYLOAD_AUTHORIZATION" -> AUTHORIZATION;
            case "INTERDICTION", "RAID" -> INTERDICTION;
            case "RETRACT", "BEAM_RETRACT" -> RETRACT;
            case "EGRESS" -> EGRESS;
            case "RETURN", "CLEAR" -> RETURN;
            default -> PING;
        };
    }
}
