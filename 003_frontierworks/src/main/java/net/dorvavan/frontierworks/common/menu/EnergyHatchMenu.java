/*
 * Builds a slotless menu for an energy input or output hatch that syncs four integers, which the
 * getters join into a stored energy value and a capacity. Because both hatch types are accepted,
 * the block entity is held as a plain BlockEntity and is used only for the distance check.
 */
package net.dorvavan.frontierworks.common.menu;

import net.dorvavan.frontierworks.common.FWContent;
import net.dorvavan.frontierworks.common.blockentity.EnergyInputHatchBlockEntity;
import net.dorvavan.frontierworks.common.blockentity.EnergyOutputHatchBlockEntity;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

public class EnergyHatchMenu extends AbstractContainerMenu {
    private final BlockEntity blockEntity;
    private final ContainerData data;

    public EnergyHatchMenu(int containerId, Inventory playerInventory, FriendlyByteBuf buffer) {
        // Indices 0 and 1 carry the low and high halves of the energy, and indices 2 and 3 carry
        // those of the capacity.
        this(containerId, playerInventory, getBlockEntity(playerInventory, buffer), new SimpleContainerData(4));
    }

    public EnergyHatchMenu(int containerId, Inventory playerInventory, BlockEntity blockEntity, ContainerData data) {
        super((MenuType) FWContent.ENERGY_HATCH_MENU.get(), containerId);
        this.blockEntity = blockEntity;
        this.data = data;
        this.m_38884_(data);
    }

    private static BlockEntity getBlockEntity(Inventory inventory, FriendlyByteBuf buffer) {
        BlockEntity blockEntity = inventory.f_35978_.m_9236_().m_7702_(buffer.m_130135_());
        // Either hatch kind passes; any other block entity at the position makes construction
        // fail.
        if (blockEntity instanceof EnergyInputHatchBlockEntity || blockEntity instanceof EnergyOutputHatchBlockEntity) {
            return blockEntity;
        }
        throw new IllegalStateException("Expected Frontier Works energy hatch block entity");
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        // This menu has no slots, so there is nothing to move and the empty stack is always
        // returned.
        return ItemStack.f_41583_;
    }

    @Override
    public boolean m_6875_(Player player) {
        return this.blockEntity != null
                && player.m_20275_(this.blockEntity.m_58899_().m_123341_() + 0.5, this.blockEntity.m_58899_().m_123342_() + 0.5,
                this.blockEntity.m_58899_().m_123343_() + 0.5) <= 64.0;
    }

    public int energy() {
        return this.combined(0, 1);
    }

    public int capacity() {
        // At least 1, even when both capacity halves are 0.
        return Math.max(1, this.combined(2, 3));
    }

    private int combined(int lowIndex, int highIndex) {
        // Each half is masked to 15 bits: low 500 and high 3 give 3 × 32768 + 500 = 98804.
        int low = this.data.m_6413_(lowIndex) & 0x7FFF;
        int high = this.data.m_6413_(highIndex) & 0x7FFF;
        return (high << 15) | low;
    }
}
