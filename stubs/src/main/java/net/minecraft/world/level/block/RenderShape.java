// Stand-in for Minecraft 1.20.1's RenderShape: only the members this project calls.
package net.minecraft.world.level.block;

public enum RenderShape {
    INVISIBLE,
    MODEL
}
