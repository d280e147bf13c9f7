// Stand-in for Minecraft 1.20.1's Holder: only the members this project calls.
package net.minecraft.core;

import java.util.function.Supplier;

public interface Holder<T> {
    // value
    T m_203334_();

    /** A holder of a fixed value. */
    static <T> Holder<T> direct(T value) {
        return () -> value;
    }

    /** A holder whose value is looked up (or made) when first asked for. */
    class Reference<T> implements Holder<T> {
        private final Supplier<T> supplier;
        private T value;

        public Reference(Supplier<T> supplier) {
            this.supplier = supplier;
        }

        @Override
        public synchronized T m_203334_() {
            if (value == null) {
                value = supplier.get();
            }
            return value;
        }
    }
}
