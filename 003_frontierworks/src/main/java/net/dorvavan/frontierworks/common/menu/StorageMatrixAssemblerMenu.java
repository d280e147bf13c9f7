/*
 * Builds the Storage Matrix Assembler screen. Three input slots and one output slot come from the
 * block entity's item handler, followed by 36 player-inventory slots and a seven-value
 * ContainerData. The m_7648_ override sends stacks from machine slots to the player, and from
 * player slots only to the three inputs. The accessors turn the synced values into progress,
 * energy and status, rebuilding the energy figures from 15-bit halves.
 */
package net.dorvavan.frontierworks.common.menu;

import net.dorvavan.frontierworks.common.FWContent;
import net.dorvavan.frontierworks.common.blockentity.StorageMatrixAssemblerBlockEntity;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.items.SlotItemHandler;

public class StorageMatrixAssemblerMenu extends AbstractContainerMenu {
    private final StorageMatrixAssemblerBlockEntity blockEntity;
    private final ContainerData data;

    public StorageMatrixAssemblerMenu(int containerId, Inventory playerInventory, FriendlyByteBuf buffer) {
        // Seven values: progress, max progress, two energy halves, two capacity halves and status.
        this(containerId, playerInventory, getBlockEntity(playerInventory, buffer), new SimpleContainerData(7));
    }

    public StorageMatrixAssemblerMenu(int containerId, Inventory playerInventory, StorageMatrixAssemblerBlockEntity blockEntity,
                                      ContainerData data) {
        super(FWContent.STORAGE_MATRIX_ASSEMBLER_MENU.get(), containerId);
        this.blockEntity = blockEntity;
        this.data = data;
        // Handler indices 0..2 become menu slots 0..2 in a row 18 apart at y 29.
        m_38897_(new SlotItemHandler(blockEntity.items(), 0, 44, 29));
        m_38897_(new SlotItemHandler(blockEntity.items(), 1, 62, 29));
        m_38897_(new SlotItemHandler(blockEntity.items(), 2, 80, 29));
        // Handler index 3 is menu slot 3. Its m_5857_ returns false for every stack, and m_7648_
        // never targets it.
        m_38897_(new SlotItemHandler(blockEntity.items(), 3, 134, 35) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return false;
            }
        });
        addPlayerInventory(playerInventory);
        m_38884_(data);
    }

    private static StorageMatrixAssemblerBlockEntity getBlockEntity(Inventory inventory, FriendlyByteBuf buffer) {
        BlockEntity blockEntity = inventory.f_35978_.m_9236_().m_7702_(buffer.m_130135_());
        if (blockEntity instanceof StorageMatrixAssemblerBlockEntity assembler) {
            return assembler;
        }
        throw new IllegalStateException("Expected Storage Matrix Assembler block entity");
    }

    private void addPlayerInventory(Inventory inventory) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Menu slots 4..30 hold player indices 9..35, with row 0 at y 98.
                m_38897_(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 98 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            // Hotbar indices 0..8 become menu slots 31..39 at y 156.
            m_38897_(new Slot(inventory, col, 8 + col * 18, 156));
        }
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        ItemStack copy = ItemStack.f_41583_;
        // There is no bounds check before the get, so the index must lie within the 40 slots.
        Slot slot = this.f_38839_.get(index);
        if (slot.m_6657_()) {
            ItemStack stack = slot.m_7993_();
            copy = stack.m_41777_();
            // Indices 0..3 send to 4..end with the flag true. Any player slot sends only to 0..2
            // with the flag false, so the output slot is never a target.
            if (index < 4) {
                if (!m_38903_(stack, 4, f_38839_.size(), true)) return ItemStack.f_41583_;
            } else if (!m_38903_(stack, 0, 3, false)) {
                return ItemStack.f_41583_;
            }
            if (stack.m_41619_()) {
                slot.m_269060_(ItemStack.f_41583_);
            } else {
                slot.m_6654_();
            }
        }
        return copy;
    }

    @Override
    public boolean m_6875_(Player player) {
        return blockEntity != null
            && player.m_20275_(blockEntity.m_58899_().m_123341_() + 0.5,
            blockEntity.m_58899_().m_123342_() + 0.5,
            blockEntity.m_58899_().m_123343_() + 0.5) <= 64.0;
    }

    public int progress() {
        return data.m_6413_(0);
    }

    public int maxProgress() {
        // Clamped to at least 1, as is maxEnergy().
        return Math.max(1, data.m_6413_(1));
    }

    public int energy() {
        // Indices 2 and 3 sit side by side here, low then high.
        return combined(2, 3);
    }

    public int maxEnergy() {
        return Math.max(1, combined(4, 5));
    }

    public int status() {
        return data.m_6413_(6);
    }

    // Rebuilds a value that was split into two 15-bit halves across data slots
    private int combined(int lowIndex, int highIndex) {
        int low = data.m_6413_(lowIndex) & 0x7FFF;
        int high = data.m_6413_(highIndex) & 0x7FFF;
        // E.g. low 1000 and high 2 give 2 * 32768 + 1000 = 66536; the largest possible result is
        // 1073741823.
        return (high << 15) | low;
    }
}
