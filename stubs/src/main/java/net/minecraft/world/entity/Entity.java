// A stand-in for Minecraft's net.minecraft.world.entity.Entity, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerEntity;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentType;

public class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private final EntityType<?> type;
    private Level level;
    private int id = NEXT_ID.getAndIncrement();
    protected UUID uuid;
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    public int tickCount;
    public double xo, yo, zo, xOld, yOld, zOld;
    public float yRotO, xRotO;
    private float yRot, xRot;
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb;
    private boolean onGround;
    public boolean noPhysics, noCulling, hurtMarked;
    public int invulnerableTime;
    public float fallDistance;
    private int remainingFireTicks, ticksFrozen;
    private boolean noGravity, shiftKeyDown, sprinting, invisible;
    private RemovalReason removalReason;
    private CompoundTag persistentData;
    private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        uuid = new UUID(random.nextLong(), random.nextLong());
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        entityData = builder.build();
        bb = makeBoundingBox();
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {}
    protected void readAdditionalSaveData(CompoundTag tag) {}
    protected void addAdditionalSaveData(CompoundTag tag) {}
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {}
    public SynchedEntityData getEntityData() { return entityData; }

    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public RegistryAccess registryAccess() { return level.registryAccess(); }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public RandomSource getRandom() { return random; }
    public Component getName() { return type.getDescription(); }
    @SuppressWarnings("unchecked")
    public <T> T getData(Supplier<AttachmentType<T>> type) { AttachmentType<T> t = type.get(); return (T) attachments.computeIfAbsent(t, k -> t.defaultValue.get()); }
    @SuppressWarnings("unchecked")
    public <T> T setData(Supplier<AttachmentType<T>> type, T value) { return (T) attachments.put(type.get(), value); }
    public CompoundTag getPersistentData() { if (persistentData == null) persistentData = new CompoundTag(); return persistentData; }

    // position and motion
    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public Vec3 position() { return position; }
    public BlockPos blockPosition() { return BlockPos.containing(position); }
    public ChunkPos chunkPosition() { return new ChunkPos(blockPosition()); }
    public Vec3 getPosition(float partial) { return new Vec3(Mth.lerp(partial, xo, getX()), Mth.lerp(partial, yo, getY()), Mth.lerp(partial, zo, getZ())); }
    public Vec3 trackingPosition() { return position; }
    public void setPos(double x, double y, double z) { position = new Vec3(x, y, z); setBoundingBox(makeBoundingBox()); }
    public void setPosRaw(double x, double y, double z) { position = new Vec3(x, y, z); }
    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }
    public void moveTo(double x, double y, double z, float yaw, float pitch) {
        setPos(x, y, z);
        setYRot(yaw); setXRot(pitch);
        setOldPosAndRot();
    }
    public void lerpTo(double x, double y, double z, float yRot, float xRot, int steps) { setPos(x, y, z); setYRot(yRot); setXRot(xRot); }
    public void setOldPosAndRot() {
        xo = xOld = position.x; yo = yOld = position.y; zo = zOld = position.z;
        yRotO = yRot; xRotO = xRot;
    }
    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
    public void setDeltaMovement(double x, double y, double z) { setDeltaMovement(new Vec3(x, y, z)); }
    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }
    public boolean onGround() { return onGround; }

    /** Moves by delta, stopping against the collision shapes of blocks unless noPhysics. */
    public void move(Vec3 delta) {
        // Collides with block shapes only, moving along Y, then X, then Z; Minecraft also collides
        // with entities and the world border, steps up low ledges, and resolves Z before X when Z
        // motion is larger.
        if (noPhysics) { setPos(position.add(delta)); return; }
        List<AABB> solid = obstacles(bb.expandTowards(delta).inflate(1e-7));
        double dy = clip(bb, 1, delta.y, solid);
        AABB box = bb.move(0, dy, 0);
        double dx = clip(box, 0, delta.x, solid);
        box = box.move(dx, 0, 0);
        double dz = clip(box, 2, delta.z, solid);
        onGround = delta.y < 0 && dy != delta.y;
        // Only vertical motion is zeroed after a hit; Minecraft also zeroes X or Z motion on a
        // horizontal collision.
        if (dy != delta.y) setDeltaMovement(deltaMovement.x, 0, deltaMovement.z);
        // Landing just resets fallDistance; Minecraft first applies fall damage through the block
        // being landed on.
        if (dy < 0) fallDistance -= (float) dy; else if (onGround) fallDistance = 0;
        setPos(position.add(dx, dy, dz));
    }

    private List<AABB> obstacles(AABB area) {
        List<AABB> out = new ArrayList<>();
        for (BlockPos pos : BlockPos.betweenClosed(Mth.floor(area.minX), Mth.floor(area.minY), Mth.floor(area.minZ), Mth.floor(area.maxX), Mth.floor(area.maxY), Mth.floor(area.maxZ)))
            for (AABB part : level.getBlockState(pos).getCollisionShape(level, pos).toAabbs()) out.add(part.move(pos.getX(), pos.getY(), pos.getZ()));
        return out;
    }

    /** How far box may go along an axis (0 x, 1 y, 2 z) before it meets a box of solid. */
    private static double clip(AABB box, int axis, double d, List<AABB> solid) {
        for (AABB o : solid) {
            double[] b = {box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ}, s = {o.minX, o.minY, o.minZ, o.maxX, o.maxY, o.maxZ};
            boolean across = true;
            for (int k = 0; k < 3; k++) if (k != axis && (s[k + 3] <= b[k] + 1e-7 || s[k] >= b[k + 3] - 1e-7)) across = false;
            if (!across) continue;
            if (d > 0 && s[axis] >= b[axis + 3] - 1e-7) d = Math.min(d, s[axis] - b[axis + 3]);
            else if (d < 0 && s[axis + 3] <= b[axis] + 1e-7) d = Math.max(d, s[axis + 3] - b[axis]);
        }
        return d;
    }

    boolean blocked(AABB box) { return obstacles(box).stream().anyMatch(o -> o.intersects(box)); }

    // rotation and view
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public void setXRot(float xRot) { this.xRot = Mth.clamp(xRot, -90, 90); }
    public Direction getDirection() { return Direction.fromYRot(yRot); }
    public Vec3 getLookAngle() { return getViewVector(1); }
    public Vec3 getViewVector(float partial) {
        double pitch = Math.toRadians(Mth.lerp(partial, xRotO, xRot)), yaw = -Math.toRadians(Mth.lerp(partial, yRotO, yRot));
        double cos = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * cos, -Math.sin(pitch), Math.cos(yaw) * cos);
    }

    // size
    public float getBbWidth() { return type.getWidth(); }
    public float getBbHeight() { return type.getHeight(); }
    public float getEyeHeight() { return getBbHeight() * 0.85F; }
    public double getEyeY() { return position.y + getEyeHeight(); }
    public Vec3 getEyePosition() { return new Vec3(position.x, getEyeY(), position.z); }
    public Vec3 getEyePosition(float partial) {
        return new Vec3(Mth.lerp(partial, xo, position.x), Mth.lerp(partial, yo, position.y) + getEyeHeight(), Mth.lerp(partial, zo, position.z));
    }
    protected AABB makeBoundingBox() {
        double r = getBbWidth() / 2.0;
        return new AABB(position.x - r, position.y, position.z - r, position.x + r, position.y + getBbHeight(), position.z + r);
    }
    public AABB getBoundingBox() { return bb; }
    public void setBoundingBox(AABB bb) { this.bb = bb; }
    public AABB getBoundingBoxForCulling() { return bb; }
    public boolean shouldRenderAtSqrDistance(double distance) { double d = (bb.getXsize() + bb.getYsize() + bb.getZsize()) / 3 * 64; return distance < d * d; }
    public double distanceToSqr(Entity other) { return distanceToSqr(other.position()); }
    public double distanceToSqr(Vec3 pos) { return position.distanceToSqr(pos); }
    public double distanceToSqr(double x, double y, double z) { return position.distanceToSqr(new Vec3(x, y, z)); }
    public BlockState getBlockStateOn() { return level.getBlockState(BlockPos.containing(position.x, position.y - 0.2, position.z)); }

    // life
    public void tick() { baseTick(); }
    public void baseTick() {
        if (vehicle != null && vehicle.isRemoved()) stopRiding();
        if (vehicle != null) setPos(vehicle.getX(), vehicle.getY() + vehicle.getBbHeight() * 0.75, vehicle.getZ());
        // Burn damage is timed by tickCount here; Minecraft times it by the remaining fire ticks
        // and skips it for fire-immune entities or in lava.
        if (remainingFireTicks > 0) {
            if (tickCount % 20 == 0) hurt(level.damageSources().onFire(), 1);
            remainingFireTicks--;
        }
        // Minecraft discards a plain entity this far down, and only living entities take this
        // damage; here every entity is hurt and none is discarded.
        if (getY() < level.getMinBuildHeight() - 64) hurt(level.damageSources().fellOutOfWorld(), 4);
    }
    public boolean hurt(DamageSource source, float amount) { return false; }
    public boolean isAlive() { return !isRemoved(); }
    public boolean isRemoved() { return removalReason != null; }
    public void remove(RemovalReason reason) { setRemoved(reason); }
    /**
     * Always stops riding and leaves passengers mounted; Minecraft stops riding only for killed or
     * discarded, and dismounts every passenger.
     */
    public void setRemoved(RemovalReason reason) { if (removalReason == null) removalReason = reason; stopRiding(); }
    public void discard() { remove(RemovalReason.DISCARDED); }
    public void kill() { remove(RemovalReason.KILLED); }
    public boolean isPickable() { return false; }
    public boolean isSpectator() { return false; }
    public boolean isInvisible() { return invisible; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }
    /**
     * Follows the shift key; Minecraft checks for the crouching pose.
     */
    public boolean isCrouching() { return shiftKeyDown; }
    public boolean isSprinting() { return sprinting; }
    public InteractionResult interact(Player player, InteractionHand hand) { return InteractionResult.PASS; }
    public ItemStack getPickResult() { return ItemStack.EMPTY; }

    // fire and frost
    public void igniteForSeconds(float seconds) { igniteForTicks(Mth.floor(seconds * 20)); }
    public void igniteForTicks(int ticks) { remainingFireTicks = Math.max(remainingFireTicks, ticks); }
    public boolean isOnFire() { return remainingFireTicks > 0; }
    public int getTicksFrozen() { return ticksFrozen; }
    public void setTicksFrozen(int ticks) { ticksFrozen = ticks; }
    public int getTicksRequiredToFreeze() { return 140; }

    // riding
    public Entity getVehicle() { return vehicle; }
    public boolean isPassenger() { return vehicle != null; }
    public List<Entity> getPassengers() { return List.copyOf(passengers); }
    /**
     * Minecraft's base Entity returns null; here the first passenger controls.
     */
    public Entity getControllingPassenger() { return passengers.isEmpty() ? null : passengers.get(0); }
    public Entity getRootVehicle() { return vehicle == null ? this : vehicle.getRootVehicle(); }
    /**
     * Always returns true; Minecraft returns false when already on that vehicle, when riding it
     * would form a loop, or when the vehicle rejects the passenger.
     */
    public boolean startRiding(Entity ride) { stopRiding(); vehicle = ride; ride.passengers.add(this); return true; }
    public void stopRiding() { if (vehicle != null) vehicle.passengers.remove(this); vehicle = null; }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        level.playSound(null, getX(), getY(), getZ(), sound, getSoundSource(), volume, pitch);
    }
    public net.minecraft.sounds.SoundSource getSoundSource() { return net.minecraft.sounds.SoundSource.NEUTRAL; }
    public ItemEntity spawnAtLocation(ItemStack stack) { return spawnAtLocation(stack, 0); }
    public ItemEntity spawnAtLocation(ItemStack stack, float up) {
        if (stack.isEmpty() || level.isClientSide) return null;
        ItemEntity item = new ItemEntity(level, getX(), getY() + up, getZ(), stack);
        level.addFreshEntity(item);
        return item;
    }

    // network
    public Packet<ClientGamePacketListener> getAddEntityPacket(ServerEntity entity) { return new ClientboundAddEntityPacket(this, entity); }
    public void recreateFromPacket(ClientboundAddEntityPacket packet) {
        setId(packet.getId());
        setUUID(packet.getUUID());
        moveTo(packet.getX(), packet.getY(), packet.getZ(), packet.getYRot(), packet.getXRot());
        setDeltaMovement(packet.getXa(), packet.getYa(), packet.getZa());
    }

    // saving
    public CompoundTag saveWithoutId(CompoundTag tag) {
        // Uses separate X, Y, Z, VX, VY, VZ, Yaw and Pitch tags, which load reads back; Minecraft
        // saves Pos, Motion and Rotation lists instead, so the formats do not mix.
        tag.putDouble("X", getX()); tag.putDouble("Y", getY()); tag.putDouble("Z", getZ());
        tag.putDouble("VX", deltaMovement.x); tag.putDouble("VY", deltaMovement.y); tag.putDouble("VZ", deltaMovement.z);
        tag.putFloat("Yaw", yRot);
        tag.putFloat("Pitch", xRot);
        tag.putUUID("UUID", uuid);
        tag.putInt("Fire", remainingFireTicks);
        if (persistentData != null) tag.put("NeoForgeData", persistentData.copy());
        addAdditionalSaveData(tag);
        return tag;
    }
    public void load(CompoundTag tag) {
        setPos(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"));
        setDeltaMovement(tag.getDouble("VX"), tag.getDouble("VY"), tag.getDouble("VZ"));
        setYRot(tag.getFloat("Yaw"));
        setXRot(tag.getFloat("Pitch"));
        if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
        remainingFireTicks = tag.getInt("Fire");
        if (tag.contains("NeoForgeData")) persistentData = tag.getCompound("NeoForgeData");
        setOldPosAndRot();
        readAdditionalSaveData(tag);
    }

    public String toString() { return getClass().getSimpleName() + "#" + id + position; }

    public enum RemovalReason {
        KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION
    }
}
