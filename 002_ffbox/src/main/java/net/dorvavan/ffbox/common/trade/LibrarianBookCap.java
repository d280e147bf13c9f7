/*
 * Caps enchantment levels on the enchanted-book trades of the single villager profession the
 * handler checks for. On VillagerTradesEvent for that profession, every listing in every tier is
 * wrapped in CappedListing, so the cap is applied each time a listing builds an offer rather than
 * once at registration. CappedListing lets the wrapped listing build its offer first. clampBook
 * then returns a lowered copy of the result stack, or null when no stored level exceeds
 * VANILLA_MAX.
 */
package net.dorvavan.ffbox.common.trade;

import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraftforge.event.village.VillagerTradesEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "ffbox")
public final class LibrarianBookCap {
   /**
    * Maps an enchantment id to its highest allowed level. Ids not in this map are never clamped,
    * so enchantments from other mods keep whatever level they roll.
    */
   private static final Map<String, Integer> VANILLA_MAX = Map.ofEntries(
      Map.entry("minecraft:fortune", 3),
      Map.entry("minecraft:looting", 3),
      Map.entry("minecraft:efficiency", 5),
      Map.entry("minecraft:unbreaking", 3),
      Map.entry("minecraft:sharpness", 5),
      Map.entry("minecraft:smite", 5),
      Map.entry("minecraft:bane_of_arthropods", 5),
      Map.entry("minecraft:protection", 4),
      Map.entry("minecraft:fire_protection", 4),
      Map.entry("minecraft:blast_protection", 4),
      Map.entry("minecraft:projectile_protection", 4),
      Map.entry("minecraft:feather_falling", 4),
      Map.entry("minecraft:respiration", 3),
      Map.entry("minecraft:thorns", 3),
      Map.entry("minecraft:depth_strider", 3),
      Map.entry("minecraft:frost_walker", 2),
      Map.entry("minecraft:soul_speed", 3),
      Map.entry("minecraft:swift_sneak", 3),
      Map.entry("minecraft:sweeping", 3),
      Map.entry("minecraft:knockback", 2),
      Map.entry("minecraft:fire_aspect", 2),
      Map.entry("minecraft:power", 5),
      Map.entry("minecraft:punch", 2),
      Map.entry("minecraft:piercing", 4),
      Map.entry("minecraft:quick_charge", 3),
      Map.entry("minecraft:loyalty", 3),
      Map.entry("minecraft:riptide", 3),
      Map.entry("minecraft:impaling", 5),
      Map.entry("minecraft:luck_of_the_sea", 3),
      Map.entry("minecraft:lure", 3)
   );

   private LibrarianBookCap() {
   }

   @SubscribeEvent
   public static void onVillagerTrades(VillagerTradesEvent event) {
      if (event.getType() == VillagerProfession.f_35594_) {
         for (List<VillagerTrades.ItemListing> tier : event.getTrades().values()) {
            // replaceAll swaps each listing in place inside the lists the event exposes, so the
            // wrappers stand where the original listings were.
            tier.replaceAll(listing -> new LibrarianBookCap.CappedListing(listing));
         }
      }
   }

   /**
    * Wraps any trade listing for the librarian and caps enchanted book levels at vanilla maximums.
    */
   private record CappedListing(VillagerTrades.ItemListing delegate) implements VillagerTrades.ItemListing {
      @Override
      public MerchantOffer m_213663_(Entity entity, RandomSource random) {
         MerchantOffer offer = this.delegate.m_213663_(entity, random);
         // Only offers whose result stack matches the checked item go through clampBook. A null
         // offer from the delegate is passed on unchanged.
         if (offer != null && offer.m_45368_().m_150930_(Items.f_42690_)) {
            ItemStack fixed = LibrarianBookCap.clampBook(offer.m_45368_());
            if (fixed == null) {
               return offer;
            } else {
               // The offer is rebuilt from the original's other values, with the clamped copy in
               // place of the stack m_45368_ returned, so the delegate's offer itself is never
               // modified.
               return new MerchantOffer(offer.m_45352_(), offer.m_45364_(), fixed, offer.m_45373_(), offer.m_45379_(), offer.m_45378_());
            }
         } else {
            return offer;
         }
      }
   }

   /**
    * Returns a new book stack with over-levelled vanilla enchants clamped, or null if no change needed.
    */
   private static ItemStack clampBook(ItemStack book) {
      CompoundTag tag = book.m_41783_();
      if (tag == null) {
         return null;
      } else {
         // Type 10 is the NBT compound type, so each element is read as a CompoundTag holding "id"
         // and "lvl".
         ListTag stored = tag.m_128437_("StoredEnchantments", 10);
         boolean changed = false;
         // The copy's list is walked with the same index i, which relies on it holding the same
         // entries in the same order as the original.
         ItemStack copy = book.m_41777_();
         ListTag copyStored = copy.m_41784_().m_128437_("StoredEnchantments", 10);

         for (int i = 0; i < stored.size(); i++) {
            CompoundTag entry = stored.m_128728_(i);
            String enchantId = entry.m_128461_("id");
            Integer maxLevel = VANILLA_MAX.get(enchantId);
            // For example, a stored "minecraft:sharpness" at lvl 7 is rewritten to 5, while lvl 5
            // or lower is left alone and does not set changed.
            if (maxLevel != null && entry.m_128448_("lvl") > maxLevel) {
               copyStored.m_128728_(i).m_128376_("lvl", maxLevel.shortValue());
               changed = true;
            }
         }

         // Returning null when nothing was lowered tells the caller to keep the original offer
         // instead of building a new one.
         return changed ? copy : null;
      }
   }
}
