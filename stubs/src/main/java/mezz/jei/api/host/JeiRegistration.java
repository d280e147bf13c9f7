// Stand-in for JEI's plugin registrations: one object that keeps every category, recipe, catalyst and GUI
// handler the plugins give it, so the runtime and tests can look them up.
package mezz.jei.api.host;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.handlers.IGhostIngredientHandler;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.world.item.ItemStack;

public class JeiRegistration implements IRecipeCategoryRegistration, IRecipeRegistration, IRecipeCatalystRegistration,
        IGuiHandlerRegistration, IJeiHelpers, IGuiHelper {
    private final Map<RecipeType<?>, IRecipeCategory<?>> categories = new LinkedHashMap<>();
    private final Map<RecipeType<?>, List<Object>> recipes = new LinkedHashMap<>();
    private final Map<RecipeType<?>, List<ItemStack>> catalysts = new LinkedHashMap<>();
    private final Map<Class<?>, List<IGuiContainerHandler<?>>> containerHandlers = new LinkedHashMap<>();
    private final Map<Class<?>, IGhostIngredientHandler<?>> ghostHandlers = new LinkedHashMap<>();

    @Override
    public IJeiHelpers getJeiHelpers() {
        return this;
    }

    @Override
    public IGuiHelper getGuiHelper() {
        return this;
    }

    @Override
    public IDrawable createBlankDrawable(int width, int height) {
        return new Drawable(width, height, ItemStack.f_41583_);
    }

    @Override
    public IDrawable createDrawableItemStack(ItemStack stack) {
        return new Drawable(16, 16, stack);
    }

    @Override
    public void addRecipeCategories(IRecipeCategory<?>... recipeCategories) {
        for (IRecipeCategory<?> category : recipeCategories) {
            if (categories.containsKey(category.getRecipeType())) {
                throw new IllegalArgumentException("Duplicate recipe category: " + category.getRecipeType());
            }
            categories.put(category.getRecipeType(), category);
        }
    }

    @Override
    public <T> void addRecipes(RecipeType<T> recipeType, List<T> newRecipes) {
        recipes.computeIfAbsent(recipeType, type -> new ArrayList<>()).addAll(newRecipes);
    }

    @Override
    public void addRecipeCatalyst(ItemStack ingredient, RecipeType<?>... recipeTypes) {
        for (RecipeType<?> recipeType : recipeTypes) {
            catalysts.computeIfAbsent(recipeType, type -> new ArrayList<>()).add(ingredient);
        }
    }

    @Override
    public <T extends AbstractContainerScreen<?>> void addGuiContainerHandler(Class<? extends T> guiClass, IGuiContainerHandler<T> guiHandler) {
        containerHandlers.computeIfAbsent(guiClass, type -> new ArrayList<>()).add(guiHandler);
    }

    @Override
    public <T extends Screen> void addGhostIngredientHandler(Class<T> guiClass, IGhostIngredientHandler<T> handler) {
        ghostHandlers.put(guiClass, handler);
    }

    // ---- what the host and tests read back ----

    public List<IRecipeCategory<?>> categories() {
        return List.copyOf(categories.values());
    }

    @SuppressWarnings("unchecked")
    public <T> IRecipeCategory<T> category(RecipeType<T> recipeType) {
        return (IRecipeCategory<T>) categories.get(recipeType);
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> recipes(RecipeType<T> recipeType) {
        return (List<T>) List.copyOf(recipes.getOrDefault(recipeType, List.of()));
    }

    public List<RecipeType<?>> recipeTypes() {
        return List.copyOf(recipes.keySet());
    }

    public List<ItemStack> catalysts(RecipeType<?> recipeType) {
        return List.copyOf(catalysts.getOrDefault(recipeType, List.of()));
    }

    /** The extra areas every container handler registered for this screen's class reports. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public List<Rect2i> guiExtraAreas(AbstractContainerScreen<?> screen) {
        List<Rect2i> areas = new ArrayList<>();
        for (Map.Entry<Class<?>, List<IGuiContainerHandler<?>>> entry : containerHandlers.entrySet()) {
            if (entry.getKey().isInstance(screen)) {
                for (IGuiContainerHandler handler : entry.getValue()) {
                    areas.addAll(handler.getGuiExtraAreas(screen));
                }
            }
        }
        return areas;
    }

    @SuppressWarnings("unchecked")
    public IGhostIngredientHandler<Screen> ghostHandler(Screen screen) {
        for (Map.Entry<Class<?>, IGhostIngredientHandler<?>> entry : ghostHandlers.entrySet()) {
            if (entry.getKey().isInstance(screen)) {
                return (IGhostIngredientHandler<Screen>) entry.getValue();
            }
        }
        return null;
    }

    /**
     * Drags a stack onto the screen and drops it on the first target its ghost handler offers, as a
     * player dragging from JEI's list would. False when the screen has no handler or no target.
     */
    public boolean dropGhostIngredient(Screen screen, ItemStack stack) {
        IGhostIngredientHandler<Screen> handler = ghostHandler(screen);
        if (handler == null) {
            return false;
        }
        List<IGhostIngredientHandler.Target<ItemStack>> targets = handler.getTargetsTyped(screen, new TypedIngredient<>(stack), true);
        boolean dropped = targets != null && !targets.isEmpty();
        if (dropped) {
            // JEI drops only on a target whose getArea holds the mouse, while this host takes the
            // first target offered and never reads getArea.
            targets.get(0).accept(stack);
        }
        handler.onComplete();
        return dropped;
    }
}
