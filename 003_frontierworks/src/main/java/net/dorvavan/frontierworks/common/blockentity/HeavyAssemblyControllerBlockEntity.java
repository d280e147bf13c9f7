/*
 * Controller for a 5×5×7 heavy assembly multiblock, built on the roadmap controller base, which
 * takes everything it needs as constructor arguments rather than overrides. Those arguments are
 * the structure definition, recipe type, menu type, title key, two false flags, the value 520 and
 * the layout text. The static serverTick passes each server tick on to the base's tickMultiblock.
 */
package net.dorvavan.frontierworks.common.blockentity;

import java.util.List;

import net.dorvavan.frontierworks.common.FWContent;
import net.dorvavan.frontierworks.common.multiblock.MultiblockDefinition;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class HeavyAssemblyControllerBlockEntity extends RoadmapMultiblockControllerBlockEntity {
    /**
     * Shared by every instance. The dimensions give 5 × 5 × 7 = 175 positions; the next argument
     * sums to 33 + 23 + 23 + 23 + 17 + 11 = 130 and the one after is 4. The reinforced casing is
     * in both lists, the plain casing only in the first.
     */
    private static final MultiblockDefinition DEFINITION = new MultiblockDefinition(
        "Heavy Assembly Gantry",
        "frontierworks:heavy_assembly_gantry_5x5x7",
        5, 5, 7,
        33 + 23 + 23 + 23 + 17 + 11,
        4,
        List.of(FWContent.HEAVY_ASSEMBLY_CASING, FWContent.REINFORCED_HEAVY_ASSEMBLY_CASING),
        List.of(FWContent.REINFORCED_HEAVY_ASSEMBLY_CASING)
    );

    public HeavyAssemblyControllerBlockEntity(BlockPos worldPosition, BlockState blockState) {
        // The recipe type and menu are passed as the FWContent entries themselves rather than
        // through get(), unlike the controller block entity type.
        super(
            FWContent.HEAVY_ASSEMBLY_CONTROLLER_BE.get(),
            worldPosition,
            blockState,
            DEFINITION,
            FWContent.HEAVY_ASSEMBLY_GANTRY_TYPE,
            FWContent.HEAVY_ASSEMBLY_CONTROLLER_MENU,
            "container.frontierworks.heavy_assembly_controller",
            false,
            false,
            520,
            layout()
        );
    }

    /**
     * All per-tick work happens in the base; the ticker supplies the level, position and state.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, HeavyAssemblyControllerBlockEntity be) {
        be.tickMultiblock();
    }

    private static List<String> layout() {
        // Seven labelled 5×5 grids, from front to back, then a legend for each letter code. Every
        // layer except the front layer is made only of C and R; the front layer holds the
        // controller K and its buses and hatches.
        return List.of(
            "Front layer:",
            "C C C C C",
            "C C C C C",
            "C I K O C",
            "C M E F C",
            "C C C C C",
            "Press gantry layer:",
            "C R C R C",
            "C C C C C",
            "C C R C C",
            "C C C C C",
            "C R C R C",
            "Assembly bay layer:",
            "C C C C C",
            "C R C R C",
            "C C C C C",
            "C R C R C",
            "C C C C C",
            "Brace layer:",
            "C C C C C",
            "C C C C C",
            "C C R C C",
            "C C C C C",
            "C C C C C",
            "Lift layer:",
            "C R C R C",
            "C C C C C",
            "C C C C C",
            "C C C C C",
            "C R C R C",
            "Service layer:",
            "C C C C C",
            "C C C C C",
            "C C C C C",
            "C C C C C",
            "C C C C C",
            "Back layer:",
            "C C C C C",
            "C C C C C",
            "C C C C C",
            "C C C C C",
            "C C C C C",
            "K=heavy_assembly_controller, C=heavy assembly casing, R=reinforced heavy assembly casing, I=item input bus, O=item output bus, E=energy hatch, M=maintenance, F=muffler"
        );
    }
}
