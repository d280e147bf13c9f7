/*
 * Builds the screen for a SimplePortBlockEntity. It has an optional turbine slot, then 36
 * player-inventory slots, then a three-value ContainerData. The turbine slot is added only when
 * the block entity reports maintenance at construction. The buffer constructor looks up the block
 * entity and starts a fresh SimpleContainerData. The other constructor takes both directly. The
 * query methods mix the synced values with live block entity calls, and the m_7648_ override
 * routes turbine items between the turbine slot and the player slots.
 */
package net.dorvavan.frontierworks.common.menu;

import net.dorvavan.frontierworks.common.FWContent;
import net.dorvavan.frontierworks.common.blockentity.SimplePortBlockEntity;
import net.dorvavan.frontierworks.common.item.FrontierTurbineItem;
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

public class SimplePortMenu extends AbstractContainerMenu {
    private static final int TURBINE_SLOT_COUNT = 1;
    private final SimplePortBlockEntity blockEntity;
    private final ContainerData data;

    public SimplePortMenu(int containerId, Inventory playerInventory, FriendlyByteBuf buffer) {
        // Three values: index 1 feeds ok() and index 2 feeds acceptsTurbines().
        this(containerId, playerInventory, getBlockEntity(playerInventory, buffer), new SimpleContainerData(3));
    }

    public SimplePortMenu(int containerId, Inventory playerInventory, SimplePortBlockEntity blockEntity, ContainerData data) {
        super(FWContent.SIMPLE_PORT_MENU.get(), containerId);
        this.blockEntity = blockEntity;
        this.data = data;
        // The turbine slot is either added first or not at all, so slot 0 is a SlotItemHandler
        // only in maintenance; m_7648_ relies on this to count turbine slots.
        if (blockEntity.isMaintenance()) {
            m_38897_(new SlotItemHandler(blockEntity.turbineItems(), 0, 132, 50) {
                @Override
                public boolean m_5857_(ItemStack stack) {
                    // The m_5857_ override asks the block entity on every call and also requires
                    // the item from m_41720_ to be a FrontierTurbineItem, so the answer can change
                    // while the menu is open.
                    return blockEntity.acceptsTurbines() && stack.m_41720_() instanceof FrontierTurbineItem;
                }
            });
        }
        addPlayerInventory(playerInventory);
        m_38884_(data);
    }

    private static SimplePortBlockEntity getBlockEntity(Inventory inventory, FriendlyByteBuf buffer) {
        // Any result other than a SimplePortBlockEntity, including no block entity at all, ends in
        // the IllegalStateException below, so this path never yields null.
        BlockEntity blockEntity = inventory.f_35978_.m_9236_().m_7702_(buffer.m_130135_());
        if (blockEntity instanceof SimplePortBlockEntity port) {
            return port;
        }
        throw new IllegalStateException("Expected Frontier Works simple port block entity");
    }

    private void addPlayerInventory(Inventory inventory) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Player inventory indices 9..35 in three rows of nine, 18 apart; e.g. row 1, col
                // 2 is index 20 at (44, 160).
                m_38897_(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 142 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            // Hotbar indices 0..8 sit at y 200, 22 below the last main row at 178.
            m_38897_(new Slot(inventory, col, 8 + col * 18, 200));
        }
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        ItemStack copy = ItemStack.f_41583_;
        if (index < 0 || index >= f_38839_.size()) return copy;

        Slot slot = this.f_38839_.get(index);
        if (!slot.m_6657_()) return copy;

        ItemStack stack = slot.m_7993_();
        copy = stack.m_41777_();
        // 1 in maintenance (37 slots in all), 0 otherwise (36 slots).
        int turbineSlots = f_38839_.get(0) instanceof SlotItemHandler ? TURBINE_SLOT_COUNT : 0;

        // From the turbine slot the stack goes to the player range with the flag true. From a
        // player slot it goes to range 0..turbineSlots, but only if it is a turbine item and
        // acceptsTurbines() holds. Anything else returns f_41583_ with the slot untouched.
        if (index < turbineSlots) {
            if (!m_38903_(stack, turbineSlots, f_38839_.size(), true)) return ItemStack.f_41583_;
        } else if (acceptsTurbines() && stack.m_41720_() instanceof FrontierTurbineItem) {
            if (!m_38903_(stack, 0, turbineSlots, false)) return ItemStack.f_41583_;
        } else {
            return ItemStack.f_41583_;
        }

        if (stack.m_41619_()) {
            slot.m_269060_(ItemStack.f_41583_);
        } else {
            slot.m_6654_();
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

    public boolean maintenance() {
        return blockEntity.isMaintenance();
    }

    public boolean acceptsTurbines() {
        // Either the synced flag at index 2 or the live block entity query is enough, but only
        // while maintenance holds.
        return maintenance() && (data.m_6413_(2) != 0 || blockEntity.acceptsTurbines());
    }

    public boolean ok() {
        return data.m_6413_(1) != 0;
    }

    public ItemStack turbineStack() {
        // Outside that state the screen gets f_41583_ even if the block entity holds a stack.
        return acceptsTurbines() ? blockEntity.turbineStack() : ItemStack.f_41583_;
    }
}
