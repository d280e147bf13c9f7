// Stand-in for Minecraft 1.20.1's BlockTags: only the members this project calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public class BlockTags {
    // LEAVES
    public static final TagKey<Block> f_13035_ = create("leaves");
    // BASE_STONE_OVERWORLD
    public static final TagKey<Block> f_13061_ = create("base_stone_overworld");
    // IMPERMEABLE (glass-like)
    public static final TagKey<Block> f_13089_ = create("impermeable");
    // STONE_ORE_REPLACEABLES
    public static final TagKey<Block> f_144266_ = create("stone_ore_replaceables");
    // DEEPSLATE_ORE_REPLACEABLES
    public static final TagKey<Block> f_144267_ = create("deepslate_ore_replaceables");
    // DIRT
    public static final TagKey<Block> f_144274_ = create("dirt");

    private static TagKey<Block> create(String name) {
        return TagKey.m_203882_(Registries.BLOCK, new ResourceLocation("minecraft", name));
    }
}
