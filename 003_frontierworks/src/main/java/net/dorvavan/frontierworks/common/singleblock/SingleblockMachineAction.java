/*
 * Enumerates six machine setting actions, including stepping a side forward or backward.
 */
package net.dorvavan.frontierworks.common.singleblock;

public enum SingleblockMachineAction {
    CYCLE_REDSTONE,
    TOGGLE_AUTO_INPUT,
    TOGGLE_AUTO_OUTPUT,
    TOGGLE_VOID_EXCESS,
    CYCLE_SIDE,
    CYCLE_SIDE_BACKWARD
}
