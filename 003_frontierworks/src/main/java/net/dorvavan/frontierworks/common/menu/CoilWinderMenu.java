/*
 * Builds the container menu for a coil winder: four machine slots backed by the block entity's
 * item handler, then the player's 36 inventory slots, then eleven synced integers. The buffer
 * constructor finds the block entity at the position read from the buffer and creates a blank
 * SimpleContainerData that syncing fills. The other constructor takes the block entity and data
 * directly. The getters decode the data entries, rebuilding wide values from two 15-bit halves.
 */
package net.dorvavan.frontierworks.common.menu;

import net.dorvavan.frontierworks.common.FWContent;
import net.dorvavan.frontierworks.common.blockentity.CoilWinderBlockEntity;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.items.SlotItemHandler;

public class CoilWinderMenu extends AbstractContainerMenu {
    /**
     * Menu indices 0 to 3 are the machine slots and every later index is a player slot; the
     * shift-click ranges below rely on this split.
     */
    private static final int MACHINE_SLOT_COUNT = 4;

    private final CoilWinderBlockEntity blockEntity;
    private final ContainerData data;

    public CoilWinderMenu(int containerId, Inventory playerInventory, FriendlyByteBuf buffer) {
        // Eleven entries cover every index the getters read, 0 through 10; a smaller array would
        // make those reads go out of range.
        this(containerId, playerInventory, getBlockEntity(playerInventory, buffer), new SimpleContainerData(11));
    }

    public CoilWinderMenu(int containerId, Inventory playerInventory, CoilWinderBlockEntity blockEntity, ContainerData data) {
        super((MenuType) FWContent.COIL_WINDER_MENU.get(), containerId);
        this.blockEntity = blockEntity;
        this.data = data;
        // Machine slots are added before the player inventory so that they take menu indices 0 to
        // 3.
        this.m_38897_(new SlotItemHandler(blockEntity.items(), 0, 44, 38));
        this.m_38897_(new SlotItemHandler(blockEntity.items(), 1, 62, 38));
        this.m_38897_(new SlotItemHandler(blockEntity.items(), 2, 80, 38));
        // The player can take from handler slot 3, but the slot refuses every stack put into it.
        this.m_38897_(new SlotItemHandler(blockEntity.items(), 3, 134, 44) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return false;
            }
        });
        addPlayerInventory(playerInventory);
        this.m_38884_(data);
    }

    private static CoilWinderBlockEntity getBlockEntity(Inventory inventory, FriendlyByteBuf buffer) {
        // Any other block entity at that position, or none, makes construction fail instead of
        // leaving a null field.
        BlockEntity blockEntity = inventory.f_35978_.m_9236_().m_7702_(buffer.m_130135_());
        if (blockEntity instanceof CoilWinderBlockEntity coilWinder) {
            return coilWinder;
        }
        throw new IllegalStateException("Expected Coil Winder block entity");
    }

    private void addPlayerInventory(Inventory inventory) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Rows hold inventory indices 9 to 35: row 1, col 2 gives index 20 at x 44, y 140.
                // The hotbar loop below places indices 0 to 8 at y 180.
                this.m_38897_(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 122 + row * 18));
            }
        }

        for (int col = 0; col < 9; col++) {
            this.m_38897_(new Slot(inventory, col, 8 + col * 18, 180));
        }
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        ItemStack copy = ItemStack.f_41583_;
        Slot slot = this.f_38839_.get(index);
        if (slot.m_6657_()) {
            ItemStack stack = slot.m_7993_();
            copy = stack.m_41777_();
            // From a machine slot the stack goes to the player slots, filled from the end (true).
            // From a player slot it goes only to menu indices 0 to 2, because the bound 3 is
            // exclusive and leaves out the output slot.
            if (index < MACHINE_SLOT_COUNT) {
                if (!this.m_38903_(stack, MACHINE_SLOT_COUNT, this.f_38839_.size(), true)) {
                    return ItemStack.f_41583_;
                }
            } else if (!this.m_38903_(stack, 0, 3, false)) {
                return ItemStack.f_41583_;
            }

            // An emptied source slot is cleared to the empty stack; otherwise m_6654_ is called on
            // it to keep the partial move.
            if (stack.m_41619_()) {
                slot.m_269060_(ItemStack.f_41583_);
            } else {
                slot.m_6654_();
            }
        }
        // Returns the copy taken before the move, or the empty stack when nothing could be moved.
        return copy;
    }

    @Override
    public boolean m_6875_(Player player) {
        // Requires the value of m_20275_ at the block's centre (each coordinate + 0.5) to be at
        // most 64.
        return this.blockEntity != null
                && player.m_20275_(this.blockEntity.m_58899_().m_123341_() + 0.5, this.blockEntity.m_58899_().m_123342_() + 0.5,
                this.blockEntity.m_58899_().m_123343_() + 0.5) <= 64.0;
    }

    public int progress() {
        return this.data.m_6413_(0);
    }

    public int maxProgress() {
        // Never below 1, so a synced 0 reads as 1 and a ratio of progress to it cannot divide by
        // zero.
        return Math.max(1, this.data.m_6413_(1));
    }

    public int energy() {
        return this.combined(2, 3);
    }

    public int maxEnergy() {
        return Math.max(1, this.combined(4, 5));
    }

    public int status() {
        return this.data.m_6413_(6);
    }

    public int fluidAmount() {
        return this.combined(7, 8);
    }

    public int fluidCapacity() {
        return Math.max(1, this.combined(9, 10));
    }

    /**
     * This getter and activeRecipeId read the block entity itself, not the synced data.
     */
    public String fluidName() {
        return this.blockEntity.fluidName();
    }

    public String activeRecipeId() {
        return this.blockEntity.activeRecipeId();
    }

    private int combined(int lowIndex, int highIndex) {
        // Each half keeps only its low 15 bits, so low 100 and high 2 give 2 × 32768 + 100 =
        // 65636.
        int low = this.data.m_6413_(lowIndex) & 0x7FFF;
        int high = this.data.m_6413_(highIndex) & 0x7FFF;
        return (high << 15) | low;
    }
}
