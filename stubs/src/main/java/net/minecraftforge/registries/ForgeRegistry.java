// Stand-in for Forge 47's ForgeRegistry: an IForgeRegistry view over one vanilla Registry.
package net.minecraftforge.registries;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final Supplier<Registry<V>> registry;
    private final Supplier<? extends V> defaultValue;
    // Ids that saved data still uses for values now registered under another id (see MissingMappingsEvent).
    private final Map<ResourceLocation, V> remapped = new ConcurrentHashMap<>();

    // defaultValue is null for registries without a default.
    ForgeRegistry(Supplier<Registry<V>> registry, Supplier<? extends V> defaultValue) {
        this.registry = registry;
        this.defaultValue = defaultValue;
    }

    public Registry<V> vanilla() {
        return registry.get();
    }

    @Override
    public ResourceKey<Registry<V>> getRegistryKey() {
        return vanilla().key();
    }

    @Override
    public ResourceLocation getKey(V value) {
        return value == null ? null : vanilla().m_7981_(value);
    }

    @Override
    public V getValue(ResourceLocation key) {
        V value = vanilla().m_7745_(key);
        if (value == null) {
            value = remapped.get(key);
        }
        if (value == null && defaultValue != null) {
            value = defaultValue.get();
        }
        return value;
    }

    @Override
    public boolean containsKey(ResourceLocation key) {
        // Checks only the vanilla registry, so an id remapped through remap() counts as missing
        // here even though getValue resolves it; Forge's containsKey also follows its aliases.
        return vanilla().m_7804_(key);
    }

    void register(ResourceLocation key, V value) {
        Registry.register(vanilla(), key, value);
    }

    void remap(ResourceLocation missing, V target) {
        remapped.put(missing, target);
    }

    @Override
    public String toString() {
        return "ForgeRegistry[" + getRegistryKey() + "]";
    }
}
