// Stand-in for Minecraft 1.20.1's VillagerProfession: only the members this project calls.
package net.minecraft.world.entity.npc;

/** A villager's job. */
public class VillagerProfession {
    public static final VillagerProfession NONE = new VillagerProfession("none");
    public static final VillagerProfession FARMER = new VillagerProfession("farmer");
    // LIBRARIAN
    public static final VillagerProfession f_35594_ = new VillagerProfession("librarian");

    private final String name;

    public VillagerProfession(String name) {
        this.name = name;
    }

    public String name() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
