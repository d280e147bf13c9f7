/*
 * Defines a chemical machine recipe that can take item and fluid ingredients and produce an item
 * result and several fluid results, with an energy cost and a processing time. Its serializer
 * builds it from JSON data, where every part is optional, and sends it over the network as a fixed
 * sequence of fields. Item matching works as in the other machine recipes: the container's
 * non-flagged stacks go to matchesStacks. Fluid inputs and outputs are exposed through
 * FrontierFluidMachineRecipe for the machine to check and fill. The constructor stores fluid lists
 * as unmodifiable lists and drops empty fluid results, so later reads and network writes only see
 * non-empty stacks.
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

public class ChemicalTowerRecipe implements Recipe<SimpleContainer>, FrontierMachineRecipe, FrontierFluidMachineRecipe {
    private final ResourceLocation id;
    private final NonNullList<Ingredient> ingredients;
    private final List<FluidIngredient> fluidIngredients;
    private final ItemStack result;
    private final List<FluidStack> fluidResults;
    private final int energy;
    private final int time;

    public ChemicalTowerRecipe(ResourceLocation id, NonNullList<Ingredient> ingredients, List<FluidIngredient> fluidIngredients, ItemStack result, List<FluidStack> fluidResults, int energy, int time) {
        this.id = id;
        this.ingredients = ingredients;
        // List.copyOf gives an unmodifiable list, but the FluidIngredient objects inside are still
        // shared with the caller.
        this.fluidIngredients = List.copyOf(fluidIngredients);
        this.result = result.m_41777_();
        // Empty fluid results are removed here. A JSON list of two fluids where one has amount 0
        // is stored as a single entry, and only that entry is written to the network.
        this.fluidResults = copyFluids(fluidResults);
        this.energy = Math.max(1, energy);
        // Clamped to at least 1, so for example an energy of -100 becomes 1.
        this.time = Math.max(1, time);
    }

    @Override
    public boolean m_5818_(SimpleContainer container, Level level) {
        return matchesStacks(toList(container));
    }

    /**
     * Collects the non-flagged slots in slot order. Fluids play no part in this match, only item
     * stacks do.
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
     * Grid size is ignored, so any width and height is accepted.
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
        return (RecipeSerializer)FWContent.CHEMICAL_TOWER_SERIALIZER.get();
    }

    public RecipeType<?> m_6671_() {
        return (RecipeType)FWContent.CHEMICAL_TOWER_TYPE.get();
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
        // Returns fresh copies on every call, so a caller that changes an amount cannot alter the
        // recipe's stored results.
        return copyFluids(this.fluidResults);
    }

    /**
     * Skips empty stacks, copies each remaining one, and wraps the result in an unmodifiable list.
     * This method is used both when storing the results and when reading them.
     */
    private static List<FluidStack> copyFluids(List<FluidStack> stacks) {
        List<FluidStack> copies = new ArrayList<>();
        for (FluidStack stack : stacks) {
            if (!stack.isEmpty()) copies.add(stack.copy());
        }
        return List.copyOf(copies);
    }

    public static class Serializer implements RecipeSerializer<ChemicalTowerRecipe> {
        @Override
        public ChemicalTowerRecipe m_6729_(ResourceLocation id, JsonObject json) {
            NonNullList<Ingredient> ingredients = NonNullList.m_122779_();
            // Every array in this format is optional and defaults to empty, so a recipe can be
            // fluid-only or item-only.
            JsonArray itemArray = GsonHelper.m_13832_(json, "ingredients", new JsonArray());

            for (int i = 0; i < itemArray.size(); i++) {
                ingredients.add(Ingredient.m_43917_(itemArray.get(i)));
            }

            List<FluidIngredient> fluidIngredients = new ArrayList<>();
            JsonArray fluidArray = GsonHelper.m_13832_(json, "fluid_ingredients", new JsonArray());

            for (int i = 0; i < fluidArray.size(); i++) {
                // Each element must be a JSON object. It is labelled with its index, for example
                // "fluid_ingredients[2]", when handed to m_13918_.
                fluidIngredients.add(FluidIngredient.fromJson(GsonHelper.m_13918_(fluidArray.get(i), "fluid_ingredients[" + i + "]")));
            }

            // With no "result" key, the recipe falls back to ItemStack.f_41583_ instead of
            // failing, which allows recipes that produce only fluids.
            ItemStack result = json.has("result")
                    ? CraftingHelper.getItemStack(GsonHelper.m_13930_(json, "result"), true)
                    : ItemStack.f_41583_;
            List<FluidStack> fluidResults = new ArrayList<>();
            JsonArray fluidResultArray = GsonHelper.m_13832_(json, "fluid_results", new JsonArray());

            for (int i = 0; i < fluidResultArray.size(); i++) {
                fluidResults.add(fluidStackFromJson(GsonHelper.m_13918_(fluidResultArray.get(i), "fluid_results[" + i + "]")));
            }

            // Defaults of 24000 energy and 200 time apply only when the keys are absent, and the
            // constructor still enforces a minimum of 1.
            int energy = GsonHelper.m_13824_(json, "energy", 24000);
            int time = GsonHelper.m_13824_(json, "time", 200);
            return new ChemicalTowerRecipe(id, ingredients, fluidIngredients, result, fluidResults, energy, time);
        }

        @Nullable
        @Override
        public ChemicalTowerRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buffer) {
            // The read order mirrors m_6178_: item count and items, fluid-ingredient count and
            // fluid ingredients, result, fluid-result count and fluid results, energy, then time.
            int itemCount = buffer.m_130242_();
            NonNullList<Ingredient> ingredients = NonNullList.m_122779_();

            for (int i = 0; i < itemCount; i++) {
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
                // Each fluid result is read as an id followed by an amount, matching
                // writeFluidStack.
                fluidResults.add(readFluidStack(buffer));
            }

            int energy = buffer.m_130242_();
            int time = buffer.m_130242_();
            return new ChemicalTowerRecipe(id, ingredients, fluidIngredients, result, fluidResults, energy, time);
        }

        @Override
        public void m_6178_(FriendlyByteBuf buffer, ChemicalTowerRecipe recipe) {
            buffer.m_130130_(recipe.ingredients.size());
            for (Ingredient ingredient : recipe.ingredients) {
                ingredient.m_43923_(buffer);
            }
            // Each list is prefixed with its size so the reader knows how many entries to consume
            // before the next field.
            buffer.m_130130_(recipe.fluidIngredients.size());
            for (FluidIngredient ingredient : recipe.fluidIngredients) {
                ingredient.toNetwork(buffer);
            }
            buffer.m_130055_(recipe.result);
            buffer.m_130130_(recipe.fluidResults.size());
            // Writes the stored list directly. The constructor has already removed empty stacks,
            // so the count written equals the number of entries.
            for (FluidStack fluidResult : recipe.fluidResults) {
                writeFluidStack(buffer, fluidResult);
            }
            buffer.m_130130_(recipe.energy);
            buffer.m_130130_(recipe.time);
        }

        /**
         * Looks up the "fluid" id in the fluid registry and throws IllegalArgumentException if the
         * id is not registered. The "amount" field defaults to 1000 when missing.
         */
        private static FluidStack fluidStackFromJson(JsonObject json) {
            ResourceLocation id = new ResourceLocation(GsonHelper.m_13906_(json, "fluid"));
            Fluid fluid = ForgeRegistries.FLUIDS.getValue(id);
            if (fluid == null || !ForgeRegistries.FLUIDS.containsKey(id)) throw new IllegalArgumentException("Unknown fluid result: " + id);
            return new FluidStack(fluid, GsonHelper.m_13824_(json, "amount", 1000));
        }

        private static FluidStack readFluidStack(FriendlyByteBuf buffer) {
            ResourceLocation id = buffer.m_130281_();
            Fluid fluid = ForgeRegistries.FLUIDS.getValue(id);
            // An id that does not resolve on the receiving side stops reading with an exception.
            if (fluid == null) throw new IllegalArgumentException("Unknown fluid result from network: " + id);
            return new FluidStack(fluid, buffer.m_130242_());
        }

        private static void writeFluidStack(FriendlyByteBuf buffer, FluidStack stack) {
            ResourceLocation id = ForgeRegistries.FLUIDS.getKey(stack.getFluid());
            // If the fluid has no registry key, the id minecraft:empty is written in its place, so
            // the amount that follows still stays aligned in the buffer.
            buffer.m_130085_(id == null ? new ResourceLocation("minecraft", "empty") : id);
            buffer.m_130130_(stack.getAmount());
        }
    }
}
