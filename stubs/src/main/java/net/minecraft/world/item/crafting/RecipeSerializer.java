// Stand-in for Minecraft 1.20.1's RecipeSerializer: only the members this project calls.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public interface RecipeSerializer<T extends Recipe<?>> {
    // the vanilla furnace recipes ("minecraft:smelting")
    RecipeSerializer<SmeltingRecipe> SMELTING_RECIPE = Registry.register(BuiltInRegistries.RECIPE_SERIALIZER,
            new ResourceLocation("minecraft", "smelting"), new SmeltingRecipe.Serializer());

    // fromJson
    T m_6729_(ResourceLocation id, JsonObject json);

    // fromNetwork
    T m_8005_(ResourceLocation id, FriendlyByteBuf buffer);

    // toNetwork
    void m_6178_(FriendlyByteBuf buffer, T recipe);
}
