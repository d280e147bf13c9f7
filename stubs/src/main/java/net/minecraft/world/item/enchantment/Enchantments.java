// Stand-in for Minecraft 1.20.1's Enchantments: only the members this project calls.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Enchantments {
    static {
        // the vanilla enchantments and their maximum levels, under their ids
        register("protection", 4);
        register("fire_protection", 4);
        register("feather_falling", 4);
        register("blast_protection", 4);
        register("projectile_protection", 4);
        register("respiration", 3);
        register("aqua_affinity", 1);
        register("thorns", 3);
        register("depth_strider", 3);
        register("frost_walker", 2);
        curse("binding_curse");
        register("soul_speed", 3);
        register("swift_sneak", 3);
        register("sharpness", 5);
        register("smite", 5);
        register("bane_of_arthropods", 5);
        register("knockback", 2);
        register("fire_aspect", 2);
        register("looting", 3);
        register("sweeping", 3);
        register("efficiency", 5);
        register("silk_touch", 1);
        register("unbreaking", 3);
        register("fortune", 3);
        register("power", 5);
        register("punch", 2);
        register("flame", 1);
        register("infinity", 1);
        register("luck_of_the_sea", 3);
        register("lure", 3);
        register("loyalty", 3);
        register("impaling", 5);
        register("riptide", 3);
        register("channeling", 1);
        register("multishot", 1);
        register("quick_charge", 3);
        register("piercing", 4);
        register("mending", 1);
    }

    // VANISHING_CURSE
    public static final Enchantment f_44963_ = curse("vanishing_curse");

    /**
     * Unlike the game, which builds each enchantment as its own subclass with rarity, category and
     * equipment slots, this stub makes a plain Enchantment from just a maximum level and a curse
     * flag.
     */
    private static Enchantment register(String path, int maxLevel) {
        return Registry.register(BuiltInRegistries.f_256876_, new ResourceLocation("minecraft", path), new Enchantment(maxLevel, false));
    }

    private static Enchantment curse(String path) {
        return Registry.register(BuiltInRegistries.f_256876_, new ResourceLocation("minecraft", path), new Enchantment(1, true));
    }
}
