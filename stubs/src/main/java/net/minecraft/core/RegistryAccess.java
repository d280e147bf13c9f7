// Stand-in for Minecraft 1.20.1's RegistryAccess: only the members this project calls.
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

/** Access to registries by key; the one instance sees every registry BuiltInRegistries keeps. */
public class RegistryAccess {
    private static final RegistryAccess BUILT_IN = new RegistryAccess();

    protected RegistryAccess() {
    }

    public static RegistryAccess builtIn() {
        return BUILT_IN;
    }

    // registryOrThrow
    public <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key) {
        Registry<E> registry = BuiltInRegistries.lookup(key);
        if (registry == null) {
            throw new IllegalStateException("Missing registry: " + key);
        }
        return registry;
    }
}
