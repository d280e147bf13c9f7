// Stand-in for Minecraft 1.20.1's Enemy: only the members this project calls.
package net.minecraft.world.entity.monster;

/** Marks hostile creatures. */
public interface Enemy {
}
