package net.dorvavan.frontierworks.common.blockentity;

import net.dorvavan.frontierworks.common.FWContent;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Energy hatch that a dynamo hall fills with the FE it generates. Neighbours take it out through
 * the energy capability of the input hatch it extends.
 */
public class EnergyOutputHatchBlockEntity extends EnergyInputHatchBlockEntity {
    public EnergyOutputHatchBlockEntity(BlockPos pos, BlockState state) {
        super(FWContent.ENERGY_OUTPUT_HATCH_BE.get(), pos, state);
    }

    public int getEnergySpace() {
        return Math.max(0, getMaxEnergyStored() - getEnergyStored());
    }

    /** Accepts generated FE up to the free space, ignoring the transfer rate; returns the amount taken. */
    public int receiveGeneratedEnergy(int amount, boolean simulate) {
        int accepted = Math.min(Math.max(0, amount), getEnergySpace());
        if (accepted > 0 && !simulate) {
            energy.setEnergyStored(getEnergyStored() + accepted);
            setChangedAndSync();
        }
        return accepted;
    }

    @Override
    public Component m_5446_() {
        return Component.m_237115_("container.frontierworks.energy_output_hatch");
    }
}
