// A stand-in for Minecraft's net.minecraft.network.RegistryFriendlyByteBuf, written for this mod's tests; not Minecraft itself.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf(ByteBuf source) { super(source); }
}
