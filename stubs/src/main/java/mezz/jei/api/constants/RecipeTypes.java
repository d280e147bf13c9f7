// Stand-in for JEI's RecipeTypes: only the members this project calls.
package mezz.jei.api.constants;

import mezz.jei.api.recipe.RecipeType;
import net.minecraft.world.item.crafting.SmeltingRecipe;

public final class RecipeTypes {
    public static final RecipeType<SmeltingRecipe> SMELTING =
            RecipeType.create("minecraft", "smelting", SmeltingRecipe.class);

    private RecipeTypes() {
    }
}
