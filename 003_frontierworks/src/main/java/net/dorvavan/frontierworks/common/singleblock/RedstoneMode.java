package net.dorvavan.frontierworks.common.singleblock;

/**
 * Redstone modes in cycling order. The ordinal is what is saved and synced.
 */
public enum RedstoneMode {
    IGNORED("Ignored"),
    ACTIVE_WITH_SIGNAL("With signal"),
    ACTIVE_WITHOUT_SIGNAL("Without signal");

    private final String displayName;

    RedstoneMode(String displayName) {
        this.displayName = displayName;
    }

    public String displayName() {
        return displayName;
    }

    /**
     * Wraps around, so ACTIVE_WITHOUT_SIGNAL goes to IGNORED.
     */
    public RedstoneMode next() {
        RedstoneMode[] values = values();
        return values[(ordinal() + 1) % values.length];
    }
}
