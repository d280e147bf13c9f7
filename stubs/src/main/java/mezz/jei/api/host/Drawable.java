// Stand-in for JEI's drawables: keeps the size (and the item of an item drawable); drawing is a no-op.
package mezz.jei.api.host;

import mezz.jei.api.gui.drawable.IDrawable;
import net.minecraft.world.item.ItemStack;

public record Drawable(int width, int height, ItemStack stack) implements IDrawable {
    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }
}
