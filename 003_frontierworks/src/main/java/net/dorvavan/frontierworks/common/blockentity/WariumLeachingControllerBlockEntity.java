/*
 * Sets up a 5x3x5 leaching vat controller purely through constructor arguments to the roadmap
 * controller base class. Those arguments are a static structure definition, the recipe and menu
 * registry entries, a translation key, two boolean flags, the value 420 and a text layout. The
 * server tick only calls tickMultiblock.
 */
package net.dorvavan.frontierworks.common.blockentity;

import java.util.List;

import net.dorvavan.frontierworks.common.FWContent;
import net.dorvavan.frontierworks.common.multiblock.MultiblockDefinition;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class WariumLeachingControllerBlockEntity extends RoadmapMultiblockControllerBlockEntity {
    /**
     * The first block list allows both casing kinds. The second list holds only the reinforced
     * casing.
     */
    private static final MultiblockDefinition DEFINITION = new MultiblockDefinition(
            "Warium Leaching Vat",
            "frontierworks:warium_leaching_vat_5x3x5",
            5,
            3,
            5,
            54,
            2,
            List.of(FWContent.WARIUM_LEACHING_CASING, FWContent.REINFORCED_WARIUM_LEACHING_CASING),
            List.of(FWContent.REINFORCED_WARIUM_LEACHING_CASING)
    );

    /**
     * The block entity type is resolved with get() here, while the recipe type and menu entries
     * are passed as they are for the base class to handle.
     */
    public WariumLeachingControllerBlockEntity(BlockPos pos, BlockState state) {
        super(
                FWContent.WARIUM_LEACHING_CONTROLLER_BE.get(),
                pos,
                state,
                DEFINITION,
                FWContent.WARIUM_LEACHING_VAT_TYPE,
                FWContent.WARIUM_LEACHING_CONTROLLER_MENU,
                "container.frontierworks.warium_leaching_controller",
                true,
                true,
                420,
                layout()
        );
    }

    /**
     * The level, position and state parameters are unused and the work is left to tickMultiblock.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, WariumLeachingControllerBlockEntity be) {
        be.tickMultiblock();
    }

    /**
     * Five layers of three rows with five cells each. In the feed layer, FI and FO are two-letter
     * codes, so that row lines up by cell count rather than by character position.
     */
    private static List<String> layout() {
        return List.of(
                "Front layer:",
                "C C C C C",
                "C I K O C",
                "C M E F C",
                "Vat feed layer:",
                "C R R R C",
                "C FI C FO C",
                "C C C C C",
                "Leaching layer:",
                "C C C C C",
                "C R C R C",
                "C C C C C",
                "Settling layer:",
                "C C C C C",
                "C C C C C",
                "C C C C C",
                "Back layer:",
                "C C C C C",
                "C C C C C",
                "C C C C C",
                "K=warium_leaching_controller, C=warium leaching casing, R=reinforced warium leaching casing, FI=fluid input hatch, FO=fluid output hatch, I=item input bus, O=item output bus, E=energy hatch, M=maintenance, F=muffler"
        );
    }
}
