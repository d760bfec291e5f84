package dev.zenlara.weapons.range;

import dev.zenlara.weapons.core.ModRegistry;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * A carrier that runs a paper target along a track between a home position, where paper is put on and taken off by
 * hand, and an end position.
 */
public class TargetCarrier extends Entity {
    /**
     * Blocks per tick.
     */
    public static final double SPEED = 0.25;

    /**
     * Height of the paper's centre above the carrier's position.
     */
    public static final double HALF = 0.45;

    // Paper target on the carrier.
    private static final EntityDataAccessor<ItemStack> PAPER = SynchedEntityData.defineId(TargetCarrier.class, EntityDataSerializers.ITEM_STACK);
    /**
     * Both ends are synced so the client can move the carrier itself in tick().
     */
    private static final EntityDataAccessor<Vector3f> HOME = SynchedEntityData.defineId(TargetCarrier.class, EntityDataSerializers.VECTOR3);
    private static final EntityDataAccessor<Vector3f> END = SynchedEntityData.defineId(TargetCarrier.class, EntityDataSerializers.VECTOR3);
    // Whether it is headed for the end rather than home.
    private static final EntityDataAccessor<Boolean> OUT = SynchedEntityData.defineId(TargetCarrier.class, EntityDataSerializers.BOOLEAN);
    // Direction the track runs.
    private static final EntityDataAccessor<Byte> WAY = SynchedEntityData.defineId(TargetCarrier.class, EntityDataSerializers.BYTE);
    // Height of the rail relative to the paper's centre: positive above it, negative below it.
    private static final EntityDataAccessor<Float> RAIL = SynchedEntityData.defineId(TargetCarrier.class, EntityDataSerializers.FLOAT);

    /**
     * Station that laid this carrier's track.
     */
    @Nullable
    private BlockPos station;

    public TargetCarrier(EntityType<? extends TargetCarrier> type, Level level) {
        super(type, level);
        // Position changes only through setPos, so collision and gravity must not move it.
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(PAPER, ItemStack.EMPTY);
        builder.define(HOME, new Vector3f());
        builder.define(END, new Vector3f());
        builder.define(OUT, false);
        // North as a placeholder until a track is laid.
        builder.define(WAY, (byte) Direction.NORTH.get2DDataValue());
        // Rail above the paper by default.
        builder.define(RAIL, 1.0F);
    }

    /**
     * Sets the station, both ends, the track's direction and the rail offset.
     */
    void lay(BlockPos station, Vec3 home, Vec3 end, Direction way, float rail) {
        this.station = station;
        this.entityData.set(HOME, home.toVector3f());
        this.entityData.set(END, end.toVector3f());
        this.entityData.set(WAY, (byte) way.get2DDataValue());
        this.entityData.set(RAIL, rail);
        // A carrier that is not on the new line, or behind its home, snaps to the end it is headed for.
        Vec3 at = this.position();
        Vec3 line = Vec3.atLowerCornerOf(way.getNormal());
        // t is the distance from home along the track. For example, home at x 10, track running
        // east, carrier at x 12.5 gives 2.5.
        double t = at.subtract(home).dot(line);
        if (home.add(line.scale(t)).distanceToSqr(at) > 0.05 * 0.05 || t < -0.05) {
            this.setPos(this.out() ? end : home);
        }
    }

    public Vec3 home() {
        return new Vec3(this.entityData.get(HOME));
    }

    public Vec3 end() {
        return new Vec3(this.entityData.get(END));
    }

    public boolean out() {
        return this.entityData.get(OUT);
    }

    /**
     * Sends the carrier out or calls it back.
     */
    void go(boolean out) {
        // Sending it the way it already goes changes nothing and plays no motor sound.
        if (out == this.out()) {
            return;
        }

        this.entityData.set(OUT, out);
        this.playSound(ModRegistry.sound("target_motor"), 0.7F, 1.35F);
    }

    /**
     * Whether it has been called back and is within the given distance of home.
     */
    public boolean home(double slack) {
        return !this.out() && this.position().distanceToSqr(this.home()) < slack * slack;
    }

    public Direction way() {
        return Direction.from2DDataValue(this.entityData.get(WAY));
    }

    public float rail() {
        return this.entityData.get(RAIL);
    }

    public ItemStack paper() {
        return this.entityData.get(PAPER);
    }

    void setPaper(ItemStack paper) {
        this.entityData.set(PAPER, paper);
    }

    @Override
    public void tick() {
        super.tick();
        Vec3 at = this.position();
        Vec3 goal = this.out() ? this.end() : this.home();
        Vec3 to = goal.subtract(at);
        double far = to.length();
        // Once at the goal the distance is 0, so nothing is divided by it and the arrival sound
        // does not repeat every tick.
        if (far > 1.0E-4) {
            // Moves 0.25 blocks per tick (5 blocks per second). The last step snaps onto the goal
            // instead of overshooting.
            this.setPos(far <= SPEED ? goal : at.add(to.scale(SPEED / far)));
            if (far <= SPEED && !this.level().isClientSide) {
                // Arrival sound.
                this.level().playSound(null, goal.x, goal.y, goal.z, SoundEvents.IRON_TRAPDOOR_CLOSE, SoundSource.BLOCKS, 0.5F, 1.6F);
            }
        }

        // Every two seconds, a carrier whose station or track is gone breaks loose.
        if (!this.level().isClientSide && this.tickCount % 40 == 0 && !this.belongs()) {
            this.breakLoose();
        }
    }

    /**
     * Whether the carrier still has a station that owns it and track at its rail. Positions in unloaded chunks count as
     * still there.
     */
    private boolean belongs() {
        if (this.station == null) {
            return false;
        }
        // A station in an unloaded chunk is not checked. This keeps its carriers from breaking
        // loose just because that chunk is gone.
        if (this.level().isLoaded(this.station)) {
            if (!(this.level().getBlockEntity(this.station) instanceof RangeStationBlockEntity owner) || !owner.owns(this)) {
                return false;
            }
        }

        // The paper's centre plus the rail offset, pushed 0.1 further from the paper so the point
        // lands inside the track block. For example, rail 1.0 checks 1.55 above the carrier.
        Vec3 rail = this.position().add(0.0, HALF + this.rail() + (this.rail() > 0.0F ? 0.1 : -0.1), 0.0);
        BlockPos under = BlockPos.containing(rail);
        return !this.level().isLoaded(under)
            || this.level().getBlockState(under).getBlock() instanceof TargetTrackBlock;
    }

    /**
     * Drops the paper and removes the carrier.
     */
    void breakLoose() {
        if (!this.paper().isEmpty()) {
            this.spawnAtLocation(this.paper().copy(), (float) HALF);
        }

        this.setPaper(ItemStack.EMPTY);
        this.discard();
    }

    /**
     * Where a ray meets the paper on this carrier, if it does closer than the limit.
     */
    @Nullable
    Ranges.Hit paperHit(Vec3 eye, Vec3 direction, double limit) {
        if (!(this.paper().getItem() instanceof PaperTargetItem item)) {
            return null;
        }

        PaperFace face = item.face;
        Direction way = this.way();
        // The paper stands upright across the track, facing back along it.
        Vec3 normal = Vec3.atLowerCornerOf(way.getOpposite().getNormal());
        Vec3 right = Vec3.atLowerCornerOf(way.getClockWise().getNormal());
        Vec3 middle = this.position().add(0.0, HALF, 0.0);
        double across = direction.dot(normal);
        // A ray running along the paper's plane never meets it.
        if (Math.abs(across) < 1.0E-6) {
            return null;
        }

        // t is measured in lengths of direction, the same unit as the limit. Hits behind the eye
        // are rejected.
        double t = middle.subtract(eye).dot(normal) / across;
        if (t <= 0.0 || t >= limit) {
            return null;
        }

        Vec3 at = eye.add(direction.scale(t));
        Vec3 on = at.subtract(middle);
        // Maps to 0..1 across the face, with y = 0 at the top. On a face 1 wide, 0.25 to the right
        // gives x = 0.75.
        double x = on.dot(right) / face.width + 0.5;
        double y = 0.5 - on.y / face.height;
        if (x < 0.0 || x > 1.0 || y < 0.0 || y > 1.0) {
            return null;
        }

        return new Ranges.Hit(t, at, null, this, 1, x, y);
    }

    /**
     * Punches a hole into the paper.
     */
    void punch(double x, double y, float size) {
        // A new stack is punched and set, so the entity data receives a changed value to send.
        ItemStack sheet = this.paper().copy();
        PaperTargetItem.punch(sheet, new PaperFace.Hole((float) x, (float) y, size));
        this.setPaper(sheet);
    }

    // Paper is put on and taken off only while the carrier is home.
    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        // Paper only changes hands within 0.05 blocks of home after being called back.
        if (!this.home(0.05)) {
            return InteractionResult.PASS;
        }

        ItemStack held = player.getItemInHand(hand);
        if (this.paper().isEmpty() && held.getItem() instanceof PaperTargetItem) {
            // The client reports success without changing anything; the server changes the paper.
            if (!this.level().isClientSide) {
                // Only one sheet is taken from the held stack.
                this.setPaper(held.copyWithCount(1));
                held.consume(1, player);
                this.playSound(SoundEvents.BOOK_PAGE_TURN, 1.0F, 1.0F);
            }

            return InteractionResult.sidedSuccess(this.level().isClientSide);
        }

        if (!this.paper().isEmpty() && held.isEmpty()) {
            if (!this.level().isClientSide) {
                player.setItemInHand(hand, this.paper().copy());
                this.setPaper(ItemStack.EMPTY);
                this.playSound(SoundEvents.BOOK_PAGE_TURN, 1.0F, 1.3F);
            }

            return InteractionResult.sidedSuccess(this.level().isClientSide);
        }

        return InteractionResult.PASS;
    }

    @Override
    public boolean isPickable() {
        return !this.isRemoved();
    }

    @Override
    public AABB getBoundingBoxForCulling() {
        double rail = HALF + this.rail();
        // Widens the box to include the rail, so the rail is not culled while the carrier itself
        // is off screen.
        return this.getBoundingBox().minmax(new AABB(this.getX() - 0.30, this.getY() + rail - 0.30, this.getZ() - 0.30, this.getX() + 0.30, this.getY() + rail + 0.30, this.getZ() + 0.30));
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Carriers cannot be damaged.
        return false;
    }

    @Override
    public void lerpTo(double x, double y, double z, float yRot, float xRot, int steps) {
        // The client moves the carrier itself; only large corrections from the server are applied.
        if (this.position().distanceToSqr(x, y, z) > 1.0) {
            // The threshold is squared, so the server position is applied only more than 1 block
            // away.
            this.setPos(x, y, z);
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (this.station != null) {
            tag.put("Station", NbtUtils.writeBlockPos(this.station));
        }

        tag.put("Home", vector(this.home()));
        tag.put("End", vector(this.end()));
        tag.putBoolean("Out", this.out());
        tag.putByte("Way", this.entityData.get(WAY));
        tag.putFloat("Rail", this.rail());
        if (!this.paper().isEmpty()) {
            tag.put("Paper", this.paper().save(this.registryAccess()));
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        this.station = NbtUtils.readBlockPos(tag, "Station").orElse(null);
        this.entityData.set(HOME, vector(tag.getCompound("Home")).toVector3f());
        this.entityData.set(END, vector(tag.getCompound("End")).toVector3f());
        this.entityData.set(OUT, tag.getBoolean("Out"));
        this.entityData.set(WAY, tag.getByte("Way"));
        this.entityData.set(RAIL, tag.getFloat("Rail"));
        // A sheet that fails to parse is loaded as no paper.
        this.entityData.set(PAPER, tag.contains("Paper")
            ? ItemStack.parse(this.registryAccess(), tag.getCompound("Paper")).orElse(ItemStack.EMPTY)
            : ItemStack.EMPTY);
    }

    private static CompoundTag vector(Vec3 v) {
        CompoundTag tag = new CompoundTag();
        tag.putDouble("X", v.x);
        tag.putDouble("Y", v.y);
        tag.putDouble("Z", v.z);
        return tag;
    }

    private static Vec3 vector(CompoundTag tag) {
        return new Vec3(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"));
    }

    /**
     * Creates a carrier at home on the given track and adds it to the level.
     */
    static TargetCarrier make(ServerLevel level, BlockPos station, Vec3 home, Vec3 end, Direction way, float rail) {
        TargetCarrier carrier = new TargetCarrier(ModRegistry.TARGET_CARRIER.get(), level);
        // Placed at home before lay(), so its on-track check finds it on the line and does not
        // move it.
        carrier.setPos(home);
        carrier.lay(station, home, end, way, rail);
        level.addFreshEntity(carrier);
        return carrier;
    }
}
