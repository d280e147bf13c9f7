// Stand-in for Minecraft 1.20.1's DimensionDataStorage: only the members this project calls.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * The saved data of one level. Live objects are kept by name; {@link #save()} writes the dirty
 * ones to tags, from which a later lookup loads them again once the live object is dropped.
 */
public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Map<String, CompoundTag> saved = new HashMap<>();

    // computeIfAbsent(load, create, name)
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> loader, Supplier<T> factory, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            CompoundTag tag = saved.get(name);
            data = tag != null ? loader.apply(tag.m_128469_("data")) : factory.get();
            cache.put(name, data);
        }
        return (T) data;
    }

    public SavedData get(String name) {
        return cache.get(name);
    }

    /** Writes every dirty entry through its save method. */
    public void save() {
        for (Map.Entry<String, SavedData> entry : cache.entrySet()) {
            SavedData data = entry.getValue();
            if (data.isDirty() || !saved.containsKey(entry.getKey())) {
                CompoundTag tag = new CompoundTag();
                tag.m_128365_("data", data.m_7176_(new CompoundTag()));
                saved.put(entry.getKey(), tag);
                data.setDirty(false);
            }
        }
    }

    public CompoundTag savedTag(String name) {
        return saved.get(name);
    }

    /** Saves, then drops the live objects, so the next lookup loads each from its saved tag. */
    public void reload() {
        save();
        cache.clear();
    }
}
