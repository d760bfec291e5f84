// A stand-in for Minecraft's net.minecraft.network.protocol.game.ServerboundSetCarriedItemPacket, written for this mod's tests; not Minecraft itself.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import standin.Game;

public class ServerboundSetCarriedItemPacket implements Packet<Object> {
    private final int slot;

    public ServerboundSetCarriedItemPacket(int slot) { this.slot = slot; }

    // The server's player selects the hotbar slot; a slot outside 0..8 is ignored.
    @Override public void handle() { if (Game.player != null && slot >= 0 && slot < 9) Game.player.getInventory().selected = slot; }
}
