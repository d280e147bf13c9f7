// Stand-in for Minecraft 1.20.1's ParticleOptions: only the members this project calls.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
