// Stand-in for Minecraft 1.20.1's RecipeType (with Forge 47's simple): only the members this project calls.
package net.minecraft.world.item.crafting;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public interface RecipeType<T extends Recipe<?>> {
    // SMELTING
    RecipeType<SmeltingRecipe> f_44108_ = register("smelting");

    private static <T extends Recipe<?>> RecipeType<T> register(String path) {
        ResourceLocation id = new ResourceLocation("minecraft", path);
        return Registry.register(BuiltInRegistries.RECIPE_TYPE, id, simple(id));
    }

    // Forge: a plain type named after its id (registered by the caller)
    static <T extends Recipe<?>> RecipeType<T> simple(ResourceLocation id) {
        String name = id.toString();
        return new RecipeType<T>() {
            @Override
            public String toString() {
                return name;
            }
        };
    }
}
