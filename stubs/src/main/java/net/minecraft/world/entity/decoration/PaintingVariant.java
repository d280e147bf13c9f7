// Stand-in for Minecraft 1.20.1's PaintingVariant: only the members this project calls.
package net.minecraft.world.entity.decoration;

/** A painting's size in pixels (16 per block). */
public class PaintingVariant {
    private final int width;
    private final int height;

    public PaintingVariant(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }
}
