// Stand-in for Minecraft 1.20.1's Registry: only the members this project calls.
package net.minecraft.core;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/**
 * A map-based registry: ResourceLocation <-> value, in registration order, plus its tags. A tag holds
 * values bound directly and entries loaded from tag files ("ns:id" or "#ns:other_tag", resolved when asked).
 */
public class Registry<T> implements Iterable<T> {
    private final ResourceKey<Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();
    private final Map<ResourceLocation, Set<T>> tagValues = new LinkedHashMap<>();
    private final Map<ResourceLocation, List<String>> tagEntries = new LinkedHashMap<>();

    public Registry(ResourceKey<Registry<T>> key) {
        this.key = key;
    }

    public ResourceKey<Registry<T>> key() {
        return key;
    }

    /** Registers value under id; an id can be taken once. */
    public static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        synchronized (registry) {
            V old = registry.byId.get(id);
            if (old != null && old != value) {
                throw new IllegalStateException("Duplicate id " + id + " in registry " + registry.key.m_135782_());
            }
            registry.byId.put(id, value);
            registry.byValue.put(value, id);
        }
        return value;
    }

    // getKey: the id of a registered value, null otherwise
    public ResourceLocation m_7981_(T value) {
        return byValue.get(value);
    }

    // get: null for an unknown id
    public T m_7745_(ResourceLocation id) {
        return id == null ? null : byId.get(id);
    }

    // getOptional
    public Optional<T> m_6612_(ResourceLocation id) {
        return Optional.ofNullable(m_7745_(id));
    }

    // containsKey
    public boolean m_7804_(ResourceLocation id) {
        return byId.containsKey(id);
    }

    @Override
    public Iterator<T> iterator() {
        return new ArrayList<>(byId.values()).iterator();
    }

    /** Puts value into the tag (used by stand-ins that know a tag's members). */
    public synchronized void bindTag(TagKey<T> tag, T value) {
        tagValues.computeIfAbsent(tag.location(), k -> new LinkedHashSet<>()).add(value);
    }

    /** Adds a tag file's entries ("ns:id", "#ns:tag"); replace drops what was loaded before. */
    public synchronized void addTagEntries(ResourceLocation tag, Collection<String> entries, boolean replace) {
        List<String> list = tagEntries.computeIfAbsent(tag, k -> new ArrayList<>());
        if (replace) {
            list.clear();
        }
        list.addAll(entries);
    }

    /** Every value in the tag, following references to other tags. */
    public synchronized Set<T> tagValues(TagKey<T> tag) {
        Set<T> out = new LinkedHashSet<>();
        Set<ResourceLocation> seen = new HashSet<>();
        Deque<ResourceLocation> todo = new ArrayDeque<>();
        todo.add(tag.location());
        while (!todo.isEmpty()) {
            ResourceLocation current = todo.poll();
            if (!seen.add(current)) {
                continue;
            }
            out.addAll(tagValues.getOrDefault(current, Set.of()));
            for (String entry : tagEntries.getOrDefault(current, List.of())) {
                if (entry.startsWith("#")) {
                    todo.add(new ResourceLocation(entry.substring(1)));
                } else {
                    T value = m_7745_(ResourceLocation.m_135820_(entry));
                    if (value != null) {
                        out.add(value);
                    }
                }
            }
        }
        return out;
    }

    public boolean isInTag(TagKey<T> tag, T value) {
        return value != null && tagValues(tag).contains(value);
    }

    @Override
    public String toString() {
        return "Registry[" + key.m_135782_() + "]";
    }
}
