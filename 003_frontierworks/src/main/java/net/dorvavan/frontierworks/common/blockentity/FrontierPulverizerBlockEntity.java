/*
 * Grinding machine for the powered-machine base, with a fluid capacity of 0: findRecipe builds a
 * plan from the slot-0 item, carrying a main result plus a secondary result and its chance.
 * consumeInputs checks the recipe again before taking one item. One private lookup, which copies
 * the stack into a one-slot container and queries the level's pulverizing recipe type, serves both
 * methods and the slot validator. hasSecondaryOutputSlot tells the base to provide a slot for the
 * secondary result.
 */
package net.dorvavan.frontierworks.common.blockentity;

import java.util.Optional;

import net.dorvavan.frontierworks.common.FWContent;
import net.dorvavan.frontierworks.common.menu.PoweredMachineMenu;
import net.dorvavan.frontierworks.common.recipe.PulverizingRecipe;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class FrontierPulverizerBlockEntity extends AbstractFrontierPoweredMachineBlockEntity {
    private static final int BASE_ENERGY_CAPACITY = 50000;
    private static final int BASE_ENERGY_TRANSFER = 1200;

    public FrontierPulverizerBlockEntity(BlockPos worldPosition, BlockState blockState) {
        super(FWContent.FRONTIER_PULVERIZER_BE.get(), worldPosition, blockState, BASE_ENERGY_CAPACITY, BASE_ENERGY_TRANSFER, 0);
    }

    @Override
    protected Optional<MachineRecipePlan> findRecipe() {
        // Without a level or an input there is nothing to match, so there is no plan.
        if (f_58857_ == null || items.getStackInSlot(0).m_41619_()) {
            return Optional.empty();
        }
        // Unlike the melting plan, this one passes secondaryResult and secondaryChance, so the
        // base can roll for a second output.
        return findPulverizingRecipe(items.getStackInSlot(0))
            .map(recipe -> new MachineRecipePlan(
                recipe.m_6423_(),
                recipe.result(),
                recipe.secondaryResult(),
                recipe.secondaryChance(),
                recipe.energy(),
                recipe.time()
            ));
    }

    @Override
    protected boolean consumeInputs(MachineRecipePlan plan) {
        // A slot that changed since the plan was made fails the new lookup, so nothing is taken
        // and false is returned.
        if (f_58857_ == null || items.getStackInSlot(0).m_41619_() || findPulverizingRecipe(items.getStackInSlot(0)).isEmpty()) {
            return false;
        }
        items.extractItem(0, 1, false);
        return true;
    }

    @Override
    protected boolean isInputItemValid(ItemStack stack) {
        // Stacks that fail m_41619_ still get a recipe check, but while there is no level every
        // stack is accepted.
        return stack.m_41619_() || f_58857_ == null || findPulverizingRecipe(stack).isPresent();
    }

    @Override
    public boolean hasSecondaryOutputSlot() {
        return true;
    }

    @Override
    protected Component title() {
        return Component.m_237115_("container.frontierworks.frontier_pulverizer");
    }

    @Override
    protected AbstractContainerMenu createMachineMenu(int containerId, Inventory inventory) {
        return new PoweredMachineMenu(containerId, inventory, this, data());
    }

    public int getComparatorSignal() {
        // Maps progress onto a redstone range of 0–15. For example, 30 of 40 gives 450 / 40 = 11.
        // A maxProgress of 0 or less returns 0 and avoids a division by zero.
        return maxProgress() <= 0 ? 0 : Math.min(15, (progress() * 15) / maxProgress());
    }

    private Optional<PulverizingRecipe> findPulverizingRecipe(ItemStack stack) {
        if (f_58857_ == null || stack.m_41619_()) {
            return Optional.empty();
        }
        // The copy with m_41764_(1) means matching never alters the slot's stack, and a stack of
        // any size is tested the same way as a single item.
        SimpleContainer container = new SimpleContainer(1);
        ItemStack input = stack.m_41777_();
        input.m_41764_(1);
        container.m_6836_(0, input);
        return f_58857_.m_7465_().m_44015_(FWContent.PULVERIZING_TYPE.get(), container, f_58857_);
    }
}
