// Stand-in for JEI's typed ingredient: what the host hands a ghost handler while something is dragged.
package mezz.jei.api.host;

import mezz.jei.api.ingredients.ITypedIngredient;

public record TypedIngredient<T>(T ingredient) implements ITypedIngredient<T> {
    @Override
    public T getIngredient() {
        return ingredient;
    }
}
