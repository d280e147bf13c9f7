// Stand-in for Minecraft 1.20.1's StructureStart: only the members this project calls.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;

/** One placed structure: its kind and the box it covers. */
public class StructureStart {
    private final Structure structure;
    private final BlockPos min;
    private final BlockPos max;

    public StructureStart(Structure structure, BlockPos min, BlockPos max) {
        this.structure = structure;
        this.min = min;
        this.max = max;
    }

    public Structure structure() {
        return structure;
    }

    // isValid
    public boolean m_73603_() {
        return structure != null;
    }

    public boolean contains(BlockPos pos) {
        return pos.m_123341_() >= min.m_123341_() && pos.m_123341_() <= max.m_123341_()
                && pos.m_123342_() >= min.m_123342_() && pos.m_123342_() <= max.m_123342_()
                && pos.m_123343_() >= min.m_123343_() && pos.m_123343_() <= max.m_123343_();
    }
}
