// Stand-in for Minecraft 1.20.1's InputConstants: only the members this project calls.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

/** No real keyboard: the keys held down are a set the host (or a test) changes. */
public class InputConstants {
    private static final Set<Integer> KEYS_DOWN = new HashSet<>();

    // isKeyDown
    public static boolean m_84830_(long window, int key) {
        synchronized (KEYS_DOWN) {
            return KEYS_DOWN.contains(key);
        }
    }

    /** Host: holds a key down or lets it go (GLFW key code). */
    public static void setKeyDown(int key, boolean down) {
        synchronized (KEYS_DOWN) {
            if (down) {
                KEYS_DOWN.add(key);
            } else {
                KEYS_DOWN.remove(key);
            }
        }
    }

    public enum Type {
        KEYSYM,
        SCANCODE,
        MOUSE;

        // getOrCreate
        public Key m_84895_(int value) {
            return new Key(this, value);
        }
    }

    public static final class Key {
        private final Type type;
        private final int value;

        Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Key key && key.type == type && key.value == value;
        }

        @Override
        public int hashCode() {
            return type.hashCode() * 31 + value;
        }

        @Override
        public String toString() {
            return type + ":" + value;
        }
    }
}
