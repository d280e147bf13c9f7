/*
 * An abstract controller whose machine details all come in through the constructor rather than
 * being coded in each subclass. These are the structure definition, recipe and menu suppliers,
 * title key, which fluid hatches are needed, a default process length and the layout text. Each
 * override reads back a stored field, so a subclass only supplies these values and its own
 * serverTick. Every machine built on it reports the same status code 2 both when no recipes are
 * loaded and when ingredients are missing.
 */
package net.dorvavan.frontierworks.common.blockentity;

import java.util.List;
import java.util.function.Supplier;

import net.dorvavan.frontierworks.common.multiblock.MultiblockDefinition;
import net.dorvavan.frontierworks.common.recipe.RoadmapMultiblockRecipe;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public abstract class RoadmapMultiblockControllerBlockEntity extends AbstractFrontierMultiblockControllerBlockEntity<RoadmapMultiblockRecipe> {
    private final MultiblockDefinition definition;
    /**
     * Kept as suppliers and resolved on each call, so a subclass can pass registry holders without
     * resolving them in its constructor.
     */
    private final Supplier<? extends RecipeType<RoadmapMultiblockRecipe>> recipeType;
    private final Supplier<? extends MenuType<?>> menuType;
    private final String titleKey;
    private final boolean fluidInput;
    private final boolean fluidOutput;
    private final int defaultProgress;
    private final List<String> layoutLines;

    protected RoadmapMultiblockControllerBlockEntity(
            BlockEntityType<?> type,
            BlockPos pos,
            BlockState state,
            MultiblockDefinition definition,
            Supplier<? extends RecipeType<RoadmapMultiblockRecipe>> recipeType,
            Supplier<? extends MenuType<?>> menuType,
            String titleKey,
            boolean fluidInput,
            boolean fluidOutput,
            int defaultProgress,
            List<String> layoutLines
    ) {
        super(type, pos, state);
        this.definition = definition;
        this.recipeType = recipeType;
        this.menuType = menuType;
        this.titleKey = titleKey;
        this.fluidInput = fluidInput;
        this.fluidOutput = fluidOutput;
        this.defaultProgress = defaultProgress;
        // Seeds the max progress with the default so it has a value before any recipe has been
        // chosen.
        this.setMaxProgress(defaultProgress);
        // List.copyOf keeps an unmodifiable copy, so later changes to the caller's list do not
        // show here; a null element throws during construction.
        this.layoutLines = List.copyOf(layoutLines);
    }

    @Override
    protected MultiblockDefinition definition() {
        return definition;
    }

    @Override
    protected RecipeType<RoadmapMultiblockRecipe> recipeType() {
        return recipeType.get();
    }

    @Override
    protected MenuType<?> controllerMenuType() {
        return menuType.get();
    }

    @Override
    protected Component title() {
        return Component.m_237115_(titleKey);
    }

    @Override
    protected boolean requiresFluidInputHatch() {
        return fluidInput;
    }

    @Override
    protected boolean requiresFluidOutputHatch() {
        return fluidOutput;
    }

    @Override
    protected int noRecipesStatus() {
        return 2;
    }

    @Override
    protected String noRecipesMessage() {
        // Built from the definition's machine name, so each machine gets its own message while
        // sharing the status code.
        return "No " + definition.machineName() + " recipes loaded";
    }

    @Override
    protected int missingStatus(List<Ingredient> missing) {
        // Returns 2 whatever the missing list holds; no single ingredient gets its own code here.
        return 2;
    }

    @Override
    protected int defaultMaxProgress() {
        return defaultProgress;
    }

    @Override
    protected List<String> layoutLines() {
        return layoutLines;
    }
}
