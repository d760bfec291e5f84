// A stand-in for Minecraft's net.minecraft.network.protocol.game.ClientboundAddEntityPacket, written for this mod's tests; not Minecraft itself.
package net.minecraft.network.protocol.game;

import io.netty.buffer.Unpooled;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerEntity;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.IEntityWithComplexSpawn;

// Tells the client about a new entity: where it is, its extra data int and its spawn data.
public class ClientboundAddEntityPacket implements Packet<ClientGamePacketListener> {
    private final int id;
    private final UUID uuid;
    private final EntityType<?> type;
    private final double x, y, z;
    private final float xRot, yRot;
    private final double xa, ya, za;
    private final int data;
    private final byte[] spawnData;
    private final Entity source;

    /**
     * The tracker is ignored and the entity's current position used, whereas Minecraft takes the
     * position the tracker last sent.
     */
    public ClientboundAddEntityPacket(Entity entity, ServerEntity tracker) { this(entity, 0, entity.getX(), entity.getY(), entity.getZ()); }
    public ClientboundAddEntityPacket(Entity entity, ServerEntity tracker, int data) { this(entity, data, entity.getX(), entity.getY(), entity.getZ()); }
    public ClientboundAddEntityPacket(Entity entity, int data, BlockPos pos) { this(entity, data, pos.getX(), pos.getY(), pos.getZ()); }

    private ClientboundAddEntityPacket(Entity entity, int data, double x, double y, double z) {
        id = entity.getId(); uuid = entity.getUUID(); type = entity.getType();
        this.x = x; this.y = y; this.z = z; xRot = entity.getXRot(); yRot = entity.getYRot(); this.data = data;
        // Motion and angles are kept exact; Minecraft's packet clamps motion and packs each angle
        // into a byte.
        Vec3 motion = entity.getDeltaMovement(); xa = motion.x; ya = motion.y; za = motion.z;
        source = entity;
        if (entity instanceof IEntityWithComplexSpawn complex) {
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
            complex.writeSpawnData(buf);
            spawnData = new byte[buf.readableBytes()];
            buf.readBytes(spawnData);
        } else spawnData = null;
    }

    public int getId() { return id; }
    public UUID getUUID() { return uuid; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getXRot() { return xRot; }
    public float getYRot() { return yRot; }
    public double getXa() { return xa; }
    public double getYa() { return ya; }
    public double getZa() { return za; }
    public int getData() { return data; }

    // The client makes its copy: the type's new entity, recreated from this packet, with the spawn data
    // and synced values passed through a buffer, then added to the client's level.
    @Override public void handle() {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;
        Entity copy = type.create(level);
        if (copy == null) return;
        copy.setId(id);
        copy.recreateFromPacket(this);
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        if (spawnData != null) { buf.writeBytes(spawnData); ((IEntityWithComplexSpawn) copy).readSpawnData(buf); }
        level.addFreshEntity(copy);
        // Synced values are copied straight from the server entity, where Minecraft sends them in
        // a separate entity-data packet.
        if (source != null) source.getEntityData().copyTo(copy.getEntityData());
    }
}
