package net.dorvavan.ffbox.common.nemesis;

/**
 * Kind of player-placed Nemesis countermeasure device.
 */
public enum NemesisCountermeasureMode {
    /**
     * The registry ranks JAMMER on its own and samples any other mode as a decoy.
     */
    JAMMER,
    DECOY
}
