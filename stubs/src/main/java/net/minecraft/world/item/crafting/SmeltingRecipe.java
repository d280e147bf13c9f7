// Stand-in for Minecraft 1.20.1's SmeltingRecipe: only the members this project calls.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.crafting.CraftingHelper;

public class SmeltingRecipe implements Recipe<Container> {
    private final ResourceLocation id;
    private final Ingredient ingredient;
    private final ItemStack result;
    private final float experience;
    private final int cookingTime;

    public SmeltingRecipe(ResourceLocation id, Ingredient ingredient, ItemStack result, float experience, int cookingTime) {
        this.id = id;
        this.ingredient = ingredient;
        this.result = result;
        this.experience = experience;
        this.cookingTime = cookingTime;
    }

    // matches: the input slot is slot 0
    @Override
    public boolean m_5818_(Container container, Level level) {
        return ingredient.test(container.m_8020_(0));
    }

    @Override
    public ItemStack m_5874_(Container container, RegistryAccess access) {
        return result.m_41777_();
    }

    @Override
    public boolean m_8004_(int width, int height) {
        return true;
    }

    @Override
    public ItemStack m_8043_(RegistryAccess access) {
        return result;
    }

    @Override
    public ResourceLocation m_6423_() {
        return id;
    }

    @Override
    public RecipeSerializer<?> m_7707_() {
        return RecipeSerializer.SMELTING_RECIPE;
    }

    @Override
    public RecipeType<?> m_6671_() {
        return RecipeType.f_44108_;
    }

    @Override
    public NonNullList<Ingredient> m_7527_() {
        NonNullList<Ingredient> list = NonNullList.m_122779_();
        list.add(ingredient);
        return list;
    }

    public float experience() {
        return experience;
    }

    // getCookingTime
    public int m_43753_() {
        return cookingTime;
    }

    // reads {"ingredient": ..., "result": "ns:item", "experience": 0.7, "cookingtime": 200}
    public static class Serializer implements RecipeSerializer<SmeltingRecipe> {
        private static final int DEFAULT_COOKING_TIME = 200;

        @Override
        public SmeltingRecipe m_6729_(ResourceLocation id, JsonObject json) {
            // Unlike the game, which also reads a "group" string and a "category" (misc when
            // absent) from the recipe file, this serializer ignores both keys and keeps neither on
            // the recipe.
            Ingredient ingredient = Ingredient.m_43917_(json.get("ingredient"));
            ItemStack result;
            if (json.get("result") != null && json.get("result").isJsonObject()) {
                // Forge: {"item": id, "count": n}
                result = CraftingHelper.getItemStack(json.getAsJsonObject("result"), true);
            } else {
                String resultId = GsonHelper.m_13906_(json, "result");
                Item item = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(resultId));
                if (item == null || item == Items.f_41852_) {
                    throw new IllegalStateException("Item: " + resultId + " does not exist");
                }
                result = new ItemStack(item);
            }
            float experience = GsonHelper.m_13820_(json, "experience", 0.0F);
            int cookingTime = GsonHelper.m_13824_(json, "cookingtime", DEFAULT_COOKING_TIME);
            return new SmeltingRecipe(id, ingredient, result, experience, cookingTime);
        }

        @Override
        public SmeltingRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buffer) {
            // In the game the bytes begin with the group string and the category ahead of the
            // ingredient; this stub reads and writes without them, so its bytes differ from the
            // game's for the same recipe.
            Ingredient ingredient = Ingredient.m_43940_(buffer);
            ItemStack result = buffer.m_130267_();
            float experience = buffer.readFloat();
            int cookingTime = buffer.m_130242_();
            return new SmeltingRecipe(id, ingredient, result, experience, cookingTime);
        }

        @Override
        public void m_6178_(FriendlyByteBuf buffer, SmeltingRecipe recipe) {
            recipe.ingredient.m_43923_(buffer);
            buffer.m_130055_(recipe.result);
            buffer.writeFloat(recipe.experience);
            buffer.m_130130_(recipe.cookingTime);
        }
    }
}
