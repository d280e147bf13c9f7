/*
 * Lists the fluid inputs a recipe needs and the fluid outputs it produces.
 */
package net.dorvavan.frontierworks.common.multiblock;

import java.util.List;

import net.minecraftforge.fluids.FluidStack;

public interface FrontierFluidMachineRecipe {
    List<FluidIngredient> fluidIngredients();

    List<FluidStack> fluidResults();
}
