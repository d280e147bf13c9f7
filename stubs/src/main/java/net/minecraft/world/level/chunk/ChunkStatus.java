// Stand-in for Minecraft 1.20.1's ChunkStatus: only the members this project calls.
package net.minecraft.world.level.chunk;

/** Chunks here are generated in one step, so only the finished status exists. */
public class ChunkStatus {
    // FULL
    public static final ChunkStatus f_62326_ = new ChunkStatus("full");

    private final String name;

    private ChunkStatus(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
