// Stand-in for Minecraft 1.20.1's Abilities: only the members this project calls.
package net.minecraft.world.entity.player;

/** What a player may do: creative powers and flight. */
public class Abilities {
    public boolean invulnerable;
    // flying
    public boolean f_35935_;
    public boolean mayfly;
    // instabuild
    public boolean f_35937_;
    public boolean mayBuild = true;
}
