// Stand-in for Minecraft 1.20.1's StateDefinition: only the members this project calls.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.state.properties.Property;

/** Holds every state of one owner: one state per combination of its property values. */
public class StateDefinition<O, S> {
    private final O owner;
    private final List<Property<?>> properties;
    private final Map<Map<Property<?>, Comparable<?>>, S> states = new LinkedHashMap<>();

    private StateDefinition(O owner, List<Property<?>> properties, StateFactory<O, S> factory) {
        this.owner = owner;
        // Properties keep the order they were added in here, while the real definition sorts them
        // by name.
        this.properties = List.copyOf(properties);
        List<Map<Property<?>, Comparable<?>>> combinations = new ArrayList<>();
        combinations.add(new LinkedHashMap<>());
        for (Property<?> property : this.properties) {
            List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> base : combinations) {
                for (Comparable<?> value : property.possibleValues()) {
                    Map<Property<?>, Comparable<?>> map = new LinkedHashMap<>(base);
                    map.put(property, value);
                    next.add(map);
                }
            }
            combinations = next;
        }
        for (Map<Property<?>, Comparable<?>> values : combinations) {
            Map<Property<?>, Comparable<?>> fixed = Collections.unmodifiableMap(values);
            states.put(fixed, factory.create(owner, fixed, this));
        }
    }

    // any: the first state, used as the base for the default state
    public S m_61090_() {
        return states.values().iterator().next();
    }

    public O owner() {
        return owner;
    }

    public List<Property<?>> properties() {
        return properties;
    }

    /** The state holding exactly these values, or null if the combination does not exist. */
    public S stateFor(Map<Property<?>, Comparable<?>> values) {
        return states.get(values);
    }

    public interface StateFactory<O, S> {
        S create(O owner, Map<Property<?>, Comparable<?>> values, StateDefinition<O, S> definition);
    }

    public static class Builder<O, S> {
        private final O owner;
        private final List<Property<?>> properties = new ArrayList<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        // add
        public Builder<O, S> m_61104_(Property<?>... added) {
            // Only duplicate names are rejected here, while the real builder also rejects names
            // outside lowercase letters, digits and underscores, and properties with fewer than
            // two values.
            for (Property<?> property : added) {
                for (Property<?> known : properties) {
                    if (known.m_61708_().equals(property.m_61708_())) {
                        throw new IllegalArgumentException("Duplicate property " + property.m_61708_() + " on " + owner);
                    }
                }
                properties.add(property);
            }
            return this;
        }

        public StateDefinition<O, S> create(StateFactory<O, S> factory) {
            return new StateDefinition<>(owner, properties, factory);
        }
    }
}
