// Stand-in for Minecraft 1.20.1's SoundType: only the members this project calls.
package net.minecraft.world.level.block;

/** Block sound group; sounds are not played, so only the name is kept. */
public class SoundType {
    public static final SoundType STONE = new SoundType("stone");
    // METAL
    public static final SoundType f_56725_ = new SoundType("metal");
    // AMETHYST
    public static final SoundType f_154654_ = new SoundType("amethyst");
    // AMETHYST_CLUSTER
    public static final SoundType f_154655_ = new SoundType("amethyst_cluster");
    // DEEPSLATE_TILES
    public static final SoundType f_154679_ = new SoundType("deepslate_tiles");

    private final String name;

    public SoundType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
