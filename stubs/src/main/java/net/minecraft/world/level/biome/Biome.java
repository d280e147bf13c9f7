// Stand-in for Minecraft 1.20.1's Biome: only the members this project calls.
package net.minecraft.world.level.biome;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** A biome; the plain world has one, minecraft:plains, in the biome registry. */
public class Biome {
    public static final Biome PLAINS = Registry.register(BuiltInRegistries.BIOME, new ResourceLocation("minecraft", "plains"), new Biome());
}
