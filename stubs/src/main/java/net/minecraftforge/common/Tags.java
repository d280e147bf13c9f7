// Stand-in for Forge 47's Tags: only the members this project calls.
package net.minecraftforge.common;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistries;

public class Tags {
    private Tags() {
    }

    // Forge's shared block tags (data/forge/tags/blocks/<name>.json).
    public static class Blocks {
        public static final TagKey<Block> STONE = tag("stone");

        private Blocks() {
        }

        private static TagKey<Block> tag(String name) {
            return TagKey.m_203882_(ForgeRegistries.Keys.BLOCKS, new ResourceLocation("forge", name));
        }
    }
}
