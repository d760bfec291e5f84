// A stand-in for Minecraft's net.minecraft.client.multiplayer.ClientPacketListener, written for this mod's tests; not Minecraft itself.
package net.minecraft.client.multiplayer;

import net.minecraft.network.protocol.Packet;

/** The client's end of the connection: a packet sent here is handled on the server at once. */
public class ClientPacketListener {
    public void send(Packet<?> packet) { packet.handle(); }
}
