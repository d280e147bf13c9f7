// Stand-in for Forge 47's IClientFluidTypeExtensions: only the members this project calls.
package net.minecraftforge.client.extensions.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fluids.FluidType;

public interface IClientFluidTypeExtensions {
    IClientFluidTypeExtensions DEFAULT = new IClientFluidTypeExtensions() { };

    default ResourceLocation getStillTexture() {
        return null;
    }

    default ResourceLocation getFlowingTexture() {
        return null;
    }

    default int getTintColor() {
        return 0xFFFFFFFF;
    }

    /** The client extensions a fluid type gives in its initializeClient (asked once per type). */
    static IClientFluidTypeExtensions of(FluidType type) {
        return Cache.EXTENSIONS.computeIfAbsent(type, key -> {
            IClientFluidTypeExtensions[] given = {DEFAULT};
            key.initializeClient(extensions -> given[0] = extensions);
            return given[0];
        });
    }

    final class Cache {
        private static final Map<FluidType, IClientFluidTypeExtensions> EXTENSIONS = new ConcurrentHashMap<>();

        private Cache() {
        }
    }
}
