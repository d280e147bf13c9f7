/*
 * A block item whose tooltip stays collapsed to a one-line hint until the Screen check in m_7373_
 * passes, and then expands into a translated summary followed by fixed detail lines. The same
 * tooltipKey string is both the translation key for the summary and the selector in
 * addDetailedTooltip. That method's switch maps each controller, casing, bus and hatch key to
 * hard-coded English lines about structure size, casings and ports. A key with no matching case
 * gets only the summary. The detail text is not read from any structure definition here, so it has
 * to be edited by hand whenever a multiblock changes.
 */
package net.dorvavan.frontierworks.common.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

public class FrontierTooltipBlockItem extends BlockItem {
    /**
     * Must equal a case label exactly, including the "tooltip.frontierworks." prefix, for detail
     * lines to appear. It must not be null, because a switch on a null String throws
     * NullPointerException.
     */
    private final String tooltipKey;

    public FrontierTooltipBlockItem(Block block, Properties properties, String tooltipKey) {
        super(block, properties);
        this.tooltipKey = tooltipKey;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // When the check fails, the hint is the only line added and the method returns early, so
        // neither the summary nor the details are shown.
        if (!Screen.m_96638_()) {
            tooltip.add(shiftHint());
            return;
        }

        // The summary goes first in gray and the details follow in dark gray, so the order of
        // these two calls sets the on-screen order.
        tooltip.add(Component.m_237115_(tooltipKey).m_130940_(ChatFormatting.GRAY));
        addDetailedTooltip(tooltip);
    }

    /**
     * Builds "Hold Left Shift For Details" from three literal pieces appended in order, with only
     * "Left Shift" in blue. It is static and uses no item state.
     */
    static Component shiftHint() {
        return Component.m_237113_("Hold ").m_130940_(ChatFormatting.GRAY)
                .m_7220_(Component.m_237113_("Left Shift").m_130940_(ChatFormatting.BLUE))
                .m_7220_(Component.m_237113_(" For Details").m_130940_(ChatFormatting.GRAY));
    }

    private void addDetailedTooltip(List<Component> tooltip) {
        // A String switch with arrow labels: exactly one branch runs, there is no fall-through,
        // and matching is exact and case-sensitive.
        switch (tooltipKey) {
            // Controller entries share one pattern: a structure line with three dimensions and a
            // name, the standard casing, an optional special-casing line and the accepted port
            // types. The storage core is the only controller without a special line.
            case "tooltip.frontierworks.storage_core_controller" -> {
                line(tooltip, "Structure: 3x3x3 Storage Core Array");
                line(tooltip, "Casings: Frontier Machine / Reinforced Casing");
                line(tooltip, "Ports: Item Input, Item Output, Energy Input, Maintenance, Muffler");
            }
            case "tooltip.frontierworks.circuit_assembly_controller" -> {
                line(tooltip, "Structure: 3x3x4 Circuit Assembly Line");
                line(tooltip, "Casings: Circuit Assembly Casing");
                line(tooltip, "Special: 1 Precision Assembly Casing");
                line(tooltip, "Ports: Item Input, Item Output, Energy Input, Maintenance, Muffler");
            }
            case "tooltip.frontierworks.chemical_tower_controller" -> {
                line(tooltip, "Structure: 3x3x4 Chemical Tower");
                line(tooltip, "Casings: Chemical Casing");
                line(tooltip, "Special: 1 Reinforced Chemical Casing");
                line(tooltip, "Ports: Item Input/Output, Fluid Input/Output, Energy Input, Maintenance, Muffler");
            }
            case "tooltip.frontierworks.bulk_press_controller" -> {
                line(tooltip, "Structure: 3x3x5 Bulk Press Line");
                line(tooltip, "Casings: Bulk Press Casing");
                line(tooltip, "Special: 1 Heavy Press Casing");
                line(tooltip, "Ports: Item Input, Item Output, Energy Input, Maintenance, Muffler");
            }
            case "tooltip.frontierworks.ore_refinery_controller" -> {
                line(tooltip, "Structure: 3x3x5 Ore Refinery Array");
                line(tooltip, "Casings: Refinery Casing");
                line(tooltip, "Special: 1 Reinforced Refinery Casing");
                line(tooltip, "Ports: Item Input/Output, Fluid Input/Output, Energy Input, Maintenance, Muffler");
            }
            case "tooltip.frontierworks.reactant_column_controller" -> {
                line(tooltip, "Structure: 3x3x6 Reactant Column");
                line(tooltip, "Casings: Reactant Casing");
                line(tooltip, "Special: 1 Reinforced Reactant Casing");
                line(tooltip, "Ports: Item Input/Output, Fluid Input/Output, Energy Input, Maintenance, Muffler");
            }
            case "tooltip.frontierworks.coolant_plant_controller" -> {
                line(tooltip, "Structure: 3x3x5 Coolant Plant");
                line(tooltip, "Casings: Coolant Casing");
                line(tooltip, "Special: 1 Reinforced Coolant Casing");
                line(tooltip, "Ports: Item Input/Output, Fluid Input/Output, Energy Input, Maintenance, Muffler");
            }
            case "tooltip.frontierworks.heat_exchanger_controller" -> {
                line(tooltip, "Structure: 3x3x7 Heat Exchanger Stack");
                line(tooltip, "Casings: Heat Exchanger Casing");
                line(tooltip, "Special: 1 Reinforced Heat Exchanger Casing");
                line(tooltip, "Ports: Item Input/Output, Fluid Input/Output, Energy Input, Maintenance, Muffler");
            }
            // The dynamo is the only controller listing an Energy Output port and an optional
            // turbine line, matching the maintenance hatch entry further down.
            case "tooltip.frontierworks.frontier_dynamo_controller" -> {
                line(tooltip, "Structure: 5x3x5 Frontier Dynamo Hall");
                line(tooltip, "Casings: Dynamo Casing");
                line(tooltip, "Special: 1 Reinforced Dynamo Casing");
                line(tooltip, "Ports: Fluid Input/Output, Energy Output, Maintenance, Muffler");
                line(tooltip, "Optional: generator turbine in Maintenance Hatch");
            }
            // From here on, the special line names reinforced casings in the plural with no count,
            // unlike the "1 ..." lines above.
            case "tooltip.frontierworks.pattern_foundry_controller" -> {
                line(tooltip, "Structure: 3x5x5 Pattern Foundry");
                line(tooltip, "Casings: Pattern Foundry Casing");
                line(tooltip, "Special: Reinforced Pattern Foundry Casings");
                line(tooltip, "Ports: Item Input/Output, Fluid Input, Energy Input, Maintenance, Muffler");
            }
            case "tooltip.frontierworks.warium_leaching_controller" -> {
                line(tooltip, "Structure: 5x3x5 Warium Leaching Vat");
                line(tooltip, "Casings: Warium Leaching Casing");
                line(tooltip, "Special: Reinforced Warium Leaching Casings");
                line(tooltip, "Ports: Item Input/Output, Fluid Input/Output, Energy Input, Maintenance, Muffler");
            }
            case "tooltip.frontierworks.heavy_assembly_controller" -> {
                line(tooltip, "Structure: 5x5x7 Heavy Assembly Gantry");
                line(tooltip, "Casings: Heavy Assembly Casing");
                line(tooltip, "Special: Reinforced Heavy Assembly Casings");
                line(tooltip, "Ports: Item Input/Output, Energy Input, Maintenance, Muffler");
            }
            case "tooltip.frontierworks.satellite_cleanroom_controller" -> {
                line(tooltip, "Structure: 5x3x7 Satellite Cleanroom");
                line(tooltip, "Casings: Cleanroom Casing");
                line(tooltip, "Special: Reinforced Cleanroom Casings");
                line(tooltip, "Ports: Item Input/Output, Fluid Input/Output, Energy Input, Maintenance, Muffler");
            }
            case "tooltip.frontierworks.orbital_fabrication_controller" -> {
                line(tooltip, "Structure: 7x5x7 Orbital Fabrication Dock");
                line(tooltip, "Casings: Orbital Fabrication Casing");
                line(tooltip, "Special: Reinforced Orbital Fabrication Casings");
                line(tooltip, "Ports: Item Input/Output, Fluid Input/Output, Energy Input, Maintenance, Muffler");
            }
            case "tooltip.frontierworks.dimensional_stabilizer_controller" -> {
                line(tooltip, "Structure: 7x7x3 Dimensional Stabilizer");
                line(tooltip, "Casings: Dimensional Stabilizer Casing");
                line(tooltip, "Special: Reinforced Dimensional Stabilizer Casings");
                line(tooltip, "Ports: Item Input/Output, Fluid Input/Output, Energy Input, Maintenance, Muffler");
            }
            // The bulk press casing pair gets its own lines, which state that the standard casing
            // cannot fill the Heavy Press special slots.
            case "tooltip.frontierworks.bulk_press_casing" -> {
                line(tooltip, "Used by: Bulk Press Line");
                line(tooltip, "Role: standard casing");
                line(tooltip, "Does not replace Heavy Press Casing special slots");
            }
            case "tooltip.frontierworks.heavy_press_casing" -> {
                line(tooltip, "Used by: Bulk Press Line");
                line(tooltip, "Role: special casing");
                line(tooltip, "Required count: at least 1");
            }
            // One grouped label covers the remaining special casings, and they share two generic
            // lines. Adding a new special casing of this kind only needs its key appended to this
            // list.
            case "tooltip.frontierworks.precision_assembly_casing",
                 "tooltip.frontierworks.reinforced_chemical_casing",
                 "tooltip.frontierworks.reinforced_refinery_casing",
                 "tooltip.frontierworks.reinforced_reactant_casing",
                 "tooltip.frontierworks.reinforced_coolant_casing",
                 "tooltip.frontierworks.reinforced_heat_exchanger_casing",
                 "tooltip.frontierworks.reinforced_dynamo_casing",
                 "tooltip.frontierworks.reinforced_pattern_foundry_casing",
                 "tooltip.frontierworks.reinforced_warium_leaching_casing",
                 "tooltip.frontierworks.reinforced_heavy_assembly_casing",
                 "tooltip.frontierworks.reinforced_cleanroom_casing",
                 "tooltip.frontierworks.reinforced_orbital_fabrication_casing",
                 "tooltip.frontierworks.reinforced_dimensional_stabilizer_casing" -> {
                line(tooltip, "Role: special casing");
                line(tooltip, "Required by its matching multiblock structure");
            }
            // Bus and hatch entries give each port's role; only the maintenance hatch mentions the
            // optional turbine slot.
            case "tooltip.frontierworks.item_input_bus" -> {
                line(tooltip, "Role: solid recipe input");
                line(tooltip, "Can hold a ghost recipe target filter");
            }
            case "tooltip.frontierworks.item_output_bus" -> {
                line(tooltip, "Role: solid recipe output");
                line(tooltip, "Blocks insertion by design");
            }
            case "tooltip.frontierworks.fluid_input_hatch" ->
                    line(tooltip, "Role: fluid recipe input");
            case "tooltip.frontierworks.fluid_output_hatch" ->
                    line(tooltip, "Role: fluid recipe output");
            case "tooltip.frontierworks.energy_input_hatch" ->
                    line(tooltip, "Role: FE input buffer");
            case "tooltip.frontierworks.energy_output_hatch" ->
                    line(tooltip, "Role: FE output buffer for generators");
            case "tooltip.frontierworks.maintenance_hatch" -> {
                line(tooltip, "Role: required structure service port");
                line(tooltip, "Generator multiblocks may expose optional turbine slot");
            }
            case "tooltip.frontierworks.muffler_hatch" ->
                    line(tooltip, "Role: required structure exhaust port");
            // Keys not listed land here and add nothing, so the tooltip shows only the summary
            // line.
            default -> {
            }
        }
    }

    /**
     * Adds the text as given rather than as a translation key, styled dark gray so it sits
     * visually under the gray summary.
     */
    private static void line(List<Component> tooltip, String text) {
        tooltip.add(Component.m_237113_(text).m_130940_(ChatFormatting.DARK_GRAY));
    }
}
