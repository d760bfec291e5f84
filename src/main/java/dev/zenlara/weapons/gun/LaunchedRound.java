/*
 * Moves a launcher round by hand each tick and, on the server, casts its path against shields and
 * entities, turning the first hit into a detonation. The detonation deals direct damage to the
 * struck entity and falloff splash damage around it. The synced grenade flag, set by the launching
 * constructor, picks speed, life, drag, fall, trail particle, damage types, blast radius, sound
 * volume, and which gun's stats give the damage. Tick calls detonate for a shield, for any other
 * hit and for an expired grenade. Detonate guards itself with a flag and discards the entity, so
 * it runs at most once. Flight ends with a discard as soon as the owner is no longer a live server
 * player.
 */
package dev.zenlara.weapons.gun;

import dev.zenlara.weapons.ArsenalOfWeapons;
import dev.zenlara.weapons.compat.Shields;
import dev.zenlara.weapons.compat.Vehicles;
import dev.zenlara.weapons.core.ModRegistry;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.PartEntity;

import org.jetbrains.annotations.Nullable;

/**
 * A rocket or a grenade in flight: the grenade is slower, drags and falls
 * noticeably, the rocket flies almost straight. It detonates on a shield, a
 * block or an entity; a grenade also detonates when its life runs out, a
 * rocket just vanishes.
 */
public final class LaunchedRound extends Projectile {
    /**
     * Synced to clients, so the client side of tick applies the same drag and fall as the server
     * when it moves the round.
     */
    private static final EntityDataAccessor<Boolean> GRENADE = SynchedEntityData.defineId(
            LaunchedRound.class, EntityDataSerializers.BOOLEAN);
    /**
     * The direct-hit types for rocket and grenade and the splash type all go through source(),
     * with this entity as the direct cause and the owner as the cause.
     */
    private static final ResourceKey<DamageType> ROCKET_HIT =
            ResourceKey.create(Registries.DAMAGE_TYPE, ArsenalOfWeapons.id("launcher_impact"));
    private static final ResourceKey<DamageType> GRENADE_HIT =
            ResourceKey.create(Registries.DAMAGE_TYPE, ArsenalOfWeapons.id("grenade_impact"));
    private static final ResourceKey<DamageType> BLAST =
            ResourceKey.create(Registries.DAMAGE_TYPE, ArsenalOfWeapons.id("launcher_blast"));

    /**
     * Ticks of flight left, counted down only on ticks without a hit; the launching constructor
     * resets it to 80 for a grenade and 60 for a rocket.
     */
    private int life = 80;
    /**
     * Set on the first detonate call, so any later call does nothing.
     */
    private boolean detonated;

    public LaunchedRound(EntityType<? extends LaunchedRound> type, Level level) {
        super(type, level);
        // Collision is left to the ray checks in tick, which also sets the position directly.
        this.noPhysics = true;
    }

    public LaunchedRound(Level level, LivingEntity owner, Vec3 from, Vec3 direction, Gun gun) {
        this(ModRegistry.LAUNCHED_ROUND.get(), level);
        setOwner(owner);
        // Only the M320 launches grenades; any other gun passed here makes a rocket, and gun()
        // maps the flag back to M320 or RPG7.
        entityData.set(GRENADE, gun == Gun.M320);
        setPos(from);
        // The direction is normalised, so only its heading matters: 1.6 blocks a tick for a
        // grenade, 4.0 for a rocket.
        setDeltaMovement(direction.normalize().scale(grenade() ? 1.6 : 4.0));
        life = grenade() ? 80 : 60;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(GRENADE, false);
    }

    public boolean grenade() {
        return entityData.get(GRENADE);
    }

    public Gun gun() {
        return grenade() ? Gun.M320 : Gun.RPG7;
    }

    @Override
    public void tick() {
        super.tick();
        Vec3 from = position();
        Vec3 step = getDeltaMovement();
        Vec3 to = from.add(step);
        if (level() instanceof ServerLevel server) {
            // Checked before any hit test, so a round whose shooter is gone or dead vanishes
            // without exploding.
            if (!(getOwner() instanceof ServerPlayer owner) || !owner.isAlive()) {
                discard();
                return;
            }
            Vehicles.wake(level(), from, to);
            HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
            BlockHitResult shield = Shields.clip(level(), from, to);
            if (shield.getType() != HitResult.Type.MISS
                    && (hit.getType() == HitResult.Type.MISS
                            || from.distanceToSqr(shield.getLocation())
                                    <= from.distanceToSqr(hit.getLocation()))) {
                // A shield nearer than any other hit takes the round.
                Shields.impact(server, shield.getLocation());
                // The blast point is pulled back 0.08 blocks against the flight direction, so the
                // line-of-sight clips start in front of the shield; no entity is passed, so a
                // shield hit does splash damage only.
                detonate(shield.getLocation().subtract(step.normalize().scale(0.08)), null);
                return;
            }
            if (hit.getType() != HitResult.Type.MISS) {
                // Nudge the blast back off the surface and let detonate find
                // its own way to the struck entity's root.
                Vec3 at = hit.getLocation().subtract(step.normalize().scale(0.08));
                // Only an entity hit yields a struck entity; a block hit detonates with splash
                // alone.
                detonate(at, hit instanceof EntityHitResult entityHit ? entityHit.getEntity() : null);
                return;
            }
            if (--life <= 0) {
                // A rocket that runs out of life just disappears, while a grenade explodes where
                // it is.
                if (grenade()) detonate(from, null);
                else discard();
                return;
            }
            // Trail particles start only once the round is more than 3 blocks (9 squared) from the
            // owner's eyes.
            if (owner.getEyePosition().distanceToSqr(from) > 9) {
                server.sendParticles(grenade() ? ParticleTypes.SMOKE : ParticleTypes.CAMPFIRE_COSY_SMOKE,
                        from.x, from.y, from.z, 1, 0.015, 0.015, 0.015, 0.002);
            }
        }
        // Runs on both sides: the round advances by this tick's step. Then a grenade keeps 99.5%
        // of its velocity and drops 0.06 a tick, while a rocket keeps full speed and drops 0.004.
        // For example, a grenade moving at 1.6 moves at about 1.592 after one tick.
        setPos(to);
        setDeltaMovement(step.scale(grenade() ? 0.995 : 1.0)
                .add(0, grenade() ? -0.06 : -0.004, 0));
    }

    @Override
    protected boolean canHitEntity(Entity target) {
        Entity owner = getOwner();
        // Excludes the owner and anything Shooting.sameVehicle ties to the owner's vehicle; with
        // no owner, only the base checks apply.
        return target != owner && super.canHitEntity(target)
                && (owner == null || !Shooting.sameVehicle(target, owner.getRootVehicle(), owner));
    }

    void detonate(Vec3 at, @Nullable Entity struck) {
        if (detonated || isRemoved() || !(level() instanceof ServerLevel level)
                || !(getOwner() instanceof ServerPlayer owner)) {
            return;
        }
        detonated = true;
        // The base damage is the gun's stat passed through DamageScaling.gun; each target's share
        // then goes through DamageScaling.target.
        float damage = DamageScaling.gun(gun(), gun().damage);
        // Part entities resolve to their parent, so a multi-part body is damaged as one entity.
        Entity direct = whole(struck);
        if (direct != null && direct.isAlive()) {
            // Invulnerability ticks are cleared so this hit lands even on a target that was just
            // hurt; the blast loop does the same.
            direct.invulnerableTime = 0;
            direct.hurt(source(grenade() ? GRENADE_HIT : ROCKET_HIT, owner),
                    DamageScaling.target(direct, damage));
        }
        double radius = grenade() ? 3.0 : 4.5;
        Set<Entity> done = new HashSet<>();
        // The struck entity is entered in done first, so it takes no splash on top of its direct
        // hit; done also keeps several parts of one parent from being hit twice.
        if (direct != null) done.add(direct);
        DamageSource blast = source(BLAST, owner);
        for (Entity candidate : level.getEntities(this, new AABB(at, at).inflate(radius),
                e -> e.isAlive() && e.isPickable() && !e.isSpectator())) {
            Entity target = whole(candidate);
            if (target == null || !done.add(target)) continue;
            // The owner is not skipped here, so the shooter can take their own blast; only others
            // tied to the owner's vehicle are spared.
            if (target != owner && Shooting.sameVehicle(target, owner.getRootVehicle(), owner)) continue;
            // Distance to the nearest point of the hit box: a long body near
            // the edge of the blast radius still has parts inside it.
            double distance = Math.sqrt(candidate.getBoundingBox().distanceToSqr(at));
            if (distance >= radius) continue;
            if (Shields.protectedFrom(level, at, candidate.getBoundingBox().getCenter())) continue;
            // Line of sight to the target's centre: a wall between blast and
            // body shelters it.
            if (level.clip(new ClipContext(at, candidate.getBoundingBox().getCenter(),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this))
                    .getType() != HitResult.Type.MISS) continue;
            target.invulnerableTime = 0;
            // Splash falls linearly from 70% of the damage at zero distance to nothing at the
            // radius. A rocket 2.25 blocks from a box deals 0.7 × (1 − 2.25/4.5) = 35% of the base
            // damage before target scaling.
            target.hurt(blast, DamageScaling.target(target,
                    damage * 0.7f * (float) (1 - distance / radius)));
        }
        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, at.x, at.y, at.z, 1, 0, 0, 0, 0);
        level.playSound(null, at.x, at.y, at.z, SoundEvents.GENERIC_EXPLODE.value(),
                SoundSource.PLAYERS, grenade() ? 2f : 3f, 0.9f);
        discard();
    }

    private DamageSource source(ResourceKey<DamageType> type, Entity owner) {
        // getHolderOrThrow throws if a damage type key is not in the registry.
        return new DamageSource(
                level().registryAccess().registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(type),
                this, owner);
    }

    @Nullable
    private static Entity whole(@Nullable Entity entity) {
        // Null and non-part entities pass through unchanged.
        return entity instanceof PartEntity<?> part ? part.getParent() : entity;
    }

}
