// Stand-in for Minecraft 1.20.1's Ingredient: only the members this project calls.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class Ingredient implements Predicate<ItemStack> {
    // EMPTY
    public static final Ingredient f_43901_ = new Ingredient(List.of());

    private final List<Value> values;
    private ItemStack[] itemStacks;

    private Ingredient(List<Value> values) {
        this.values = values;
    }

    // getItems: every stack this ingredient accepts (tags are read when first asked)
    public ItemStack[] m_43908_() {
        if (itemStacks == null) {
            // Only the first stack for each item is kept here, so a later stack of an item already
            // listed is dropped; the game keeps every stack its values give and drops only repeats
            // of the very same stack object.
            Set<Item> seen = new LinkedHashSet<>();
            List<ItemStack> stacks = new ArrayList<>();
            for (Value value : values) {
                for (ItemStack stack : value.items()) {
                    if (seen.add(stack.m_41720_())) {
                        stacks.add(stack);
                    }
                }
            }
            itemStacks = stacks.toArray(new ItemStack[0]);
        }
        return itemStacks;
    }

    // test: an empty ingredient accepts only the empty stack; otherwise the item must be listed
    @Override
    public boolean test(ItemStack stack) {
        if (stack == null) {
            return false;
        }
        if (m_43947_()) {
            return stack.m_41619_();
        }
        for (ItemStack candidate : m_43908_()) {
            if (stack.m_150930_(candidate.m_41720_())) {
                return true;
            }
        }
        return false;
    }

    // isEmpty
    public boolean m_43947_() {
        return values.isEmpty();
    }

    // toNetwork: the accepted stacks
    public void m_43923_(FriendlyByteBuf buffer) {
        ItemStack[] stacks = m_43908_();
        buffer.m_130130_(stacks.length);
        for (ItemStack stack : stacks) {
            buffer.m_130055_(stack);
        }
    }

    // fromNetwork
    public static Ingredient m_43940_(FriendlyByteBuf buffer) {
        int count = buffer.m_130242_();
        List<Value> values = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            values.add(new ItemValue(buffer.m_130267_()));
        }
        return new Ingredient(values);
    }

    // fromJson: {"item": id}, {"tag": id}, or an array of those
    public static Ingredient m_43917_(JsonElement json) {
        if (json == null || json.isJsonNull()) {
            throw new JsonSyntaxException("Item cannot be null");
        }
        List<Value> values = new ArrayList<>();
        if (json.isJsonObject()) {
            values.add(valueFromJson(json.getAsJsonObject()));
        } else if (json.isJsonArray()) {
            JsonArray array = json.getAsJsonArray();
            if (array.isEmpty()) {
                throw new JsonSyntaxException("Item array cannot be empty, at least one item must be defined");
            }
            for (JsonElement element : array) {
                if (!element.isJsonObject()) {
                    throw new JsonSyntaxException("Expected item to be object, was " + element);
                }
                values.add(valueFromJson(element.getAsJsonObject()));
            }
        } else {
            throw new JsonSyntaxException("Expected item to be object or array of objects");
        }
        return new Ingredient(values);
    }

    private static Value valueFromJson(JsonObject json) {
        if (json.has("item") && json.has("tag")) {
            throw new JsonSyntaxException("An ingredient entry is either a tag or an item, not both");
        }
        if (json.has("item")) {
            Item air = Items.f_41852_;
            ResourceLocation id = new ResourceLocation(json.get("item").getAsString());
            Item item = BuiltInRegistries.f_257033_.m_7745_(id);
            if (item == null || item == air) {
                throw new JsonSyntaxException("Unknown item '" + id + "'");
            }
            return new ItemValue(new ItemStack(item));
        }
        if (json.has("tag")) {
            ResourceLocation id = new ResourceLocation(json.get("tag").getAsString());
            return new TagValue(TagKey.m_203882_(Registries.ITEM, id));
        }
        throw new JsonSyntaxException("An ingredient entry needs either a tag or an item");
    }

    @Override
    public String toString() {
        return "Ingredient" + values;
    }

    private interface Value {
        List<ItemStack> items();
    }

    private record ItemValue(ItemStack stack) implements Value {
        @Override
        public List<ItemStack> items() {
            return List.of(stack);
        }
    }

    private record TagValue(TagKey<Item> tag) implements Value {
        @Override
        public List<ItemStack> items() {
            List<ItemStack> stacks = new ArrayList<>();
            for (Item item : BuiltInRegistries.f_257033_.tagValues(tag)) {
                stacks.add(new ItemStack(item));
            }
            return stacks;
        }
    }
}
