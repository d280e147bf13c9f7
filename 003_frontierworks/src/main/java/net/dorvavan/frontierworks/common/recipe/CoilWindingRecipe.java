/*
 * Defines a coil winding recipe with up to three item ingredients, an optional fluid ingredient,
 * one result stack, an energy cost and a duration. The nested Serializer builds instances from
 * JSON or from a network buffer. It writes them back in the same field order it reads: ingredient
 * count and ingredients, a fluid presence flag and the fluid, then result, energy and time.
 * Matching against a container checks items only. The fluid is exposed separately through hasFluid
 * and fluidIngredient, so callers test it on their own.
 */
package net.dorvavan.frontierworks.common.recipe;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.dorvavan.frontierworks.common.FWContent;
import net.dorvavan.frontierworks.common.multiblock.FluidIngredient;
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
import net.minecraftforge.fluids.FluidStack;

import org.jetbrains.annotations.Nullable;

public class CoilWindingRecipe implements Recipe<SimpleContainer> {
    private final ResourceLocation id;
    private final NonNullList<Ingredient> ingredients;
    private final FluidIngredient fluidIngredient;
    private final ItemStack result;
    private final int energy;
    private final int time;

    public CoilWindingRecipe(ResourceLocation id, NonNullList<Ingredient> ingredients, FluidIngredient fluidIngredient, ItemStack result, int energy, int time) {
        this.id = id;
        this.ingredients = ingredients;
        this.fluidIngredient = fluidIngredient;
        this.result = result.m_41777_();
        // Energy and time are clamped to at least 1, so a JSON or network value of 0 or -5 becomes
        // 1.
        this.energy = Math.max(1, energy);
        this.time = Math.max(1, time);
    }

    @Override
    public boolean m_5818_(SimpleContainer container, Level level) {
        // usedCounts records how many items of each slot earlier ingredients have claimed, so two
        // ingredients can share one slot only if its stack is large enough; a slot with a count of
        // 1 satisfies just the first of two ingredients that accept it.
        int[] usedCounts = new int[container.m_6643_()];
        for (Ingredient ingredient : ingredients) {
            // Ingredients for which m_43947_ is true are skipped and claim no slot.
            if (ingredient.m_43947_()) {
                continue;
            }
            boolean matched = false;
            // Each ingredient takes the first slot that still has unclaimed items and passes its
            // test; no other assignment of ingredients to slots is tried.
            for (int slot = 0; slot < container.m_6643_(); slot++) {
                ItemStack stack = container.m_8020_(slot);
                if (!stack.m_41619_() && stack.m_41613_() > usedCounts[slot] && ingredient.test(stack)) {
                    usedCounts[slot]++;
                    matched = true;
                    break;
                }
            }
            if (!matched) {
                return false;
            }
        }
        // Slots not claimed by any ingredient are not checked, so extra items in the container do
        // not prevent a match.
        return true;
    }

    public boolean hasFluidIngredient() {
        return fluidIngredient != null;
    }

    /**
     * A recipe without a fluid ingredient accepts any fluid stack.
     */
    public boolean hasFluid(FluidStack stack) {
        return fluidIngredient == null || fluidIngredient.test(stack);
    }

    public FluidIngredient fluidIngredient() {
        return fluidIngredient;
    }

    @Override
    public ItemStack m_5874_(SimpleContainer container, RegistryAccess access) {
        return result.m_41777_();
    }

    @Override
    public boolean m_8004_(int width, int height) {
        // Any width and height are accepted because matching does not depend on a grid layout.
        return true;
    }

    @Override
    public ItemStack m_8043_(RegistryAccess access) {
        return result.m_41777_();
    }

    @Override
    public ResourceLocation m_6423_() {
        return id;
    }

    @Override
    public RecipeSerializer<?> m_7707_() {
        return FWContent.COIL_WINDING_SERIALIZER.get();
    }

    @Override
    public RecipeType<?> m_6671_() {
        return FWContent.COIL_WINDING_TYPE.get();
    }

    @Override
    public NonNullList<Ingredient> m_7527_() {
        // Returns the stored list itself; when read from JSON it always holds exactly three
        // entries.
        return ingredients;
    }

    public NonNullList<Ingredient> ingredients() {
        return ingredients;
    }

    public ItemStack result() {
        return result.m_41777_();
    }

    public int energy() {
        return energy;
    }

    public int time() {
        return time;
    }

    public static class Serializer implements RecipeSerializer<CoilWindingRecipe> {
        @Override
        public CoilWindingRecipe m_6729_(ResourceLocation id, JsonObject json) {
            NonNullList<Ingredient> ingredients = NonNullList.m_122779_();
            JsonArray array = GsonHelper.m_13933_(json, "ingredients");
            // More than three entries is rejected with an exception, and fewer are padded with
            // Ingredient.f_43901_ up to three; an array of one entry ends up as that entry plus
            // two padding entries.
            if (array.size() > 3) {
                throw new IllegalArgumentException("Coil Winder recipes support at most 3 item ingredients");
            }
            for (int i = 0; i < array.size(); i++) {
                ingredients.add(Ingredient.m_43917_(array.get(i)));
            }
            while (ingredients.size() < 3) {
                ingredients.add(Ingredient.f_43901_);
            }

            FluidIngredient fluidIngredient = null;
            if (json.has("fluid_ingredient")) {
                fluidIngredient = FluidIngredient.fromJson(GsonHelper.m_13930_(json, "fluid_ingredient"));
            }

            // The true argument lets the result carry NBT data from the JSON.
            ItemStack result = CraftingHelper.getItemStack(GsonHelper.m_13930_(json, "result"), true);

            // When the keys are absent, energy defaults to 8000 and time to 160.
            int energy = GsonHelper.m_13824_(json, "energy", 8000);
            int time = GsonHelper.m_13824_(json, "time", 160);
            return new CoilWindingRecipe(id, ingredients, fluidIngredient, result, energy, time);
        }

        @Override
        @Nullable
        public CoilWindingRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buffer) {
            // Reads in exactly the order m_6178_ writes: count-prefixed ingredients, a boolean
            // before the optional fluid, then result, energy and time; changing one side without
            // the other corrupts every following field.
            int count = buffer.m_130242_();
            NonNullList<Ingredient> ingredients = NonNullList.m_122779_();
            for (int i = 0; i < count; i++) {
                ingredients.add(Ingredient.m_43940_(buffer));
            }
            FluidIngredient fluidIngredient = buffer.readBoolean() ? FluidIngredient.fromNetwork(buffer) : null;
            ItemStack result = buffer.m_130267_();
            int energy = buffer.m_130242_();
            int time = buffer.m_130242_();
            return new CoilWindingRecipe(id, ingredients, fluidIngredient, result, energy, time);
        }

        @Override
        public void m_6178_(FriendlyByteBuf buffer, CoilWindingRecipe recipe) {
            // The padded size is written, so the client rebuilds the same three entries.
            buffer.m_130130_(recipe.ingredients.size());
            for (Ingredient ingredient : recipe.ingredients) {
                ingredient.m_43923_(buffer);
            }
            buffer.writeBoolean(recipe.fluidIngredient != null);
            if (recipe.fluidIngredient != null) {
                recipe.fluidIngredient.toNetwork(buffer);
            }
            buffer.m_130055_(recipe.result);
            buffer.m_130130_(recipe.energy);
            buffer.m_130130_(recipe.time);
        }
    }
}
