// Stand-in for Forge 47's MissingMappingsEvent: only the members this project calls.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;

// Posted on the Forge bus when saved data names ids no registry has; a listener may remap them
// onto registered values (see GameData.fireMissingMappings).
public class MissingMappingsEvent extends Event {
    private final List<Mapping<?>> mappings;

    public MissingMappingsEvent(List<Mapping<?>> mappings) {
        this.mappings = mappings;
    }

    // The missing ids of one registry within one namespace.
    @SuppressWarnings("unchecked")
    public <T> List<Mapping<T>> getMappings(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        List<Mapping<T>> found = new ArrayList<>();
        for (Mapping<?> mapping : mappings) {
            if (mapping.registry.getRegistryKey().equals(registryKey) && mapping.key.m_135827_().equals(namespace)) {
                found.add((Mapping<T>) mapping);
            }
        }
        return found;
    }

    public static class Mapping<T> {
        private final ForgeRegistry<T> registry;
        private final ResourceLocation key;
        private T target;

        public Mapping(ForgeRegistry<T> registry, ResourceLocation key) {
            this.registry = registry;
            this.key = key;
        }

        public ResourceLocation getKey() {
            return key;
        }

        // From now on the missing id stands for this value.
        public void remap(T target) {
            if (registry.getKey(target) == null) {
                throw new IllegalArgumentException("Cannot remap " + key + " onto a value that is not registered");
            }
            this.target = target;
        }

        // Null unless a listener remapped it.
        public T remappedTo() {
            return target;
        }
    }
}
