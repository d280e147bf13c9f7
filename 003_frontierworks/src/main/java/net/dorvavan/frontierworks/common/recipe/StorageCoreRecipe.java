/*
 * Defines the storage core array recipe, which has item ingredients, one item result, energy and
 * time, and no fluids. Its Serializer reads JSON or network data and writes the network form in
 * the same field order, building each recipe through the constructor. Matching runs from m_5818_
 * through toList into matchesStacks, which pairs each ingredient with a different stack.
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

public class StorageCoreRecipe implements Recipe<SimpleContainer>, FrontierMachineRecipe {
    private final ResourceLocation id;
    private final NonNullList<Ingredient> ingredients;
    private final ItemStack result;
    private final int energy;
    private final int time;

    /**
     * Energy and time are clamped to at least 1, so a JSON value of 0 or -50 becomes 1. The result
     * stack is stored exactly as it is passed in.
     */
    public StorageCoreRecipe(ResourceLocation id, NonNullList<Ingredient> ingredients, ItemStack result, int energy, int time) {
        this.id = id;
        this.ingredients = ingredients;
        this.result = result;
        this.energy = Math.max(1, energy);
        this.time = Math.max(1, time);
    }

    @Override
    public boolean m_5818_(SimpleContainer container, Level level) {
        // Only the slots that toList keeps reach matchesStacks, and the Level is not consulted.
        return matchesStacks(toList(container));
    }

    @Override
    public boolean matchesStacks(List<ItemStack> stacks) {
        // Each stack can satisfy at most one ingredient
        boolean[] used = new boolean[stacks.size()];
        // Assignment is greedy in ingredient order: each ingredient takes the first unused stack
        // it accepts. Two identical ingredients therefore need two separate matching stacks. A
        // single stack of 64 covers only the first, and the second fails even though items remain.
        for (Ingredient ingredient : ingredients) {
            boolean matched = false;
            for (int i = 0; i < stacks.size(); i++) {
                if (!used[i] && ingredient.test(stacks.get(i))) {
                    used[i] = true;
                    matched = true;
                    break;
                }
            }
            // One unmatched ingredient fails the recipe. An empty ingredient list skips the loop,
            // so any input matches.
            if (!matched) return false;
        }
        return true;
    }

    private static List<ItemStack> toList(SimpleContainer container) {
        List<ItemStack> stacks = new ArrayList<>();
        // Drops slots whose m_41619_ check is true and keeps the rest as the container's own
        // stacks; matchesStacks only marks them, never changing them.
        for (int i = 0; i < container.m_6643_(); i++) if (!container.m_8020_(i).m_41619_()) stacks.add(container.m_8020_(i));
        return stacks;
    }

    @Override
    public ItemStack m_5874_(SimpleContainer container, RegistryAccess access) {
        return result.m_41777_();
    }

    @Override public boolean m_8004_(int width, int height) {
        return true;
    }

    @Override public ItemStack m_8043_(RegistryAccess access) {
        return result.m_41777_();
    }

    @Override
    public ResourceLocation m_6423_() {
        return id;
    }

    @Override public RecipeSerializer<?> m_7707_() {
        // The serializer and type come from the shared FWContent registrations, so every instance
        // reports the same pair.
        return FWContent.STORAGE_CORE_ARRAY_SERIALIZER.get();
    }

    @Override public RecipeType<?> m_6671_() {
        return FWContent.STORAGE_CORE_ARRAY_TYPE.get();
    }

    @Override
    public NonNullList<Ingredient> ingredients() {
        return ingredients;
    }

    @Override
    public int energy() {
        return energy;
    }

    @Override
    public int time() {
        return time;
    }

    @Override
    public ItemStack result() {
        return result.m_41777_();
    }

    public static class Serializer implements RecipeSerializer<StorageCoreRecipe> {
        @Override public StorageCoreRecipe m_6729_(ResourceLocation id, JsonObject json) {
            NonNullList<Ingredient> ingredients = NonNullList.m_122779_();
            // The ingredients array and result are read without a fallback argument, unlike energy
            // (default 64000) and time (default 400).
            JsonArray array = GsonHelper.m_13933_(json, "ingredients");
            for (int i = 0; i < array.size(); i++) ingredients.add(Ingredient.m_43917_(array.get(i)));
            ItemStack result = CraftingHelper.getItemStack(GsonHelper.m_13930_(json, "result"), true);
            int energy = GsonHelper.m_13824_(json, "energy", 64000);
            int time = GsonHelper.m_13824_(json, "time", 400);
            return new StorageCoreRecipe(id, ingredients, result, energy, time);
        }

        @Override @Nullable
        public StorageCoreRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buffer) {
            // The read order mirrors m_6178_: ingredient count, ingredients, result, energy, then
            // time. Changing either side shifts every later read.
            int count = buffer.m_130242_();
            NonNullList<Ingredient> ingredients = NonNullList.m_122779_();
            for (int i = 0; i < count; i++) ingredients.add(Ingredient.m_43940_(buffer));
            ItemStack result = buffer.m_130267_();
            int energy = buffer.m_130242_();
            int time = buffer.m_130242_();
            return new StorageCoreRecipe(id, ingredients, result, energy, time);
        }

        @Override public void m_6178_(FriendlyByteBuf buffer, StorageCoreRecipe recipe) {
            buffer.m_130130_(recipe.ingredients.size());
            for (Ingredient ingredient : recipe.ingredients) ingredient.m_43923_(buffer);
            buffer.m_130055_(recipe.result);
            buffer.m_130130_(recipe.energy);
            buffer.m_130130_(recipe.time);
        }
    }
}
