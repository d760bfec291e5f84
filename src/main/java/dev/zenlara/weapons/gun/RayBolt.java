/*
 * Carries a blaster shot as an entity whose server tick casts its path each step and passes the
 * first hit, with the gun and the flight direction, to Shooting.rayLands. The launching
 * constructor fixes the gun and a life in ticks worked out from the gun's range. A bolt that flies
 * that far without hitting is discarded.
 */
package dev.zenlara.weapons.gun;

import dev.zenlara.weapons.compat.Vehicles;
import dev.zenlara.weapons.core.ModRegistry;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A blaster bolt in flight. It travels in a straight line and, on the server,
 * hands its first hit to {@link Shooting#rayLands}; it vanishes once it has
 * covered the gun's range.
 */
public class RayBolt extends Projectile {
    /** Bolt speed in blocks per tick. */
    private static final double SPEED = 2.5;

    /**
     * Defaults for an entity built from its type alone; the launching constructor overwrites both.
     */
    private Gun gun = Gun.RAY_GUN;
    private int life = 32;

    public RayBolt(EntityType<? extends RayBolt> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    public RayBolt(Level level, LivingEntity owner, Vec3 from, Vec3 direction, Gun gun) {
        this(ModRegistry.RAY_BOLT.get(), level);
        setOwner(owner);
        setPos(from);
        setDeltaMovement(direction.normalize().scale(SPEED));
        this.gun = gun;
        // Rounded up so the full range is covered: a range of 40 gives ceil(40 / 2.5) = 16 ticks.
        this.life = (int) Math.ceil(gun.range / SPEED);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void tick() {
        super.tick();
        Vec3 from = position();
        Vec3 step = getDeltaMovement();
        // Hits and expiry are handled only on the server; the client just keeps moving the bolt,
        // whose velocity tick never changes.
        if (!level().isClientSide) {
            Vehicles.wake(level(), from, from.add(step));
            HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
            if (hit.getType() != HitResult.Type.MISS) {
                if (level() instanceof ServerLevel level
                        && getOwner() instanceof ServerPlayer shooter) {
                    Shooting.rayLands(level, shooter, this, hit.getLocation(),
                            hit instanceof EntityHitResult struck ? struck.getEntity() : null,
                            gun, step.normalize());
                }
                // Discarded even when the owner is not a server player, in which case the hit has
                // no effect.
                discard();
                return;
            }
            if (--life <= 0) {
                discard();
                return;
            }
        }
        setPos(from.add(step));
    }

    @Override
    protected boolean canHitEntity(Entity target) {
        Entity owner = getOwner();
        // Same filter as the launcher round: the owner and anything sharing the owner's vehicle
        // are never hit.
        return target != owner && super.canHitEntity(target)
                && (owner == null || !Shooting.sameVehicle(target, owner.getRootVehicle(), owner));
    }

    /* Client-side render state. */
    public Vec3 drawnOff;
    public float drawnSince;

}
