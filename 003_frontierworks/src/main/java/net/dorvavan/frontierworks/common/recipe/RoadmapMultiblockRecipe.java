/*
 * Defines a configurable multiblock recipe with item and fluid ingredients, an item result, fluid
 * results, energy and time. Its serializer and recipe type are stored per instance rather than
 * fixed. A Serializer is built with a type supplier and default energy and time. It parses
 * datapack JSON or network data and passes itself and the supplied type into each recipe, so
 * several machines can share this class with different defaults. Matching goes from m_5818_
 * through toList to the inherited matchesStacks.
 */
package net.dorvavan.frontierworks.common.recipe;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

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

public class RoadmapMultiblockRecipe implements Recipe<SimpleContainer>, FrontierMachineRecipe, FrontierFluidMachineRecipe {
    private final ResourceLocation id;
    private final NonNullList<Ingredient> ingredients;
    private final List<FluidIngredient> fluidIngredients;
    private final ItemStack result;
    private final List<FluidStack> fluidResults;
    private final int energy;
    private final int time;
    private final RecipeSerializer<?> serializer;
    private final RecipeType<?> type;

    /**
     * Every parse path gets the same normalisation here. Fluid ingredients are snapshotted, fluid
     * results are filtered and copied, and energy and time are clamped to at least 1, so a
     * serializer default of 0 still yields 1. The serializer and type are stored as given and
     * returned by m_7707_ and m_6671_.
     */
    public RoadmapMultiblockRecipe(ResourceLocation id, NonNullList<Ingredient> ingredients, List<FluidIngredient> fluidIngredients, ItemStack result, List<FluidStack> fluidResults, int energy, int time, RecipeSerializer<?> serializer, RecipeType<?> type) {
        this.id = id;
        this.ingredients = ingredients;
        // List.copyOf makes an unmodifiable snapshot, so later edits to the caller's list do not
        // reach the recipe; a null element would make it throw.
        this.fluidIngredients = List.copyOf(fluidIngredients);
        this.result = result.m_41777_();
        this.fluidResults = copyFluids(fluidResults);
        this.energy = Math.max(1, energy);
        this.time = Math.max(1, time);
        this.serializer = serializer;
        this.type = type;
    }

    @Override
    public boolean m_5818_(SimpleContainer container, Level level) {
        // The inherited matchesStacks sees only the slots that toList keeps. The Level is not
        // consulted, so matching depends on container contents alone.
        return matchesStacks(toList(container));
    }

    private static List<ItemStack> toList(SimpleContainer container) {
        List<ItemStack> stacks = new ArrayList<>();
        // Skips slots whose m_41619_ check is true and passes the others on as the container's own
        // stack objects, not copies.
        for (int i = 0; i < container.m_6643_(); i++) if (!container.m_8020_(i).m_41619_()) stacks.add(container.m_8020_(i));
        return stacks;
    }

    @Override
    public ItemStack m_5874_(SimpleContainer container, RegistryAccess access) {
        return result.m_41777_();
    }

    @Override
    public boolean m_8004_(int width, int height) {
        // Grid dimensions play no part for this recipe, so every width and height is accepted.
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
        // Returns the Serializer instance that built this recipe, so recipes from different
        // Serializer instances report different serializers.
        return serializer;
    }

    @Override
    public RecipeType<?> m_6671_() {
        return type;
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
        // Builds a fresh list of copies on each call, so callers may change the returned stacks
        // without affecting the recipe.
        return copyFluids(fluidResults);
    }

    // Immutable list of copies, skipping empty stacks
    private static List<FluidStack> copyFluids(List<FluidStack> stacks) {
        List<FluidStack> copies = new ArrayList<>();
        for (FluidStack stack : stacks) if (!stack.isEmpty()) copies.add(stack.copy());
        return List.copyOf(copies);
    }

    public static class Serializer implements RecipeSerializer<RoadmapMultiblockRecipe> {
        /**
         * The type supplier is called each time a recipe is read, not when the serializer is
         * created, so the type is looked up at parse time.
         */
        private final Supplier<? extends RecipeType<?>> typeSupplier;
        private final int defaultEnergy;
        private final int defaultTime;

        public Serializer(Supplier<? extends RecipeType<?>> typeSupplier, int defaultEnergy, int defaultTime) {
            this.typeSupplier = typeSupplier;
            this.defaultEnergy = defaultEnergy;
            this.defaultTime = defaultTime;
        }

        @Override
        public RoadmapMultiblockRecipe m_6729_(ResourceLocation id, JsonObject json) {
            NonNullList<Ingredient> ingredients = NonNullList.m_122779_();
            // Missing arrays default to empty rather than failing, so a recipe may have no item
            // inputs, no fluid inputs and no fluid outputs.
            JsonArray itemArray = GsonHelper.m_13832_(json, "ingredients", new JsonArray());
            for (int i = 0; i < itemArray.size(); i++) ingredients.add(Ingredient.m_43917_(itemArray.get(i)));

            List<FluidIngredient> fluidIngredients = new ArrayList<>();
            JsonArray fluidArray = GsonHelper.m_13832_(json, "fluid_ingredients", new JsonArray());
            for (int i = 0; i < fluidArray.size(); i++) fluidIngredients.add(FluidIngredient.fromJson(GsonHelper.m_13918_(fluidArray.get(i), "fluid_ingredients[" + i + "]")));

            // Without a "result" key the recipe falls back to ItemStack.f_41583_ instead of
            // throwing.
            ItemStack result = json.has("result") ? CraftingHelper.getItemStack(GsonHelper.m_13930_(json, "result"), true) : ItemStack.f_41583_;
            List<FluidStack> fluidResults = new ArrayList<>();
            JsonArray fluidResultArray = GsonHelper.m_13832_(json, "fluid_results", new JsonArray());
            for (int i = 0; i < fluidResultArray.size(); i++) fluidResults.add(fluidStackFromJson(GsonHelper.m_13918_(fluidResultArray.get(i), "fluid_results[" + i + "]")));

            // Absent energy or time take this serializer's defaults, before the constructor clamps
            // them to at least 1. For example, a serializer made with 48000 and 300 gives those
            // values to a recipe that omits both keys.
            int energy = GsonHelper.m_13824_(json, "energy", defaultEnergy);
            int time = GsonHelper.m_13824_(json, "time", defaultTime);
            return new RoadmapMultiblockRecipe(id, ingredients, fluidIngredients, result, fluidResults, energy, time, this, typeSupplier.get());
        }

        @Override
        @Nullable
        public RoadmapMultiblockRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buffer) {
            // Reads fields in exactly the order m_6178_ writes them: ingredient count and
            // ingredients, fluid ingredient count and entries, result, fluid result count and
            // stacks, energy, then time. Any mismatch shifts every later read.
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
            // The serializer and type are not part of the wire format. They come from this
            // instance and typeSupplier.get(), so the reading side must use a Serializer built
            // with the matching supplier.
            return new RoadmapMultiblockRecipe(id, ingredients, fluidIngredients, result, fluidResults, energy, time, this, typeSupplier.get());
        }

        @Override
        public void m_6178_(FriendlyByteBuf buffer, RoadmapMultiblockRecipe recipe) {
            buffer.m_130130_(recipe.ingredients.size());
            for (Ingredient ingredient : recipe.ingredients) ingredient.m_43923_(buffer);
            buffer.m_130130_(recipe.fluidIngredients.size());
            for (FluidIngredient ingredient : recipe.fluidIngredients) ingredient.toNetwork(buffer);
            buffer.m_130055_(recipe.result);
            buffer.m_130130_(recipe.fluidResults.size());
            // The constructor already dropped empty fluid stacks, so the count written above
            // equals the number of entries that follow.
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
            // Only a null lookup is rejected. The amount follows the id, matching writeFluidStack.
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
