// A stand-in for Minecraft's net.minecraft.network.syncher.EntityDataAccessor, written for this mod's tests; not Minecraft itself.
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
