// Stand-in for Minecraft 1.20.1's ItemStack: only the members this project calls.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.registries.GameData;

public final class ItemStack {
    // EMPTY
    public static final ItemStack f_41583_ = new ItemStack((ItemLike) null);

    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this(item, count, null);
    }

    public ItemStack(ItemLike item, int count, CompoundTag tag) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
        this.tag = tag;
    }

    // of: reads a stack saved by m_41739_ ({id, Count, tag})
    public static ItemStack m_41712_(CompoundTag saved) {
        Item air = Items.f_41852_;
        ResourceLocation id = ResourceLocation.m_135820_(saved.m_128461_("id"));
        Item item = id == null ? null : BuiltInRegistries.f_257033_.m_7745_(id);
        if (item == null && id != null) {
            // A saved id no item has: the mods may remap it (Forge's MissingMappingsEvent).
            item = (Item) GameData.fireMissingMappings(BuiltInRegistries.f_257033_.key(), List.of(id)).get(id);
        }
        if (item == null || item == air) {
            return f_41583_;
        }
        CompoundTag tag = saved.m_128425_("tag", 10) ? saved.m_128469_("tag").m_6426_() : null;
        return new ItemStack(item, saved.m_128451_("Count"), tag);
    }

    // save
    public CompoundTag m_41739_(CompoundTag out) {
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(m_41720_());
        out.m_128359_("id", id == null ? "minecraft:air" : id.toString());
        // Count is written as an int tag, while the real ItemStack saves it as a byte.
        out.m_128405_("Count", count);
        if (tag != null) {
            out.m_128365_("tag", tag.m_6426_());
        }
        return out;
    }

    // Forge: the capabilities this stack exposes. No item here attaches a capability provider
    // (initCapabilities), so every stack exposes none.
    public <T> LazyOptional<T> getCapability(Capability<T> capability) {
        return LazyOptional.empty();
    }

    // isEmpty
    public boolean m_41619_() {
        return item == null || item == Items.f_41852_ || count <= 0;
    }

    // getItem
    public Item m_41720_() {
        return m_41619_() ? Items.f_41852_ : item;
    }

    // is
    public boolean m_150930_(Item other) {
        return m_41720_() == other;
    }

    // getCount
    public int m_41613_() {
        return m_41619_() ? 0 : count;
    }

    // setCount
    public void m_41764_(int count) {
        this.count = count;
    }

    // grow
    public void m_41769_(int amount) {
        m_41764_(count + amount);
    }

    // shrink
    public void m_41774_(int amount) {
        m_41764_(count - amount);
    }

    // getMaxStackSize
    public int m_41741_() {
        return m_41720_().maxStackSize();
    }

    // copy
    public ItemStack m_41777_() {
        if (m_41619_()) {
            return f_41583_;
        }
        return new ItemStack(item, count, tag == null ? null : tag.m_6426_());
    }

    public ItemStack copyWithCount(int count) {
        ItemStack copy = m_41777_();
        if (!copy.m_41619_()) {
            copy.m_41764_(count);
        }
        return copy;
    }

    // takes up to amount items off this stack into a new one
    public ItemStack split(int amount) {
        int taken = Math.min(amount, m_41613_());
        ItemStack part = copyWithCount(taken);
        m_41774_(taken);
        return part;
    }

    // getTag
    public CompoundTag m_41783_() {
        return tag;
    }

    // getOrCreateTag
    public CompoundTag m_41784_() {
        if (tag == null) {
            tag = new CompoundTag();
        }
        return tag;
    }

    // setTag
    public void m_41751_(CompoundTag tag) {
        this.tag = tag;
    }

    // isSameItemSameTags
    public static boolean m_150942_(ItemStack a, ItemStack b) {
        if (a.m_41619_() || b.m_41619_()) {
            return a.m_41619_() && b.m_41619_();
        }
        if (!a.m_150930_(b.m_41720_())) {
            return false;
        }
        // An empty tag counts as no tag here, while the real check compares the tag fields as they
        // are, so an empty tag and a null tag do not match there; Forge also compares
        // capabilities.
        CompoundTag tagA = a.tag == null || a.tag.m_128456_() ? null : a.tag;
        CompoundTag tagB = b.tag == null || b.tag.m_128456_() ? null : b.tag;
        return Objects.equals(tagA, tagB);
    }

    // isDamageableItem
    public boolean m_41763_() {
        return !m_41619_() && m_41720_().canBeDepleted() && (tag == null || !tag.m_128471_("Unbreakable"));
    }

    // getMaxDamage
    public int m_41776_() {
        return m_41720_().maxDamage();
    }

    // getDamageValue
    public int m_41773_() {
        return tag == null ? 0 : tag.m_128451_("Damage");
    }

    // setDamageValue
    public void m_41721_(int damage) {
        m_41784_().m_128405_("Damage", Math.max(0, damage));
    }

    // true when the stack carries at least one enchantment
    public boolean isEnchanted() {
        return tag != null && tag.m_128425_("Enchantments", 9) && !tag.m_128437_("Enchantments", 10).isEmpty();
    }

    // getHoverName: the custom name from display.Name, else the item's name
    public Component m_41786_() {
        if (tag != null && tag.m_128425_("display", 10)) {
            CompoundTag display = tag.m_128469_("display");
            if (display.m_128425_("Name", 8)) {
                // The Name string is shown as literal text, while the real getHoverName parses it
                // as a JSON text component.
                return Component.m_237113_(display.m_128461_("Name"));
            }
        }
        return m_41720_().getName(this);
    }

    public Rarity rarity() {
        return m_41720_().rarity(this);
    }

    /**
     * The tooltip as the game builds it: the name in its rarity colour, the item's own lines, the
     * enchantments; then Forge's ItemTooltipEvent lets listeners edit the list.
     */
    public List<Component> getTooltipLines(Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        // Unlike the real tooltip, a custom name is not set in italics, and no advanced-mode id,
        // attribute or durability lines are added.
        lines.add(Component.m_237113_("").m_7220_(m_41786_()).m_130940_(rarity().f_43022_));
        m_41720_().m_7373_(this, player == null ? null : player.m_9236_(), lines, flag);
        for (Map.Entry<Enchantment, Integer> entry : EnchantmentHelper.m_44831_(this).entrySet()) {
            MutableComponent line = Component.m_237115_(entry.getKey().m_44704_());
            if (entry.getKey().m_6586_() != 1 || entry.getValue() != 1) {
                // The level is shown as a plain number, while the real Enchantment.getFullname
                // appends the translated enchantment.level key.
                line.m_7220_(Component.m_237113_(" " + entry.getValue()));
            }
            lines.add(line.m_130940_(entry.getKey().isCurse() ? ChatFormatting.RED : ChatFormatting.GRAY));
        }
        MinecraftForge.EVENT_BUS.post(new ItemTooltipEvent(this, player, lines));
        return lines;
    }

    @Override
    public String toString() {
        return m_41613_() + " " + m_41720_();
    }
}
