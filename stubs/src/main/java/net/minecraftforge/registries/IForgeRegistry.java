// Stand-in for Forge 47's IForgeRegistry: only the members this project calls.
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> {
    ResourceKey<Registry<V>> getRegistryKey();

    // The id of a registered value, or null.
    ResourceLocation getKey(V value);

    // The value registered under an id; for registries with a default (blocks, items, fluids)
    // the default when nothing is registered there, else null.
    V getValue(ResourceLocation key);

    boolean containsKey(ResourceLocation key);
}
