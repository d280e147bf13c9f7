// Stand-in for JEI's IJeiHelpers: only the members this project calls.
package mezz.jei.api.helpers;

public interface IJeiHelpers {
    IGuiHelper getGuiHelper();
}
