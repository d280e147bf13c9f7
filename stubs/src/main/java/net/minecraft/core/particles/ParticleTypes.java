// Stand-in for Minecraft 1.20.1's ParticleTypes: only the members this project calls.
package net.minecraft.core.particles;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * The vanilla particles the project spawns. Particles are not drawn here, so each is registered under
 * an id named after its field.
 */
public class ParticleTypes {
    public static final SimpleParticleType f_123744_ = register("f_123744_");
    public static final SimpleParticleType f_123755_ = register("f_123755_");
    public static final SimpleParticleType f_123756_ = register("f_123756_");
    public static final SimpleParticleType f_123760_ = register("f_123760_");
    public static final SimpleParticleType f_123762_ = register("f_123762_");
    public static final SimpleParticleType f_123777_ = register("f_123777_");
    public static final SimpleParticleType f_123789_ = register("f_123789_");
    public static final SimpleParticleType f_123799_ = register("f_123799_");
    public static final SimpleParticleType f_123809_ = register("f_123809_");
    public static final SimpleParticleType f_123810_ = register("f_123810_");
    public static final SimpleParticleType f_123812_ = register("f_123812_");
    public static final SimpleParticleType f_123813_ = register("f_123813_");
    public static final SimpleParticleType f_175830_ = register("f_175830_");

    private static SimpleParticleType register(String name) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, new ResourceLocation("minecraft", name), new SimpleParticleType());
    }
}
