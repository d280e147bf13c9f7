// Stand-in for Minecraft 1.20.1's Structure: only the members this project calls.
package net.minecraft.world.level.levelgen.structure;

/** A kind of structure; the plain world generates none, but the host may place starts. */
public class Structure {
}
