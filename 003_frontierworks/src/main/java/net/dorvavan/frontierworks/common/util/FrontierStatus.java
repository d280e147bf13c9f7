/*
 * Holds numeric machine status codes 0 to 60 as int constants and turns a code into a translatable
 * Component for display. text() maps each code except IDLE to the key status.frontierworks.
 * followed by the constant's name in lower case. IDLE and any number without a case, such as -1 or
 * 61, fall to the default and get the idle key. Code that stores or compares these numbers relies
 * on their exact values, so renumbering a constant changes which text an existing number shows.
 */
package net.dorvavan.frontierworks.common.util;

import net.minecraft.network.chat.Component;

/**
 * Has only static members; the private constructor below stops anyone building an instance.
 */
public final class FrontierStatus {
    /**
     * IDLE has no case of its own in text(); it reaches the idle key through the default branch,
     * so 0 and any unmatched number display the same text.
     */
    public static final int IDLE = 0;
    public static final int RUNNING = 1;
    public static final int NO_RECIPE = 2;
    public static final int NO_POWER = 3;
    public static final int OUTPUT_BLOCKED = 4;
    public static final int INCOMPLETE = 5;
    public static final int NO_ENERGY_HATCH = 6;
    public static final int NO_INPUT_BUS = 7;
    public static final int NO_OUTPUT_BUS = 8;
    public static final int NO_MAINTENANCE_HATCH = 9;
    public static final int NO_MUFFLER_HATCH = 10;
    /**
     * The values run consecutively with no gaps or repeats, so each number matches exactly one
     * constant and at most one case in text().
     */
    public static final int READY = 11;
    public static final int NO_STORAGE_CORE_RECIPES = 12;
    public static final int MISSING_16K_STORAGE_PART = 13;
    public static final int MISSING_STORAGE_MATRIX = 14;
    public static final int MISSING_INTEGRATED_MACHINE_FRAME = 15;
    public static final int NO_PRECISION_CASING = 16;
    public static final int NO_CIRCUIT_ASSEMBLY_RECIPES = 17;
    public static final int MISSING_MACHINE_LOGIC_CORE = 18;
    public static final int MISSING_FRONTIER_PROCESSOR = 19;
    public static final int MISSING_FRONTIER_CIRCUIT = 20;
    /**
     * This int 21 is separate from MachineSideMode.DISABLED; the two share a name, but nothing
     * here converts between them.
     */
    public static final int DISABLED = 21;
    public static final int RECIPE_LOCKED_NO_MATCH = 22;
    public static final int FILTERED_INPUTS = 23;
    public static final int INPUT_SEPARATION_BLOCKED = 24;
    /**
     * Codes 25 to 28 carry fluid-related names, but like every other constant here they are plain
     * ints with no link to any fluid object.
     */
    public static final int NO_FLUID_INPUT_HATCH = 25;
    public static final int NO_FLUID_OUTPUT_HATCH = 26;
    public static final int MISSING_FLUID = 27;
    public static final int FLUID_OUTPUT_BLOCKED = 28;
    public static final int NO_CHEMICAL_TOWER_RECIPES = 29;
    public static final int MISSING_RESIN_CATALYST = 30;
    public static final int MISSING_RESIN_SUBSTRATE = 31;
    public static final int MISSING_CONDUCTIVE_RESIN_CELL = 32;
    public static final int NO_BULK_PRESS_RECIPES = 33;
    public static final int MISSING_BULK_PRESS_INPUT = 34;
    public static final int MISSING_PROCESSOR_SHEET = 35;
    public static final int MISSING_COMPRESSED_MACHINE_PLATE = 36;
    /**
     * Values are not grouped by name prefix: 37 sits between bulk press and ore refinery codes, so
     * look codes up by constant name rather than by numeric range.
     */
    public static final int REDSTONE_BLOCKED = 37;
    public static final int NO_ORE_REFINERY_RECIPES = 38;
    public static final int MISSING_REFINERY_INPUT = 39;
    public static final int NO_REACTANT_COLUMN_RECIPES = 40;
    public static final int MISSING_REACTANT_COLUMN_INPUT = 41;
    public static final int MISSING_CATALYST_FILTER = 42;
    public static final int NO_COOLANT_PLANT_RECIPES = 43;
    public static final int MISSING_COOLANT_PLANT_INPUT = 44;
    public static final int MISSING_PURIFIED_REAGENT = 45;
    public static final int NO_HEAT_EXCHANGER_RECIPES = 46;
    public static final int MISSING_HEAT_EXCHANGER_INPUT = 47;
    public static final int NO_FRONTIER_DYNAMO_RECIPES = 48;
    public static final int MISSING_DYNAMO_INPUT = 49;
    public static final int NO_ENERGY_OUTPUT_HATCH = 50;
    public static final int ENERGY_OUTPUT_BLOCKED = 51;
    public static final int NO_PATTERN_FOUNDRY_RECIPES = 52;
    public static final int MISSING_PATTERN_FOUNDRY_INPUT = 53;
    public static final int MISSING_ENCODED_SUBSTRATE = 54;
    public static final int MISSING_CRAFTING_LOGIC_PLATE = 55;
    public static final int NO_OIL_SPRING = 56;
    public static final int NO_CRUDE_OIL = 57;
    public static final int OIL_HOSE_NOT_ANCHORED = 58;
    public static final int OIL_HOSE_DEPLOYING = 59;
    /**
     * The highest code is 60; a new code would take 61 and needs its own case in text(), or it
     * will show the idle text.
     */
    public static final int OIL_HOSE_BLOCKED = 60;

    /**
     * Private and empty so the class cannot be instantiated or given instance state.
     */
    private FrontierStatus() {
    }

    /**
     * The switch only picks a key string; each call returns a fresh Component built by
     * Component.m_237115_ from that key.
     */
    public static Component text(int status) {
        // A switch expression over an int must cover every value, which the default arm provides;
        // the case labels compile because every constant is a static final int.
        return switch (status) {
            case RUNNING -> Component.m_237115_("status.frontierworks.running");
            case NO_RECIPE -> Component.m_237115_("status.frontierworks.no_recipe");
            case NO_POWER -> Component.m_237115_("status.frontierworks.no_power");
            case OUTPUT_BLOCKED -> Component.m_237115_("status.frontierworks.output_blocked");
            case INCOMPLETE -> Component.m_237115_("status.frontierworks.incomplete");
            case NO_ENERGY_HATCH -> Component.m_237115_("status.frontierworks.no_energy_hatch");
            case NO_INPUT_BUS -> Component.m_237115_("status.frontierworks.no_input_bus");
            case NO_OUTPUT_BUS -> Component.m_237115_("status.frontierworks.no_output_bus");
            case NO_MAINTENANCE_HATCH -> Component.m_237115_("status.frontierworks.no_maintenance_hatch");
            case NO_MUFFLER_HATCH -> Component.m_237115_("status.frontierworks.no_muffler_hatch");
            // READY (11) has its own key, distinct from RUNNING (1), so the two codes never
            // display the same text.
            case READY -> Component.m_237115_("status.frontierworks.ready");
            case NO_STORAGE_CORE_RECIPES -> Component.m_237115_("status.frontierworks.no_storage_core_recipes");
            case MISSING_16K_STORAGE_PART -> Component.m_237115_("status.frontierworks.missing_16k_storage_part");
            case MISSING_STORAGE_MATRIX -> Component.m_237115_("status.frontierworks.missing_storage_matrix");
            case MISSING_INTEGRATED_MACHINE_FRAME ->
                    Component.m_237115_("status.frontierworks.missing_integrated_machine_frame");
            case NO_PRECISION_CASING -> Component.m_237115_("status.frontierworks.no_precision_casing");
            case NO_CIRCUIT_ASSEMBLY_RECIPES ->
                    Component.m_237115_("status.frontierworks.no_circuit_assembly_recipes");
            case MISSING_MACHINE_LOGIC_CORE ->
                    Component.m_237115_("status.frontierworks.missing_machine_logic_core");
            case MISSING_FRONTIER_PROCESSOR -> Component.m_237115_("status.frontierworks.missing_frontier_processor");
            case MISSING_FRONTIER_CIRCUIT -> Component.m_237115_("status.frontierworks.missing_frontier_circuit");
            // DISABLED and REDSTONE_BLOCKED each map to their own key, so neither shows the idle
            // text that 0 does.
            case DISABLED -> Component.m_237115_("status.frontierworks.disabled");
            case RECIPE_LOCKED_NO_MATCH ->
                    Component.m_237115_("status.frontierworks.recipe_locked_no_match");
            case FILTERED_INPUTS -> Component.m_237115_("status.frontierworks.filtered_inputs");
            case INPUT_SEPARATION_BLOCKED ->
                    Component.m_237115_("status.frontierworks.input_separation_blocked");
            case NO_FLUID_INPUT_HATCH -> Component.m_237115_("status.frontierworks.no_fluid_input_hatch");
            case NO_FLUID_OUTPUT_HATCH -> Component.m_237115_("status.frontierworks.no_fluid_output_hatch");
            case MISSING_FLUID -> Component.m_237115_("status.frontierworks.missing_fluid");
            case FLUID_OUTPUT_BLOCKED -> Component.m_237115_("status.frontierworks.fluid_output_blocked");
            case NO_CHEMICAL_TOWER_RECIPES ->
                    Component.m_237115_("status.frontierworks.no_chemical_tower_recipes");
            case MISSING_RESIN_CATALYST ->
                    Component.m_237115_("status.frontierworks.missing_resin_catalyst");
            case MISSING_RESIN_SUBSTRATE ->
                    Component.m_237115_("status.frontierworks.missing_resin_substrate");
            case MISSING_CONDUCTIVE_RESIN_CELL ->
                    Component.m_237115_("status.frontierworks.missing_conductive_resin_cell");
            case NO_BULK_PRESS_RECIPES -> Component.m_237115_("status.frontierworks.no_bulk_press_recipes");
            case MISSING_BULK_PRESS_INPUT -> Component.m_237115_("status.frontierworks.missing_bulk_press_input");
            case MISSING_PROCESSOR_SHEET -> Component.m_237115_("status.frontierworks.missing_processor_sheet");
            case MISSING_COMPRESSED_MACHINE_PLATE ->
                    Component.m_237115_("status.frontierworks.missing_compressed_machine_plate");
            case REDSTONE_BLOCKED -> Component.m_237115_("status.frontierworks.redstone_blocked");
            case NO_ORE_REFINERY_RECIPES ->
                    Component.m_237115_("status.frontierworks.no_ore_refinery_recipes");
            case MISSING_REFINERY_INPUT ->
                    Component.m_237115_("status.frontierworks.missing_refinery_input");
            case NO_REACTANT_COLUMN_RECIPES ->
                    Component.m_237115_("status.frontierworks.no_reactant_column_recipes");
            case MISSING_REACTANT_COLUMN_INPUT ->
                    Component.m_237115_("status.frontierworks.missing_reactant_column_input");
            case MISSING_CATALYST_FILTER ->
                    Component.m_237115_("status.frontierworks.missing_catalyst_filter");
            case NO_COOLANT_PLANT_RECIPES ->
                    Component.m_237115_("status.frontierworks.no_coolant_plant_recipes");
            case MISSING_COOLANT_PLANT_INPUT ->
                    Component.m_237115_("status.frontierworks.missing_coolant_plant_input");
            case MISSING_PURIFIED_REAGENT ->
                    Component.m_237115_("status.frontierworks.missing_purified_reagent");
            case NO_HEAT_EXCHANGER_RECIPES ->
                    Component.m_237115_("status.frontierworks.no_heat_exchanger_recipes");
            case MISSING_HEAT_EXCHANGER_INPUT ->
                    Component.m_237115_("status.frontierworks.missing_heat_exchanger_input");
            case NO_FRONTIER_DYNAMO_RECIPES ->
                    Component.m_237115_("status.frontierworks.no_frontier_dynamo_recipes");
            case MISSING_DYNAMO_INPUT -> Component.m_237115_("status.frontierworks.missing_dynamo_input");
            case NO_ENERGY_OUTPUT_HATCH -> Component.m_237115_("status.frontierworks.no_energy_output_hatch");
            case ENERGY_OUTPUT_BLOCKED -> Component.m_237115_("status.frontierworks.energy_output_blocked");
            case NO_PATTERN_FOUNDRY_RECIPES ->
                    Component.m_237115_("status.frontierworks.no_pattern_foundry_recipes");
            case MISSING_PATTERN_FOUNDRY_INPUT ->
                    Component.m_237115_("status.frontierworks.missing_pattern_foundry_input");
            case MISSING_ENCODED_SUBSTRATE ->
                    Component.m_237115_("status.frontierworks.missing_encoded_substrate");
            case MISSING_CRAFTING_LOGIC_PLATE ->
                    Component.m_237115_("status.frontierworks.missing_crafting_logic_plate");
            // The oil codes 56 to 60 form the last block, and each has its own key, as does every
            // constant from 1 upward.
            case NO_OIL_SPRING -> Component.m_237115_("status.frontierworks.no_oil_spring");
            case NO_CRUDE_OIL -> Component.m_237115_("status.frontierworks.no_crude_oil");
            case OIL_HOSE_NOT_ANCHORED -> Component.m_237115_("status.frontierworks.oil_hose_not_anchored");
            case OIL_HOSE_DEPLOYING -> Component.m_237115_("status.frontierworks.oil_hose_deploying");
            case OIL_HOSE_BLOCKED -> Component.m_237115_("status.frontierworks.oil_hose_blocked");
            // Catches IDLE (0) and every number outside 1 to 60; for example text(99) builds a
            // Component from the same key as text(0).
            default -> Component.m_237115_("status.frontierworks.idle");
        };
    }
}
