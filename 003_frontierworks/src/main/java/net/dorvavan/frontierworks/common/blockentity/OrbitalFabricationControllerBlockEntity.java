/*
 * Declares the 7x5x7 orbital fabrication dock multiblock. It passes the definition, recipe type,
 * menu, title key, fixed settings and a text layout to the roadmap controller base class. The
 * server tick goes straight to the base tickMultiblock, so structure checks and processing all
 * happen there.
 */
package net.dorvavan.frontierworks.common.blockentity;

import java.util.List;

import net.dorvavan.frontierworks.common.FWContent;
import net.dorvavan.frontierworks.common.multiblock.MultiblockDefinition;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class OrbitalFabricationControllerBlockEntity extends RoadmapMultiblockControllerBlockEntity {
    /**
     * The definition holds the display name, the structure id, the sizes 7, 5 and 7, the numbers
     * 190 and 6, and two casing lists; the second list holds only the reinforced casing.
     */
    private static final MultiblockDefinition DEFINITION = new MultiblockDefinition(
            "Orbital Fabrication Dock",
            "frontierworks:orbital_fabrication_dock_7x5x7",
            7,
            5,
            7,
            190,
            6,
            List.of(FWContent.ORBITAL_FABRICATION_CASING, FWContent.REINFORCED_ORBITAL_FABRICATION_CASING),
            List.of(FWContent.REINFORCED_ORBITAL_FABRICATION_CASING));

    public OrbitalFabricationControllerBlockEntity(BlockPos pos, BlockState state) {
        // The raw cast lets the typed registry entry be passed as a plain BlockEntityType. The
        // true, true and 720 settings are handed to the base class unchanged.
        super((BlockEntityType) FWContent.ORBITAL_FABRICATION_CONTROLLER_BE.get(), pos, state, DEFINITION, FWContent.ORBITAL_FABRICATION_DOCK_TYPE,
                FWContent.ORBITAL_FABRICATION_CONTROLLER_MENU, "container.frontierworks.orbital_fabrication_controller",
                true, true, 720, layout());
    }

    /**
     * Ticking does nothing locally; it only hands control to the base controller.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, OrbitalFabricationControllerBlockEntity be) {
        be.tickMultiblock();
    }

    /**
     * Seven labelled layers from front to back, each with five rows of seven cells, followed by a
     * legend. FI and FO each fill one cell despite having two letters. The controller K sits in
     * the middle row of the front layer.
     */
    private static List<String> layout() {
        return List.of(
                "Front layer:",
                "C C C C C C C",
                "C C C C C C C",
                "C C I K O C C",
                "C C M E F C C",
                "C C C C C C C",
                "Dock arm layer:",
                "C R C C C R C",
                "C C C C C C C",
                "C FI C C C FO C",
                "C C C C C C C",
                "C R C C C R C",
                "Fabrication layer:",
                "C C C R C C C",
                "C R C C C R C",
                "C C C C C C C",
                "C R C C C R C",
                "C C C R C C C",
                "Frame layer:",
                "C C C C C C C",
                "C C R C R C C",
                "C C C C C C C",
                "C C R C R C C",
                "C C C C C C C",
                "Cradle layer:",
                "C R C C C R C",
                "C C C C C C C",
                "C C C C C C C",
                "C C C C C C C",
                "C R C C C R C",
                "Service layer:",
                "C C C C C C C",
                "C C C C C C C",
                "C C C C C C C",
                "C C C C C C C",
                "C C C C C C C",
                "Back layer:",
                "C C C C C C C",
                "C C C C C C C",
                "C C C C C C C",
                "C C C C C C C",
                "C C C C C C C",
                "K=orbital_fabrication_controller, C=orbital fabrication casing, R=reinforced orbital fabrication casing, FI=fluid input hatch, FO=fluid output hatch, I=item input bus, O=item output bus, E=energy hatch, M=maintenance, F=muffler");
    }
}
