// Stand-in for Forge 47's Capability: only the members this project calls.
package net.minecraftforge.common.capabilities;

// A named key for one kind of service (energy, items, fluids) that block entities and items may expose.
public final class Capability<T> {
    private final String name;

    public Capability(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "Capability[" + name + "]";
    }
}
