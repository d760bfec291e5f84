// A stand-in for NeoForge's net.neoforged.neoforge.capabilities.Capabilities, written for this mod's tests; not NeoForge itself.
package net.neoforged.neoforge.capabilities;

import net.minecraft.core.Direction;
import net.neoforged.neoforge.energy.IEnergyStorage;

public final class Capabilities {
    private Capabilities() {}

    public static final class EnergyStorage {
        public static final BlockCapability<IEnergyStorage, Direction> BLOCK = new BlockCapability<>(IEnergyStorage.class);

        private EnergyStorage() {}
    }
}
