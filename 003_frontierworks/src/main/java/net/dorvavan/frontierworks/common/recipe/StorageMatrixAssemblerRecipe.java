/*
 * Defines a machine recipe of up to three ingredients, a result stack, and energy and time costs,
 * loaded from JSON and synced over the network by the nested Serializer. The JSON reader caps the
 * ingredient list at three and pads it to exactly three. m_5818_ then tests each list entry
 * against the container slot with the same index, so slot order is part of the recipe. The
 * constructor clamps energy and time on both the JSON and network paths. The network reader must
 * read fields in the same order m_6178_ writes them.
 */
package net.dorvavan.frontierworks.common.recipe;

import com.google.gson.JsonArray;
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

/**
 * The type and serializer come from FWContent registry entries and the id is supplied at
 * construction; m_8004_ accepts any grid size, so only m_5818_ decides a match.
 */
public class StorageMatrixAssemblerRecipe implements Recipe<SimpleContainer> {
    private final ResourceLocation id;
    private final NonNullList<Ingredient> ingredients;
    private final ItemStack result;
    private final int energy;
    private final int time;

    public StorageMatrixAssemblerRecipe(ResourceLocation id,
                                        NonNullList<Ingredient> ingredients,
                                        ItemStack result,
                                        int energy,
                                        int time) {
        this.id = id;
        this.ingredients = ingredients;
        this.result = result;
        // Clamping lifts zero or negative costs to 1: energy -50 becomes 1 and time 0 becomes 1,
        // while 8000 stays 8000, so energy and time are never below 1 once built.
        this.energy = Math.max(1, energy);
        this.time = Math.max(1, time);
    }

    @Override
    public boolean m_5818_(SimpleContainer container, Level level) {
        // Walks the ingredient list, not the container: entry i is tested against slot i, and the
        // first failed test returns false. Container slots past the list length are never looked
        // at, and an empty list matches any container.
        for (int i = 0; i < ingredients.size(); i++) {
            if (!ingredients.get(i).test(container.m_8020_(i))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public ItemStack m_5874_(SimpleContainer container, RegistryAccess access) {
        // Goes through result.m_41777_() rather than returning the field, the same as m_8043_ and
        // result().
        return result.m_41777_();
    }

    @Override
    public boolean m_8004_(int width, int height) {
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
        return FWContent.STORAGE_MATRIX_ASSEMBLING_SERIALIZER.get();
    }

    @Override
    public RecipeType<?> m_6671_() {
        return FWContent.STORAGE_MATRIX_ASSEMBLING_TYPE.get();
    }

    /**
     * Returns the recipe's own list, the same instance m_5818_ tests and m_6178_ writes, so edits
     * made through it change both matching and sync.
     */
    public NonNullList<Ingredient> ingredients() {
        return ingredients;
    }

    public int energy() {
        return energy;
    }

    public int time() {
        return time;
    }

    public ItemStack result() {
        return result.m_41777_();
    }

    public static class Serializer implements RecipeSerializer<StorageMatrixAssemblerRecipe> {
        @Override
        public StorageMatrixAssemblerRecipe m_6729_(ResourceLocation id, JsonObject json) {
            NonNullList<Ingredient> ingredients = NonNullList.m_122779_();
            JsonArray array = GsonHelper.m_13933_(json, "ingredients");
            // More than three entries makes this recipe fail to load with the exception; three or
            // fewer go on to be parsed.
            if (array.size() > 3) {
                throw new IllegalArgumentException("Storage Matrix Assembler recipes support at most 3 ingredients");
            }
            for (int i = 0; i < array.size(); i++) {
                ingredients.add(Ingredient.m_43917_(array.get(i)));
            }
            // Pads to exactly three entries with Ingredient.f_43901_; a JSON array of one
            // ingredient ends up as [that, f_43901_, f_43901_], so m_5818_ still checks slots 1
            // and 2.
            while (ingredients.size() < 3) {
                ingredients.add(Ingredient.f_43901_);
            }

            ItemStack result = CraftingHelper.getItemStack(GsonHelper.m_13930_(json, "result"), true);
            // Missing energy or time fall back to 8000 and 200; the constructor still lifts any
            // value under 1 to 1.
            int energy = GsonHelper.m_13824_(json, "energy", 8_000);
            int time = GsonHelper.m_13824_(json, "time", 200);
            return new StorageMatrixAssemblerRecipe(id, ingredients, result, energy, time);
        }

        @Override
        @Nullable
        public StorageMatrixAssemblerRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buffer) {
            // Reads the count first and builds a list of exactly that length, so a recipe first
            // loaded from JSON arrives with its three padded entries.
            int count = buffer.m_130242_();
            NonNullList<Ingredient> ingredients = NonNullList.m_122779_();
            for (int i = 0; i < count; i++) {
                ingredients.add(Ingredient.m_43940_(buffer));
            }
            ItemStack result = buffer.m_130267_();
            int energy = buffer.m_130242_();
            int time = buffer.m_130242_();
            return new StorageMatrixAssemblerRecipe(id, ingredients, result, energy, time);
        }

        @Override
        public void m_6178_(FriendlyByteBuf buffer, StorageMatrixAssemblerRecipe recipe) {
            // Write order is count, each ingredient, result, energy, time, exactly the order
            // m_8005_ reads; changing one side without the other misreads every later field.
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
