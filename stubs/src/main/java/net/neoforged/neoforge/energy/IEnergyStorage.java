// A stand-in for NeoForge's net.neoforged.neoforge.energy.IEnergyStorage, written for this mod's tests; not NeoForge itself.
package net.neoforged.neoforge.energy;

public interface IEnergyStorage {
    int extractEnergy(int maxExtract, boolean simulate);
    boolean canExtract();
}
