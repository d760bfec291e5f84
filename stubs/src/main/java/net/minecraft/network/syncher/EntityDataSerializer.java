// A stand-in for Minecraft's net.minecraft.network.syncher.EntityDataSerializer, written for this mod's tests; not Minecraft itself.
package net.minecraft.network.syncher;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

// How one kind of synced value travels to the client.
public record EntityDataSerializer<T>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
}
