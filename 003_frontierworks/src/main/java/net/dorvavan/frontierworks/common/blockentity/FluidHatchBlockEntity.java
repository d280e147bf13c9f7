/*
 * Backs a fluid hatch with one FluidTank that is shared by the capability, the menu and saved
 * data. Any tank change calls setChangedAndSync. The menu reads amount, capacity and the output
 * flag through a read-only ContainerData. The output flag is fixed at construction and chooses
 * both the block entity type and the container title.
 */
package net.dorvavan.frontierworks.common.blockentity;

import net.dorvavan.frontierworks.common.FWContent;
import net.dorvavan.frontierworks.common.menu.FluidHatchMenu;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.fluids.capability.templates.FluidTank;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A 16,000 mB fluid hatch. The same class serves as input or output hatch depending on the
 * constructor flag, which also picks the block entity type. The tank is exposed on every side.
 */
public class FluidHatchBlockEntity extends SyncingBlockEntity implements MenuProvider {
    /**
     * Set once in the constructor. It picks the type and title, and it reaches the menu as entry
     * 2.
     */
    private final boolean output;
    private final FluidTank tank = new FluidTank(16_000) {
        @Override
        protected void onContentsChanged() {
            // Runs on every fill or drain made through the tank, so saving and client sync follow
            // each change.
            setChangedAndSync();
        }
    };
    /**
     * Hands out the same tank object that the menu and NBT code use.
     */
    private final LazyOptional<IFluidHandler> fluidCap = LazyOptional.of(() -> tank);

    /** Entry 0 is the amount, entry 1 the capacity and entry 2 the output flag. */
    private final ContainerData data = new ContainerData() {
        @Override
        public int m_6413_(int index) {
            return switch (index) {
                case 0 -> tank.getFluidAmount();
                case 1 -> tank.getCapacity();
                case 2 -> output ? 1 : 0;
                default -> 0;
            };
        }

        // Writes are ignored, so a client cannot change the amount, capacity or flag.
        @Override
        public void m_8050_(int index, int value) {
        }

        @Override
        public int m_6499_() {
            // Must match the three indexes read above.
            return 3;
        }
    };

    public FluidHatchBlockEntity(BlockPos pos, BlockState state, boolean output) {
        // The type is chosen before the flag is stored, because super must be called first.
        super(output ? FWContent.FLUID_OUTPUT_HATCH_BE.get() : FWContent.FLUID_INPUT_HATCH_BE.get(), pos, state);
        this.output = output;
    }

    public FluidTank tank() {
        return tank;
    }

    @Override
    public Component m_5446_() {
        return Component.m_237115_(output ? "container.frontierworks.fluid_output_hatch" : "container.frontierworks.fluid_input_hatch");
    }

    @Override
    public AbstractContainerMenu m_7208_(int containerId, Inventory playerInventory, Player player) {
        return new FluidHatchMenu(containerId, playerInventory, this, data);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // Stored under "Tank" and read back from the same key on load.
        tag.m_128365_("Tank", tank.writeToNBT(new CompoundTag()));
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // A missing "Tank" tag reads as an empty compound.
        tank.readFromNBT(tag.m_128469_("Tank"));
    }

    @Override
    @NotNull
    public <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        // The same tank is returned for every side, including a null side.
        if (cap == ForgeCapabilities.FLUID_HANDLER) {
            return fluidCap.cast();
        }
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        // Stops neighbours from using cached handles once the block entity is removed.
        fluidCap.invalidate();
    }
}
