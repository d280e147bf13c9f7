// Stand-in for Minecraft 1.20.1's ParticleType: only the members this project calls.
package net.minecraft.core.particles;

public abstract class ParticleType<T extends ParticleOptions> {
}
