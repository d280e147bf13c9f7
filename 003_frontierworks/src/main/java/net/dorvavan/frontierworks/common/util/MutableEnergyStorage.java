package net.dorvavan.frontierworks.common.util;

import net.minecraftforge.energy.EnergyStorage;

/**
 * An energy buffer whose owner may set its contents and limits, and draw from it past the
 * transfer rate that neighbours are held to.
 */
public class MutableEnergyStorage extends EnergyStorage {
    public MutableEnergyStorage(int capacity, int transfer) {
        super(capacity, transfer);
    }

    /** Clamped to 0..capacity. */
    public void setEnergyStored(int energy) {
        this.energy = Math.max(0, Math.min(capacity, energy));
    }

    /** Takes up to amount, ignoring the extract rate; returns what was (or would be) taken. */
    public int forceExtract(int amount, boolean simulate) {
        int extracted = Math.min(energy, Math.max(0, amount));
        if (!simulate) {
            energy -= extracted;
        }
        return extracted;
    }

    /** Contents above the new capacity are lost. */
    public void setCapacity(int capacity) {
        this.capacity = Math.max(0, capacity);
        this.energy = Math.min(this.energy, this.capacity);
    }

    public void setMaxReceive(int maxReceive) {
        this.maxReceive = Math.max(0, maxReceive);
    }
}
