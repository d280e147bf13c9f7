/*
 * Defines a machine recipe made of item ingredients, one item result, an energy cost and a
 * processing time, along with the serializer that builds it from JSON data and moves it across the
 * network. Matching turns the container into a list of its non-flagged stacks and passes that list
 * to matchesStacks from FrontierMachineRecipe. The machine then reads the stored values through
 * the getters. The constructor clamps energy and time, so a recipe built from either JSON or the
 * network never holds a value below 1.
 */
package net.dorvavan.frontierworks.common.recipe;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.dorvavan.frontierworks.common.FWContent;
import net.dorvavan.frontierworks.common.multiblock.FrontierMachineRecipe;
import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.crafting.CraftingHelper;

import org.jetbrains.annotations.Nullable;

public class BulkPressRecipe implements Recipe<SimpleContainer>, FrontierMachineRecipe {
    private final ResourceLocation id;
    private final NonNullList<Ingredient> ingredients;
    private final ItemStack result;
    private final int energy;
    private final int time;

    public BulkPressRecipe(ResourceLocation id, NonNullList<Ingredient> ingredients, ItemStack result, int energy, int time) {
        this.id = id;
        this.ingredients = ingredients;
        this.result = result.m_41777_();
        // Both values are clamped to at least 1, so data such as energy 0 or time -5 becomes 1. A
        // machine dividing work by time therefore never sees zero.
        this.energy = Math.max(1, energy);
        this.time = Math.max(1, time);
    }

    @Override
    public boolean m_5818_(SimpleContainer container, Level level) {
        return matchesStacks(toList(container));
    }

    /**
     * Keeps only slots for which m_41619_ returns false, in slot order. For example, a 9-slot
     * container holding 3 such stacks yields a list of 3, so matchesStacks never receives those
     * skipped slots.
     */
    private static List<ItemStack> toList(SimpleContainer container) {
        List<ItemStack> stacks = new ArrayList<>();
        for (int i = 0; i < container.m_6643_(); i++) {
            if (!container.m_8020_(i).m_41619_()) stacks.add(container.m_8020_(i));
        }
        return stacks;
    }

    @Override
    public ItemStack m_5874_(SimpleContainer container, RegistryAccess access) {
        return this.result.m_41777_();
    }

    /**
     * Accepts any width and height, since matching depends only on the stack list, not on grid
     * shape.
     */
    public boolean m_8004_(int width, int height) {
        return true;
    }

    public ItemStack m_8043_(RegistryAccess access) {
        return this.result.m_41777_();
    }

    public ResourceLocation m_6423_() {
        return this.id;
    }

    public RecipeSerializer<?> m_7707_() {
        return (RecipeSerializer)FWContent.BULK_PRESS_LINE_SERIALIZER.get();
    }

    public RecipeType<?> m_6671_() {
        return (RecipeType)FWContent.BULK_PRESS_LINE_TYPE.get();
    }

    @Override
    public NonNullList<Ingredient> ingredients() {
        // Returns the stored list itself, not a copy, so any change a caller makes reaches this
        // recipe.
        return this.ingredients;
    }

    @Override
    public ItemStack result() {
        return this.result.m_41777_();
    }

    @Override
    public int energy() {
        return this.energy;
    }

    @Override
    public int time() {
        return this.time;
    }

    public static class Serializer implements RecipeSerializer<BulkPressRecipe> {
        @Override
        public BulkPressRecipe m_6729_(ResourceLocation id, JsonObject json) {
            // The "ingredients" array is required here, and each element is parsed into an
            // Ingredient in array order.
            NonNullList<Ingredient> ingredients = NonNullList.m_122779_();
            JsonArray array = GsonHelper.m_13933_(json, "ingredients");

            for (int i = 0; i < array.size(); i++) {
                ingredients.add(Ingredient.m_43917_(array.get(i)));
            }

            ItemStack result = CraftingHelper.getItemStack(GsonHelper.m_13930_(json, "result"), true);
            // A missing "energy" or "time" defaults to 16000 and 160 respectively, before the
            // constructor applies its minimum of 1.
            int energy = GsonHelper.m_13824_(json, "energy", 16000);
            int time = GsonHelper.m_13824_(json, "time", 160);
            return new BulkPressRecipe(id, ingredients, result, energy, time);
        }

        @Nullable
        @Override
        public BulkPressRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buffer) {
            // Reads fields in exactly the order m_6178_ writes them: ingredient count, each
            // ingredient, result, energy, then time. Changing one side without the other misaligns
            // every later read.
            int count = buffer.m_130242_();
            NonNullList<Ingredient> ingredients = NonNullList.m_122779_();

            for (int i = 0; i < count; i++) {
                ingredients.add(Ingredient.m_43940_(buffer));
            }

            ItemStack result = buffer.m_130267_();
            int energy = buffer.m_130242_();
            int time = buffer.m_130242_();
            return new BulkPressRecipe(id, ingredients, result, energy, time);
        }

        @Override
        public void m_6178_(FriendlyByteBuf buffer, BulkPressRecipe recipe) {
            // The count goes first so the reader knows how many ingredients follow. The remaining
            // field order must match m_8005_ exactly.
            buffer.m_130130_(recipe.ingredients.size());
            for (Ingredient ingredient : recipe.ingredients) {
                ingredient.m_43923_(buffer);
            }
            buffer.m_130055_(recipe.result);
            buffer.m_130130_(recipe.energy);
            buffer.m_130130_(recipe.time);
        }
    }
}
