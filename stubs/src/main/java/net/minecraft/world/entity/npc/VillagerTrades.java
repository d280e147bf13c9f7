// Stand-in for Minecraft 1.20.1's VillagerTrades: only the members this project calls.
package net.minecraft.world.entity.npc;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.village.VillagerTradesEvent;

/**
 * The trades of each profession by level (1 to 5). The librarian sells an enchanted book at
 * every level. setUpTrades posts Forge's VillagerTradesEvent once per profession so mods can edit
 * the lists in place.
 */
public class VillagerTrades {
    public static final Map<VillagerProfession, Map<Integer, List<ItemListing>>> TRADES = new LinkedHashMap<>();

    static {
        for (VillagerProfession profession : List.of(VillagerProfession.FARMER, VillagerProfession.f_35594_)) {
            Map<Integer, List<ItemListing>> levels = new LinkedHashMap<>();
            for (int level = 1; level <= 5; level++) {
                List<ItemListing> listings = new ArrayList<>();
                if (profession == VillagerProfession.f_35594_) {
                    listings.add(new EnchantBookForEmeralds());
                }
                levels.put(level, listings);
            }
            TRADES.put(profession, levels);
        }
    }

    /** Posts VillagerTradesEvent for every profession (the host does this once at start). */
    public static void setUpTrades() {
        for (Map.Entry<VillagerProfession, Map<Integer, List<ItemListing>>> entry : TRADES.entrySet()) {
            MinecraftForge.EVENT_BUS.post(new VillagerTradesEvent(entry.getValue(), entry.getKey()));
        }
    }

    /** Makes one offer for a trader. */
    public interface ItemListing {
        // getOffer
        MerchantOffer m_213663_(Entity trader, RandomSource random);
    }

    /** A book with one random non-curse enchantment at a random level, for emeralds. */
    public static class EnchantBookForEmeralds implements ItemListing {
        @Override
        public MerchantOffer m_213663_(Entity trader, RandomSource random) {
            Enchantments.f_44963_.getClass();
            List<Enchantment> candidates = new ArrayList<>();
            for (Enchantment enchantment : BuiltInRegistries.f_256876_) {
                if (!enchantment.isCurse()) {
                    candidates.add(enchantment);
                }
            }
            if (candidates.isEmpty()) {
                return null;
            }
            Enchantment enchantment = candidates.get(random.m_188503_(candidates.size()));
            int level = 1 + random.m_188503_(Math.max(1, enchantment.m_6586_()));
            ResourceLocation id = BuiltInRegistries.f_256876_.m_7981_(enchantment);
            ItemStack book = new ItemStack(Items.f_42690_);
            CompoundTag entry = new CompoundTag();
            entry.m_128359_("id", String.valueOf(id));
            entry.m_128376_("lvl", (short) level);
            ListTag stored = new ListTag();
            stored.add(entry);
            book.m_41784_().m_128365_("StoredEnchantments", stored);
            int cost = Math.min(64, 5 + random.m_188503_(5 + level * 10) + 3 * level);
            return new MerchantOffer(new ItemStack(Items.EMERALD, cost), ItemStack.f_41583_, book, 12, 1, 0.2F);
        }
    }
}
