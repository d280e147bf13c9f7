// Stand-in for JEI's IJeiRuntime: only the members this project calls (by reflection).
package mezz.jei.api.runtime;

public interface IJeiRuntime {
    IRecipesGui getRecipesGui();
}
