/*
 * Four side modes, each with a display label, stepped forward or backward in declaration order
 * with wraparound, so reordering the constants changes the cycle.
 */
package net.dorvavan.frontierworks.common.singleblock;

public enum MachineSideMode {
    DISABLED("Disabled"),
    INPUT("Input"),
    OUTPUT("Output"),
    BOTH("Both");

    private final String displayName;

    MachineSideMode(String displayName) {
        this.displayName = displayName;
    }

    public String displayName() {
        return displayName;
    }

    public MachineSideMode next() {
        MachineSideMode[] values = values();
        return values[(ordinal() + 1) % values.length];
    }

    public MachineSideMode previous() {
        MachineSideMode[] values = values();
        // Adding the length before the modulo keeps the index non-negative: DISABLED gives (0 - 1
        // + 4) % 4 = 3, which is BOTH.
        return values[(ordinal() - 1 + values.length) % values.length];
    }
}
