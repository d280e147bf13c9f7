// Stand-in for JEI's recipes GUI: records which recipe types it was asked to show and lays out their recipes.
package mezz.jei.api.host;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.runtime.IRecipesGui;

public class RecipesGui implements IRecipesGui {
    private final JeiRegistration registration;
    private final List<List<RecipeType<?>>> shown = new ArrayList<>();
    private final List<RecipeLayout> layouts = new ArrayList<>();

    public RecipesGui(JeiRegistration registration) {
        this.registration = registration;
    }

    @Override
    public void showTypes(List<RecipeType<?>> recipeTypes) {
        shown.add(List.copyOf(recipeTypes));
        layouts.clear();
        for (RecipeType<?> type : recipeTypes) {
            layOut(type);
        }
    }

    /** Each recipe of the type laid out by its category, as JEI does before drawing the page. */
    private <T> void layOut(RecipeType<T> type) {
        for (T recipe : registration.recipes(type)) {
            RecipeLayout layout = new RecipeLayout();
            registration.category(type).setRecipe(layout, recipe, null);
            layouts.add(layout);
        }
    }

    /** The layouts of the recipes shown for the last request. */
    public List<RecipeLayout> shownLayouts() {
        return List.copyOf(layouts);
    }

    /** The types of the last showTypes request (empty if none). */
    public List<RecipeType<?>> shownTypes() {
        return shown.isEmpty() ? List.of() : shown.get(shown.size() - 1);
    }

    /** The recipes the GUI shows now: those registered for the last requested types. */
    public List<Object> shownRecipes() {
        List<Object> recipes = new ArrayList<>();
        for (RecipeType<?> type : shownTypes()) {
            recipes.addAll(registration.recipes(type));
        }
        return recipes;
    }
}
