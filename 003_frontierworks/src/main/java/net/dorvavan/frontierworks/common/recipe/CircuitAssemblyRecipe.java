/*
 * Defines a circuit assembly recipe with item ingredients, one item result, an energy cost and a
 * processing time, plus a serializer for JSON data and network transfer. To match, the container's
 * stacks that are not flagged by m_41619_ are gathered and passed to matchesStacks from
 * FrontierMachineRecipe. The machine then reads ingredients, result, energy and time through the
 * getters. Energy and time are raised to at least 1 in the constructor, whichever path created the
 * recipe.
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

public class CircuitAssemblyRecipe implements Recipe<SimpleContainer>, FrontierMachineRecipe {
    private final ResourceLocation id;
    private final NonNullList<Ingredient> ingredients;
    private final ItemStack result;
    private final int energy;
    private final int time;

    public CircuitAssemblyRecipe(ResourceLocation id, NonNullList<Ingredient> ingredients, ItemStack result, int energy, int time) {
        this.id = id;
        this.ingredients = ingredients;
        this.result = result;
        this.energy = Math.max(1, energy);
        // A value of 0 or below, for example a time of 0, is stored as 1.
        this.time = Math.max(1, time);
    }

    @Override
    public boolean m_5818_(SimpleContainer container, Level level) {
        return matchesStacks(toList(container));
    }

    /**
     * Builds a list containing only the stacks for which m_41619_ returns false, keeping slot
     * order. For example, with slots 0 and 4 filled in a 6-slot container, the list has 2 entries.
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
     * Returns true for any width and height because matching is shape-free.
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
        return FWContent.CIRCUIT_ASSEMBLY_SERIALIZER.get();
    }

    public RecipeType<?> m_6671_() {
        return FWContent.CIRCUIT_ASSEMBLY_TYPE.get();
    }

    @Override
    public NonNullList<Ingredient> ingredients() {
        // Returns the stored list rather than a copy, so callers share it with this recipe.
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

    public static class Serializer implements RecipeSerializer<CircuitAssemblyRecipe> {
        @Override
        public CircuitAssemblyRecipe m_6729_(ResourceLocation id, JsonObject json) {
            NonNullList<Ingredient> ingredients = NonNullList.m_122779_();
            // "ingredients" is required, and each array element becomes one Ingredient in the same
            // order.
            JsonArray array = GsonHelper.m_13933_(json, "ingredients");

            for (int i = 0; i < array.size(); i++) {
                ingredients.add(Ingredient.m_43917_(array.get(i)));
            }

            ItemStack result = CraftingHelper.getItemStack(GsonHelper.m_13930_(json, "result"), true);
            // When absent, energy defaults to 16000 and time to 200.
            int energy = GsonHelper.m_13824_(json, "energy", 16000);
            int time = GsonHelper.m_13824_(json, "time", 200);
            return new CircuitAssemblyRecipe(id, ingredients, result, energy, time);
        }

        @Nullable
        @Override
        public CircuitAssemblyRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buffer) {
            // Fields are read in the order m_6178_ writes them: count, ingredients, result,
            // energy, then time. Both methods must change together or later fields are read from
            // the wrong bytes.
            int count = buffer.m_130242_();
            NonNullList<Ingredient> ingredients = NonNullList.m_122779_();

            for (int i = 0; i < count; i++) {
                ingredients.add(Ingredient.m_43940_(buffer));
            }

            ItemStack result = buffer.m_130267_();
            int energy = buffer.m_130242_();
            int time = buffer.m_130242_();
            return new CircuitAssemblyRecipe(id, ingredients, result, energy, time);
        }

        @Override
        public void m_6178_(FriendlyByteBuf buffer, CircuitAssemblyRecipe recipe) {
            // Writes the ingredient count before the ingredients themselves so the reader can size
            // its loop.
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
