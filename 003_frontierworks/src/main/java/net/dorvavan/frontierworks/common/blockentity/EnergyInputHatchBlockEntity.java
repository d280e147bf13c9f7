/*
 * Holds energy in one block: the storage is offered as a Forge energy capability on every side,
 * other code can draw from it through extractEnergy, and a read-only four-entry data block lets
 * the menu show stored and maximum energy. Only the stored amount is saved and loaded.
 */
package net.dorvavan.frontierworks.common.blockentity;

import net.dorvavan.frontierworks.common.FWContent;
import net.dorvavan.frontierworks.common.menu.EnergyHatchMenu;
import net.dorvavan.frontierworks.common.util.MutableEnergyStorage;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.IEnergyStorage;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EnergyInputHatchBlockEntity extends SyncingBlockEntity implements MenuProvider {
    /**
     * Protected so subclasses made through the protected constructor can work with the same
     * storage.
     */
    protected final MutableEnergyStorage energy = new MutableEnergyStorage(100_000, 10_000);
    private final LazyOptional<IEnergyStorage> energyCap = LazyOptional.of(() -> energy);

    /**
     * Four read-only entries: stored energy as low and high halves at 0 and 1, and capacity the
     * same way at 2 and 3.
     */
    private final ContainerData data = new ContainerData() {
        @Override
        public int m_6413_(int index) {
            return switch (index) {
                case 0 -> dataLow(energy.getEnergyStored());
                case 1 -> dataHigh(energy.getEnergyStored());
                case 2 -> dataLow(energy.getMaxEnergyStored());
                case 3 -> dataHigh(energy.getMaxEnergyStored());
                default -> 0;
            };
        }

        // Writes are ignored, so the menu cannot change the stored energy through this block.
        @Override
        public void m_8050_(int index, int value) {
        }

        @Override
        public int m_6499_() {
            return 4;
        }
    };

    public EnergyInputHatchBlockEntity(BlockPos pos, BlockState state) {
        this(FWContent.ENERGY_INPUT_HATCH_BE.get(), pos, state);
    }

    /**
     * Lets subclasses register under their own block entity type while reusing storage, menu,
     * capability and save logic.
     */
    protected EnergyInputHatchBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public int getEnergyStored() {
        return energy.getEnergyStored();
    }

    public int getMaxEnergyStored() {
        return energy.getMaxEnergyStored();
    }

    /**
     * Uses forceExtract on the storage and syncs only when energy was really removed outside a
     * simulation; a simulated or empty extraction marks nothing changed.
     */
    public int extractEnergy(int amount, boolean simulate) {
        int extracted = energy.forceExtract(amount, simulate);
        if (extracted > 0 && !simulate) {
            setChangedAndSync();
        }
        return extracted;
    }

    public ContainerData data() {
        return data;
    }

    @Override
    public Component m_5446_() {
        return Component.m_237115_("container.frontierworks.energy_input_hatch");
    }

    @Override
    public AbstractContainerMenu m_7208_(int containerId, Inventory playerInventory, Player player) {
        return new EnergyHatchMenu(containerId, playerInventory, this, data);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128405_("Energy", energy.getEnergyStored());
    }

    /**
     * Restores only the stored amount written by the save method above.
     */
    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        energy.setEnergyStored(tag.m_128451_("Energy"));
    }

    /**
     * Only the energy capability is served here, for every side; other requests go to the
     * superclass.
     */
    @Override
    @NotNull
    public <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        if (cap == ForgeCapabilities.ENERGY) {
            return energyCap.cast();
        }
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        energyCap.invalidate();
    }

    /**
     * Low fifteen bits with negatives treated as 0; 100000 gives 100000 & 0x7fff = 1696.
     */
    private static int dataLow(int value) {
        return Math.max(0, value) & 0x7fff;
    }

    /**
     * The next fifteen bits; 100000 >>> 15 = 3, and 3 * 32768 + 1696 rebuilds 100000.
     */
    private static int dataHigh(int value) {
        return (Math.max(0, value) >>> 15) & 0x7fff;
    }
}
