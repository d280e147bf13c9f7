/*
 * Defines the Satellite Cleanroom by passing RoadmapMultiblockControllerBlockEntity a 5x3x7
 * structure definition, its recipe type and menu from FWContent and a title key. It also passes
 * the need for both fluid hatches, a default process length of 560 and a seven-layer text layout.
 * serverTick forwards each server tick to the inherited tickMultiblock.
 */
package net.dorvavan.frontierworks.common.blockentity;

import java.util.List;

import net.dorvavan.frontierworks.common.FWContent;
import net.dorvavan.frontierworks.common.multiblock.MultiblockDefinition;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class SatelliteCleanroomControllerBlockEntity extends RoadmapMultiblockControllerBlockEntity {
    /**
     * The numbers after the id repeat 5x3x7. Reinforced cleanroom casing appears in both casing
     * lists, and plain casing only in the first.
     */
    private static final MultiblockDefinition DEFINITION = new MultiblockDefinition(
            "Satellite Cleanroom",
            "frontierworks:satellite_cleanroom_5x3x7",
            5,
            3,
            7,
            80,
            3,
            List.of(FWContent.CLEANROOM_CASING, FWContent.REINFORCED_CLEANROOM_CASING),
            List.of(FWContent.REINFORCED_CLEANROOM_CASING)
    );

    public SatelliteCleanroomControllerBlockEntity(BlockPos pos, BlockState state) {
        super(
                FWContent.SATELLITE_CLEANROOM_CONTROLLER_BE.get(),
                pos,
                state,
                DEFINITION,
                FWContent.SATELLITE_CLEANROOM_TYPE,
                FWContent.SATELLITE_CLEANROOM_CONTROLLER_MENU,
                "container.frontierworks.satellite_cleanroom_controller",
                true,
                true,
                560,
                layout()
        );
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, SatelliteCleanroomControllerBlockEntity be) {
        be.tickMultiblock();
    }

    /**
     * Static because it is called inside the super arguments, before the instance exists. It lists
     * seven layers, each three rows of five blocks, with FI and FO in the airlock layer.
     */
    private static List<String> layout() {
        return List.of(
                "Front layer:",
                "C C C C C",
                "C I K O C",
                "C M E F C",
                "Airlock layer:",
                "C R C R C",
                "C FI C FO C",
                "C C C C C",
                "Optics layer:",
                "C C R C C",
                "C C C C C",
                "C C R C C",
                "Assembly layer:",
                "C C C C C",
                "C R C R C",
                "C C C C C",
                "Seal layer:",
                "C C C C C",
                "C C R C C",
                "C C C C C",
                "Inspection layer:",
                "C C C C C",
                "C C C C C",
                "C C C C C",
                "Back layer:",
                "C C C C C",
                "C C C C C",
                "C C C C C",
                "K=satellite_cleanroom_controller, C=cleanroom casing, R=reinforced cleanroom casing, FI=fluid input hatch, FO=fluid output hatch, I=item input bus, O=item output bus, E=energy hatch, M=maintenance, F=muffler"
        );
    }

}
