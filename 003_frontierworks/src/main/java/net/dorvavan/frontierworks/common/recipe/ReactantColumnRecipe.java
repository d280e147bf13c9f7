/*
 * Defines the reactant column machine recipe: item ingredients and fluid ingredients go in, and an
 * item result and fluid results come out, at an energy and time cost. The nested Serializer builds
 * instances from datapack JSON or from a network buffer, and writes the network form back in the
 * same field order. Every path ends in the constructor, which normalises the values. Matching runs
 * from m_5818_ through toList into matchesStacks, which checks only the item ingredients; the
 * fluid lists are exposed through the fluid recipe interface.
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

public class ReactantColumnRecipe implements Recipe<SimpleContainer>, FrontierMachineRecipe, FrontierFluidMachineRecipe {
    private final ResourceLocation id;
    private final NonNullList<Ingredient> ingredients;
    private final List<FluidIngredient> fluidIngredients;
    private final ItemStack result;
    private final List<FluidStack> fluidResults;
    private final int energy;
    private final int time;

    /**
     * All parse paths funnel through here. Fluid results are filtered and copied by copyFluids.
     * Energy and time are raised to at least 1, so a JSON value of 0 or -200 becomes 1, and
     * energy() and time() never report zero.
     */
    public ReactantColumnRecipe(ResourceLocation id, NonNullList<Ingredient> ingredients, List<FluidIngredient> fluidIngredients, ItemStack result, List<FluidStack> fluidResults, int energy, int time) {
        this.id = id;
        this.ingredients = ingredients;
        // List.copyOf gives an unmodifiable snapshot, so later changes to the caller's list are
        // not seen; a null element would make it throw.
        this.fluidIngredients = List.copyOf(fluidIngredients);
        this.result = result.m_41777_();
        this.fluidResults = copyFluids(fluidResults);
        this.energy = Math.max(1, energy);
        this.time = Math.max(1, time);
    }

    @Override
    public boolean m_5818_(SimpleContainer container, Level level) {
        // Only the slots that toList keeps reach matchesStacks. The Level argument is not
        // consulted, so the result depends on the container contents alone.
        return matchesStacks(toList(container));
    }

    @Override
    public boolean matchesStacks(List<ItemStack> stacks) {
        // Work on copies so each ingredient can consume one item without touching the real stacks
        List<ItemStack> copies = new ArrayList<>();
        for (ItemStack stack : stacks) if (!stack.m_41619_()) copies.add(stack.m_41777_());
        // Ingredients are tried in list order, and each takes the first copy that still passes the
        // m_41619_ check and the ingredient test. This is a greedy pass, not a full assignment.
        // Copies are spent one item at a time, so one stack of two matching items satisfies two
        // identical ingredients, while a stack of one leaves the second unmatched.
        for (Ingredient ingredient : ingredients) {
            boolean consumed = false;
            for (ItemStack stack : copies) {
                if (!stack.m_41619_() && ingredient.test(stack)) {
                    stack.m_41774_(1);
                    consumed = true;
                    break;
                }
            }
            // One unmatched ingredient fails the whole recipe. With an empty ingredient list the
            // loop never runs, and any input matches.
            if (!consumed) return false;
        }
        return true;
    }

    /**
     * Keeps each stack that m_8020_ returns, unless its m_41619_ check is true. These are the
     * container's own stack objects, which is why matchesStacks copies them before spending items.
     */
    private static List<ItemStack> toList(SimpleContainer container) {
        List<ItemStack> stacks = new ArrayList<>();
        for (int i = 0; i < container.m_6643_(); i++) if (!container.m_8020_(i).m_41619_()) stacks.add(container.m_8020_(i));
        return stacks;
    }

    @Override
    public ItemStack m_5874_(SimpleContainer container, RegistryAccess access) {
        return result.m_41777_();
    }

    /**
     * Grid size does not matter to this recipe, so every width and height is accepted.
     */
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

    /**
     * The serializer and type come from the shared FWContent registrations, so every instance of
     * this class reports the same pair.
     */
    @Override public RecipeSerializer<?> m_7707_() {
        return FWContent.REACTANT_COLUMN_SERIALIZER.get();
    }

    @Override public RecipeType<?> m_6671_() {
        return FWContent.REACTANT_COLUMN_TYPE.get();
    }

    @Override
    public NonNullList<Ingredient> ingredients() {
        return ingredients;
    }

    @Override
    public ItemStack result() {
        return result.m_41777_();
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
    public List<FluidIngredient> fluidIngredients() {
        return fluidIngredients;
    }

    /**
     * Builds a new list of copies on each call, so callers may change the returned stacks without
     * affecting the recipe.
     */
    @Override
    public List<FluidStack> fluidResults() {
        return copyFluids(fluidResults);
    }

    // Immutable list of copies, skipping empty stacks
    private static List<FluidStack> copyFluids(List<FluidStack> stacks) {
        List<FluidStack> copies = new ArrayList<>();
        for (FluidStack stack : stacks) if (!stack.isEmpty()) copies.add(stack.copy());
        return List.copyOf(copies);
    }

    /**
     * The JSON and network paths both end in the constructor, so its clamping and empty-fluid
     * filtering apply to recipes from either source.
     */
    public static class Serializer implements RecipeSerializer<ReactantColumnRecipe> {
        @Override public ReactantColumnRecipe m_6729_(ResourceLocation id, JsonObject json) {
            NonNullList<Ingredient> ingredients = NonNullList.m_122779_();
            // Missing arrays default to empty rather than failing. A JSON object with only an
            // id-less body still parses, with no ingredients, no result and the default costs.
            JsonArray itemArray = GsonHelper.m_13832_(json, "ingredients", new JsonArray());
            for (int i = 0; i < itemArray.size(); i++) ingredients.add(Ingredient.m_43917_(itemArray.get(i)));
            List<FluidIngredient> fluidIngredients = new ArrayList<>();
            JsonArray fluidArray = GsonHelper.m_13832_(json, "fluid_ingredients", new JsonArray());
            for (int i = 0; i < fluidArray.size(); i++) fluidIngredients.add(FluidIngredient.fromJson(GsonHelper.m_13918_(fluidArray.get(i), "fluid_ingredients[" + i + "]")));
            ItemStack result = json.has("result") ? CraftingHelper.getItemStack(GsonHelper.m_13930_(json, "result"), true) : ItemStack.f_41583_;
            List<FluidStack> fluidResults = new ArrayList<>();
            JsonArray fluidResultArray = GsonHelper.m_13832_(json, "fluid_results", new JsonArray());
            for (int i = 0; i < fluidResultArray.size(); i++) fluidResults.add(fluidStackFromJson(GsonHelper.m_13918_(fluidResultArray.get(i), "fluid_results[" + i + "]")));
            // Defaults of 56000 energy and 360 time apply when the keys are absent; the
            // constructor then clamps both values to at least 1.
            int energy = GsonHelper.m_13824_(json, "energy", 56000);
            int time = GsonHelper.m_13824_(json, "time", 360);
            return new ReactantColumnRecipe(id, ingredients, fluidIngredients, result, fluidResults, energy, time);
        }

        @Override @Nullable
        public ReactantColumnRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buffer) {
            // Fields are read in exactly the order m_6178_ writes them: ingredient count and
            // ingredients, fluid ingredient count and entries, result, fluid result count and
            // stacks, energy, then time. Reordering either side shifts every later read.
            int itemCount = buffer.m_130242_();
            NonNullList<Ingredient> ingredients = NonNullList.m_122779_();
            for (int i = 0; i < itemCount; i++) ingredients.add(Ingredient.m_43940_(buffer));
            int fluidIngredientCount = buffer.m_130242_();
            List<FluidIngredient> fluidIngredients = new ArrayList<>();
            for (int i = 0; i < fluidIngredientCount; i++) fluidIngredients.add(FluidIngredient.fromNetwork(buffer));
            ItemStack result = buffer.m_130267_();
            int fluidResultCount = buffer.m_130242_();
            List<FluidStack> fluidResults = new ArrayList<>();
            for (int i = 0; i < fluidResultCount; i++) fluidResults.add(readFluidStack(buffer));
            int energy = buffer.m_130242_();
            int time = buffer.m_130242_();
            return new ReactantColumnRecipe(id, ingredients, fluidIngredients, result, fluidResults, energy, time);
        }

        @Override public void m_6178_(FriendlyByteBuf buffer, ReactantColumnRecipe recipe) {
            buffer.m_130130_(recipe.ingredients.size());
            for (Ingredient ingredient : recipe.ingredients) ingredient.m_43923_(buffer);
            buffer.m_130130_(recipe.fluidIngredients.size());
            for (FluidIngredient ingredient : recipe.fluidIngredients) ingredient.toNetwork(buffer);
            buffer.m_130055_(recipe.result);
            buffer.m_130130_(recipe.fluidResults.size());
            // recipe.fluidResults was already filtered of empty stacks in the constructor, so the
            // count written above matches the number of entries that follow.
            for (FluidStack fluidResult : recipe.fluidResults) writeFluidStack(buffer, fluidResult);
            buffer.m_130130_(recipe.energy);
            buffer.m_130130_(recipe.time);
        }

        /**
         * A fluid key is required, and the amount defaults to 1000. The id must give a non-null
         * fluid and also be present in the registry; otherwise an IllegalArgumentException naming
         * the id is thrown.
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
            // Only a null lookup is rejected here. The amount is read after the id, matching the
            // order writeFluidStack uses.
            if (fluid == null) throw new IllegalArgumentException("Unknown fluid result from network: " + id);
            return new FluidStack(fluid, buffer.m_130242_());
        }

        private static void writeFluidStack(FriendlyByteBuf buffer, FluidStack stack) {
            ResourceLocation id = ForgeRegistries.FLUIDS.getKey(stack.getFluid());
            // Unregistered fluids are sent as the empty fluid
            buffer.m_130085_(id == null ? new ResourceLocation("minecraft", "empty") : id);
            buffer.m_130130_(stack.getAmount());
        }
    }
}
