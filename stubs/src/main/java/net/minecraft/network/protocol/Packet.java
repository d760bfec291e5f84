// A stand-in for Minecraft's net.minecraft.network.protocol.Packet, written for this mod's tests; not Minecraft itself.
package net.minecraft.network.protocol;

// The stand-in has one connection: handle() does the packet's work on its receiving side at once.
public interface Packet<T> {
    void handle();
}
