// Stand-in for Minecraft 1.20.1's ServerAdvancementManager: only the members this project calls.
package net.minecraft.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The advancements loaded from data/<namespace>/advancements/<path>.json, by id. */
public class ServerAdvancementManager {
    private final Map<ResourceLocation, Advancement> advancements = new LinkedHashMap<>();

    // getAdvancement
    public Advancement m_136041_(ResourceLocation id) {
        return advancements.get(id);
    }

    /** Reads one advancement file: its criteria names and requirements (default: every criterion is required). */
    public void load(ResourceLocation id, JsonObject json) {
        List<String> criteria = new ArrayList<>(json.has("criteria") ? json.getAsJsonObject("criteria").keySet() : List.of());
        List<List<String>> requirements = new ArrayList<>();
        if (json.has("requirements")) {
            for (JsonElement group : json.getAsJsonArray("requirements")) {
                List<String> names = new ArrayList<>();
                for (JsonElement name : (JsonArray) group) {
                    names.add(name.getAsString());
                }
                requirements.add(names);
            }
        } else {
            for (String criterion : criteria) {
                requirements.add(List.of(criterion));
            }
        }
        advancements.put(id, new Advancement(id, criteria, requirements));
    }

    public Map<ResourceLocation, Advancement> all() {
        return advancements;
    }
}
