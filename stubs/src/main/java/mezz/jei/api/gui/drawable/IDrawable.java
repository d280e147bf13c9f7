// Stand-in for JEI's IDrawable: only its size (drawing is a no-op in this host).
package mezz.jei.api.gui.drawable;

public interface IDrawable {
    int getWidth();

    int getHeight();
}
