// A stand-in for Minecraft's net.minecraft.server.network.ServerGamePacketListenerImpl, written for this mod's tests; not Minecraft itself.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;

/** The server's end of its player's connection: a packet sent here is handled on the client at once. */
public class ServerGamePacketListenerImpl {
    public void send(Packet<?> packet) { packet.handle(); }
}
