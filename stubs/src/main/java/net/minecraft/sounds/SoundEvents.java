// Stand-in for Minecraft 1.20.1's SoundEvents: only the members this project calls.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * The vanilla sounds the project plays. Playing is a no-op here, so each is registered under an id
 * named after its field.
 */
public class SoundEvents {
    public static final SoundEvent f_11668_ = register("f_11668_");
    public static final SoundEvent f_11671_ = register("f_11671_");
    public static final SoundEvent f_11736_ = register("f_11736_");
    public static final SoundEvent f_11738_ = register("f_11738_");
    public static final SoundEvent f_11739_ = register("f_11739_");
    public static final SoundEvent f_11852_ = register("f_11852_");
    public static final SoundEvent f_11887_ = register("f_11887_");
    public static final SoundEvent f_11998_ = register("f_11998_");
    public static final SoundEvent f_12013_ = register("f_12013_");
    public static final SoundEvent f_12019_ = register("f_12019_");
    public static final SoundEvent f_12346_ = register("f_12346_");
    public static final SoundEvent f_12376_ = register("f_12376_");
    public static final SoundEvent f_144050_ = register("f_144050_");
    public static final SoundEvent f_144052_ = register("f_144052_");
    public static final SoundEvent f_144242_ = register("f_144242_");
    public static final SoundEvent f_144243_ = register("f_144243_");
    public static final SoundEvent f_215750_ = register("f_215750_");
    public static final Holder.Reference<SoundEvent> f_12377_ = new Holder.Reference<>(() -> register("f_12377_"));

    /**
     * Unlike Minecraft, where each sound has its own id such as minecraft:entity.player.levelup, a
     * lookup by such an id finds nothing here.
     */
    private static SoundEvent register(String name) {
        ResourceLocation id = new ResourceLocation("minecraft", name);
        return Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.m_262824_(id));
    }
}
