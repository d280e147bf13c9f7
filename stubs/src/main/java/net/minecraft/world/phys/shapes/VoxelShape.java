// Stand-in for Minecraft 1.20.1's VoxelShape: only the members this project calls.
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.world.phys.AABB;

public class VoxelShape {
    private final List<AABB> boxes;

    public VoxelShape(List<AABB> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    // isEmpty
    public boolean m_83281_() {
        return boxes.isEmpty();
    }
}
