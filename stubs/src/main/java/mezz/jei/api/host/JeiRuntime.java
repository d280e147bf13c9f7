// Stand-in for JEI's runtime: hands out the recipes GUI and the registrations it was built from.
package mezz.jei.api.host;

import mezz.jei.api.runtime.IJeiRuntime;

public class JeiRuntime implements IJeiRuntime {
    private final JeiRegistration registration;
    private final RecipesGui recipesGui;

    public JeiRuntime(JeiRegistration registration) {
        this.registration = registration;
        this.recipesGui = new RecipesGui(registration);
    }

    @Override
    public RecipesGui getRecipesGui() {
        return recipesGui;
    }

    public JeiRegistration registration() {
        return registration;
    }
}
