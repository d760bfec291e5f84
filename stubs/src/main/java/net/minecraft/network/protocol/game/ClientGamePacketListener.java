// A stand-in for Minecraft's net.minecraft.network.protocol.game.ClientGamePacketListener, written for this mod's tests; not Minecraft itself.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
