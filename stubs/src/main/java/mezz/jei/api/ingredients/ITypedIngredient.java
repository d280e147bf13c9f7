// Stand-in for JEI's ITypedIngredient: the dragged ingredient the project unwraps with getIngredient().
package mezz.jei.api.ingredients;

public interface ITypedIngredient<T> {
    T getIngredient();
}
