/*
 * Defines a Dynamo Hall machine recipe and its serializer. The recipe holds item ingredients,
 * fluid ingredients, an item result, fluid results, an energy cost and a processing time. The JSON
 * reader fills in defaults for missing arrays and numbers and passes everything to the
 * constructor. The constructor keeps only non-empty fluid results and raises energy and time to at
 * least 1. The network writer and reader share one fixed field order: item ingredients, fluid
 * ingredients, result stack, fluid results, energy, time.
 */
package net.dorvavan.frontierworks.common.recipe;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.dorvavan.frontierworks.common.FWContent;
import net.dorvavan.frontierworks.common.multiblock.FluidIngredient;
import net.dorvavan.frontierworks.common.multiblock.FrontierFluidMachineRecipe;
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
import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.common.crafting.CraftingHelper;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/**
 * Implements both the item and the fluid machine-recipe interfaces, so one instance can be handed
 * to callers of either.
 */
public class DynamoHallRecipe implements Recipe<SimpleContainer>, FrontierMachineRecipe, FrontierFluidMachineRecipe {
    private final ResourceLocation id;
    private final NonNullList<Ingredient> ingredients;
    private final List<FluidIngredient> fluidIngredients;
    private final ItemStack result;
    private final List<FluidStack> fluidResults;
    private final int energy;
    private final int time;

    public DynamoHallRecipe(ResourceLocation id, NonNullList<Ingredient> ingredients, List<FluidIngredient> fluidIngredients, ItemStack result, List<FluidStack> fluidResults, int energy, int time) {
        this.id = id;
        this.ingredients = ingredients;
        // List.copyOf takes an unmodifiable snapshot, so later changes to the caller's list are
        // not seen here; a null element would throw NullPointerException.
        this.fluidIngredients = List.copyOf(fluidIngredients);
        this.result = result.m_41777_();
        // Empty fluid stacks are dropped at construction, so every stored fluid result is
        // non-empty.
        this.fluidResults = copyFluids(fluidResults);
        // Energy and time are clamped to at least 1, so an energy of 0 or -50 from JSON or the
        // network is stored as 1.
        this.energy = Math.max(1, energy);
        this.time = Math.max(1, time);
    }

    @Override
    public boolean m_5818_(SimpleContainer container, Level level) {
        // Returns true only when the recipe lists no item ingredients. The container and level are
        // not examined.
        return this.ingredients.isEmpty();
    }

    @Override
    public boolean matchesStacks(List<ItemStack> itemInputs) {
        // Like the container overload, this depends only on whether the ingredient list is empty;
        // the given inputs are not inspected.
        return this.ingredients.isEmpty();
    }

    @Override
    public ItemStack m_5874_(SimpleContainer container, RegistryAccess registryAccess) {
        return this.result.m_41777_();
    }

    public boolean m_8004_(int width, int height) {
        return true;
    }

    public ItemStack m_8043_(RegistryAccess registryAccess) {
        return this.result.m_41777_();
    }

    @Override
    public ResourceLocation m_6423_() {
        return this.id;
    }

    public RecipeSerializer<?> m_7707_() {
        // Both the serializer and the type come from registry holders in FWContent, so they
        // resolve only after registration.
        return FWContent.FRONTIER_DYNAMO_HALL_SERIALIZER.get();
    }

    public RecipeType<?> m_6671_() {
        return FWContent.FRONTIER_DYNAMO_HALL_TYPE.get();
    }

    @Override
    public NonNullList<Ingredient> ingredients() {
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

    @Override
    public List<FluidIngredient> fluidIngredients() {
        return this.fluidIngredients;
    }

    @Override
    public List<FluidStack> fluidResults() {
        // Each call builds a fresh unmodifiable list of copied stacks, so a caller changing a
        // returned stack does not alter the recipe.
        return copyFluids(this.fluidResults);
    }

    /**
     * Copies each non-empty stack and returns an unmodifiable list; for [water 1000, empty] the
     * result holds one water stack.
     */
    private static List<FluidStack> copyFluids(List<FluidStack> fluids) {
        List<FluidStack> copy = new ArrayList<>();
        for (FluidStack fluid : fluids) {
            if (!fluid.isEmpty()) {
                copy.add(fluid.copy());
            }
        }
        return List.copyOf(copy);
    }

    public static class Serializer implements RecipeSerializer<DynamoHallRecipe> {
        @Override
        public DynamoHallRecipe m_6729_(ResourceLocation recipeId, JsonObject json) {
            // A missing "ingredients" array becomes an empty one, which yields a recipe with no
            // item ingredients.
            NonNullList<Ingredient> ingredients = NonNullList.m_122779_();
            JsonArray ingredientArray = GsonHelper.m_13832_(json, "ingredients", new JsonArray());
            for (int i = 0; i < ingredientArray.size(); i++) {
                ingredients.add(Ingredient.m_43917_(ingredientArray.get(i)));
            }
            List<FluidIngredient> fluidIngredients = new ArrayList<>();
            JsonArray fluidIngredientArray = GsonHelper.m_13832_(json, "fluid_ingredients", new JsonArray());
            for (int i = 0; i < fluidIngredientArray.size(); i++) {
                fluidIngredients.add(FluidIngredient.fromJson(GsonHelper.m_13918_(fluidIngredientArray.get(i), "fluid_ingredients[" + i + "]")));
            }
            // Without a "result" key the item result falls back to ItemStack.f_41583_, so a recipe
            // may define only fluid outputs.
            ItemStack result = json.has("result")
                    ? CraftingHelper.getItemStack(GsonHelper.m_13930_(json, "result"), true)
                    : ItemStack.f_41583_;
            List<FluidStack> fluidResults = new ArrayList<>();
            JsonArray fluidResultArray = GsonHelper.m_13832_(json, "fluid_results", new JsonArray());
            for (int i = 0; i < fluidResultArray.size(); i++) {
                fluidResults.add(fluidStackFromJson(GsonHelper.m_13918_(fluidResultArray.get(i), "fluid_results[" + i + "]")));
            }
            // Missing energy and time default to 96000 and 320; values below 1 are later raised to
            // 1 by the constructor.
            int energy = GsonHelper.m_13824_(json, "energy", 96_000);
            int time = GsonHelper.m_13824_(json, "time", 320);
            return new DynamoHallRecipe(recipeId, ingredients, fluidIngredients, result, fluidResults, energy, time);
        }

        @Override
        public @Nullable DynamoHallRecipe m_8005_(ResourceLocation recipeId, FriendlyByteBuf buffer) {
            // Reads fields in exactly the order m_6178_ writes them, with a count read before each
            // list; any mismatch shifts every later field.
            int ingredientCount = buffer.m_130242_();
            NonNullList<Ingredient> ingredients = NonNullList.m_122779_();
            for (int i = 0; i < ingredientCount; i++) {
                ingredients.add(Ingredient.m_43940_(buffer));
            }
            int fluidIngredientCount = buffer.m_130242_();
            List<FluidIngredient> fluidIngredients = new ArrayList<>();
            for (int i = 0; i < fluidIngredientCount; i++) {
                fluidIngredients.add(FluidIngredient.fromNetwork(buffer));
            }
            ItemStack result = buffer.m_130267_();
            int fluidResultCount = buffer.m_130242_();
            List<FluidStack> fluidResults = new ArrayList<>();
            for (int i = 0; i < fluidResultCount; i++) {
                fluidResults.add(readFluidStack(buffer));
            }
            int energy = buffer.m_130242_();
            int time = buffer.m_130242_();
            return new DynamoHallRecipe(recipeId, ingredients, fluidIngredients, result, fluidResults, energy, time);
        }

        @Override
        public void m_6178_(FriendlyByteBuf buffer, DynamoHallRecipe recipe) {
            buffer.m_130130_(recipe.ingredients.size());
            for (Ingredient ingredient : recipe.ingredients) {
                ingredient.m_43923_(buffer);
            }
            buffer.m_130130_(recipe.fluidIngredients.size());
            for (FluidIngredient ingredient : recipe.fluidIngredients) {
                ingredient.toNetwork(buffer);
            }
            buffer.m_130055_(recipe.result);
            // The count written is the size after the constructor's filtering, so it always
            // matches the number of stacks the loop sends.
            buffer.m_130130_(recipe.fluidResults.size());
            for (FluidStack fluidResult : recipe.fluidResults) {
                writeFluidStack(buffer, fluidResult);
            }
            buffer.m_130130_(recipe.energy);
            buffer.m_130130_(recipe.time);
        }

        /**
         * Both a non-null lookup and a registry key match are required, otherwise
         * IllegalArgumentException is thrown; a missing "amount" means 1000.
         */
        private static FluidStack fluidStackFromJson(JsonObject json) {
            ResourceLocation fluidId = new ResourceLocation(GsonHelper.m_13906_(json, "fluid"));
            Fluid fluid = ForgeRegistries.FLUIDS.getValue(fluidId);
            if (fluid == null || !ForgeRegistries.FLUIDS.containsKey(fluidId)) {
                throw new IllegalArgumentException("Unknown fluid result: " + fluidId);
            }
            return new FluidStack(fluid, GsonHelper.m_13824_(json, "amount", 1_000));
        }

        /**
         * Unlike the JSON path, only a null lookup is rejected here; there is no containsKey
         * check. The amount follows the id.
         */
        private static FluidStack readFluidStack(FriendlyByteBuf buffer) {
            ResourceLocation fluidId = buffer.m_130281_();
            Fluid fluid = ForgeRegistries.FLUIDS.getValue(fluidId);
            if (fluid == null) {
                throw new IllegalArgumentException("Unknown fluid result from network: " + fluidId);
            }
            return new FluidStack(fluid, buffer.m_130242_());
        }

        /**
         * Writes the fluid id and then the amount, the order readFluidStack expects.
         */
        private static void writeFluidStack(FriendlyByteBuf buffer, FluidStack stack) {
            ResourceLocation fluidId = ForgeRegistries.FLUIDS.getKey(stack.getFluid());
            // Unregistered fluids are sent as minecraft:empty
            buffer.m_130085_(fluidId == null ? new ResourceLocation("minecraft", "empty") : fluidId);
            buffer.m_130130_(stack.getAmount());
        }
    }
}
