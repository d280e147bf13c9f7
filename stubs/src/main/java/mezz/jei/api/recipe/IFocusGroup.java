// Stand-in for JEI's IFocusGroup: the project only passes it along.
package mezz.jei.api.recipe;

public interface IFocusGroup {
}
