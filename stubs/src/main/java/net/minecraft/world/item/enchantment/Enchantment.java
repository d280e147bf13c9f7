// Stand-in for Minecraft 1.20.1's Enchantment: only the members this project calls.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Enchantment {
    private final int maxLevel;
    private final boolean curse;

    public Enchantment(int maxLevel, boolean curse) {
        this.maxLevel = maxLevel;
        this.curse = curse;
    }

    // getMaxLevel
    public int m_6586_() {
        return maxLevel;
    }

    public boolean isCurse() {
        return curse;
    }

    // getDescriptionId: enchantment.<namespace>.<path>
    public String m_44704_() {
        // Unlike the game, a missing id gives enchantment.unregistered here, and slashes in the
        // path are kept.
        ResourceLocation id = BuiltInRegistries.f_256876_.m_7981_(this);
        return id == null ? "enchantment.unregistered" : "enchantment." + id.m_135827_() + "." + id.m_135815_();
    }

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.f_256876_.m_7981_(this);
        return id == null ? super.toString() : id.toString();
    }
}
