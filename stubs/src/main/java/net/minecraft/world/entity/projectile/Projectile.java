// A stand-in for Minecraft's net.minecraft.world.entity.projectile.Projectile, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.entity.projectile;

import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.server.level.ServerEntity;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

public abstract class Projectile extends Entity {
    private UUID ownerId;
    private Entity owner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) { super(type, level); }

    public void setOwner(Entity owner) { this.owner = owner; ownerId = owner == null ? null : owner.getUUID(); }
    public Entity getOwner() {
        if (owner != null && !owner.isRemoved()) return owner;
        if (ownerId != null && level() instanceof ServerLevel server) owner = server.getEntity(ownerId);
        return owner;
    }

    /** The owner travels to the client as the add packet's data: its id plus one, 0 for none. */
    public Packet<ClientGamePacketListener> getAddEntityPacket(ServerEntity tracker) {
        Entity owner = getOwner();
        return new ClientboundAddEntityPacket(this, tracker, owner == null ? 0 : owner.getId() + 1);
    }
    public void recreateFromPacket(ClientboundAddEntityPacket packet) {
        super.recreateFromPacket(packet);
        Entity owner = packet.getData() == 0 ? null : level().getEntity(packet.getData() - 1);
        if (owner != null) setOwner(owner);
    }

    /**
     * Nothing here keeps the projectile from striking its owner or the owner's vehicle right after
     * launch, which Minecraft checks.
     */
    protected boolean canHitEntity(Entity target) { return !target.isSpectator() && target.isAlive() && target.isPickable(); }
    protected void onHit(HitResult hit) {
        if (hit instanceof EntityHitResult e) onHitEntity(e);
        else if (hit instanceof BlockHitResult b && hit.getType() == HitResult.Type.BLOCK) onHitBlock(b);
    }
    protected void onHitEntity(EntityHitResult hit) {}
    protected void onHitBlock(BlockHitResult hit) {}

    protected void addAdditionalSaveData(CompoundTag tag) { if (ownerId != null) tag.putUUID("Owner", ownerId); }
    protected void readAdditionalSaveData(CompoundTag tag) { if (tag.hasUUID("Owner")) { ownerId = tag.getUUID("Owner"); owner = null; } }
}
