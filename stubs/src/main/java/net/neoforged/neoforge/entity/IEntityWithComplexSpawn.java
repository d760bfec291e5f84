// A stand-in for NeoForge's net.neoforged.neoforge.entity.IEntityWithComplexSpawn, written for this mod's tests; not NeoForge itself.
package net.neoforged.neoforge.entity;

import net.minecraft.network.RegistryFriendlyByteBuf;

public interface IEntityWithComplexSpawn {
    void writeSpawnData(RegistryFriendlyByteBuf buf);
    void readSpawnData(RegistryFriendlyByteBuf buf);
}
