// Stand-in for Minecraft 1.20.1's StructureManager: only the members this project calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/** The structure starts placed in a level; the plain world generates none by itself. */
public class StructureManager {
    private final List<StructureStart> starts = new ArrayList<>();

    public void addStart(StructureStart start) {
        starts.add(start);
    }

    // getAllStructuresAt: each structure covering the position, with the chunk keys of its starts
    public Map<Structure, Set<Long>> m_220522_(BlockPos pos) {
        Map<Structure, Set<Long>> found = new LinkedHashMap<>();
        for (StructureStart start : starts) {
            if (start.contains(pos)) {
                found.computeIfAbsent(start.structure(), ignored -> new HashSet<>()).add(ChunkPos.m_45589_(pos.m_123341_() >> 4, pos.m_123343_() >> 4));
            }
        }
        return found;
    }

    // getStructureAt
    public StructureStart m_220524_(BlockPos pos, Structure structure) {
        for (StructureStart start : starts) {
            if (start.structure() == structure && start.contains(pos)) {
                return start;
            }
        }
        return null;
    }
}
