// Stand-in for Minecraft 1.20.1's RecipeManager: only the members this project calls.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class RecipeManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(RecipeManager.class);

    static {
        // the vanilla items, recipe types and serializers are registered before any recipe is read
        Objects.requireNonNull(Items.f_41852_);
        Objects.requireNonNull(RecipeType.f_44108_);
        Objects.requireNonNull(RecipeSerializer.SMELTING_RECIPE);
    }

    private final Map<RecipeType<?>, Map<ResourceLocation, Recipe<?>>> recipes = new LinkedHashMap<>();
    private final Map<ResourceLocation, Recipe<?>> byName = new LinkedHashMap<>();

    /**
     * Replaces the recipes with those read from the given recipe files (id -> JSON): each file's
     * "type" names the registered RecipeSerializer that parses it. A file whose type is unknown or
     * whose parse fails is skipped with an error line, as the game does.
     */
    public void load(Map<ResourceLocation, JsonObject> files) {
        recipes.clear();
        byName.clear();
        for (Map.Entry<ResourceLocation, JsonObject> file : files.entrySet()) {
            ResourceLocation id = file.getKey();
            try {
                Recipe<?> recipe = fromJson(id, file.getValue());
                add(recipe);
            } catch (RuntimeException e) {
                LOGGER.error("Parsing error loading recipe {}: {}", id, e.getMessage());
            }
        }
        LOGGER.info("Loaded {} recipes", byName.size());
    }

    public static Recipe<?> fromJson(ResourceLocation id, JsonObject json) {
        JsonElement typeElement = json.get("type");
        if (typeElement == null || !typeElement.isJsonPrimitive()) {
            throw new IllegalArgumentException("Missing type");
        }
        String type = typeElement.getAsString();
        RecipeSerializer<?> serializer = BuiltInRegistries.RECIPE_SERIALIZER.m_7745_(new ResourceLocation(type));
        if (serializer == null) {
            throw new IllegalArgumentException("Invalid or unsupported recipe type '" + type + "'");
        }
        Recipe<?> recipe = serializer.m_6729_(id, json);
        if (recipe == null) {
            throw new IllegalArgumentException("Serializer " + type + " made no recipe");
        }
        return recipe;
    }

    // adds one recipe (also usable by tests and the host)
    public void add(Recipe<?> recipe) {
        ResourceLocation id = recipe.m_6423_();
        Recipe<?> previous = byName.put(id, recipe);
        if (previous != null) {
            recipes.get(previous.m_6671_()).remove(id);
        }
        recipes.computeIfAbsent(recipe.m_6671_(), type -> new LinkedHashMap<>()).put(id, recipe);
    }

    // getRecipeFor: the first recipe of the type that matches the container
    @SuppressWarnings("unchecked")
    public <C extends Container, T extends Recipe<C>> Optional<T> m_44015_(RecipeType<T> type, C container, Level level) {
        for (Recipe<?> recipe : byType(type)) {
            T typed = (T) recipe;
            if (typed.m_5818_(container, level)) {
                return Optional.of(typed);
            }
        }
        return Optional.empty();
    }

    // getAllRecipesFor
    @SuppressWarnings("unchecked")
    public <C extends Container, T extends Recipe<C>> List<T> m_44013_(RecipeType<T> type) {
        List<T> list = new ArrayList<>();
        for (Recipe<?> recipe : byType(type)) {
            list.add((T) recipe);
        }
        return list;
    }

    private Collection<Recipe<?>> byType(RecipeType<?> type) {
        Map<ResourceLocation, Recipe<?>> map = recipes.get(type);
        return map == null ? List.of() : map.values();
    }
}
