// Stand-in for Forge 47's IEnergyStorage: only the members this project calls or implements.
package net.minecraftforge.energy;

public interface IEnergyStorage {
    // Returns the amount accepted (or that would be, when simulating).
    int receiveEnergy(int maxReceive, boolean simulate);

    // Returns the amount taken out (or that would be, when simulating).
    int extractEnergy(int maxExtract, boolean simulate);

    int getEnergyStored();

    int getMaxEnergyStored();

    boolean canExtract();

    boolean canReceive();
}
