/*
 * Builds the menu for an item bus: a 3×3 grid of nine slots over the bus's item handler, then the
 * player's 36 slots, with no synced data. Whether the bus is an output decides where the grid is
 * drawn, which stacks its slots accept, and whether shift-clicking from the player side moves
 * anything. The getters read the block entity directly instead of synced values.
 */
package net.dorvavan.frontierworks.common.menu;

import net.dorvavan.frontierworks.common.FWContent;
import net.dorvavan.frontierworks.common.blockentity.ItemBusBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.items.SlotItemHandler;

public class ItemBusMenu extends AbstractContainerMenu {
    /**
     * Menu indices 0 to 8 are the bus slots; index 9 onward belongs to the player.
     */
    private static final int BUS_SLOT_COUNT = 9;

    private final ItemBusBlockEntity blockEntity;

    public ItemBusMenu(int containerId, Inventory playerInventory, FriendlyByteBuf buffer) {
        this(containerId, playerInventory, getBlockEntity(playerInventory, buffer));
    }

    public ItemBusMenu(int containerId, Inventory playerInventory, ItemBusBlockEntity blockEntity) {
        super((MenuType) FWContent.ITEM_BUS_MENU.get(), containerId);
        this.blockEntity = blockEntity;

        // An output bus draws the grid at x 62, an input bus at x 92.
        int gridX = blockEntity.isOutput() ? 62 : 92;
        int gridY = 42;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                // Handler indices run row by row: row 2, col 1 is slot 7, drawn at gridX + 18, y
                // 78.
                int slot = col + row * 3;
                this.m_38897_(new SlotItemHandler(blockEntity.items(), slot, gridX + col * 18, gridY + row * 18) {
                    @Override
                    public boolean m_5857_(ItemStack stack) {
                        // An output bus refuses every stack the player puts in; an input bus takes
                        // only what acceptsInput allows.
                        return !blockEntity.isOutput() && blockEntity.acceptsInput(stack);
                    }
                });
            }
        }

        // Added after the grid so that the player slots start at menu index 9.
        addPlayerInventory(playerInventory);
    }

    private static ItemBusBlockEntity getBlockEntity(Inventory inventory, FriendlyByteBuf buffer) {
        BlockEntity blockEntity = inventory.f_35978_.m_9236_().m_7702_(buffer.m_130135_());
        if (blockEntity instanceof ItemBusBlockEntity bus) {
            return bus;
        }
        throw new IllegalStateException("Expected Frontier Works item bus block entity");
    }

    private void addPlayerInventory(Inventory inventory) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Inventory indices 9 to 35 fill rows at y 158, 176 and 194; hotbar indices 0 to 8
                // go at y 216.
                this.m_38897_(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 158 + row * 18));
            }
        }

        for (int col = 0; col < 9; col++) {
            this.m_38897_(new Slot(inventory, col, 8 + col * 18, 216));
        }
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        ItemStack copy = ItemStack.f_41583_;
        Slot slot = this.f_38839_.get(index);
        if (slot.m_6657_()) {
            ItemStack stack = slot.m_7993_();
            copy = stack.m_41777_();
            // From a bus slot the stack goes to the player slots, filled from the end. From a
            // player slot it goes to bus slots 0 to 8, and only when the bus is not an output.
            if (index < BUS_SLOT_COUNT) {
                if (!this.m_38903_(stack, BUS_SLOT_COUNT, this.f_38839_.size(), true)) {
                    return ItemStack.f_41583_;
                }
            } else if (blockEntity.isOutput() || !this.m_38903_(stack, 0, BUS_SLOT_COUNT, false)) {
                // Output buses take no items from the player; report nothing moved
                return ItemStack.f_41583_;
            }

            // An emptied source slot is cleared; otherwise m_6654_ is called on it so the partial
            // move is kept.
            if (stack.m_41619_()) {
                slot.m_269060_(ItemStack.f_41583_);
            } else {
                slot.m_6654_();
            }
        }
        // Returns the stack as it was before the move, or empty when nothing moved.
        return copy;
    }

    @Override
    public boolean m_6875_(Player player) {
        return this.blockEntity != null
                && player.m_20275_(this.blockEntity.m_58899_().m_123341_() + 0.5, this.blockEntity.m_58899_().m_123342_() + 0.5,
                this.blockEntity.m_58899_().m_123343_() + 0.5) <= 64.0;
    }

    /**
     * This getter and the ones below read the block entity, not synced data.
     */
    public boolean output() {
        return this.blockEntity.isOutput();
    }

    public BlockPos blockPos() {
        return this.blockEntity.m_58899_();
    }

    public ItemStack filterStack() {
        return this.blockEntity.filterStack();
    }
}
