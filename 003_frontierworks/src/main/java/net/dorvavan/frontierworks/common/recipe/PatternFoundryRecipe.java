/*
 * Defines the pattern foundry recipe, which holds item and fluid ingredients, an optional item
 * result, fluid results, energy and time, with a serializer for datapack JSON and network sync.
 * Both serializer read paths build through the constructor. The constructor floors energy and time
 * at 1 and discards empty fluid results. m_5818_ gathers the non-empty container slots and hands
 * them to matchesStacks, which this class does not override. m_6178_ and m_8005_ must keep the
 * same field order.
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

public class PatternFoundryRecipe implements Recipe<SimpleContainer>, FrontierMachineRecipe, FrontierFluidMachineRecipe {
    private final ResourceLocation id;
    private final NonNullList<Ingredient> ingredients;
    private final List<FluidIngredient> fluidIngredients;
    private final ItemStack result;
    private final List<FluidStack> fluidResults;
    private final int energy;
    private final int time;

    public PatternFoundryRecipe(ResourceLocation id, NonNullList<Ingredient> ingredients, List<FluidIngredient> fluidIngredients, ItemStack result, List<FluidStack> fluidResults, int energy, int time) {
        this.id = id;
        this.ingredients = ingredients;
        // The snapshot is unmodifiable and rejects null elements, so fluidIngredients() can expose
        // it without copying.
        this.fluidIngredients = List.copyOf(fluidIngredients);
        this.result = result.m_41777_();
        this.fluidResults = copyFluids(fluidResults);
        // Floors energy and time at 1, so a value of 0 or a negative one becomes 1.
        this.energy = Math.max(1, energy);
        this.time = Math.max(1, time);
    }

    @Override
    public boolean m_5818_(SimpleContainer container, Level level) {
        // Matching uses item ingredients only, through the matchesStacks method this class
        // inherits.
        return matchesStacks(toList(container));
    }

    /**
     * Skips empty slots and keeps slot order, so matchesStacks sees only stacks that hold items.
     */
    private static List<ItemStack> toList(SimpleContainer container) {
        List<ItemStack> stacks = new ArrayList<>();
        for(int i = 0; i < container.m_6643_(); i++) {
            if(!container.m_8020_(i).m_41619_()) stacks.add(container.m_8020_(i));
        }
        return stacks;
    }

    @Override
    public ItemStack m_5874_(SimpleContainer container, RegistryAccess access) {
        return result.m_41777_();
    }

    /**
     * Any width and height are accepted.
     */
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
        return FWContent.PATTERN_FOUNDRY_SERIALIZER.get();
    }

    public RecipeType<?> m_6671_() {
        return FWContent.PATTERN_FOUNDRY_TYPE.get();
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

    @Override
    public List<FluidStack> fluidResults() {
        // Hands out a new filtered list from copyFluids on each call rather than the stored field.
        return copyFluids(fluidResults);
    }

    /**
     * Empty stacks are removed and the rest are copied into an unmodifiable list. For example, a
     * fluid result with amount 0 disappears here and never reaches the network.
     */
    private static List<FluidStack> copyFluids(List<FluidStack> stacks) {
        List<FluidStack> copies = new ArrayList<>();
        for(FluidStack stack : stacks) {
            if(!stack.isEmpty()) copies.add(stack.copy());
        }
        return List.copyOf(copies);
    }

    /**
     * JSON and network reads both end in the recipe constructor, so its clamps and filtering hold
     * for either source.
     */
    public static class Serializer implements RecipeSerializer<PatternFoundryRecipe> {
        @Override
        public PatternFoundryRecipe m_6729_(ResourceLocation id, JsonObject json) {
            NonNullList<Ingredient> ingredients = NonNullList.m_122779_();
            // The ingredients array is optional; when it is missing, the recipe has no item
            // ingredients.
            JsonArray itemArray = GsonHelper.m_13832_(json, "ingredients", new JsonArray());
            for(int i = 0; i < itemArray.size(); i++) {
                ingredients.add(Ingredient.m_43917_(itemArray.get(i)));
            }

            List<FluidIngredient> fluidIngredients = new ArrayList<>();
            JsonArray fluidArray = GsonHelper.m_13832_(json, "fluid_ingredients", new JsonArray());
            for(int i = 0; i < fluidArray.size(); i++) {
                // Every fluid ingredient entry must be an object, and the indexed label points at
                // the failing entry.
                fluidIngredients.add(FluidIngredient.fromJson(GsonHelper.m_13918_(fluidArray.get(i), "fluid_ingredients[" + i + "]")));
            }

            // Without a result key, the item result is ItemStack.f_41583_.
            ItemStack result = json.has("result")
                    ? CraftingHelper.getItemStack(GsonHelper.m_13930_(json, "result"), true)
                    : ItemStack.f_41583_;
            List<FluidStack> fluidResults = new ArrayList<>();
            JsonArray fluidResultArray = GsonHelper.m_13832_(json, "fluid_results", new JsonArray());
            for(int i = 0; i < fluidResultArray.size(); i++) {
                fluidResults.add(fluidStackFromJson(GsonHelper.m_13918_(fluidResultArray.get(i), "fluid_results[" + i + "]")));
            }
            // Defaults are 32000 energy and 240 time, which the constructor still floors at 1.
            int energy = GsonHelper.m_13824_(json, "energy", 32000);
            int time = GsonHelper.m_13824_(json, "time", 240);
            return new PatternFoundryRecipe(id, ingredients, fluidIngredients, result, fluidResults, energy, time);
        }

        @Nullable
        @Override
        public PatternFoundryRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buffer) {
            // Must read in the order m_6178_ writes: item ingredients, fluid ingredients, result,
            // fluid results, energy, time, with each list preceded by its count.
            int itemCount = buffer.m_130242_();
            NonNullList<Ingredient> ingredients = NonNullList.m_122779_();
            for(int i = 0; i < itemCount; i++) ingredients.add(Ingredient.m_43940_(buffer));

            int fluidIngredientCount = buffer.m_130242_();
            List<FluidIngredient> fluidIngredients = new ArrayList<>();
            for(int i = 0; i < fluidIngredientCount; i++) fluidIngredients.add(FluidIngredient.fromNetwork(buffer));

            ItemStack result = buffer.m_130267_();
            int fluidResultCount = buffer.m_130242_();
            List<FluidStack> fluidResults = new ArrayList<>();
            for(int i = 0; i < fluidResultCount; i++) fluidResults.add(readFluidStack(buffer));
            int energy = buffer.m_130242_();
            int time = buffer.m_130242_();
            return new PatternFoundryRecipe(id, ingredients, fluidIngredients, result, fluidResults, energy, time);
        }

        @Override
        public void m_6178_(FriendlyByteBuf buffer, PatternFoundryRecipe recipe) {
            // The write order here is the contract that m_8005_ follows.
            buffer.m_130130_(recipe.ingredients.size());
            for(Ingredient ingredient : recipe.ingredients) ingredient.m_43923_(buffer);

            buffer.m_130130_(recipe.fluidIngredients.size());
            for(FluidIngredient ingredient : recipe.fluidIngredients) ingredient.toNetwork(buffer);

            buffer.m_130055_(recipe.result);
            buffer.m_130130_(recipe.fluidResults.size());
            // Only the non-empty fluid results kept by the constructor are written, each as an id
            // followed by an amount.
            for(FluidStack fluidResult : recipe.fluidResults) writeFluidStack(buffer, fluidResult);
            buffer.m_130130_(recipe.energy);
            buffer.m_130130_(recipe.time);
        }

        private static FluidStack fluidStackFromJson(JsonObject json) {
            // The fluid id is required, and the amount falls back to 1000.
            ResourceLocation id = new ResourceLocation(GsonHelper.m_13906_(json, "fluid"));
            Fluid fluid = ForgeRegistries.FLUIDS.getValue(id);
            // An id must both resolve and be present in the fluid registry; otherwise parsing
            // stops with this exception.
            if(fluid == null || !ForgeRegistries.FLUIDS.containsKey(id)) throw new IllegalArgumentException("Unknown fluid result: " + id);
            return new FluidStack(fluid, GsonHelper.m_13824_(json, "amount", 1000));
        }

        private static FluidStack readFluidStack(FriendlyByteBuf buffer) {
            ResourceLocation id = buffer.m_130281_();
            Fluid fluid = ForgeRegistries.FLUIDS.getValue(id);
            // A null lookup for a received id aborts reading this recipe.
            if(fluid == null) throw new IllegalArgumentException("Unknown fluid result from network: " + id);
            return new FluidStack(fluid, buffer.m_130242_());
        }

        private static void writeFluidStack(FriendlyByteBuf buffer, FluidStack stack) {
            ResourceLocation id = ForgeRegistries.FLUIDS.getKey(stack.getFluid());
            // An unregistered fluid is written as minecraft:empty, so the id slot is never skipped
            // and the following amount is read in the right place.
            buffer.m_130085_(id == null ? new ResourceLocation("minecraft", "empty") : id);
            buffer.m_130130_(stack.getAmount());
        }
    }
}
