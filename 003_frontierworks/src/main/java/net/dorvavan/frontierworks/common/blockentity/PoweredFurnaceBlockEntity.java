/*
 * Runs a one-slot electric furnace on top of the powered machine base. It looks up vanilla
 * smelting recipes for the item in slot 0 and turns the match into a MachineRecipePlan with a
 * fixed energy cost and the recipe's cook time. The overrides plan a job, consume one input item,
 * filter what may be inserted and build the menu, while progress itself lives in the base.
 * getComparatorSignal turns that progress into a redstone level.
 */
package net.dorvavan.frontierworks.common.blockentity;

import java.util.Optional;

import net.dorvavan.frontierworks.common.FWContent;
import net.dorvavan.frontierworks.common.menu.PoweredMachineMenu;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.block.state.BlockState;

public class PoweredFurnaceBlockEntity extends AbstractFrontierPoweredMachineBlockEntity {
    private static final int BASE_ENERGY_CAPACITY = 40_000;
    private static final int BASE_ENERGY_TRANSFER = 1_000;
    /**
     * Energy charged for each item smelted, whatever the recipe's cook time.
     */
    private static final int BASE_ENERGY_PER_SMELT = 4_000;

    public PoweredFurnaceBlockEntity(BlockPos pos, BlockState state) {
        super(FWContent.POWERED_FURNACE_BE.get(), pos, state, BASE_ENERGY_CAPACITY, BASE_ENERGY_TRANSFER, 0);
    }

    @Override
    protected Optional<MachineRecipePlan> findRecipe() {
        if (f_58857_ == null || items.getStackInSlot(0).m_41619_()) {
            return Optional.empty();
        }
        return findSmeltingRecipe(items.getStackInSlot(0)).map(recipe -> {
            ItemStack result = recipe.m_8043_(f_58857_.m_9598_()).m_41777_();
            int time = Math.max(1, recipe.m_43753_());
            return new MachineRecipePlan(recipe.m_6423_(), result, BASE_ENERGY_PER_SMELT, time);
        });
    }

    @Override
    protected boolean consumeInputs(MachineRecipePlan plan) {
        // Repeats the recipe lookup because the slot may have changed since the plan was made. On
        // success, exactly one item is removed from slot 0.
        if (f_58857_ == null || items.getStackInSlot(0).m_41619_() || findSmeltingRecipe(items.getStackInSlot(0)).isEmpty()) {
            return false;
        }
        items.extractItem(0, 1, false);
        return true;
    }

    @Override
    protected boolean isInputItemValid(ItemStack stack) {
        // Empty stacks pass so a slot can be cleared. Without a level, every item is accepted
        // because no recipe lookup is possible.
        return stack.m_41619_() || f_58857_ == null || findSmeltingRecipe(stack).isPresent();
    }

    @Override
    protected Component title() {
        return Component.m_237115_("container.frontierworks.powered_furnace");
    }

    @Override
    protected AbstractContainerMenu createMachineMenu(int containerId, Inventory playerInventory) {
        return new PoweredMachineMenu(containerId, playerInventory, this, data());
    }

    public int getComparatorSignal() {
        // Scales progress to 0..15. For example, progress 100 of 200 gives 1500 / 200 = 7. A max
        // of 0 or less returns 0 instead of dividing by zero.
        return maxProgress() <= 0 ? 0 : Math.min(15, progress() * 15 / maxProgress());
    }

    private Optional<SmeltingRecipe> findSmeltingRecipe(ItemStack stack) {
        if (f_58857_ == null || stack.m_41619_()) {
            return Optional.empty();
        }
        // Queries with a one-item copy so the lookup neither depends on nor changes the real
        // stack's count.
        SimpleContainer container = new SimpleContainer(1);
        ItemStack single = stack.m_41777_();
        single.m_41764_(1);
        container.m_6836_(0, single);
        return f_58857_.m_7465_().m_44015_(RecipeType.f_44108_, container, f_58857_);
    }
}
