// A stand-in for Minecraft's net.minecraft.server.level.ServerEntity, written for this mod's tests; not Minecraft itself.
package net.minecraft.server.level;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.world.entity.Entity;
import standin.Game;

// The server's tracker of one entity for the one client (standin.Game.player's).
public class ServerEntity {
    private final Entity entity;

    public ServerEntity(Entity entity) { this.entity = entity; }

    // The client's copy of the entity, or null.
    private Entity mirror() {
        var level = Minecraft.getInstance().level;
        Entity e = level == null ? null : level.getEntity(entity.getId());
        return e == entity ? null : e;
    }

    // The player's client starts seeing the entity, through the entity's own add packet.
    public void addPairing(ServerPlayer player) {
        if (player == Game.player && entity != player && mirror() == null) entity.getAddEntityPacket(this).handle();
    }

    public void removePairing(ServerPlayer player) {
        Entity copy = player == Game.player ? mirror() : null;
        if (copy != null) copy.discard();
    }

    // Movement reaches the client copy through lerpTo, as the game's move packets do.
    public void sendChanges() {
        Entity copy = mirror();
        if (copy == null) return;
        copy.lerpTo(entity.getX(), entity.getY(), entity.getZ(), entity.getYRot(), entity.getXRot(), 3);
        copy.setDeltaMovement(entity.getDeltaMovement());
    }
}
