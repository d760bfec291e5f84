package dev.zenlara.weapons.missile;

import dev.zenlara.weapons.compat.Shields;
import dev.zenlara.weapons.core.ModRegistry;

import java.util.Comparator;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.IEntityWithComplexSpawn;

/**
 * A missile in flight. It sits on its pad for a warm-up, then flies in one of three modes (see {@link Flight}).
 * Shields stop it unless it carries an EMP warhead; {@link #disable} knocks it out of the air.
 *
 * The flight path is a function of the integer age, so the client computes the same path as the server from
 * the spawn data.
 */
public class MissileEntity extends Entity implements IEntityWithComplexSpawn {
    /**
     * Stored as the warhead's ordinal so the client knows the warhead. Saves use the warhead's
     * string id instead.
     */
    private static final EntityDataAccessor<Integer> WARHEAD =
            SynchedEntityData.defineId(MissileEntity.class, EntityDataSerializers.INT);
    /**
     * Synced so the client learns when the missile starts falling and switches to following server
     * positions in lerpTo.
     */
    private static final EntityDataAccessor<Boolean> DEAD =
            SynchedEntityData.defineId(MissileEntity.class, EntityDataSerializers.BOOLEAN);
    /** Region ticket renewed around the missile every tick so its chunks stay loaded while it flies. */
    private static final TicketType<Integer> TICKET =
            TicketType.create("arsenal_missile", Integer::compareTo, 40);

    /** Holds the chunks around a launch pad loaded. */
    private static final TicketType<BlockPos> LAUNCH =
            TicketType.create("arsenal_launch", Comparator.comparingLong(BlockPos::asLong), 100);

    /** Keeps the chunks around a launch pad loaded. */
    public static void holdPad(ServerLevel level, BlockPos pad) {
        // Radius 3 around the pad's chunk. The ticket type lapses after 100 ticks, so this must be
        // called again to keep the pad loaded.
        level.getChunkSource().addRegionTicket(LAUNCH, new ChunkPos(pad), 3, pad);
    }

    /** Default ticks a missile waits on its pad before it starts flying (1.5s). */
    public static final int WARMUP = 30;

    private Vec3 from = Vec3.ZERO;
    private Vec3 target = Vec3.ZERO;
    /**
     * Flight time of the CURVE arc in ticks. The constructor clamps it to 100..1500.
     */
    private int flight = 100;
    private double apex = 40;
    private int age;
    @Nullable private UUID owner;

    /**
     * How a missile flies. CURVE is the ballistic strike: an arc from the pad onto a target. STRAIGHT flies a fixed
     * heading; with a target it strikes there, without one it falls once its fuel runs out. HUNT is the seeker: it
     * steers onto the nearest hostile missile in flight and intercepts it in the air.
     */
    public enum Flight { CURVE, STRAIGHT, HUNT }
    private Flight mode = Flight.CURVE;
    private int warm = WARMUP;

    // State for the STRAIGHT and HUNT modes.
    private Vec3 way = new Vec3(0, 1, 0);
    private double speed, reach;
    private boolean aimed;
    @Nullable private UUID quarry;
    private boolean spent;

    // Flight tuning.
    private static final int LIFT = 8;          // ticks a straight run accelerates before cruising
    private static final double HUNT_TOP = 5.0;      // top hunting pace, blocks per tick
    private static final double PROXIMITY = 4.0;   // closest approach that counts as an intercept, blocks
    private static final int HUNT_FUEL = 260;        // ~13s of hunting, then self-detonate mid-air

    public MissileEntity(EntityType<? extends MissileEntity> type, Level level) {
        super(type, level);
        noPhysics = true;
        // Always rendered, even when its bounding box is off screen.
        noCulling = true;
        setXRot(-90f);
        xRotO = -90f;
    }

    public MissileEntity(Level level, Warhead warhead, Vec3 from, Vec3 target, @Nullable Entity owner) {
        this(ModRegistry.MISSILE.get(), level);
        entityData.set(WARHEAD, warhead.ordinal());
        this.from = from;
        this.target = target;
        this.owner = owner == null ? null : owner.getUUID();

        // Horizontal distance only; height difference does not lengthen the flight.
        double across = Math.sqrt(Mth.square(target.x - from.x) + Mth.square(target.z - from.z));
        // For example, 500 blocks across gives an 800-tick flight and a 225-block apex. 50 blocks
        // clamps to 100 ticks and 30 blocks; 1000 clamps to 1500 ticks and 300 blocks.
        this.flight = (int) Mth.clamp(across * 1.6, 100, 1500);
        this.apex = Mth.clamp(across * 0.45, 30, 300);
        setPos(from);
    }

    /**
     * A missile that flies from {@code tail} along {@code way} after {@code warm} ticks. With a target it stops
     * short of it by the warhead's length and strikes there; without one it flies {@code fuel} blocks and then falls.
     */
    public static MissileEntity straight(Level level, Warhead warhead, Vec3 tail, Vec3 way, double speed,
            @Nullable Vec3 target, double fuel, int warm, @Nullable Entity owner) {
        MissileEntity missile = new MissileEntity(ModRegistry.MISSILE.get(), level);
        missile.entityData.set(WARHEAD, warhead.ordinal());
        missile.mode = Flight.STRAIGHT;
        missile.from = tail;
        missile.way = way.normalize();
        missile.speed = speed;
        missile.warm = warm;
        missile.aimed = target != null;
        // Stops the tail one warhead length short so the nose ends at the target. A target closer
        // than that gives 0, which ends the run on the first flying tick.
        missile.reach = target != null ? Math.max(0, tail.distanceTo(target) - warhead.length()) : fuel;
        // Without a target, this is the nose's end point after the fuel run. impact() reports it.
        missile.target = target != null ? target : tail.add(missile.way.scale(fuel + warhead.length()));
        missile.owner = owner == null ? null : owner.getUUID();
        missile.setPos(tail);
        missile.face(missile.way);
        return missile;
    }

    /**
     * A seeker that starts along {@code way} and steers onto {@code quarry}, or onto the nearest hostile missile
     * when {@code quarry} is null or no longer flying.
     */
    public static MissileEntity hunter(Level level, Warhead warhead, Vec3 tail, Vec3 way, int warm,
            @Nullable MissileEntity quarry, @Nullable Entity owner) {
        MissileEntity missile = new MissileEntity(ModRegistry.MISSILE.get(), level);
        missile.entityData.set(WARHEAD, warhead.ordinal());
        missile.mode = Flight.HUNT;
        missile.from = tail;
        // Kept non-null for saving and spawn data; impact() never reports it for a seeker.
        missile.target = tail;
        missile.way = way.normalize();
        missile.warm = warm;
        missile.quarry = quarry == null ? null : quarry.getUUID();
        missile.owner = owner == null ? null : owner.getUUID();
        missile.setPos(tail);
        missile.face(missile.way);
        return missile;
    }

    /** Point the yaw/pitch along {@code dir}, previous rotation included so nothing is interpolated. */
    private void face(Vec3 dir) {
        // Yaw is left alone when flying straight up or down, where atan2 of two near-zero values
        // gives no useful heading.
        if (dir.horizontalDistanceSqr() > 1.0e-6) setYRot((float) (Mth.atan2(-dir.x, dir.z) * Mth.RAD_TO_DEG));
        setXRot((float) (-Mth.atan2(dir.y, dir.horizontalDistance()) * Mth.RAD_TO_DEG));
        yRotO = getYRot();
        xRotO = getXRot();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(WARHEAD, 0);
        builder.define(DEAD, false);
    }

    public Warhead warhead() {
        return Warhead.byOrdinal(entityData.get(WARHEAD));
    }

    /** The launch-to-target arc: eased horizontally, parabolic in altitude. Pure in {@code share}. */
    private Vec3 at(double share) {
        // At share 0.5 the horizontal ease is also 0.5 and the height term is 4·apex·0.25 = apex.
        // So apex is the peak height above the straight launch-to-target line.
        double along = share * share * (3 - 2 * share);   // smoothstep eases the horizontal travel in and out
        return new Vec3(
                Mth.lerp(along, from.x, target.x),
                Mth.lerp(share, from.y, target.y) + 4 * apex * share * (1 - share),
                Mth.lerp(along, from.z, target.z));
    }

    /** Direction the missile is facing, from its pose. */
    public Vec3 heading() {
        return Vec3.directionFromRotation(getXRot(), getYRot());
    }

    private boolean dead() {
        return entityData.get(DEAD);
    }

    /** True for a seeker. */
    public boolean hunting() {
        return mode == Flight.HUNT;
    }

    /** True once the warm-up is over, until the missile is disabled. */
    public boolean flying() {
        // With warm 30, a missile counts as flying from age 31.
        return age > warm && !dead();
    }

    @Nullable
    public Vec3 impact() {
        return dead() || mode == Flight.HUNT ? null : target;
    }

    /** The middle of the hull. */
    public Vec3 middle() {
        // The entity position is the tail; the hull extends one warhead length along the heading.
        return position().add(heading().scale(warhead().length() * 0.5));
    }

    @Nullable
    public UUID owner() {
        return owner;
    }

    /** Blows this missile up in the air with effects only; its warhead does not go off. */
    public void shootDown(ServerLevel level) {
        Vec3 at = middle();
        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, at.x, at.y, at.z, 1, 0, 0, 0, 0);
        level.sendParticles(ParticleTypes.LARGE_SMOKE, at.x, at.y, at.z, 50, 1.6, 1.6, 1.6, 0.08);
        level.sendParticles(ParticleTypes.FLAME, at.x, at.y, at.z, 30, 1.0, 1.0, 1.0, 0.12);
        level.playSound(null, at.x, at.y, at.z, SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.BLOCKS, 10.0F, 0.75F);
        // Removed without Blasts.detonate, so no warhead effect happens.
        discard();
    }

    @Override
    public void tick() {
        super.tick();

        boolean client = level().isClientSide;
        // The ticket is renewed each tick, keyed by entity id. It lapses 40 ticks after the
        // missile stops ticking.
        if (client)
            trail();
        else
            ((ServerLevel) level()).getChunkSource().addRegionTicket(TICKET, chunkPosition(), 3, getId());
        // Age is counted before every check below, so the first tick sees age 1.
        age++;

        // Only the server moves a falling missile; the client follows through lerpTo.
        if (dead()) {
            if (!client) fall((ServerLevel) level());
            return;
        }
        if (age == 1 && !client)
            level().playSound(null, getX(), getY(), getZ(), ModRegistry.sound("missile_launch"),
                    SoundSource.BLOCKS, 8.0F, 1.0F);

        if (age <= warm) return;   // still waiting on the pad

        switch (mode) {
            case CURVE -> curve(client);
            case STRAIGHT -> straight(client);
            // A seeker's steering depends on other entities, so only the server runs it; clients
            // follow via lerpTo.
            case HUNT -> { if (!client) hunt((ServerLevel) level()); }
        }
    }

    /** The ballistic strike: ride the eased arc onto the target, bursting in the air for airburst warheads. */
    private void curve(boolean client) {
        // share = t²(2 − t) starts slow and reaches speed 1 at the end; at t = 0.5 it is 0.375.
        double time = Math.min(1.0, (double) (age - warm) / flight);
        double share = time * time * (2 - time);
        Warhead warhead = warhead();
        // No collision checks for the first 16 flight ticks, so the missile can clear its pad.
        // Entities are never tested on the arc.
        if (!step(at(share), client, false, 16)) return;

        Vec3 nose = position().add(heading().scale(warhead.length()));

        // Airburst warheads go off once, past mid-flight, the nose is within their burst height above the target.
        // Server only: it discards the missile.
        if (!client && warhead.burstHeight() > 0 && time > 0.50 && nose.y - target.y <= warhead.burstHeight()) {
            explode((ServerLevel) level(), nose, heading());
            return;
        }
        // At the end of the arc it explodes at the nose even if nothing was hit.
        if (!client && time >= 1.0) explode((ServerLevel) level(), nose, heading());
    }

    /**
     * Fly the straight run: accelerate for {@link #LIFT} ticks, then cruise at {@code speed} until {@code reach}
     * is covered. Both sides run the same curve; the server decides what happens at the end.
     */
    private void straight(boolean client) {
        double t = age - warm;
        // Acceleration phase: gone = speed·t²/(2·LIFT). At t = LIFT both formulas give
        // speed·LIFT/2, so distance is continuous. With speed 2: 8 blocks at t = 8, 12 blocks at t
        // = 10.
        double gone = t <= LIFT ? speed * t * t / (2 * LIFT) : speed * (t - LIFT * 0.5);
        if (gone >= reach) {
            if (client) return;   // the end of the run is the server's call
            if (aimed)
                explode((ServerLevel) level(), position().add(heading().scale(warhead().length())), heading());
            else {
                // Out of fuel: it keeps its momentum, falls, and still explodes where it lands.
                spent = true;
                // The fall starts at cruise velocity. Setting DEAD syncs the change to clients.
                setDeltaMovement(way.scale(speed));
                entityData.set(DEAD, true);
            }
            return;
        }
        // Collision checks start 2 ticks into flight and include entities.
        step(from.add(way.scale(gone)), client, true, 2);
    }

    /**
     * Steer toward the quarry while building up to {@link #HUNT_TOP}. Detonates when it passes within
     * {@link #PROXIMITY} of the quarry, when it hits something, or when it runs out of fuel.
     */
    private void hunt(ServerLevel level) {
        int t = age - warm;
        Warhead warhead = warhead();
        MissileEntity prey = quarry(level);

        // Slow off the pad, then build to full pace.
        double pace = Math.min(HUNT_TOP, 0.8 + t * 0.16);

        Vec3 here = position();
        Vec3 centre = middle();
        // For the first 6 ticks it holds its launch direction.
        if (prey != null && t > 6) {
            // Aim where the quarry will be when this missile arrives, with the lead capped at 40 ticks. Turn gently
            // at first, then harder.
            Vec3 at = prey.middle();
            // Lead time is the distance divided by the current pace, in ticks.
            Vec3 lead = at.add(prey.getDeltaMovement().scale(Math.min(40, at.distanceTo(centre) / pace)));
            // At most 6° per tick until t = 20, then 15°.
            way = turn(way, lead.subtract(centre).normalize(), Math.toRadians(t < LIFT + 12 ? 6 : 15));
        }

        // Test the point nearest the quarry on the segment the hull covers this tick, so a fast missile
        // cannot fly through it between ticks.
        Vec3 next = here.add(way.scale(pace));
        if (prey != null) {
            Vec3 a = centre;
            // The hull's middle after this tick's move.
            Vec3 b = next.add(way.scale(warhead.length() * 0.5));
            Vec3 q = prey.middle();
            Vec3 ab = b.subtract(a);
            // Projection of the quarry onto the segment, clamped to its ends. The max guards
            // against division by zero.
            double along = Mth.clamp(q.subtract(a).dot(ab) / Math.max(1.0e-6, ab.lengthSqr()), 0, 1);
            Vec3 nearest = a.add(ab.scale(along));
            if (nearest.distanceTo(q) < PROXIMITY) {
                // The quarry is destroyed without its warhead; only the seeker's own warhead goes
                // off.
                prey.shootDown(level);
                explode(level, nearest, way);
                return;
            }
        }

        // Runs on the server only, so client is false. No entity checks; collisions start after 4
        // ticks.
        if (!step(next, false, false, 4)) return;   // it struck something and is gone
        // Fuel counts ticks after the warm-up: 260 ticks then a mid-air blast.
        if (t > HUNT_FUEL) explode(level, middle(), way);
    }

    /**
     * The missile it is already chasing, while that one is still flying; otherwise the nearest flying missile
     * within 160 blocks that is not a seeker and not launched by the same owner.
     */
    @Nullable
    private MissileEntity quarry(ServerLevel level) {
        // Keep the current quarry so the seeker doesn't switch targets every tick.
        if (quarry != null && level.getEntity(quarry) instanceof MissileEntity prey
                && !prey.isRemoved() && prey.flying())
            return prey;

        MissileEntity best = null;
        double nearest = Double.MAX_VALUE;
        // The search box is a cube extending 160 blocks on each axis, not a sphere.
        for (var other : level.getEntitiesOfClass(MissileEntity.class, getBoundingBox().inflate(160))) {
            if (other == this || other.hunting() || !other.flying()) continue;
            // Only missiles with a known, matching owner are spared; ownerless missiles can be
            // chased by anyone.
            if (owner != null && owner.equals(other.owner)) continue;

            double far = other.distanceToSqr(this);
            if (far < nearest) {
                nearest = far;
                best = other;
            }
        }
        // Cleared when nothing qualifies, so the search runs again next tick.
        quarry = best == null ? null : best.getUUID();
        return best;
    }

    /** Rotate {@code from} onto {@code to} by at most {@code most} radians. */
    private static Vec3 turn(Vec3 from, Vec3 to, double most) {
        // Both vectors are unit length. The clamp keeps rounding error out of acos's domain.
        double cos = Mth.clamp(from.dot(to), -1, 1);
        if (Math.acos(cos) <= most) return to;

        // The part of to perpendicular to from; straight up when the two are (anti)parallel.
        Vec3 side = to.subtract(from.scale(cos));
        side = side.lengthSqr() < 1.0e-9 ? new Vec3(0, 1, 0) : side.normalize();
        // The result is exactly the angle most away from from, toward to.
        return from.scale(Math.cos(most)).add(side.scale(Math.sin(most))).normalize();
    }

    /**
     * Advance to {@code next}. On the server, once {@code clear} ticks past the warm-up, the nose's path is checked
     * for shields, then (if {@code entities}) for entities, then for blocks. Returns false if the missile was removed.
     */
    private boolean step(Vec3 next, boolean client, boolean entities, int clear) {
        Vec3 here = position();
        Vec3 step = next.subtract(here);
        // A zero step would have no direction to normalize, so the missile stays put with no
        // checks.
        if (step.lengthSqr() <= 1.0e-8) return true;

        Warhead warhead = warhead();
        Vec3 way = step.normalize();
        // The current nose uses the old heading and the next nose the new direction, so the tested
        // segment follows the turn.
        Vec3 nose = here.add(heading().scale(warhead.length()));
        Vec3 noseNext = next.add(way.scale(warhead.length()));
        if (!client && age > warm + clear) {
            BlockHitResult hit = level().clip(new ClipContext(nose, noseNext,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
            BlockHitResult shield = Shields.clip(level(), nose, noseNext);
            // The shield wins when no block is hit, or when it is at least as close as the block,
            // ties included.
            if (shield.getType() != HitResult.Type.MISS
                    && (hit.getType() == HitResult.Type.MISS
                    || shield.getLocation().distanceToSqr(nose) <= hit.getLocation().distanceToSqr(nose) + 1.0e-6)) {
                discard();
                ServerLevel server = (ServerLevel) level();
                if (warhead == Warhead.EMP) {
                    // Moves the blast point 0.02 blocks out along the shield face's normal, onto
                    // the side the missile came from.
                    Vec3 outside = shield.getLocation().add(Vec3.atLowerCornerOf(shield.getDirection().getNormal()).scale(0.02));
                    Blasts.detonate(server, warhead, outside, way, owner == null ? null : server.getEntity(owner));
                    Shields.breach(server, shield);
                } else {
                    Shields.impact(server, shield.getLocation());
                }
                return false;
            }
            Vec3 end = hit.getType() != HitResult.Type.MISS ? hit.getLocation() : noseNext;
            if (entities) {
                // The search ends at the block hit, so entities behind a wall are not struck. The
                // owner is immune for the first 12 flight ticks.
                EntityHitResult struck = ProjectileUtil.getEntityHitResult(level(), this, nose, end,
                        new AABB(nose, end).inflate(1.0), other -> other.isPickable() && !other.isSpectator()
                                && !(other instanceof MissileEntity)
                                && (age > warm + 12 || owner == null || !other.getUUID().equals(owner)));
                if (struck != null) {
                    explode((ServerLevel) level(), struck.getLocation(), way);
                    return false;
                }
            }
            if (hit.getType() != HitResult.Type.MISS) {
                explode((ServerLevel) level(), hit.getLocation(), way);
                return false;
            }
        }

        setPos(next);
        // A later fall starts from this velocity, and seekers use it to lead their aim.
        setDeltaMovement(step);
        if (way.horizontalDistanceSqr() > 1.0e-6) setYRot((float) (Mth.atan2(-way.x, way.z) * Mth.RAD_TO_DEG));
        setXRot((float) (-Mth.atan2(way.y, way.horizontalDistance()) * Mth.RAD_TO_DEG));
        return true;
    }

    /**
     * Curved and straight flights are computed on the client as well, so server position updates are ignored
     * for them; only a falling missile or a seeker follows the server's positions.
     */
    @Override
    public void lerpTo(double x, double y, double z, float yRot, float xRot, int steps) {
        // HUNT and dead missiles are moved only on the server, so only they need server positions.
        if (dead() || mode == Flight.HUNT) super.lerpTo(x, y, z, yRot, xRot, steps);
    }

    /**
     * Fields must be read in this exact order in readSpawnData.
     */
    @Override
    public void writeSpawnData(RegistryFriendlyByteBuf buf) {
        buf.writeVec3(from);
        buf.writeVec3(target);
        buf.writeVarInt(flight);
        buf.writeDouble(apex);
        buf.writeVarInt(age);
        buf.writeByte(mode.ordinal());
        buf.writeVarInt(warm);
        buf.writeVec3(way);
        buf.writeDouble(speed);
        buf.writeDouble(reach);
        buf.writeBoolean(aimed);
    }

    @Override
    public void readSpawnData(RegistryFriendlyByteBuf buf) {
        from = buf.readVec3();
        target = buf.readVec3();
        // At least 1, because curve divides by flight.
        flight = Math.max(1, buf.readVarInt());
        apex = buf.readDouble();
        age = buf.readVarInt();   // join mid-flight: resume the arc where the server already is
        // Flight's constant order is part of the spawn and save format.
        mode = Flight.values()[buf.readByte()];
        warm = buf.readVarInt();
        way = buf.readVec3();
        speed = buf.readDouble();
        reach = buf.readDouble();
        aimed = buf.readBoolean();
    }

    /** Knock the missile out so it falls under {@link #fall}; has no effect during the warm-up. */
    public void disable() {
        // A missile still on its pad cannot be disabled.
        if (age <= warm) return;
        entityData.set(DEAD, true);
    }

    /**
     * Fall under gravity. A spent rocket explodes where it lands; a disabled one just crashes with smoke.
     */
    private void fall(ServerLevel level) {
        Vec3 here = position();
        // Each tick velocity keeps 99% and loses 0.08 blocks/tick vertically.
        Vec3 step = getDeltaMovement().scale(0.99).add(0, -0.08, 0);
        BlockHitResult hit = level.clip(new ClipContext(here, here.add(step),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit.getType() != HitResult.Type.MISS && spent) {
            explode(level, hit.getLocation(), step.normalize());
            return;
        }
        if (hit.getType() != HitResult.Type.MISS) {
            level.playSound(null, hit.getLocation().x, hit.getLocation().y, hit.getLocation().z,
                    SoundEvents.ANVIL_LAND, SoundSource.BLOCKS, 3.0F, 0.6F);
            level.sendParticles(ParticleTypes.LARGE_SMOKE, hit.getLocation().x, hit.getLocation().y,
                    hit.getLocation().z, 30, 0.8, 0.8, 0.8, 0.05);
            discard();
            return;
        }

        setDeltaMovement(step);
        setPos(here.add(step));
        if (step.horizontalDistanceSqr() > 1.0e-6) setYRot((float) (Mth.atan2(-step.x, step.z) * Mth.RAD_TO_DEG));
        setXRot((float) (-Mth.atan2(step.y, step.horizontalDistance()) * Mth.RAD_TO_DEG));

        // Removed 64 blocks below the world's lowest build height.
        if (getY() < level.getMinBuildHeight() - 64) discard();   // fell out of the world
    }

    /** Remove the missile and set off its warhead at {@code where}. */
    private void explode(ServerLevel level, Vec3 where, Vec3 way) {
        // Removed before detonating.
        discard();
        Blasts.detonate(level, warhead(), where, way, owner == null ? null : level.getEntity(owner));
    }

    /**
     * Client-side exhaust: flame behind the missile, plus a smoke trail in flight or smoke billowing out
     * around it while it stands still.
     */
    private void trail() {
        Vec3 moved = new Vec3(getX() - xo, getY() - yo, getZ() - zo);
        boolean lifted = moved.lengthSqr() > 1.0e-6;
        // Exhaust points opposite the movement, or straight down when the missile is standing
        // still.
        Vec3 back = lifted ? moved.normalize().scale(-1) : new Vec3(0, -1, 0);

        for (int i = 0; i < 4; i++) {
            double speed = 0.15 + random.nextDouble() * 0.25;
            level().addAlwaysVisibleParticle(ParticleTypes.FLAME, true,
                    getX() + (random.nextDouble() - 0.5) * 0.3,
                    getY() + (random.nextDouble() - 0.5) * 0.3,
                    getZ() + (random.nextDouble() - 0.5) * 0.3,
                    back.x * speed, back.y * speed, back.z * speed);
        }

        if (lifted) {
            level().addAlwaysVisibleParticle(ParticleTypes.CAMPFIRE_SIGNAL_SMOKE, true, getX(), getY(), getZ(),
                    back.x * 0.02, 0.005, back.z * 0.02);
            // Large smoke on every other tick only.
            if (tickCount % 2 == 0)
                level().addAlwaysVisibleParticle(ParticleTypes.LARGE_SMOKE, true,
                        getX(), getY(), getZ(), back.x * 0.1, back.y * 0.1, back.z * 0.1);
        } else {
            for (int i = 0; i < 3; i++) {
                double turn = random.nextDouble() * Mth.TWO_PI;
                double speed = 0.08 + random.nextDouble() * 0.12;
                level().addAlwaysVisibleParticle(ParticleTypes.CAMPFIRE_COSY_SMOKE, true,
                        getX(), getY() + 0.2, getZ(),
                        Math.cos(turn) * speed, 0.01, Math.sin(turn) * speed);
            }
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Saves keep the warhead's id rather than its ordinal.
        entityData.set(WARHEAD, Warhead.byId(tag.getString("Warhead")).ordinal());
        entityData.set(DEAD, tag.getBoolean("Dead"));
        from = new Vec3(tag.getDouble("FromX"), tag.getDouble("FromY"), tag.getDouble("FromZ"));
        target = new Vec3(tag.getDouble("TargetX"), tag.getDouble("TargetY"), tag.getDouble("TargetZ"));
        flight = Math.max(1, tag.getInt("Flight"));
        apex = tag.getDouble("Apex");
        age = tag.getInt("Age");
        owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        // Clamped so a bad byte still maps to a valid mode.
        mode = Flight.values()[Mth.clamp(tag.getByte("Mode"), 0, Flight.values().length - 1)];
        // Saves without the key get the default warm-up.
        warm = tag.contains("Warm") ? tag.getInt("Warm") : WARMUP;
        way = new Vec3(tag.getDouble("WayX"), tag.getDouble("WayY"), tag.getDouble("WayZ"));
        // A zero heading is replaced by straight up, so the saved value never leaves way as a zero
        // vector.
        if (way.lengthSqr() < 1.0e-6) way = new Vec3(0, 1, 0);
        speed = tag.getDouble("Speed");
        reach = tag.getDouble("Reach");
        aimed = tag.getBoolean("Aimed");
        spent = tag.getBoolean("Spent");
        quarry = tag.hasUUID("Quarry") ? tag.getUUID("Quarry") : null;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putString("Warhead", warhead().id);
        tag.putBoolean("Dead", dead());
        tag.putDouble("FromX", from.x);
        tag.putDouble("FromY", from.y);
        tag.putDouble("FromZ", from.z);
        tag.putDouble("TargetX", target.x);
        tag.putDouble("TargetY", target.y);
        tag.putDouble("TargetZ", target.z);
        tag.putInt("Flight", flight);
        tag.putDouble("Apex", apex);
        tag.putInt("Age", age);
        if (owner != null) tag.putUUID("Owner", owner);
        tag.putByte("Mode", (byte) mode.ordinal());
        tag.putInt("Warm", warm);
        tag.putDouble("WayX", way.x);
        tag.putDouble("WayY", way.y);
        tag.putDouble("WayZ", way.z);
        tag.putDouble("Speed", speed);
        tag.putDouble("Reach", reach);
        tag.putBoolean("Aimed", aimed);
        tag.putBoolean("Spent", spent);
        if (quarry != null) tag.putUUID("Quarry", quarry);
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        return distance < 512 * 512;   // visible up to 512 blocks away
    }
}
