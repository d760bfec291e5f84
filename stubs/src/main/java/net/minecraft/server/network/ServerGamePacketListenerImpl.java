// A stand-in for Minecraft's net.minecraft.server.network.ServerGamePacketListenerImpl, written for this mod's tests; not Minecraft itself.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

/** The server's end of its player's connection: a packet sent here is handled on the client at once. */
public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) { this.player = player; }
    public void send(Packet<?> packet) { packet.handle(); }
}
