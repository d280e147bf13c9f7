package net.dorvavan.frontierworks.common.multiblock;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * What a multiblock controller needs from its recipe: run time in ticks, total FE, the item result
 * and the item ingredients.
 */
public interface FrontierMachineRecipe {
    int time();

    int energy();

    ItemStack result();

    List<Ingredient> ingredients();

    /**
     * Each ingredient takes one item from working copies of the stacks, first fit in ingredient
     * order. The given stacks are never changed, and an empty ingredient list always matches.
     */
    default boolean matchesStacks(List<ItemStack> stacks) {
        List<ItemStack> copies = new ArrayList<>();
        for (ItemStack stack : stacks) {
            if (!stack.m_41619_()) copies.add(stack.m_41777_());
        }
        for (Ingredient ingredient : ingredients()) {
            boolean consumed = false;
            for (ItemStack stack : copies) {
                if (!stack.m_41619_() && ingredient.test(stack)) {
                    stack.m_41774_(1);
                    consumed = true;
                    break;
                }
            }
            if (!consumed) return false;
        }
        return true;
    }
}
