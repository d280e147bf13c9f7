// Stand-in for Minecraft 1.20.1's TagLoader: only the members this project calls.
package net.minecraft.tags;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Applies tag files (data/(ns)/tags/(dir)/(path).json) to the registries. */
public class TagLoader {
    /**
     * Host: dir is the folder under tags/ ("blocks", "items", "fluids", "entity_types", "worldgen/biome",
     * or a registry's own path); tagId is (ns):(path). Returns false for a folder with no known registry.
     */
    public static boolean apply(String dir, ResourceLocation tagId, JsonObject json) {
        Registry<?> registry = BuiltInRegistries.lookup(registryKey(dir));
        if (registry == null) {
            return false;
        }
        List<String> entries = new ArrayList<>();
        if (json.has("values")) {
            for (JsonElement e : json.getAsJsonArray("values")) {
                entries.add(e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString());
            }
        }
        boolean replace = json.has("replace") && json.get("replace").getAsBoolean();
        registry.addTagEntries(tagId, entries, replace);
        return true;
    }

    private static ResourceKey<Registry<Object>> registryKey(String dir) {
        String name = switch (dir) {
            case "blocks" -> "block";
            case "items" -> "item";
            case "fluids" -> "fluid";
            case "entity_types" -> "entity_type";
            case "game_events" -> "game_event";
            default -> dir;
        };
        return ResourceKey.m_135788_(new ResourceLocation("minecraft", name));
    }
}
