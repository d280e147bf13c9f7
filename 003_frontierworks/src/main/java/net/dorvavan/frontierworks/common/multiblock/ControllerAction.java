/*
 * Seven controller commands that a client sends through ControllerActionPacket for the server to
 * apply.
 */
package net.dorvavan.frontierworks.common.multiblock;

public enum ControllerAction {
    TOGGLE_ENABLED,
    REFRESH_STRUCTURE,
    TOGGLE_RECIPE_LOCK,
    TOGGLE_BATCH_MODE,
    TOGGLE_INPUT_SEPARATION,
    CYCLE_OUTPUT_MODE,
    TOGGLE_INPUT_FILTER
}
