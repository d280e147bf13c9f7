/*
 * Configures the roadmap multiblock controller for a dimensional stabilizer by handing its
 * structure definition, recipe type, menu, title key, two true flags, the number 840 and a text
 * layout to the base constructor. The server tick only runs the inherited tickMultiblock.
 */
package net.dorvavan.frontierworks.common.blockentity;

import java.util.List;

import net.dorvavan.frontierworks.common.FWContent;
import net.dorvavan.frontierworks.common.multiblock.MultiblockDefinition;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class DimensionalStabilizerControllerBlockEntity extends RoadmapMultiblockControllerBlockEntity {
    /**
     * Definition for a 7x7x3 structure, as its id and first three numbers give, built from
     * dimensional stabilizer casings, with the reinforced variant also listed on its own.
     */
    private static final MultiblockDefinition DEFINITION = new MultiblockDefinition(
            "Dimensional Stabilizer",
            "frontierworks:dimensional_stabilizer_7x7x3",
            7,
            7,
            3,
            110,
            6,
            List.of(FWContent.DIMENSIONAL_STABILIZER_CASING, FWContent.REINFORCED_DIMENSIONAL_STABILIZER_CASING),
            List.of(FWContent.REINFORCED_DIMENSIONAL_STABILIZER_CASING));

    public DimensionalStabilizerControllerBlockEntity(BlockPos pos, BlockState state) {
        super(
                FWContent.DIMENSIONAL_STABILIZER_CONTROLLER_BE.get(),
                pos,
                state,
                DEFINITION,
                FWContent.DIMENSIONAL_STABILIZER_TYPE,
                FWContent.DIMENSIONAL_STABILIZER_CONTROLLER_MENU,
                "container.frontierworks.dimensional_stabilizer_controller",
                true,
                true,
                840,
                layout());
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, DimensionalStabilizerControllerBlockEntity be) {
        be.tickMultiblock();
    }

    /**
     * Three layers of seven rows by seven columns plus a legend: the front layer holds controller
     * K between the item input and output buses, with maintenance, energy hatch and muffler below;
     * the stabilizer layer puts the fluid input and output hatches on its middle row; reinforced
     * casings R sit in a symmetric pattern in each layer.
     */
    private static List<String> layout() {
        return List.of(
                "Front layer:",
                "C C C C C C C",
                "C R C C C R C",
                "C C C C C C C",
                "C C I K O C C",
                "C C M E F C C",
                "C R C C C R C",
                "C C C C C C C",
                "Stabilizer layer:",
                "C C R C R C C",
                "C C C C C C C",
                "C R C C C R C",
                "C FI C C C FO C",
                "C R C C C R C",
                "C C C C C C C",
                "C C R C R C C",
                "Back layer:",
                "C C C C C C C",
                "C R C C C R C",
                "C C C C C C C",
                "C C C C C C C",
                "C C C C C C C",
                "C R C C C R C",
                "C C C C C C C",
                "K=dimensional_stabilizer_controller, C=dimensional stabilizer casing, R=reinforced dimensional stabilizer casing, FI=fluid input hatch, FO=fluid output hatch, I=item input bus, O=item output bus, E=energy hatch, M=maintenance, F=muffler");
    }
}
