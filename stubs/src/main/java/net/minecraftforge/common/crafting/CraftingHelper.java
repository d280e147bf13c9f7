// Stand-in for Forge 47's CraftingHelper: only the members this project calls.
package net.minecraftforge.common.crafting;

import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public final class CraftingHelper {
    private CraftingHelper() {
    }

    // Reads {"item": "<id>", "count": n}. No recipe in this project carries an "nbt" part, so
    // readNBT has nothing to read.
    public static ItemStack getItemStack(JsonObject json, boolean readNBT) {
        if (!json.has("item")) {
            throw new JsonSyntaxException("Missing item, expected to find a string");
        }
        String itemName = json.get("item").getAsString();
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(itemName));
        if (item == null) {
            throw new JsonSyntaxException("Unknown item '" + itemName + "'");
        }
        if (json.has("nbt")) {
            throw new JsonSyntaxException("Item NBT in recipes is not supported: '" + itemName + "'");
        }
        int count = json.has("count") ? json.get("count").getAsInt() : 1;
        if (count < 1) {
            throw new JsonSyntaxException("Invalid output count: " + count);
        }
        return new ItemStack(item, count);
    }
}
