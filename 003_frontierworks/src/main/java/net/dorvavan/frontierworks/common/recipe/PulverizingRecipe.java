/*
 * Defines a single-input pulverizing recipe with a main item result, an optional secondary item
 * that carries a chance, energy and time, together with its JSON and network serializer. The
 * constructor normalizes the secondary pair so that an empty secondary stack always goes with a
 * chance of 0. This lets hasSecondaryResult act as a non-empty check. Matching looks only at
 * container slot 0. The serializer always writes the secondary stack and its chance, even when
 * they are empty, so both read paths see the same layout.
 */
package net.dorvavan.frontierworks.common.recipe;

import com.google.gson.JsonObject;

import net.dorvavan.frontierworks.common.FWContent;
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

public class PulverizingRecipe implements Recipe<SimpleContainer> {
    private final ResourceLocation id;
    private final Ingredient ingredient;
    private final ItemStack result;
    private final ItemStack secondaryResult;
    private final float secondaryChance;
    private final int energy;
    private final int time;

    /**
     * Builds a recipe with no secondary output by passing ItemStack.f_41583_ and a chance of 0.
     */
    public PulverizingRecipe(ResourceLocation id, Ingredient ingredient, ItemStack result, int energy, int time) {
        this(id, ingredient, result, ItemStack.f_41583_, 0.0F, energy, time);
    }

    public PulverizingRecipe(ResourceLocation id, Ingredient ingredient, ItemStack result, ItemStack secondaryResult, float secondaryChance, int energy, int time) {
        this.id = id;
        this.ingredient = ingredient;
        this.result = result.m_41777_();
        // A secondary output only counts when it is non-empty and has a positive chance
        float clampedSecondaryChance = Math.max(0.0F, Math.min(1.0F, secondaryChance));
        // The chance is clamped to 0..1 first, so 1.5 becomes 1.0, while -0.2 becomes 0.0 and so
        // discards the secondary stack.
        this.secondaryResult = secondaryResult.m_41619_() || clampedSecondaryChance <= 0.0F ? ItemStack.f_41583_ : secondaryResult.m_41777_();
        // This tests the already-normalized field, so an empty stack always ends with chance 0
        // whatever value was given.
        this.secondaryChance = this.secondaryResult.m_41619_() ? 0.0F : clampedSecondaryChance;
        this.energy = Math.max(1, energy);
        // Energy and time are floored at 1, so 0 or a negative value becomes 1.
        this.time = Math.max(1, time);
    }

    @Override
    public boolean m_5818_(SimpleContainer container, Level level) {
        // Only slot 0 is tested; any other slots in the container never affect matching.
        return ingredient.test(container.m_8020_(0));
    }

    @Override
    public ItemStack m_5874_(SimpleContainer container, RegistryAccess access) {
        return result.m_41777_();
    }

    public boolean m_8004_(int width, int height) {
        return true;
    }

    public ItemStack m_8043_(RegistryAccess access) {
        return result.m_41777_();
    }

    @Override
    public ResourceLocation m_6423_() {
        return id;
    }

    public RecipeSerializer<?> m_7707_() {
        return FWContent.PULVERIZING_SERIALIZER.get();
    }

    public RecipeType<?> m_6671_() {
        return FWContent.PULVERIZING_TYPE.get();
    }

    /**
     * Builds a new single-element list on each call, so callers can change it without touching the
     * recipe.
     */
    public NonNullList<Ingredient> m_7527_() {
        NonNullList<Ingredient> ingredients = NonNullList.m_122779_();
        ingredients.add(ingredient);
        return ingredients;
    }

    public Ingredient ingredient() {
        return ingredient;
    }

    public ItemStack result() {
        return result.m_41777_();
    }

    public ItemStack secondaryResult() {
        return secondaryResult.m_41777_();
    }

    public boolean hasSecondaryResult() {
        return !secondaryResult.m_41619_() && secondaryChance > 0.0F;
    }

    public float secondaryChance() {
        return secondaryChance;
    }

    public int energy() {
        return energy;
    }

    public int time() {
        return time;
    }

    public static class Serializer implements RecipeSerializer<PulverizingRecipe> {
        @Override
        public PulverizingRecipe m_6729_(ResourceLocation id, JsonObject json) {
            // The ingredient and result are read without a presence check, unlike the optional
            // secondary_result.
            Ingredient ingredient = Ingredient.m_43917_(GsonHelper.m_13930_(json, "ingredient"));
            ItemStack result = CraftingHelper.getItemStack(GsonHelper.m_13930_(json, "result"), true);
            ItemStack secondaryResult = json.has("secondary_result")
                    ? CraftingHelper.getItemStack(GsonHelper.m_13930_(json, "secondary_result"), true)
                    : ItemStack.f_41583_;
            // Defaults are a chance of 0, 6000 energy and 200 time; a missing or zero chance
            // leaves no secondary output after the constructor runs.
            float secondaryChance = GsonHelper.m_13820_(json, "secondary_chance", 0.0F);
            int energy = GsonHelper.m_13824_(json, "energy", 6000);
            int time = GsonHelper.m_13824_(json, "time", 200);
            return new PulverizingRecipe(id, ingredient, result, secondaryResult, secondaryChance, energy, time);
        }

        @Nullable
        @Override
        public PulverizingRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buffer) {
            Ingredient ingredient = Ingredient.m_43940_(buffer);
            ItemStack result = buffer.m_130267_();
            // The secondary stack and chance are always present on the wire, in the order m_6178_
            // writes them, and the constructor normalizes them again.
            ItemStack secondaryResult = buffer.m_130267_();
            float secondaryChance = buffer.readFloat();
            int energy = buffer.m_130242_();
            int time = buffer.m_130242_();
            return new PulverizingRecipe(id, ingredient, result, secondaryResult, secondaryChance, energy, time);
        }

        @Override
        public void m_6178_(FriendlyByteBuf buffer, PulverizingRecipe recipe) {
            // Write order is ingredient, result, secondary result, chance, energy, time, and
            // m_8005_ reads it back in exactly that order.
            recipe.ingredient.m_43923_(buffer);
            buffer.m_130055_(recipe.result);
            buffer.m_130055_(recipe.secondaryResult);
            buffer.writeFloat(recipe.secondaryChance);
            buffer.m_130130_(recipe.energy);
            buffer.m_130130_(recipe.time);
        }
    }
}
