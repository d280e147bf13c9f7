// Stand-in for JEI's IRecipeSlotsView: the project only passes it along.
package mezz.jei.api.gui.ingredient;

public interface IRecipeSlotsView {
}
