// Stand-in for Minecraft 1.20.1's DirectionProperty: only the members this project calls.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.List;

import net.minecraft.core.Direction;

public class DirectionProperty extends Property<Direction> {
    private final List<Direction> values;

    protected DirectionProperty(String name, List<Direction> values) {
        super(name);
        // Duplicates are kept here, while the real property rejects repeated value names.
        this.values = List.copyOf(values);
    }

    public static DirectionProperty of(String name, Direction... values) {
        return new DirectionProperty(name, List.of(values));
    }

    @Override
    public Collection<Direction> possibleValues() {
        return values;
    }
}
