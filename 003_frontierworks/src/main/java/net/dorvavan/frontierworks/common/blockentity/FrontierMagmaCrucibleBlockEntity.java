/*
 * Melting machine for the powered-machine base: findRecipe turns the item in slot 0 into a plan
 * that has an empty item result and the recipe's fluid result, and consumeInputs takes one item
 * from that slot. Both methods, and the slot validator, use one recipe lookup against the level's
 * melting recipe type. The constructor hands the base its energy settings and a fluid capacity of
 * 8000.
 */
package net.dorvavan.frontierworks.common.blockentity;

import java.util.Optional;

import net.dorvavan.frontierworks.common.FWContent;
import net.dorvavan.frontierworks.common.menu.PoweredMachineMenu;
import net.dorvavan.frontierworks.common.recipe.MeltingRecipe;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class FrontierMagmaCrucibleBlockEntity extends AbstractFrontierPoweredMachineBlockEntity {
    private static final int BASE_ENERGY_CAPACITY = 80000;
    private static final int BASE_ENERGY_TRANSFER = 1500;
    private static final int FLUID_CAPACITY = 8000;

    public FrontierMagmaCrucibleBlockEntity(BlockPos worldPosition, BlockState blockState) {
        super(FWContent.MAGMA_CRUCIBLE_BE.get(), worldPosition, blockState, BASE_ENERGY_CAPACITY, BASE_ENERGY_TRANSFER, FLUID_CAPACITY);
    }

    @Override
    protected Optional<MachineRecipePlan> findRecipe() {
        // With no level there is no recipe manager to ask, so there is no plan.
        if (f_58857_ == null || items.getStackInSlot(0).m_41619_()) {
            return Optional.empty();
        }
        // The item output is ItemStack.f_41583_, so the recipe's fluid result, energy and time
        // make up the whole plan.
        return findMeltingRecipe(items.getStackInSlot(0))
            .map(recipe -> new MachineRecipePlan(recipe.m_6423_(), ItemStack.f_41583_, recipe.fluidResult(), recipe.energy(), recipe.time()));
    }

    @Override
    protected boolean consumeInputs(MachineRecipePlan plan) {
        // The recipe is looked up again instead of trusting the plan, so a slot that changed since
        // findRecipe consumes nothing and returns false.
        if (f_58857_ == null || items.getStackInSlot(0).m_41619_() || findMeltingRecipe(items.getStackInSlot(0)).isEmpty()) {
            return false;
        }
        // Takes exactly one item, since the lookup also matches a single-item copy.
        items.extractItem(0, 1, false);
        return true;
    }

    @Override
    protected boolean isInputItemValid(ItemStack stack) {
        // With no level the lookup can't run, so any stack is let through rather than rejected.
        return stack.m_41619_() || f_58857_ == null || findMeltingRecipe(stack).isPresent();
    }

    @Override
    protected Component title() {
        return Component.m_237115_("container.frontierworks.magma_crucible");
    }

    @Override
    protected AbstractContainerMenu createMachineMenu(int containerId, Inventory inventory) {
        return new PoweredMachineMenu(containerId, inventory, this, data());
    }

    public int getComparatorSignal() {
        // Scales progress to 0–15. For example, progress 50 of maxProgress 200 gives 750 / 200 =
        // 3. The guard avoids dividing by zero when maxProgress is 0.
        return maxProgress() <= 0 ? 0 : Math.min(15, (progress() * 15) / maxProgress());
    }

    private Optional<MeltingRecipe> findMeltingRecipe(ItemStack stack) {
        if (f_58857_ == null || stack.m_41619_()) {
            return Optional.empty();
        }
        // The lookup uses a copy with m_41764_(1) applied in a one-slot container, so the slot's
        // own stack is never changed by matching.
        SimpleContainer container = new SimpleContainer(1);
        ItemStack input = stack.m_41777_();
        input.m_41764_(1);
        container.m_6836_(0, input);
        return f_58857_.m_7465_().m_44015_(FWContent.MELTING_TYPE.get(), container, f_58857_);
    }
}
