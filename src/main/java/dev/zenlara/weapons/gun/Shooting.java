package dev.zenlara.weapons.gun;

import dev.zenlara.weapons.ArsenalOfWeapons;
import dev.zenlara.weapons.compat.Vehicles;
import dev.zenlara.weapons.core.ModRegistry;
import dev.zenlara.weapons.net.Net;
import dev.zenlara.weapons.range.Ranges;
import dev.zenlara.weapons.range.TargetCarrier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.PartEntity;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.joml.Vector3f;

/**
 * The server half of shooting: firing, reloading and switching rounds. It runs on the player's
 * tick to advance and finish a reload; a slot change, a different stack or death clears it, and
 * the vanilla item cooldown covers the held gun for the reload's length.
 */
public final class Shooting {

    /** Bonus for striking the upper part of a living target. */
    private static final float HEADSHOT = 1.75F;

    public static final ResourceKey<DamageType> BULLET = ResourceKey.create(Registries.DAMAGE_TYPE, ArsenalOfWeapons.id("bullet"));

    /** Everything mutable about one player's shooting, kept per player UUID. */
    private static final class State {
        /** Earliest tick the next shot may leave the barrel. */
        long nextShot;
        /** Server tick the pending reload completes; {@code -1} when not reloading. */
        long reloadEnd = -1;
        /** Server tick the current reload stretch started - the origin of its cue schedule. */
        long reloadStart;
        /** Length of the current reload stretch in ticks. */
        int reloadTicks;
        /** The gun was empty when the reload started. */
        boolean reloadDry;
        /** Server tick the closing sound plays; {@code -1} when none is pending. */
        long closeAt = -1;
        int reloadSlot;
        Item reloadItem;
        ItemStack reloadStack;
    }

    /**
     * One entry per player, created on first use and removed at logout.
     */
    private static final Map<UUID, State> STATES = new HashMap<>();

    private static State state(Player player) {
        return STATES.computeIfAbsent(player.getUUID(), id -> new State());
    }

    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        STATES.remove(event.getEntity().getUUID());
    }

    /** The client names its gun and its slot; both must match what the player actually holds. */
    private static boolean requestedGun(ServerPlayer player, int slot, Gun gun) {
        // Only hotbar slots 0 to 8, and only the selected one, can be named.
        return slot >= 0 && slot < 9
                && player.getInventory().selected == slot
                && player.getMainHandItem().getItem() instanceof GunItem item && item.gun == gun;
    }

    public static void reload(ServerPlayer player, int slot, Gun gun) {
        if (requestedGun(player, slot, gun)) reload(player);
    }

    public static void change(ServerPlayer player, int slot, Gun gun) {
        if (requestedGun(player, slot, gun)) change(player);
    }

    /** Fires only if the packet's slot and gun match the gun the player is actually carrying. */
    public static void fire(ServerPlayer player, int slot, Gun gun, boolean aiming) {
        if (requestedGun(player, slot, gun)) fire(player, aiming);
    }

    public static void fire(ServerPlayer player, boolean aiming) {
        ItemStack stack = player.getMainHandItem();
        if (!(stack.getItem() instanceof GunItem gunItem) || player.isSpectator() || !player.isAlive()) return;
        // no firing while at a vehicle's controls
        if (Vehicles.atControls(player)) return;
        Gun gun = gunItem.gun;
        ServerLevel level = player.serverLevel();
        State state = state(player);
        long tick = level.getGameTime();

        // up to two ticks early is tolerated for client/server timing differences
        if (state.nextShot > tick + 2) return;
        // While reloading, a magazine gun refuses to fire.
        if (state.reloadEnd >= 0) {
            // a magazine reload cannot be interrupted by a shot
            if (gun.load == Gun.Load.MAGAZINE) return;
            // a round-by-round reload is cut short by firing
            stopReload(player, state);
        }
        // A burst gun spends up to its burst size per trigger pull, never more than is loaded, so
        // the ammo count below cannot go negative.
        int rounds = Math.min(GunItem.ammo(stack), gun.burst());
        if (rounds <= 0) {
            Net.sound(player, "empty");
            return;
        }
        // the rate clock accumulates from the previous shot instead of anchoring on this one
        state.nextShot = Math.max(state.nextShot, tick - 2) + gun.interval;
        GunItem.setAmmo(stack, GunItem.ammo(stack) - rounds);
        Round round = GunItem.round(stack);

        Vec3 eye = player.getEyePosition();
        Stats stats = Stats.of(stack);
        float spread = stats.spread(aiming, player);
        // airborne shots scatter most, sprinting adds a little
        if (!player.onGround() && !player.isPassenger()) spread = spread * 1.6F + 1.0F;
        else if (player.isSprinting()) spread = spread * 1.3F + 0.5F;
        // AWM and UMP45 have their own damage types; every other gun uses BULLET.
        ResourceKey<DamageType> bullet = gun == Gun.AWM ? ResourceKey.create(Registries.DAMAGE_TYPE, ArsenalOfWeapons.id("lapua_bullet"))
                : gun == Gun.UMP45 ? ResourceKey.create(Registries.DAMAGE_TYPE, ArsenalOfWeapons.id("ump_bullet")) : BULLET;
        // No direct entity is given; the shooter is the cause and the eye is where the damage
        // comes from.
        DamageSource source = new DamageSource(level.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(bullet), null, player, eye);
        List<Vec3> ends = new ArrayList<>();

        if (gun.launcher()) {
            Vec3 heading = stray(player.getLookAngle(), spread, player.getRandom());
            level.addFreshEntity(new LaunchedRound(level, player, eye.add(heading.scale(0.15)), heading, gun));
        } else if (gun.kind() == Gun.Kind.BLAST) {
            blast(level, player, eye, player.getLookAngle(), gun, source);
        } else if (gun.kind() == Gun.Kind.RAY) {
            Vec3 heading = stray(player.getLookAngle(), spread, player.getRandom());
            level.addFreshEntity(new RayBolt(level, player, eye.add(heading.scale(0.5)), heading, gun));
        } else {
            for (int i = 0; i < rounds; i++) {
                for (int pellet = 0; pellet < gun.pellets; pellet++) {
                    Vec3 end = bullet(level, player, eye, stray(player.getLookAngle(), spread, player.getRandom()), gun, stats.range, round, source);
                    ends.add(end);
                }
            }
        }
        // Pitch varies between 0.96 and 1.04.
        level.playSound(null, player.getX(), player.getEyeY(), player.getZ(), ModRegistry.sound(gun.sound),
            SoundSource.PLAYERS, stats.loudness, 0.96F + player.getRandom().nextFloat() * 0.08F);
        // Launcher, blast and ray shots send no end points.
        Net.shot(player, gun, round, ends);
    }

    /**
     * One pellet: a block trace, then an entity trace bounded by that block hit, then the shooting
     * range targets up to whichever came first. Returns where the pellet stopped.
     */
    private static Vec3 bullet(ServerLevel level, ServerPlayer player, Vec3 eye, Vec3 dir, Gun gun, int range, Round round, DamageSource source) {
        Vec3 far = eye.add(dir.scale(range));
        BlockHitResult blockHit = level.clip(new ClipContext(eye, far, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        Vec3 blockEnd = blockHit.getType() == HitResult.Type.MISS ? far : blockHit.getLocation();
        Vehicles.wake(level, eye, blockEnd);
        // the shooter's own vehicle and range target carriers are never hit directly
        Entity rider = player.getRootVehicle();
        // The entity trace stops at the block hit, so entities behind a wall are never reached.
        // The search box is grown by 1 and each hitbox by 0.1.
        EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(level, player, eye, blockEnd,
            new AABB(eye, blockEnd).inflate(1.0),
            e -> !e.isSpectator() && e.isPickable() && e.isAlive() && !sameVehicle(e, rider, player)
                && !(e instanceof TargetCarrier), 0.1F);

        Entity target = null;
        Vec3 end = blockEnd;

        // range targets are traced up to the nearer of the block and entity hits
        Ranges.Hit onRange = Ranges.trace(level, eye, dir,
            eye.distanceTo(entityHit != null ? entityHit.getLocation() : blockEnd));
        if (onRange != null) {
            end = onRange.at();
            // Full damage up to half the range, then linear fall-off to half damage at the full
            // range and beyond. With range 100: 50 gives 1.0, 75 gives 0.75, 100 or more gives
            // 0.5.
            float damage = DamageScaling.gun(gun, gun.damage) * round.power * (float) Mth.clamp(1.5 - onRange.distance() / range, 0.5, 1.0);
            Ranges.strike(level, player, onRange, damage, HEADSHOT, gun.ammo);
        } else if (entityHit != null) {
            target = entityHit.getEntity();
            end = entityHit.getLocation();
            double dist = eye.distanceTo(end);
            // linear fall-off with distance, between full and half damage
            float damage = DamageScaling.gun(gun, gun.damage) * round.power * (float) Mth.clamp(1.5 - dist / range, 0.5, 1.0);
            // a hit on the upper part of a living target counts as a headshot
            if (target instanceof LivingEntity living && end.y >= living.getY() + living.getBbHeight() * 0.82) {
                damage *= HEADSHOT;
            }
            // Clearing the hurt-immunity window lets every pellet and every quick shot register,
            // rather than only the first within that window.
            target.invulnerableTime = 0;
            target.hurt(source, DamageScaling.target(target, damage));
            if (round == Round.INCENDIARY) target.igniteForSeconds(3.0F + gun.damage * 0.25F);
            if (round == Round.STUN) stun(target, player, gun);
        } else if (blockHit.getType() != HitResult.Type.MISS) {
            BlockState state = level.getBlockState(blockHit.getBlockPos());
            // particles of the struck block, nudged off its face
            Vec3 out = Vec3.atLowerCornerOf(blockHit.getDirection().getNormal()).scale(0.06);
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state),
                end.x + out.x, end.y + out.y, end.z + out.z, 5, 0.03, 0.03, 0.03, 0.02);
            level.playSound(null, blockHit.getBlockPos(), state.getSoundType(level, blockHit.getBlockPos(), player).getHitSound(),
                SoundSource.BLOCKS, 0.5F, 1.3F);
            if (round == Round.INCENDIARY) {
                level.sendParticles(ParticleTypes.FLAME, end.x + out.x, end.y + out.y, end.z + out.z, 6, 0.05, 0.05, 0.05, 0.02);
            }
        }

        if (round == Round.EXPLOSIVE) {
            // radius and splash grow with the gun's damage; the direct target is spared the splash
            burst(level, player, end, 1.2 + Math.min(gun.damage, 35) * 0.08, DamageScaling.gun(gun, gun.damage) * 0.6F, source, target, false);
            // Guns of 20 damage or more show the larger explosion.
            level.sendParticles(gun.damage >= 20 ? ParticleTypes.EXPLOSION_EMITTER : ParticleTypes.EXPLOSION,
                end.x, end.y, end.z, 1, 0, 0, 0, 0);
            level.playSound(null, end.x, end.y, end.z, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS,
                Mth.clamp(gun.damage * 0.06F, 0.3F, 2.5F), 1.5F - Mth.clamp(gun.damage * 0.02F, 0.0F, 0.8F));
        }
        return end;
    }

    /**
     * Where a ray bolt lands: the struck entity takes the gun's damage, the touchdown bursts (the
     * shooter included), and a green double ring marks the spot.
     */
    static void rayLands(ServerLevel level, ServerPlayer shooter, Entity rayCarrier, Vec3 end,
                         @Nullable Entity target, Gun gun, Vec3 travel) {
        DamageSource source = new DamageSource(level.registryAccess()
            .registryOrThrow(Registries.DAMAGE_TYPE).getHolderOrThrow(BULLET), rayCarrier, shooter);

        if (target != null) {
            float damage = DamageScaling.gun(gun, gun.damage);
            if (target instanceof LivingEntity living && end.y >= living.getY() + living.getBbHeight() * 0.82) {
                damage *= HEADSHOT;
            }
            target.invulnerableTime = 0;
            target.hurt(source, DamageScaling.target(target, damage));
        }

        // This burst includes the shooter and spares the directly struck target. It reaches 2.5
        // blocks and does a quarter of the scaled gun damage.
        burst(level, shooter, end, 2.5, DamageScaling.gun(gun, gun.damage) * 0.25F, source, target, true);
        // two rings facing along the bolt's travel, just short of the touchdown
        Vec3 side = travel.cross(new Vec3(0.0, 1.0, 0.0));
        // When the bolt travels straight up or down, the cross product with up is zero, so a fixed
        // horizontal axis is used instead.
        side = side.lengthSqr() < 1e-6 ? new Vec3(1.0, 0.0, 0.0) : side.normalize();
        Vec3 up = side.cross(travel);
        Vec3 back = end.subtract(travel.scale(0.15));
        DustParticleOptions green = new DustParticleOptions(new Vector3f(0.45F, 1.0F, 0.35F), 1.1F);
        for (double radius : new double[] {0.45, 1.0}) {
            for (int k = 0; k < 14; k++) {
                // Fourteen evenly spaced points per ring.
                double angle = Math.PI * 2.0 * k / 14.0;
                Vec3 spot = back.add(side.scale(Math.cos(angle) * radius)).add(up.scale(Math.sin(angle) * radius));
                level.sendParticles(green, spot.x, spot.y, spot.z, 1, 0, 0, 0, 0);
            }
        }
        level.playSound(null, end.x, end.y, end.z, ModRegistry.sound("fire_ray"), SoundSource.PLAYERS, 0.7F, 0.55F);
    }

    /**
     * Splash damage falling off linearly to zero at {@code radius}. Each whole entity is hurt at
     * most once; {@code already} is skipped, and the shooter is only included when {@code self}.
     */
    private static void burst(ServerLevel level, ServerPlayer player, Vec3 at, double radius, float damage,
                              DamageSource source, @Nullable Entity already, boolean self) {
        Entity rider = player.getRootVehicle();
        Set<Entity> done = new HashSet<>();
        if (already != null) done.add(whole(already));
        // Passing the shooter excludes them from the search; null excludes no one, which puts the
        // shooter in range of their own burst.
        for (Entity near : level.getEntities(self ? null : player, new AABB(at, at).inflate(radius),
                e -> e.isAlive() && !e.isSpectator() && e.isPickable())) {
            Entity whole = whole(near);
            // A repeated add fails, so a multipart entity is hurt only once. Parts of the
            // shooter's own vehicle are skipped, but the shooter is not.
            if (!done.add(whole) || (whole != player && sameVehicle(whole, rider, player))) continue;
            // Distance is measured to the nearest face of the bounding box, not its centre. With
            // radius 2.5 and distance 1, the splash does 60% of its damage.
            double dist = Math.sqrt(near.getBoundingBox().distanceToSqr(at));
            if (dist >= radius) continue;
            whole.invulnerableTime = 0;
            whole.hurt(source, DamageScaling.target(whole, damage * (float) (1.0 - dist / radius)));
        }
    }

    /** Slows and weakens a living target and halts a mob's pathing. */
    private static void stun(Entity target, ServerPlayer player, Gun gun) {
        if (target instanceof LivingEntity living) {
            // duration grows with the gun's damage
            int ticks = 50 + (int) (gun.damage * 2);
            living.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, ticks, 5), player);
            living.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, ticks, 1), player);
            if (living instanceof Mob mob) mob.getNavigation().stop();
        }
    }

    /**
     * A cone blast in front of the shooter: everything in reach within the cone and in clear line of
     * sight is pushed away; pickable entities are also hurt, and living ones slowed and weakened.
     */
    private static void blast(ServerLevel level, ServerPlayer player, Vec3 eye, Vec3 look, Gun gun, DamageSource source) {
        double reach = gun.range;
        Entity rider = player.getRootVehicle();
        for (Entity near : level.getEntities(player, new AABB(eye, eye).inflate(reach),
                e -> e.isAlive() && !e.isSpectator())) {
            // Multipart pieces are skipped here; only the parent entity is pushed and hurt.
            if (near instanceof PartEntity<?> || sameVehicle(near, rider, player)) continue;
            Vec3 middle = near.getBoundingBox().getCenter();
            Vec3 to = middle.subtract(eye);
            double dist = to.length();
            // A dot product of 0.82 against the unit look vector is a cone of about 35 degrees
            // either side of the aim. The tiny-distance check keeps the normalising division
            // finite.
            if (dist > reach || dist < 0.001 || to.scale(1.0 / dist).dot(look) < 0.82) continue;
            if (level.clip(new ClipContext(eye, middle, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player))
                    .getType() != HitResult.Type.MISS) continue;
            // Push strength falls from 1.0 at the eye to 0.4 at full reach.
            float strength = (float) (1.0 - 0.6 * dist / reach);
            if (near.isPickable()) {
                near.invulnerableTime = 0;
                near.hurt(source, DamageScaling.target(near,
                    DamageScaling.gun(gun, gun.damage) * (float) Mth.clamp(1.25 - dist / reach, 0.25, 1.0)));
                if (near.isAlive() && near instanceof LivingEntity living) {
                    living.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 80, 5), player);
                    living.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 80, 1), player);
                    if (living instanceof Mob mob) mob.getNavigation().stop();
                }
            }
            near.setDeltaMovement(near.getDeltaMovement().add(look.scale(2.6 * strength)).add(0.0, 0.55 * strength, 0.0));
            // Marks the velocity change so it is sent to the client.
            near.hurtMarked = true;
        }
        // Five gusts at one sixth to five sixths of the reach, each wider than the one before.
        for (int i = 1; i <= 5; i++) {
            Vec3 at = eye.add(look.scale(i * reach / 6.0));
            level.sendParticles(ParticleTypes.GUST, at.x, at.y, at.z, 1, 0.2 * i, 0.2 * i, 0.2 * i, 0.0);
        }
        Vec3 muzzle = eye.add(look.scale(1.4));
        level.sendParticles(ParticleTypes.CLOUD, muzzle.x, muzzle.y, muzzle.z, 24, 0.3, 0.3, 0.3, 0.25);
    }

    /** Whether the entity belongs to the vehicle the shooter rides; never true when not riding. */
    static boolean sameVehicle(Entity entity, Entity riding, Entity shooter) {
        // getRootVehicle returns the entity itself when it rides nothing, so this case means the
        // shooter is not riding.
        if (riding == shooter) return false;
        Entity whole = whole(entity);
        return whole == riding || whole.getRootVehicle() == riding;
    }

    /** The parent of a multipart piece, or the entity itself. */
    private static Entity whole(Entity entity) {
        return entity instanceof PartEntity<?> part ? part.getParent() : entity;
    }

    /** Scatters a direction by roughly the given spread in degrees. */
    private static Vec3 stray(Vec3 dir, float degrees, RandomSource random) {
        // The look vector has unit length, so each axis is nudged by a triangular spread of
        // ±0.6·tan(degrees) before renormalising.
        double amount = Math.tan(Math.toRadians(degrees)) * 0.6;
        return dir.add(random.triangle(0.0, amount), random.triangle(0.0, amount), random.triangle(0.0, amount)).normalize();
    }

    /** Reloads with the loaded round kind if any is carried, otherwise with the first kind that is. */
    public static void reload(ServerPlayer player) {
        ItemStack stack = player.getMainHandItem();
        if (!(stack.getItem() instanceof GunItem item) || player.isSpectator()) return;
        // These guns reload only once fully empty.
        if (item.gun.emptyFirst() && GunItem.ammo(stack) > 0) return;
        Round loaded = GunItem.round(stack);
        if (carried(player, item.gun.ammo, loaded) > 0) {
            load(player, item, stack, loaded);
            return;
        }
        for (Round round : item.gun.ammo.rounds()) {
            if (carried(player, item.gun.ammo, round) > 0) {
                load(player, item, stack, round);
                return;
            }
        }
    }

    /** Switches to the next round kind the player carries. */
    public static void change(ServerPlayer player) {
        ItemStack stack = player.getMainHandItem();
        if (!(stack.getItem() instanceof GunItem item) || player.isSpectator()) return;
        List<Round> kinds = item.gun.ammo.rounds();
        int current = kinds.indexOf(GunItem.round(stack));
        for (int i = 1; i < kinds.size(); i++) {
            Round round = kinds.get((current + i) % kinds.size());
            if (carried(player, item.gun.ammo, round) > 0) {
                // Cleared first because load returns early while a reload is pending.
                stopReload(player, state(player));
                load(player, item, stack, round);
                return;
            }
        }
    }

    /**
     * Starts a reload with the given round kind. A different kind first unloads the gun, returning
     * its rounds to the inventory (or dropping them) outside creative.
     */
    private static void load(ServerPlayer player, GunItem item, ItemStack stack, Round round) {
        Gun gun = item.gun;
        State state = state(player);
        // An ongoing reload is never restarted or changed.
        if (state.reloadEnd >= 0) return;
        // Ammo is cleared first. The round kind changes only after the loop, so the returned items
        // are of the kind that was loaded.
        if (GunItem.round(stack) != round) {
            int out = GunItem.ammo(stack);
            GunItem.setAmmo(stack, 0);
            while (out > 0 && !player.isCreative()) {
                // Returned in stacks of at most 64; whatever will not fit in the inventory is
                // dropped at the player.
                ItemStack back = new ItemStack(gun.ammo.item(GunItem.round(stack)), Math.min(out, 64));
                out -= back.getCount();
                if (!player.getInventory().add(back)) player.drop(back, false);
            }
            GunItem.setRound(stack, round);
        }
        // With a full magazine, only the round kind changes and no reload starts.
        if (GunItem.ammo(stack) >= Stats.of(stack).magazine) return;
        // The slot, item and stack instance saved here let the player tick cancel the reload when
        // any of them changes.
        state.reloadSlot = player.getInventory().selected;
        state.reloadItem = item;
        state.reloadStack = stack;
        state.reloadStart = player.level().getGameTime();
        // Whether the gun started empty selects the magazine cue schedule and the closing sound.
        state.reloadDry = GunItem.ammo(stack) == 0;
        state.closeAt = -1;
        startTimer(player, state, gun);
        if (gun.action == Gun.Action.TURN_BOLT && gun.load == Gun.Load.ROUNDS) Net.soundNear(player, "bolt_open");
    }

    private static void startTimer(ServerPlayer player, State state, Gun gun) {
        state.reloadTicks = Stats.of(player.getMainHandItem()).reload;
        state.reloadEnd = player.level().getGameTime() + state.reloadTicks;
        // The cooldown is set on the item, so every stack of that gun shows it for the reload's
        // length.
        player.getCooldowns().addCooldown(state.reloadItem, state.reloadTicks);
    }

    private static void stopReload(ServerPlayer player, State state) {
        // A pending closing sound is cancelled even when no reload is running.
        state.closeAt = -1;
        if (state.reloadEnd < 0) return;
        state.reloadEnd = -1;
        if (state.reloadItem != null) player.getCooldowns().removeCooldown(state.reloadItem);
    }

    /**
     * Advances a reload: plays its cues, loads the rounds when the timer runs out and, for guns
     * loaded round by round, starts the next round or schedules the closing sound. Switching slot
     * or stack, or dying, cancels it.
     */
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        State state = STATES.get(player.getUUID());
        if (state == null || (state.reloadEnd < 0 && state.closeAt < 0)) return;
        ItemStack stack = player.getMainHandItem();
        // The stack is compared by identity, so a replacement stack also cancels the reload, even
        // an identical one.
        if (player.getInventory().selected != state.reloadSlot || stack.getItem() != state.reloadItem
                || stack != state.reloadStack || !player.isAlive()) {
            stopReload(player, state);
            return;
        }
        // The item equals reloadItem, which was taken from a GunItem, so this cast holds.
        Gun gun = ((GunItem) stack.getItem()).gun;
        long tick = player.level().getGameTime();
        if (state.closeAt >= 0 && tick >= state.closeAt) {
            state.closeAt = -1;
            Net.soundNear(player, gun.closes(state.reloadDry));
        }
        if (state.reloadEnd < 0) return;
        String cue = gun.load == Gun.Load.MAGAZINE
            ? gun.cue((int) (tick - state.reloadStart), state.reloadDry, state.reloadTicks) : null;
        if (cue != null) Net.soundNear(player, cue);
        if (tick < state.reloadEnd) return;
        Round round = GunItem.round(stack);
        int magazine = Stats.of(stack).magazine;
        // A magazine gun fills every missing round at once; a round-by-round gun adds one per
        // timer stretch.
        int want = gun.load == Gun.Load.MAGAZINE ? magazine - GunItem.ammo(stack) : 1;
        // May return fewer rounds than wanted if the ammo ran out during the reload.
        int got = take(player, gun.ammo, round, want);
        GunItem.setAmmo(stack, GunItem.ammo(stack) + got);
        state.reloadEnd = -1;
        if (gun.load == Gun.Load.ROUNDS) {
            Net.soundNear(player, "round_in");
            // Ammo equal to the rounds just loaded means the gun was empty, so a locked-open
            // action racks on its first round.
            if (gun.locksOpen() && got > 0 && GunItem.ammo(stack) == got) Net.soundNear(player, "rack");
            // The next round is timed as a new stretch while there is room and ammo left;
            // otherwise the closing sound is scheduled.
            if (GunItem.ammo(stack) < magazine && carried(player, gun.ammo, round) > 0) {
                startTimer(player, state, gun);
            } else if (gun.closes(state.reloadDry) != null) {
                // The close plays 4 ticks later for a turn bolt and 7 ticks later for other
                // actions.
                state.closeAt = tick + (gun.action == Gun.Action.TURN_BOLT ? 4 : 7);
            }
        }
    }

    /** Rounds of the kind in the main inventory and offhand; effectively unlimited in creative. */
    private static int carried(Player player, Ammo ammo, Round round) {
        // A fixed large count stands for creative's unlimited supply.
        if (player.isCreative()) return 9999;
        Item item = ammo.item(round);
        int count = 0;
        for (ItemStack stack : player.getInventory().items) {
            if (stack.is(item)) count += stack.getCount();
        }
        ItemStack off = player.getOffhandItem();
        return off.is(item) ? count + off.getCount() : count;
    }

    /** Removes up to {@code want} rounds from the inventory and offhand; returns how many were taken. */
    private static int take(Player player, Ammo ammo, Round round, int want) {
        // In creative, every wanted round is granted and nothing is removed.
        if (player.isCreative()) return want;
        Item item = ammo.item(round);
        int got = 0;
        // The copied list holds the same stack objects, so shrinking them empties the real
        // inventory. The main inventory is drawn from before the offhand.
        List<ItemStack> all = new ArrayList<>(player.getInventory().items);
        all.add(player.getOffhandItem());
        for (ItemStack stack : all) {
            if (got >= want) break;
            if (!stack.is(item)) continue;
            int some = Math.min(want - got, stack.getCount());
            stack.shrink(some);
            got += some;
        }
        return got;
    }

    private Shooting() {}
}
