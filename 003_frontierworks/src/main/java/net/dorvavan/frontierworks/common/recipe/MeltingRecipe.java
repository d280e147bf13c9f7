/*
 * Defines a melting recipe and its serializer: one item ingredient becomes a single fluid result
 * for a given energy and time. No item is produced. Matching tests only container slot 0 against
 * the ingredient. The JSON reader requires "ingredient" and "fluid_result" and defaults energy to
 * 20000 and time to 200. The constructor copies the fluid and raises energy and time to at least
 * 1. Network encoding follows the fixed order ingredient, fluid id, fluid amount, energy, time.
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
import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/**
 * Implements only the base recipe interface; its fluid output is reached through fluidResult(),
 * while the item-result methods return ItemStack.f_41583_.
 */
public class MeltingRecipe implements Recipe<SimpleContainer> {
    private final ResourceLocation id;
    private final Ingredient ingredient;
    private final FluidStack fluidResult;
    private final int energy;
    private final int time;

    public MeltingRecipe(ResourceLocation id, Ingredient ingredient, FluidStack fluidResult, int energy, int time) {
        this.id = id;
        this.ingredient = ingredient;
        // The fluid is copied as given with no emptiness filter, so an empty fluid result is
        // stored unchanged.
        this.fluidResult = fluidResult.copy();
        // Clamped to at least 1, so an energy of 0 is stored as 1.
        this.energy = Math.max(1, energy);
        this.time = Math.max(1, time);
    }

    @Override
    public boolean m_5818_(SimpleContainer container, Level level) {
        // Only slot 0 is tested; items in any other slot have no effect on the result.
        return this.ingredient.test(container.m_8020_(0));
    }

    @Override
    public ItemStack m_5874_(SimpleContainer container, RegistryAccess registryAccess) {
        return ItemStack.f_41583_;
    }

    public boolean m_8004_(int width, int height) {
        return true;
    }

    public ItemStack m_8043_(RegistryAccess registryAccess) {
        return ItemStack.f_41583_;
    }

    @Override
    public ResourceLocation m_6423_() {
        return this.id;
    }

    public RecipeSerializer<?> m_7707_() {
        return FWContent.MELTING_SERIALIZER.get();
    }

    public RecipeType<?> m_6671_() {
        return FWContent.MELTING_TYPE.get();
    }

    /**
     * Builds a new one-element list on each call, so changes to the returned list never reach the
     * recipe.
     */
    public NonNullList<Ingredient> m_7527_() {
        NonNullList<Ingredient> ingredients = NonNullList.m_122779_();
        ingredients.add(this.ingredient);
        return ingredients;
    }

    public Ingredient ingredient() {
        return this.ingredient;
    }

    public FluidStack fluidResult() {
        // Returns a copy, so a caller draining or resizing the returned stack leaves the stored
        // result unchanged.
        return this.fluidResult.copy();
    }

    public int energy() {
        return this.energy;
    }

    public int time() {
        return this.time;
    }

    public static class Serializer implements RecipeSerializer<MeltingRecipe> {
        @Override
        public MeltingRecipe m_6729_(ResourceLocation recipeId, JsonObject json) {
            // No default is passed for "ingredient" or "fluid_result", unlike energy and time
            // below.
            Ingredient ingredient = Ingredient.m_43917_(GsonHelper.m_13930_(json, "ingredient"));
            FluidStack fluidResult = fluidStackFromJson(GsonHelper.m_13930_(json, "fluid_result"));
            // Missing energy and time default to 20000 and 200.
            int energy = GsonHelper.m_13824_(json, "energy", 20_000);
            int time = GsonHelper.m_13824_(json, "time", 200);
            return new MeltingRecipe(recipeId, ingredient, fluidResult, energy, time);
        }

        @Override
        public @Nullable MeltingRecipe m_8005_(ResourceLocation recipeId, FriendlyByteBuf buffer) {
            // Reads in the same order m_6178_ writes: ingredient, fluid id and amount, energy,
            // time.
            Ingredient ingredient = Ingredient.m_43940_(buffer);
            FluidStack fluidResult = readFluidStack(buffer);
            int energy = buffer.m_130242_();
            int time = buffer.m_130242_();
            return new MeltingRecipe(recipeId, ingredient, fluidResult, energy, time);
        }

        @Override
        public void m_6178_(FriendlyByteBuf buffer, MeltingRecipe recipe) {
            recipe.ingredient.m_43923_(buffer);
            writeFluidStack(buffer, recipe.fluidResult);
            buffer.m_130130_(recipe.energy);
            buffer.m_130130_(recipe.time);
        }

        /**
         * Throws IllegalArgumentException unless the registry both returns and contains the fluid
         * id; "amount" defaults to 1000.
         */
        private static FluidStack fluidStackFromJson(JsonObject json) {
            ResourceLocation fluidId = new ResourceLocation(GsonHelper.m_13906_(json, "fluid"));
            Fluid fluid = ForgeRegistries.FLUIDS.getValue(fluidId);
            if (fluid == null || !ForgeRegistries.FLUIDS.containsKey(fluidId)) {
                throw new IllegalArgumentException("Unknown melting fluid result: " + fluidId);
            }
            return new FluidStack(fluid, GsonHelper.m_13824_(json, "amount", 1_000));
        }

        /**
         * Only a null lookup is rejected, with no containsKey check; the amount is read right
         * after the id.
         */
        private static FluidStack readFluidStack(FriendlyByteBuf buffer) {
            ResourceLocation fluidId = buffer.m_130281_();
            Fluid fluid = ForgeRegistries.FLUIDS.getValue(fluidId);
            if (fluid == null) {
                throw new IllegalArgumentException("Unknown melting fluid result from network: " + fluidId);
            }
            return new FluidStack(fluid, buffer.m_130242_());
        }

        /**
         * Sends the id before the amount, the order readFluidStack reads them.
         */
        private static void writeFluidStack(FriendlyByteBuf buffer, FluidStack stack) {
            ResourceLocation fluidId = ForgeRegistries.FLUIDS.getKey(stack.getFluid());
            // Unregistered fluids are sent as minecraft:empty
            buffer.m_130085_(fluidId == null ? new ResourceLocation("minecraft", "empty") : fluidId);
            buffer.m_130130_(stack.getAmount());
        }
    }
}
