/*
 * Builds a slotless menu for a fluid hatch that syncs three integers: the stored amount, the
 * capacity and a flag. The fluid's name is not part of that data. It is read from the block
 * entity's tank each time it is asked for.
 */
package net.dorvavan.frontierworks.common.menu;

import net.dorvavan.frontierworks.common.FWContent;
import net.dorvavan.frontierworks.common.blockentity.FluidHatchBlockEntity;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.registries.ForgeRegistries;

public class FluidHatchMenu extends AbstractContainerMenu {
    private final FluidHatchBlockEntity blockEntity;
    private final ContainerData data;

    public FluidHatchMenu(int containerId, Inventory playerInventory, FriendlyByteBuf buffer) {
        // Three entries, read unpacked at indices 0, 1 and 2.
        this(containerId, playerInventory, getBlockEntity(playerInventory, buffer), new SimpleContainerData(3));
    }

    public FluidHatchMenu(int containerId, Inventory playerInventory, FluidHatchBlockEntity blockEntity, ContainerData data) {
        super((MenuType) FWContent.FLUID_HATCH_MENU.get(), containerId);
        this.blockEntity = blockEntity;
        this.data = data;
        this.m_38884_(data);
    }

    private static FluidHatchBlockEntity getBlockEntity(Inventory inventory, FriendlyByteBuf buffer) {
        BlockEntity blockEntity = inventory.f_35978_.m_9236_().m_7702_(buffer.m_130135_());
        // Any other block entity at the position makes construction fail.
        if (blockEntity instanceof FluidHatchBlockEntity hatch) {
            return hatch;
        }
        throw new IllegalStateException("Expected Frontier Works fluid hatch block entity");
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        // There are no slots, so a shift-click never moves anything.
        return ItemStack.f_41583_;
    }

    @Override
    public boolean m_6875_(Player player) {
        return this.blockEntity != null
                && player.m_20275_(this.blockEntity.m_58899_().m_123341_() + 0.5, this.blockEntity.m_58899_().m_123342_() + 0.5,
                this.blockEntity.m_58899_().m_123343_() + 0.5) <= 64.0;
    }

    public int amount() {
        // Amount and capacity are single entries, not split into 15-bit halves as in the other
        // menus.
        return this.data.m_6413_(0);
    }

    public int capacity() {
        // A synced 0 reads as 1, so a fill ratio never divides by zero.
        return Math.max(1, this.data.m_6413_(1));
    }

    public boolean output() {
        // Any nonzero value in entry 2 reads as true.
        return this.data.m_6413_(2) != 0;
    }

    public Component fluidName() {
        // An empty tank gives the translated screen.frontierworks.empty text. Otherwise the
        // fluid's registry key is shown as literal text, and String.valueOf turns a missing key
        // into the text null.
        if (this.blockEntity.tank().isEmpty()) {
            return Component.m_237115_("screen.frontierworks.empty");
        }
        return Component.m_237113_(String.valueOf(ForgeRegistries.FLUIDS.getKey(this.blockEntity.tank().getFluid().getFluid())));
    }
}
