// Stand-in for Minecraft 1.20.1's EnchantmentHelper: only the members this project calls.
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class EnchantmentHelper {
    static {
        // the vanilla enchantments are registered before any id is looked up
        Objects.requireNonNull(Enchantments.f_44963_);
    }

    // enchanted books keep theirs under "StoredEnchantments", other items under "Enchantments"
    private static String listKey(ItemStack stack) {
        return stack.m_150930_(Items.f_42690_) ? "StoredEnchantments" : "Enchantments";
    }

    // getEnchantments: enchantment -> level, in the stack's order; unknown ids are skipped
    public static Map<Enchantment, Integer> m_44831_(ItemStack stack) {
        Map<Enchantment, Integer> result = new LinkedHashMap<>();
        CompoundTag tag = stack.m_41783_();
        if (tag == null) {
            return result;
        }
        ListTag list = tag.m_128437_(listKey(stack), 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            ResourceLocation id = ResourceLocation.m_135820_(entry.m_128461_("id"));
            Enchantment enchantment = id == null ? null : BuiltInRegistries.f_256876_.m_7745_(id);
            if (enchantment != null) {
                result.put(enchantment, Math.max(0, Math.min(255, entry.m_128451_("lvl"))));
            }
        }
        return result;
    }

    // setEnchantments: writes the map as the stack's list ({id, lvl}); an empty map removes it
    public static void m_44865_(Map<Enchantment, Integer> enchantments, ItemStack stack) {
        ListTag list = new ListTag();
        for (Map.Entry<Enchantment, Integer> entry : enchantments.entrySet()) {
            ResourceLocation id = BuiltInRegistries.f_256876_.m_7981_(entry.getKey());
            if (id != null && entry.getValue() != null) {
                CompoundTag item = new CompoundTag();
                item.m_128359_("id", id.toString());
                item.m_128376_("lvl", (short) (int) entry.getValue());
                list.add(item);
            }
        }
        String key = listKey(stack);
        if (list.isEmpty()) {
            if (stack.m_41783_() != null) {
                stack.m_41783_().m_128473_(key);
            }
        } else {
            stack.m_41784_().m_128365_(key, list);
        }
    }
}
