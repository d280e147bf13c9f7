// Stand-in for Minecraft 1.20.1's Property: only the members this project calls.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;

public abstract class Property<T extends Comparable<T>> {
    private final String name;

    protected Property(String name) {
        this.name = name;
    }

    // getName
    public String m_61708_() {
        return name;
    }

    // Every value a state may hold; the state definition builds one state per combination.
    public abstract Collection<T> possibleValues();

    @Override
    public String toString() {
        return name;
    }
}
