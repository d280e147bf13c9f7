/*
 * Nine-slot item bus whose direction, input or output, is fixed when it is built. On an input bus,
 * insertions go through acceptsInput, which asks each multiblock controller within range that
 * includes this bus whether it takes the stack, and can also apply a single-item filter. On an
 * output bus, isItemValid refuses every external insertion, and controllers fill it through
 * insertResult, which writes the slots directly. Each content or filter change marks the block
 * changed and syncs it. The items, the filter and the output flag are saved to NBT, and the
 * handler is exposed as the item capability.
 */
package net.dorvavan.frontierworks.common.blockentity;

import net.dorvavan.frontierworks.common.FWContent;
import net.dorvavan.frontierworks.common.menu.ItemBusMenu;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ItemBusBlockEntity extends SyncingBlockEntity implements MenuProvider {
    private final boolean output;
    /**
     * Every Forge insertion through this handler has to pass isItemValid, so output buses are fed
     * only through setStackInSlot.
     */
    private final ItemStackHandler items = new ItemStackHandler(9) {
        @Override
        public boolean isItemValid(int slot, @NotNull ItemStack stack) {
            return !output && acceptsInput(stack);
        }

        @Override
        protected void onContentsChanged(int slot) {
            // Keeps the saved state and client copies up to date after any slot edit, including
            // edits made by insertResult.
            setChangedAndSync();
        }
    };
    /**
     * Hands out the same handler to capability users; invalidateCaps revokes it.
     */
    private final LazyOptional<IItemHandler> itemCap = LazyOptional.of(() -> items);
    private ItemStack filterStack = ItemStack.f_41583_;

    public ItemBusBlockEntity(BlockPos worldPosition, BlockState blockState, boolean output) {
        super(output ? FWContent.ITEM_OUTPUT_BUS_BE.get() : FWContent.ITEM_INPUT_BUS_BE.get(), worldPosition, blockState);
        // The direction comes only from this argument; load does not change it.
        this.output = output;
    }

    public boolean isOutput() {
        return output;
    }

    public ItemStackHandler items() {
        return items;
    }

    public ItemStack filterStack() {
        return filterStack;
    }

    public void setFilterStack(ItemStack stack) {
        // Output buses can't hold a filter. A null stack, a stack that passes m_41619_, or any
        // stack on an output bus clears it. Otherwise the filter is a copy with m_41764_(1), so
        // later changes to the source stack don't affect it.
        if (!output && stack != null && !stack.m_41619_()) {
            filterStack = stack.m_41777_();
            filterStack.m_41764_(1);
        } else {
            filterStack = ItemStack.f_41583_;
        }
        // The sync runs both when the filter is set and when it is cleared, so clients always see
        // the current filter.
        setChangedAndSync();
    }

    public boolean hasFilter() {
        return !filterStack.m_41619_();
    }

    public boolean matchesFilter(ItemStack stack) {
        // Having no filter matches everything; otherwise the stack must pass m_150942_ against the
        // filter.
        return filterStack.m_41619_() || ItemStack.m_150942_(filterStack, stack);
    }

    public boolean acceptsInput(ItemStack stack) {
        // Output buses, a missing level and stacks that pass m_41619_ are let through here, so no
        // controller can veto them.
        if (output || f_58857_ == null || stack.m_41619_()) {
            return true;
        }
        // Scan nearby controllers that use this bus as an input
        BlockPos min = f_58858_.m_7918_(-6, -3, -6);
        // Scans a box 13 wide, 7 high and 13 deep on every call, including each isItemValid
        // check: the largest structures (7 deep, 7 tall) put a bus up to 6 blocks across and 3
        // up or down from their controller. Only controllers that include this bus count.
        BlockPos max = f_58858_.m_7918_(6, 3, 6);
        // Every including controller in the box can veto the stack, so when two controllers share
        // this bus, both must accept it. If no controller includes the bus, the stack is accepted.
        for (BlockPos checkPos : BlockPos.m_121940_(min, max)) {
            if (f_58857_.m_7702_(checkPos) instanceof AbstractFrontierMultiblockControllerBlockEntity<?> controller
                && controller.includesInputBus(f_58858_)) {
                // When a filter is set, the controller judges the stack against it before its
                // general check.
                if (!filterStack.m_41619_() && !controller.acceptsInputItemForFilter(stack, filterStack)) {
                    return false;
                }
                if (!controller.acceptsInputItem(stack)) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean hasAnyItem() {
        for (int i = 0; i < items.getSlots(); i++) {
            if (!items.getStackInSlot(i).m_41619_()) {
                return true;
            }
        }
        return false;
    }

    public ItemStack insertResult(ItemStack stack, boolean simulate) {
        // An input bus gets back a full copy of the stack and nothing is stored.
        ItemStack remaining = stack.m_41777_();
        if (!output) {
            return remaining;
        }
        // Fills the slots in order and stops once nothing is left. With simulate set, the slots
        // are untouched, so callers can test the fit first. For example, with a slotLimit of 64,
        // 100 items going into an empty bus put 64 in slot 0 and 36 in slot 1.
        for (int i = 0; i < items.getSlots() && !remaining.m_41619_(); i++) {
            remaining = insertMachineOutput(i, remaining, simulate);
        }
        return remaining;
    }

    private ItemStack insertMachineOutput(int slot, ItemStack stack, boolean simulate) {
        if (stack.m_41619_()) {
            return ItemStack.f_41583_;
        }
        ItemStack existing = items.getStackInSlot(slot);
        // The cap is the smaller of the handler's slot limit and the stack's own m_41741_ value.
        int slotLimit = Math.min(items.getSlotLimit(slot), stack.m_41741_());
        // An empty slot takes up to slotLimit items from a copy of the stack, and the leftover is
        // returned as a new stack.
        if (existing.m_41619_()) {
            int toInsert = Math.min(slotLimit, stack.m_41613_());
            if (!simulate) {
                ItemStack inserted = stack.m_41777_();
                inserted.m_41764_(toInsert);
                items.setStackInSlot(slot, inserted);
            }
            ItemStack remaining = stack.m_41777_();
            remaining.m_41774_(toInsert);
            return remaining;
        }
        // Only a slot whose stack passes m_150942_ against the incoming stack can be topped up;
        // any other slot returns the input unchanged, and the caller moves on to the next slot.
        if (!ItemStack.m_150942_(existing, stack)) {
            return stack;
        }
        // For example, an existing 50 with a slotLimit of 64 gives a room of 14, so 20 incoming
        // items leave 6. Math.max keeps the room at 0 if a slot is already over the limit.
        int room = Math.max(0, slotLimit - existing.m_41613_());
        int toInsert = Math.min(room, stack.m_41613_());
        // A full slot hands back the same stack instance rather than a copy.
        if (toInsert <= 0) {
            return stack;
        }
        if (!simulate) {
            ItemStack inserted = existing.m_41777_();
            inserted.m_41769_(toInsert);
            items.setStackInSlot(slot, inserted);
        }
        ItemStack remaining = stack.m_41777_();
        remaining.m_41774_(toInsert);
        return remaining;
    }

    @Override
    public Component m_5446_() {
        return Component.m_237115_(output ? "container.frontierworks.item_output_bus" : "container.frontierworks.item_input_bus");
    }

    @Override
    public AbstractContainerMenu m_7208_(int containerId, Inventory playerInventory, Player player) {
        return new ItemBusMenu(containerId, playerInventory, this);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128365_("Items", items.serializeNBT());
        // The filter is written only when one is set; load treats a missing tag as no filter.
        if (!filterStack.m_41619_()) {
            tag.m_128365_("Filter", filterStack.m_41739_(new CompoundTag()));
        }
        tag.m_128379_("Output", output);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        items.deserializeNBT(tag.m_128469_("Items"));
        // Without a Filter tag, the filter resets to no filter, so a cleared filter stays cleared
        // after a reload.
        filterStack = tag.m_128441_("Filter") ? ItemStack.m_41712_(tag.m_128469_("Filter")) : ItemStack.f_41583_;
    }

    @Override
    @NotNull
    public <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        // The same nine-slot handler is offered for every side, including a null side.
        if (cap == ForgeCapabilities.ITEM_HANDLER) {
            return itemCap.cast();
        }
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        // Invalidating the capability makes holders of the LazyOptional drop the handler once the
        // block entity goes away.
        itemCap.invalidate();
    }
}
