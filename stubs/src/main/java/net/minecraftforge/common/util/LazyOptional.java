// Stand-in for Forge 47's LazyOptional: only the members this project calls.
package net.minecraftforge.common.util;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

// A value made on first use, that its owner can invalidate (then it is empty for good).
public final class LazyOptional<T> {
    private static final LazyOptional<Void> EMPTY = new LazyOptional<>(null);

    private Supplier<T> supplier;
    private T value;
    private boolean resolved;
    private boolean valid;

    private LazyOptional(Supplier<T> supplier) {
        this.supplier = supplier;
        this.valid = supplier != null;
    }

    public static <T> LazyOptional<T> of(Supplier<T> supplier) {
        return supplier == null ? empty() : new LazyOptional<>(supplier);
    }

    @SuppressWarnings("unchecked")
    public static <T> LazyOptional<T> empty() {
        return (LazyOptional<T>) EMPTY;
    }

    // The same optional seen as another type (the caller checked the capability it asked for).
    @SuppressWarnings("unchecked")
    public <X> LazyOptional<X> cast() {
        return (LazyOptional<X>) this;
    }

    public void ifPresent(Consumer<? super T> consumer) {
        T current = getValue();
        if (current != null) {
            consumer.accept(current);
        }
    }

    public Optional<T> resolve() {
        return Optional.ofNullable(getValue());
    }

    public void invalidate() {
        if (valid) {
            valid = false;
            value = null;
            supplier = null;
        }
    }

    private synchronized T getValue() {
        if (!valid) {
            return null;
        }
        if (!resolved) {
            value = supplier.get();
            resolved = true;
        }
        return value;
    }
}
