// Stand-in for Minecraft 1.20.1's GameRules: only the members this project calls.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/** The rule values of one level; a rule takes its default until it is set. */
public class GameRules {
    private final Map<Key<?>, Value<?>> values = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends Value<T>> T getRule(Key<T> key) {
        return (T) values.computeIfAbsent(key, ignored -> key.factory.get());
    }

    // getBoolean
    public boolean m_46207_(Key<BooleanValue> key) {
        return getRule(key).get();
    }

    public static final class Key<T extends Value<T>> {
        private final String id;
        private final Supplier<T> factory;

        public Key(String id, Supplier<T> factory) {
            this.id = id;
            this.factory = factory;
        }

        public String getId() {
            return id;
        }

        @Override
        public String toString() {
            return id;
        }
    }

    public abstract static class Value<T extends Value<T>> {
    }

    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;

        public BooleanValue(boolean value) {
            this.value = value;
        }

        public static Key<BooleanValue> key(String id, boolean defaultValue) {
            return new Key<>(id, () -> new BooleanValue(defaultValue));
        }

        public boolean get() {
            return value;
        }

        /**
         * Sets the value with no callback, unlike Minecraft's set(value, server), which also
         * notifies the server.
         */
        public void set(boolean value) {
            this.value = value;
        }
    }
}
