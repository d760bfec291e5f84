/*
 * Turns a warhead's impact into effects in the world. detonate switches on the Warhead value:
 * small effects are applied at once, and longer ones are queued as Job objects in one static list.
 * The server tick handler runs every queued job once per tick, keeps any whose tick returns false,
 * and server stop empties the list. Most effects first ask Shields.protectedFrom about each entity
 * or block they would touch, and skip it when it answers true. Jobs that rewrite terrain across
 * many ticks take a TICKET chunk ticket so their area stays loaded. The spread, burn, shove,
 * scorch and boom helpers are shared by several warheads.
 */
package dev.zenlara.weapons.missile;

import dev.zenlara.weapons.compat.Shields;
import dev.zenlara.weapons.core.Config;
import dev.zenlara.weapons.core.ModRegistry;
import dev.zenlara.weapons.missile.launcher.CruiseLauncherBlockEntity;
import dev.zenlara.weapons.missile.launcher.LauncherScreenBlockEntity;
import dev.zenlara.weapons.net.Net;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * What happens when a warhead actually lands. Some warheads finish at once; the larger and
 * transmuting detonations are spread over later ticks as jobs run from here.
 */
public final class Blasts {
    /** Keeps the chunks a running job rewrites loaded. */
    static final TicketType<Integer> TICKET =
        TicketType.create("arsenal_blast", Integer::compareTo, 100);

    /** Anything that wants to keep working for a few ticks ({@link #add path}). */
    interface Job {
        /** @return true once the job is finished */
        boolean tick();
    }

    /**
     * One static list holds the jobs of every level. An entry leaves it only when its tick returns
     * true or when the server stops.
     */
    private static final List<Job> JOBS = new ArrayList<>();

    public static void onServerTick(ServerTickEvent.Post event) {
        // Skips the copy entirely on the common tick where nothing is running.
        if (JOBS.isEmpty()) return;

        // The list is copied and then cleared, so a job that queues another job while it ticks
        // adds to JOBS and not to the list being iterated. The Crater callback that queues Fallout
        // does this. A job added this way first runs on the next tick.
        List<Job> running = new ArrayList<>(JOBS);
        JOBS.clear();
        for (Job job : running) {
            // A job that is not finished goes back into the list, after any jobs that were added
            // while this tick ran.
            if (!job.tick()) JOBS.add(job);
        }
    }

    public static void onServerStopped(ServerStoppedEvent event) {
        // Drops pending jobs so none of them carries a level from a stopped server into the next
        // session.
        JOBS.clear();
        OrbitalStrike.clearAll();
    }

    /**
     * Package-level entry point for jobs created outside this class.
     */
    static void add(Job job) {
        JOBS.add(job);
    }

    /** @param way the warhead's travel at the moment it hit */
    public static void detonate(
        ServerLevel level, Warhead warhead,
        Vec3 at, Vec3 way, @Nullable Entity owner
    ) {
        // Only BREACHING uses way, to choose its tunnel direction. Every other case works from the
        // impact point alone.
        switch (warhead) {
            // Power 6, with block interaction taken from Config.blasting(). Shields.explosion
            // wraps the call, as it does for every vanilla explode below.
            case CONVENTIONAL ->
                Shields.explosion(() ->
                    level.explode(owner, at.x, at.y, at.z, 6f, Config.blasting()));
            case SHRAPNEL    -> shrapnel(level, at, owner);
            case INCENDIARY  -> incendiary(level, at, owner);
            case ANVIL       -> anvils(level, at);
            case REPULSIVE   -> {
                Shields.explosion(() ->
                    level.explode(owner, at.x, at.y, at.z, 2f, Config.blasting()));
                // A positive push of 3 throws entities outward from the blast.
                shove(level, at, 12, 3);
                level.sendParticles(
                    ParticleTypes.GUST_EMITTER_LARGE,
                    at.x, at.y, at.z, 2,
                    1.0, 1.0, 1.0, 0.0
                );
            }
            case ATTRACTIVE  -> {
                Shields.explosion(() ->
                    level.explode(owner, at.x, at.y, at.z, 2f, Config.blasting()));
                // The same shove with a negative push of 3 pulls entities toward the centre
                // instead. The fixed 0.35 upward lift in shove still applies.
                shove(level, at, 12, -3);
                level.sendParticles(
                    ParticleTypes.REVERSE_PORTAL,
                    at.x, at.y, at.z, 240,
                    1.0, 1.0, 1.0, 3.0
                );
            }
            case BREACHING   -> breach(level, at, way, owner);
            case FRAGMENTATION -> fragments(level, at, owner);
            // The three gas warheads share one small explosion with ExplosionInteraction.NONE, so
            // no blocks break. Each also gets a Gas job, which picks its effects from the warhead
            // passed in.
            case DEBILITATION, CHEMICAL, CONTAGIOUS -> {
                Shields.explosion(() ->
                    level.explode(owner, at.x, at.y, at.z, 1.5f, Level.ExplosionInteraction.NONE));
                Net.blast(level, warhead, at);
                JOBS.add(new Gas(level, at, warhead, owner));
            }
            case SONIC       -> sonic(level, at, owner);
            case THERMOBARIC -> {
                // Entities within 26 blocks take scorch damage of up to 90. The Crater callback
                // then calls burn over radius 22 with 260 tries.
                boom(level, at, 10f, 0.8f);
                Net.blast(level, warhead, at);
                scorch(level, at, owner, 26, 90);
                JOBS.add(new Crater(level, at, 18, 30f, false, () ->
                    burn(level, at, 22, 260)
                ));
            }
            case NUCLEAR     -> {
                boom(level, at, 40f, 0.55f);
                Net.blast(level, warhead, at);
                scorch(level, at, owner, 64, 400);
                // Radiation.add is called with 90 and 20, and the Crater callback queues an
                // 80-block Fallout job. Adding to JOBS from inside a running job works only
                // because onServerTick iterates a copy.
                Radiation.add(level, at, 90, 20);
                JOBS.add(new Crater(level, at, 50, 80f, false, () ->
                    JOBS.add(new Fallout(level, at, 80))
                ));
            }
            case ANTIMATTER  -> {
                boom(level, at, 40f, 0.4f);
                Net.blast(level, warhead, at);
                // A worst value of 100_000 kills almost anything in range. At 41 blocks out of 42,
                // share is 1/42, so the damage is 100000/1764, about 56.7.
                scorch(level, at, owner, 42, 100_000);
                // Red matter holes inside a 60-block cube are removed unless they are shielded.
                // This lets the blast erase holes that an earlier REDMATTER warhead left behind.
                for (RedMatterEntity hole :
                    level.getEntitiesOfClass(RedMatterEntity.class, new AABB(at, at).inflate(60))
                ) {
                    if (!Shields.protectedFrom(level, at, hole.position())) hole.discard();
                }
                JOBS.add(new Crater(level, at, 40, 0f, true, () -> {}));
            }
            // Radius 50, with both missiles and machines set, so the pulse also powers creepers
            // and drains block entities.
            case EMP          -> emp(level, at, 50, true, true);
            case ANTIBALLISTIC -> {
                Shields.explosion(() ->
                    level.explode(owner, at.x, at.y, at.z, 2.5f, Level.ExplosionInteraction.NONE));
                level.sendParticles(
                    ParticleTypes.FLASH,
                    at.x, at.y, at.z, 1,
                    0.0, 0.0, 0.0, 0.0
                );
            }
            case EXOTHERMIC, ENDOTHERMIC -> {
                boolean hot = warhead == Warhead.EXOTHERMIC;
                boom(level, at, 16f, hot ? 0.7f : 1.3f);
                Net.blast(level, warhead, at);
                if (level.getGameRules().getBoolean(GameRules.RULE_DAYLIGHT)) {
                    // Integer division rounds the day time down to the start of the current day.
                    // The offsets then always move the clock forward into the next day. For
                    // example, a day time of 50_000 gives 48_000; adding 25_000 gives 73_000,
                    // which is 1_000 ticks into the next day, and adding 38_000 gives 86_000,
                    // which is 14_000 ticks in.
                    long day = level.getDayTime() / 24_000L * 24_000L;
                    level.setDayTime(day + (hot ? 25_000L : 38_000L));
                }
                JOBS.add(new Transmute(level, at, 30, hot));
            }
            case ANTIGRAVITY -> {
                level.playSound(null,
                    at.x, at.y, at.z,
                    SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 8f, 0.5f);
                Net.blast(level, warhead, at);
                JOBS.add(new Lift(level, at, 30));
            }
            case ENDER        -> {
                level.playSound(null,
                    at.x, at.y, at.z,
                    SoundEvents.END_PORTAL_SPAWN, SoundSource.BLOCKS, 6f, 1f);
                Net.blast(level, warhead, at);
                JOBS.add(new Rift(level, at));
            }
            case REDMATTER    -> {
                boom(level, at, 20f, 0.3f);
                // The red matter entity appears 2 blocks above the impact point.
                level.addFreshEntity(new RedMatterEntity(level, at.add(0, 2, 0)));
            }
        }
    }

    // standard

    /** Arrows spread evenly over a sphere around the blast. */
    private static void shrapnel(
        ServerLevel level,
        Vec3 at, @Nullable Entity owner
    ) {
        Shields.explosion(() -> level.explode(
            owner, at.x, at.y, at.z,
            2f, Level.ExplosionInteraction.NONE
        ));

        // 150 arrows get evenly spaced directions from spread. Each has a random speed between 1.6
        // and 2.2.
        int count = 150;
        RandomSource random = level.getRandom();
        for (int i = 0; i < count; i++) {
            Vec3 way = spread(i, count);
            // Each arrow starts 0.6 blocks out along its own direction instead of at the impact
            // point.
            Arrow arrow = new Arrow(
                level,
                at.x + way.x * 0.6, at.y + way.y * 0.6, at.z + way.z * 0.6,
                new ItemStack(Items.ARROW),
                null
            );
            if (owner instanceof LivingEntity thrower) arrow.setOwner(thrower);
            arrow.setDeltaMovement(way.scale(1.6 + random.nextDouble() * 0.6));
            arrow.setBaseDamage(5.5);
            // The "arsenal_warhead_fragment" key is written into persistent data. Fragments,
            // anvils and lifted blocks below carry the same key.
            arrow.getPersistentData().putBoolean("arsenal_warhead_fragment", true);
            // Pickup is disallowed, so the arrows cannot be collected as items.
            arrow.pickup = AbstractArrow.Pickup.DISALLOWED;
            level.addFreshEntity(arrow);
        }
    }

    /**
     * Places point i of count on a unit sphere. y falls in equal steps from just under 1 to just
     * over -1, ring is the radius of the circle at that height, and each point turns by the golden
     * angle. ring² + y² = 1, so every vector has length 1. For count = 150 and i = 0, y = 1 -
     * 1/150 ≈ 0.9933, ring ≈ 0.115 and turn = 0, giving (0.115, 0.993, 0). count must be above
     * zero, because it divides.
     */
    private static Vec3 spread(int i, int count) {
        double y = 1.0 - 2.0 * (i + 0.5) / count;
        double ring = Math.sqrt(1.0 - y * y);
        double turn = i * 2.399963229728653; // golden angle
        return new Vec3(ring * Math.cos(turn), y, ring * Math.sin(turn));
    }

    /** Slim fast pieces thrown at low angles. */
    private static void fragments(ServerLevel level, Vec3 at, @Nullable Entity owner) {
        Shields.explosion(() -> level.explode(
            owner, at.x, at.y, at.z,
            2f, Level.ExplosionInteraction.NONE
        ));

        RandomSource random = level.getRandom();
        // 30 fragments fly out at random headings. Horizontal speed runs from 0.25 to 1.15 and
        // vertical from -0.1 to 0.4, which keeps the spray low and flat.
        for (int i = 0; i < 30; i++) {
            double turn = random.nextDouble() * (Mth.PI * 2);
            double speed = 0.25 + random.nextDouble() * 0.9;
            Fragment fragment = new Fragment(
                level, at.x, at.y, at.z
            );
            if (owner instanceof LivingEntity thrower) fragment.setOwner(thrower);
            fragment.setDeltaMovement(
                Math.cos(turn) * speed,
                -0.1 + random.nextDouble() * 0.5,
                Math.sin(turn) * speed
            );
            fragment.getPersistentData().putBoolean("arsenal_warhead_fragment", true);
            level.addFreshEntity(fragment);
        }
    }

    /** Small burst plus anvils thrown out to fall on whoever is around. */
    private static void anvils(ServerLevel level, Vec3 at) {
        Shields.explosion(() -> level.explode(
            null, at.x, at.y, at.z,
            2f, Level.ExplosionInteraction.NONE
        ));

        RandomSource random = level.getRandom();
        // There are 25 tries, each 1.5 blocks out from the impact and 0 to 2 blocks up. A try
        // whose spot is not air is skipped, so cramped spots throw fewer anvils.
        for (int i = 0; i < 25; i++) {
            double turn = random.nextDouble() * (Mth.PI * 2);
            double shove = 0.15 + random.nextDouble() * 0.75;
            BlockPos spot = BlockPos.containing(
                at.x + Math.cos(turn) * 1.5,
                at.y + random.nextInt(3),
                at.z + Math.sin(turn) * 1.5
            );
            if (!level.getBlockState(spot).isAir()) continue;

            // FallingBlockEntity.fall adds the entity to the level by itself, so no addFreshEntity
            // call follows. The spot is air, so no block is displaced.
            FallingBlockEntity anvil = FallingBlockEntity.fall(
                level, spot, Blocks.ANVIL.defaultBlockState()
            );
            anvil.setDeltaMovement(
                Math.cos(turn) * shove,
                0.2 + random.nextDouble() * 0.4,
                Math.sin(turn) * shove
            );
            anvil.getPersistentData().putBoolean("arsenal_warhead_fragment", true);
            // The anvil deals 3 damage per block fallen, capped at 40.
            anvil.setHurtsEntities(3.0f, 40);
            // Setting hurtMarked sends the new velocity to clients at once.
            anvil.hurtMarked = true;
        }
    }

    private static void incendiary(ServerLevel level, Vec3 at, @Nullable Entity owner) {
        // The boolean argument asks for fire, so this small explosion can start its own fires
        // alongside burn.
        Shields.explosion(() -> level.explode(
            owner, at.x, at.y, at.z,
            2.5f, true, Level.ExplosionInteraction.NONE
        ));
        burn(level, at, 14, 420);
        // Entities are found in a cube of half-width 8, not a sphere, so those in the corners burn
        // too.
        for (LivingEntity near : level.getEntitiesOfClass(
            LivingEntity.class, new AABB(at, at).inflate(8)
        )) {
            if (!Shields.protectedFrom(level, at, near.getBoundingBox().getCenter())) {
                near.igniteForSeconds(10);
            }
        }
    }

    /** Sets fire on random open ground around the blast. */
    private static void burn(ServerLevel level, Vec3 at, int radius, int tries) {
        // When Config.breaks() is false, no fire is placed at all.
        if (!Config.breaks()) return;

        RandomSource random = level.getRandom();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int i = 0; i < tries; i++) {
            // The distance is uniform in the radius, not the area, so tries cluster near the
            // centre. Lift uses a square root to avoid this.
            double far = radius * random.nextDouble();
            double turn = random.nextDouble() * Mth.PI * 2;
            int x = Mth.floor(at.x + Math.cos(turn) * far);
            int z = Mth.floor(at.z + Math.sin(turn) * far);
            // Each try scans its column down from 6 blocks above the impact. It stops once y is no
            // longer above at.y - radius.
            int y = Mth.floor(at.y) + 6;
            while (y > at.y - radius) {
                pos.set(x, y, z);
                // Reaching a protected position abandons this try's whole column.
                if (Shields.protectedFrom(level, at, Vec3.atCenterOf(pos))) break;
                // The scan moves down until it finds an air block resting on a non-air block,
                // which is the first exposed surface seen from above.
                if (!level.getBlockState(pos).isAir() || level.getBlockState(pos.below()).isAir()) {
                    y--;
                    continue;
                }
                BlockState fire = BaseFireBlock.getState(level, pos);
                // Fire is placed only where canSurvive allows. Either way, the column ends at that
                // first surface.
                if (fire.canSurvive(level, pos)) level.setBlock(pos, fire, Block.UPDATE_ALL);
                break;
            }
        }
    }

    /**
     * The added velocity has magnitude (1 - far/radius)·push, pointing away from the blast. For
     * example, at radius 12 with push 3, an entity 6 blocks away gains 1.5, plus a fixed 0.35
     * upward. A negative push reverses only the horizontal and radial part.
     */
    private static void shove(ServerLevel level, Vec3 at, double radius, double push) {
        for (Entity near : level.getEntities(
            (Entity) null,
            new AABB(at, at).inflate(radius),
            entity -> !entity.isSpectator()
        )) {
            if (Shields.protectedFrom(level, at, near.getBoundingBox().getCenter())) continue;

            Vec3 out = near.getBoundingBox().getCenter().subtract(at);
            double far = out.length();
            // The cube query includes corners beyond the radius, and the far > radius check trims
            // them. An entity sitting exactly on the centre has no direction and would divide by
            // zero, so it is skipped.
            if (far > radius || far < 1e-4) continue;

            near.setDeltaMovement(near.getDeltaMovement().add(
                out.scale((1.0 - far / radius) * push / far)
            ).add(0, 0.35, 0));
            near.hurtMarked = true;
        }
    }

    /**
     * Tunnels through whatever's in the way with force that dies as it goes: a column into a wall
     * breaks the first layers and stops dead in the rock, the same column down an open mine runs
     * the whole lane.
     */
    private static void breach(
        ServerLevel level,
        Vec3 at, Vec3 way, @Nullable Entity owner
    ) {
        // into is the axis nearest the warhead's travel. across and other are two axes
        // perpendicular to it: Y gives EAST and SOUTH, Z gives UP and EAST, and X gives UP and
        // SOUTH.
        Direction into = Direction.getNearest(way.x, way.y, way.z);
        Direction across = into.getAxis() == Direction.Axis.Y ? Direction.EAST : Direction.UP;
        Direction other = into.getAxis() == Direction.Axis.Z ? Direction.EAST : Direction.SOUTH;
        // The start is backed off by half of way along the travel, so the column begins before the
        // struck surface and not inside it.
        BlockPos start = BlockPos.containing(at.subtract(way.scale(0.5)));
        Shields.explosion(() -> level.explode(
            owner, at.x, at.y, at.z,
            2f, Level.ExplosionInteraction.NONE
        ));

        // A 3x3 grid of columns runs along into. Each column gets its own charge of 31.
        for (int a = -1; a <= 1; a++) {
            for (int b = -1; b <= 1; b++) {
                int deep = 0;
                float charge = 31f;
                // Through open air the charge goes 31, 19.5, 12.0, 7.2, 4.0, 2.0, 0.62 and then
                // below zero, so it clears 7 steps and never reaches depth 8. Through stone, with
                // resistance 6 and a cost of 2.4, it runs 31, 17.9, 9.5, 3.9, 0.35, then stops at
                // the fifth block, so each column breaks 4 blocks.
                while (deep < 8 && charge > 0f) {
                    BlockPos pos = start.relative(into, deep)
                        .relative(across, a).relative(other, b);
                    if (
                        Shields.blocks(level, pos) ||
                        Shields.protectedFrom(level, at, Vec3.atCenterOf(pos))
                    ) break;

                    BlockState state = level.getBlockState(pos);
                    // When Config.breaks() is false, the charge still decays step by step, but no
                    // block is broken.
                    if (!state.isAir() && Config.breaks()) {
                        float cost = state.getBlock().getExplosionResistance() * 0.4f;
                        // A block that costs more than the remaining charge ends the column and
                        // stays in place.
                        if (cost > charge) break;
                        charge -= cost;
                        // Passing false means the broken block drops nothing.
                        level.destroyBlock(pos, false);
                    }
                    // The charge loses 1 and then keeps 65% of what is left, every step.
                    charge = (charge - 1f) * 0.65f; // every step weakens the charge
                    deep++;
                }
            }
        }

        // Everything standing in the lane takes a flat hit.
        Vec3 far = Vec3.atCenterOf(start.relative(into, 7));
        DamageSource source = level.damageSources().explosion(null, owner);
        for (LivingEntity caught : level.getEntitiesOfClass(
            LivingEntity.class,
            new AABB(Vec3.atCenterOf(start), far).inflate(1.6)
        )) {
            if (Shields.protectedFrom(level, at, caught.getBoundingBox().getCenter())) continue;
            caught.hurt(source, 13f);
        }
    }

    /** A shock wave ripping outward: knockback plus flat damage within range. */
    private static void sonic(
        ServerLevel level,
        Vec3 at, @Nullable Entity owner
    ) {
        // The order is sound, then a client effect, then knockback with radius 18 and push 4, then
        // 10 damage inside a 15-block sphere.
        level.playSound(null,
            at.x, at.y, at.z,
            SoundEvents.WARDEN_SONIC_BOOM, SoundSource.BLOCKS, 12f, 0.7f);
        Net.blast(level, Warhead.SONIC, at);
        shove(level, at, 18, 4);
        DamageSource source = level.damageSources().sonicBoom(owner);
        for (LivingEntity near : level.getEntitiesOfClass(
            LivingEntity.class, new AABB(at, at).inflate(15)
        )) {
            if (Shields.protectedFrom(level, at, near.getBoundingBox().getCenter())) continue;
            if (near.position().distanceTo(at) < 15) near.hurt(source, 10f);
        }
        // The crater throws a few of the broken blocks outward.
        RandomSource random = level.getRandom();
        // The crater has radius 15 and force 9. The second lambda receives a position and block
        // state and decides whether to throw that block as a falling entity.
        JOBS.add(new Crater(level, at, 15, 9f, false, () -> {}, (pos, state) -> {
            // Only about one in ten blocks passes. Blocks with block entities and liquid blocks
            // are never thrown.
            if (
                random.nextFloat() > 0.1f ||
                state.hasBlockEntity() ||
                state.getBlock() instanceof LiquidBlock
            ) return;

            // The direction points from the blast outward. If the block's centre equals the impact
            // point, normalize gives the zero vector and the block just rises.
            Vec3 out = Vec3.atCenterOf(pos).subtract(at).normalize();
            // pos.immutable() is used so the falling block keeps its own position even if pos is a
            // mutable position.
            FallingBlockEntity thrown = FallingBlockEntity.fall(level, pos.immutable(), state);
            thrown.setDeltaMovement(
                out.x * 0.6,
                0.5 + random.nextDouble() * 0.6,
                out.z * 0.6
            );
            thrown.hurtMarked = true;
        }));
    }

    // EMP

    public static void emp(
        ServerLevel level,
        Vec3 at, double radius, boolean missiles, boolean machines
    ) {
        level.playSound(null,
            at.x, at.y, at.z,
            SoundEvents.LIGHTNING_BOLT_THUNDER, SoundSource.BLOCKS, 20f, 1.7f);
        level.playSound(null,
            at.x, at.y, at.z,
            SoundEvents.BEACON_DEACTIVATE, SoundSource.BLOCKS, 12f, 0.6f);
        Net.blast(level, Warhead.EMP, at, (float) (radius / 50.0));
        AABB area = new AABB(at, at).inflate(radius);

        if (missiles) {
            for (MissileEntity missile : level.getEntitiesOfClass(MissileEntity.class, area)) {
                // The cube query is trimmed to a sphere of the pulse radius.
                if (missile.position().distanceTo(at) > radius) continue;
                // A shielded missile keeps flying.
                if (Shields.protectedFrom(level, at, missile.position())) continue;
                // A disabled missile is no longer steered by its guidance. The pulse does not
                // destroy it.
                missile.disable();
            }
        }
        // With machines false, only missiles are affected. Creepers, launchers and energy storage
        // are left alone.
        if (!machines) return;

        // The pulse charges creepers.
        for (Creeper creeper : level.getEntitiesOfClass(Creeper.class, area)) {
            if (Shields.protectedFrom(level, at, creeper.position())) continue;
            // The creeper is powered through a save, modify and load round trip of its data,
            // setting "powered". Creepers are tested against the cube only, not the sphere.
            CompoundTag saved = creeper.saveWithoutId(new CompoundTag());
            saved.putBoolean("powered", true);
            creeper.load(saved);
        }

        // Jammed launchers stay jammed until 600 game ticks from now.
        long until = level.getGameTime() + 600L;
        // Flooring first and then shifting right by 4 turns block coordinates into chunk
        // coordinates, and negatives round down. For example, x = -1 falls in chunk -1.
        int minX = Mth.floor(at.x - radius) >> 4;
        int maxX = Mth.floor(at.x + radius) >> 4;
        int minZ = Mth.floor(at.z - radius) >> 4;
        int maxZ = Mth.floor(at.z + radius) >> 4;
        for (int cx = minX; cx <= maxX; cx++) {
            for (int cz = minZ; cz <= maxZ; cz++) {
                // getChunkNow returns null for chunks that are not loaded, so the pulse never
                // loads chunks.
                LevelChunk chunk = level.getChunkSource().getChunkNow(cx, cz);
                if (chunk == null) continue;

                // The block entities are copied first, so the loop does not walk the chunk's live
                // map while the calls inside run.
                for (BlockEntity machine : new ArrayList<>(chunk.getBlockEntities().values())) {
                    // Only block entities that Shields.empCanReach accepts are touched. Projectors
                    // are jammed, both launcher types get jammedUntil, and any energy storage is
                    // drained.
                    if (!Shields.empCanReach(level, at, machine.getBlockPos())) continue;
                    if (Shields.isProjector(machine)) Shields.jam(machine);
                    if (machine instanceof LauncherScreenBlockEntity screen) {
                        screen.jammedUntil = until;
                    } else if (machine instanceof CruiseLauncherBlockEntity cruise) {
                        cruise.jammedUntil = until;
                    }
                    IEnergyStorage energy =
                        level.getCapability(
                            Capabilities.EnergyStorage.BLOCK,
                            machine.getBlockPos(),
                            null
                        );
                    // A real extraction, not a simulation, is requested for Integer.MAX_VALUE.
                    // This empties the store as far as its own extract limit allows. The null side
                    // asks for the block's side-independent capability.
                    if (energy != null && energy.canExtract()) {
                        energy.extractEnergy(Integer.MAX_VALUE, false);
                    }
                }
            }
        }
    }

    // shared

    /** Layered blast sound for the big ones. */
    private static void boom(ServerLevel level, Vec3 at, float loud, float pitch) {
        // The mod's blast sound plays at full volume and pitch. The vanilla explosion plays under
        // it at half volume and 0.7 pitch.
        level.playSound(null,
            at.x, at.y, at.z,
            ModRegistry.sound("blast"), SoundSource.BLOCKS, loud, pitch);
        level.playSound(null,
            at.x, at.y, at.z,
            SoundEvents.GENERIC_EXPLODE.value(), SoundSource.BLOCKS, loud * 0.5f, pitch * 0.7f);
    }

    /** A real blast hurts and shoves even where block damage is switched off. */
    private static void scorch(
        ServerLevel level,
        Vec3 at, @Nullable Entity owner,
        double radius, float worst
    ) {
        // Damage is worst·share², where share = 1 - far/radius. For example, a nuclear blast with
        // radius 64 and worst 400 deals 100 damage at 32 blocks, with 1.25 outward and 0.2 upward
        // knockback. Damage ignores block interaction settings.
        DamageSource source = level.damageSources().explosion(null, owner);
        for (Entity near : level.getEntities(
            (Entity) null,
            new AABB(at, at).inflate(radius),
            entity -> !entity.isSpectator()
        )) {
            if (Shields.protectedFrom(level, at, near.getBoundingBox().getCenter())) continue;

            Vec3 out = near.getBoundingBox().getCenter().subtract(at);
            double far = out.length();
            if (far > radius) continue;

            double share = 1.0 - far / radius;
            near.hurt(source, (float) (worst * share * share));
            // An entity at the very centre is still hurt but gets no knockback, because it has no
            // direction to be pushed in.
            if (far > 0.01) {
                near.setDeltaMovement(near.getDeltaMovement().add(
                    out.scale(2.5 * share / far)
                ).add(0, 0.4 * share, 0));
                near.hurtMarked = true;
            }
        }
    }

    // long ones

    /** A gas cloud that swells and lingers, affecting living things inside it. */
    private static final class Gas implements Job {
        /**
         * RADIUS is the final horizontal reach in blocks, and LIFE is the age in ticks after which
         * the cloud ends.
         */
        private static final int RADIUS = 10;
        private static final int LIFE = 600;

        private final ServerLevel level;
        private final Vec3 at;
        private final Warhead kind;
        @Nullable
        private final Entity owner;
        /**
         * Counts, per entity UUID, how many pulses that entity has taken. CHEMICAL and CONTAGIOUS
         * damage grows with this count.
         */
        private final Map<UUID, Integer> hits = new HashMap<>();
        private int age;

        Gas(ServerLevel level, Vec3 at, Warhead kind, @Nullable Entity owner) {
            this.level = level;
            this.at = at;
            this.kind = kind;
            this.owner = owner;
        }

        public boolean tick() {
            age++;
            // Effects apply on every fifth tick only. The skipped ticks return false, so the job
            // stays queued.
            if (age % 5 != 0) return false;

            // The cloud grows over its first two seconds, then holds its size.
            double reach = RADIUS * Math.min(1.0, age / 40.0);
            DamageSource source = level.damageSources().indirectMagic(owner, owner);
            for (LivingEntity in : level.getEntitiesOfClass(
                LivingEntity.class,
                new AABB(at, at).inflate(reach, reach * 0.5, reach)
            )) {
                if (Shields.protectedFrom(level, at, in.getBoundingBox().getCenter())) continue;
                Vec3 off = in.position().subtract(at);
                // The vertical offset is doubled before comparing, which makes the cloud an
                // ellipsoid half as tall as it is wide. At reach 10, an entity 5 blocks straight
                // up scores exactly 100 and is still included.
                if (off.x * off.x + off.z * off.z + off.y * off.y * 4.0 > reach * reach) continue;
                // merge returns the updated count, so the first pulse gives 1.
                int times = hits.merge(in.getUUID(), 1, Integer::sum);

                // Mining fatigue is applied by every gas type.
                in.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, 200, 0));
                switch (kind) {
                    case DEBILITATION -> {
                        in.addEffect(new MobEffectInstance(MobEffects.POISON, 100, 0));
                        in.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 200, 1));
                    }
                    case CHEMICAL -> {
                        in.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 200, 0));
                        in.addEffect(new MobEffectInstance(MobEffects.HUNGER, 200, 0));
                        in.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 200, 0));
                        // For example, CHEMICAL deals 1.1 on the first pulse and 2.0 on the tenth.
                        in.hurt(source, 1f + 0.1f * times);
                    }
                    // This branch is CONTAGIOUS, since Gas is constructed only in detonate's
                    // three-way gas case. It is the only type that adds the mod's CONTAGION
                    // effect.
                    default -> {
                        in.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 100, 0));
                        in.addEffect(new MobEffectInstance(MobEffects.HUNGER, 200, 0));
                        in.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 200, 0));
                        in.addEffect(new MobEffectInstance(ModRegistry.CONTAGION, 600, 0));
                        in.hurt(source, 1f + 0.2f * times);
                    }
                }
            }
            // Ages 601 to 604 return early, so the job actually ends on tick 605.
            return age > LIFE;
        }
    }

    /** Exothermic and endothermic blasts: blocks are rewritten hot or cold, shell by shell outward. */
    private static final class Transmute implements Job {
        private final ServerLevel level;
        private final Vec3 at;
        private final int radius;
        private final boolean hot;
        /**
         * These arrays hold the unit ray directions from spread, stored as floats and shared by
         * every shell.
         */
        private final float[] x, y, z;
        private int steps;

        Transmute(ServerLevel level, Vec3 at, int radius, boolean hot) {
            this.level = level;
            this.at = at;
            this.radius = radius;
            this.hot = hot;

            // About 1.5 rays per block of the outermost shell.
            int count = (int) (4.0 * Math.PI * radius * radius * 1.5);
            x = new float[count];
            y = new float[count];
            z = new float[count];
            for (int i = 0; i < count; i++) {
                Vec3 way = Blasts.spread(i, count);
                x[i] = (float) way.x;
                y[i] = (float) way.y;
                z[i] = (float) way.z;
            }
            // Entity effects are applied once, when the job is built at detonation. The shells
            // that follow change only blocks.
            for (LivingEntity near : level.getEntitiesOfClass(
                LivingEntity.class, new AABB(at, at).inflate(radius)
            )) {
                if (
                    Shields.protectedFrom(level, at, near.getBoundingBox().getCenter()) ||
                    near.position().distanceTo(at) > radius
                ) continue;
                if (hot) {
                    near.igniteForSeconds(12);
                } else {
                    // The frozen counter is set 400 ticks past the freeze threshold, alongside
                    // strong slowness and mining fatigue.
                    near.setTicksFrozen(near.getTicksRequiredToFreeze() + 400);
                    near.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 400, 2));
                    near.addEffect(new MobEffectInstance(MobEffects.DIG_SLOWDOWN, 400, 1));
                }
            }
        }

        public boolean tick() {
            // steps rises by 2 each tick, so the ticket is renewed every 20 ticks, well inside the
            // 100-tick lifetime given to TICKET. A ticket level of radius/16 + 2 gives 3 for
            // radius 30.
            if (steps % 40 == 0) {
                level.getChunkSource().addRegionTicket(TICKET,
                    new ChunkPos(BlockPos.containing(at)), radius / 16 + 2, hashCode());
            }
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

            // Two shells run per tick, each 0.5 blocks further out. For radius 30, far reaches 30
            // at steps = 60, so the job finishes after about 30 ticks.
            for (int twice = 0; twice < 2; twice++) {
                double far = ++steps * 0.5;
                // Returning from inside the loop ends the job as soon as a shell would reach the
                // radius.
                if (far >= radius) return true;

                for (int i = 0; i < x.length; i++) {
                    pos.set(
                        Mth.floor(at.x + x[i] * far),
                        Mth.floor(at.y + y[i] * far),
                        Mth.floor(at.z + z[i] * far)
                    );
                    if (level.isOutsideBuildHeight(pos)) continue;
                    // A seed from the position makes each block's rolls fixed, so every ray and
                    // shell that reaches the same block decides the same way. luck and second come
                    // from separate 16-bit slices, each in the range [0, 1).
                    long seed = Mth.getSeed(pos);
                    float luck = (seed & 0xFFFFL) / 65536f;
                    float second = ((seed >> 16) & 0xFFFFL) / 65536f;

                    // toward the edge, more and more blocks are left alone
                    if (far > radius * 0.3 && luck > 1.0 - far / radius) continue;
                    if (Shields.protectedFrom(level, at, Vec3.atCenterOf(pos))) continue;

                    BlockState state = level.getBlockState(pos);
                    BlockState to = hot ? heated(pos, state, second) : chilled(pos, state, second);
                    // Block states are shared instances, so to == state means the block is already
                    // the target. null means no rule matched. Config.breaks() is checked after the
                    // lookup.
                    if (to == null || to == state || !Config.breaks()) continue;

                    // UPDATE_CLIENTS | UPDATE_KNOWN_SHAPE sends the change to clients but skips
                    // neighbour notifications and shape updates, so a shell's rewrite does not set
                    // off block reactions around it.
                    level.setBlock(pos, to, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
                }
            }
            return false;
        }

        @Nullable
        private BlockState heated(BlockPos pos, BlockState state, float luck) {
            // open means air sits above. It is used only where stone may turn to lava.
            boolean open = level.getBlockState(pos.above()).isAir();
            if (state.isAir()) {
                // Air gets fire only when the block below renders solid, and only on a 12% roll.
                return luck < 0.12f && level.getBlockState(pos.below()).isSolidRender(level, pos.below())
                    ? Blocks.FIRE.defaultBlockState() : null;
            }
            // Water is checked before the replaceable test below. Without that order, water, which
            // is replaceable, would fall into the fire rule.
            if (
                state.getFluidState().is(Fluids.WATER) ||
                state.getFluidState().is(Fluids.FLOWING_WATER) ||
                state.is(BlockTags.ICE) || state.is(BlockTags.SNOW)
            ) return Blocks.AIR.defaultBlockState(); // It boils.
            // Leaves, logs and replaceable blocks with no fluid, such as grass, burn or vanish on
            // an even roll.
            if (
                state.is(BlockTags.LEAVES) || (state.canBeReplaced() && state.getFluidState().isEmpty()) ||
                state.is(BlockTags.LOGS)
            ) return luck < 0.5f
                ? Blocks.FIRE.defaultBlockState() : Blocks.AIR.defaultBlockState();
            if (state.is(BlockTags.BASE_STONE_OVERWORLD) || state.is(Blocks.COBBLESTONE)) {
                // Open stone becomes lava 10% of the time. Otherwise it becomes magma below 0.5 or
                // netherrack above.
                return (open && luck < 0.1f) ? Blocks.LAVA.defaultBlockState() :
                    (luck < 0.5f ? Blocks.MAGMA_BLOCK.defaultBlockState() : Blocks.NETHERRACK.defaultBlockState());
            }
            if (state.is(BlockTags.SAND)) return Blocks.SOUL_SAND.defaultBlockState();
            if (state.is(BlockTags.DIRT)) return Blocks.NETHERRACK.defaultBlockState();
            return null;
        }

        @Nullable
        private BlockState chilled(BlockPos pos, BlockState state, float luck) {
            boolean open = level.getBlockState(pos.above()).isAir();
            if (state.isAir()) {
                // Air on a solid-rendering block becomes a snow layer, so every exposed top gets a
                // layer, with no roll.
                return level.getBlockState(pos.below()).isSolidRender(level, pos.below())
                    ? Blocks.SNOW.defaultBlockState() : null;
            }
            if (
                state.is(Blocks.FIRE) ||
                state.is(Blocks.SOUL_FIRE)
            ) return Blocks.AIR.defaultBlockState(); // It gets doused.
            // Only full liquid water blocks freeze. A waterlogged block holds water but is not a
            // LiquidBlock, so it is left alone.
            if (
                state.getFluidState().is(Fluids.WATER) ||
                state.getFluidState().is(Fluids.FLOWING_WATER)
            ) return state.getBlock() instanceof LiquidBlock
                ? Blocks.ICE.defaultBlockState() : null;

            // Lava sources become obsidian and flowing lava becomes cobblestone. Magma and
            // netherrack are undone to stone and dirt.
            if (state.getFluidState().is(Fluids.LAVA)) return Blocks.OBSIDIAN.defaultBlockState();
            if (state.getFluidState().is(Fluids.FLOWING_LAVA)) return Blocks.COBBLESTONE.defaultBlockState();
            if (state.is(Blocks.MAGMA_BLOCK)) return Blocks.STONE.defaultBlockState();
            if (state.is(Blocks.NETHERRACK)) return Blocks.DIRT.defaultBlockState();

            if (state.is(Blocks.SOUL_SAND) || state.is(Blocks.SOUL_SOIL)) {
                return luck < 0.5f ? Blocks.SAND.defaultBlockState() : Blocks.GRAVEL.defaultBlockState();
            }
            // Dirt or sand with air above becomes packed ice 30% of the time and a snow block
            // otherwise. Buried dirt and sand stay unchanged.
            return (open && (state.is(BlockTags.DIRT) || state.is(BlockTags.SAND))) ?
                (luck < 0.3f ? Blocks.PACKED_ICE.defaultBlockState() : Blocks.SNOW_BLOCK.defaultBlockState()) :
                null;
        }
    }

    /** Levitates living things and lifts surface blocks into the air. */
    private static final class Lift implements Job {
        private final ServerLevel level;
        private final Vec3 at;
        private final int radius;
        private int age;

        Lift(ServerLevel level, Vec3 at, int radius) {
            this.level = level;
            this.at = at;
            this.radius = radius;
        }

        public boolean tick() {
            RandomSource random = level.getRandom();
            // The ticket is renewed every 40 ticks, inside TICKET's 100-tick lifetime. Radius 30
            // gives level 3.
            if (age % 40 == 0) {
                level.getChunkSource().addRegionTicket(TICKET,
                    new ChunkPos(BlockPos.containing(at)), radius / 16 + 2, hashCode());
            }
            // Levitation lasts 60 ticks and is reapplied every 20, so it never lapses while the
            // job runs.
            if (age % 20 == 0) {
                for (LivingEntity near : level.getEntitiesOfClass(
                    LivingEntity.class, new AABB(at, at).inflate(radius)
                )) {
                    if (
                        Shields.protectedFrom(level, at, near.getBoundingBox().getCenter()) ||
                        near.position().distanceTo(at) > radius
                    ) continue;
                    near.addEffect(new MobEffectInstance(MobEffects.LEVITATION, 60, 1));
                }
            }

            // When Config.breaks() is false, the loop runs zero times and only entities are
            // lifted.
            for (int i = 0; i < (Config.breaks() ? 20 : 0); i++) {
                // The square root spreads tries evenly over the area of the disc, not bunched at
                // the centre.
                double far = radius * Math.sqrt(random.nextDouble());
                double turn = random.nextDouble() * Mth.PI * 2;
                // With y 0, the heightmap gives the first position above the top motion-blocking
                // block, and below() steps onto that block.
                BlockPos top = level.getHeightmapPos(
                    Heightmap.Types.MOTION_BLOCKING,
                    BlockPos.containing(at.x + Math.cos(turn) * far, 0, at.z + Math.sin(turn) * far)
                ).below();

                if (Shields.protectedFrom(level, at, Vec3.atCenterOf(top))) continue;
                BlockState state = level.getBlockState(top);
                float hardness = state.getDestroySpeed(level, top);
                // Air, unbreakable blocks (negative hardness), blocks harder than 40, block
                // entities and liquids are never lifted. A quarter of the rest are skipped at
                // random.
                if (
                    state.isAir() || hardness < 0f || hardness > 40f || state.hasBlockEntity() ||
                    state.getBlock() instanceof LiquidBlock ||
                    random.nextFloat() > 0.75f
                ) continue;
                // fall removes the block and adds the falling entity itself. The upward speed of
                // 0.55 to 1.15 throws it clear.
                FallingBlockEntity risen = FallingBlockEntity.fall(level, top, state);
                risen.setDeltaMovement(
                    (random.nextDouble() - 0.5) * 0.2,
                    0.55 + random.nextDouble() * 0.6,
                    (random.nextDouble() - 0.5) * 0.2
                );
                risen.getPersistentData().putBoolean("arsenal_warhead_fragment", true);
                risen.hurtMarked = true;
            }
            // ++age > 300 ends the job after 301 ticks.
            return ++age > 300;
        }
    }

    /** A tear that spits out endermen and throws everything else far away. */
    private static final class Rift implements Job {
        private final ServerLevel level;
        private final Vec3 at;
        private int age;

        Rift(ServerLevel level, Vec3 at) {
            this.level = level;
            this.at = at;
            // There are three tries, each 1 block above the impact and up to 3 blocks off on x and
            // z. Protected spots are skipped, so fewer endermen may appear.
            for (int i = 0; i < 3; i++) {
                BlockPos spawn = BlockPos.containing(
                    at.x + level.getRandom().nextInt(7) - 3,
                    at.y + 1,
                    at.z + level.getRandom().nextInt(7) - 3
                );
                if (Shields.protectedFrom(level, at, Vec3.atCenterOf(spawn))) continue;

                EntityType.ENDERMAN.spawn(level, spawn, MobSpawnType.EVENT);
            }
        }

        public boolean tick() {
            RandomSource random = level.getRandom();
            // Portal particles spread over a wide volume 2 blocks above the rift every tick.
            level.sendParticles(ParticleTypes.PORTAL,
                at.x, at.y + 2, at.z, 60, 6, 3, 6, 1);
            // age is incremented before the check. Non-teleport ticks still return age > 160, so
            // the job ends on tick 161 however it returns.
            if (++age % 10 != 0) return age > 160;

            for (LivingEntity near : level.getEntitiesOfClass(
                LivingEntity.class,
                new AABB(at, at).inflate(20),
                entity -> !entity.isSpectator() && !(entity instanceof EnderMan)
            )) {
                if (
                    Shields.protectedFrom(level, at, near.getBoundingBox().getCenter()) ||
                    near.position().distanceTo(at) > 20
                ) continue;

                // Each entity gets up to 8 tries to land within 50 blocks on x and z and from 8
                // below to 15 above. The passed true asks randomTeleport for its teleport
                // particles. An entity whose tries all fail stays in place.
                for (int tries = 0; tries < 8; tries++) {
                    if (near.randomTeleport(
                        near.getX() + (random.nextDouble() - 0.5) * 100,
                        near.getY() + random.nextInt(24) - 8,
                        near.getZ() + (random.nextDouble() - 0.5) * 100,
                        true
                    )) {
                        level.playSound(null,
                            near.getX(), near.getY(), near.getZ(),
                            SoundEvents.ENDERMAN_TELEPORT, SoundSource.HOSTILE, 1f, 1f);
                        break;
                    }
                }
            }
            return age > 160;
        }
    }

    /** Fallout: rings spreading out from ground zero that turn the surface radioactive. */
    private static final class Fallout implements Job {
        private final ServerLevel level;
        private final Vec3 at;
        private final int radius;
        private int ring;

        Fallout(ServerLevel level, Vec3 at, int radius) {
            this.level = level;
            this.at = at;
            this.radius = radius;
        }

        public boolean tick() {
            RandomSource random = level.getRandom();
            int cx = Mth.floor(at.x);
            int cz = Mth.floor(at.z);
            // On the first tick the job takes its ticket once, with level 80/16 + 2 = 7, and
            // converts villagers and pigs. This runs even when the config check that follows ends
            // the job.
            if (ring == 0) {
                level.getChunkSource().addRegionTicket(TICKET,
                    new ChunkPos(BlockPos.containing(at)), radius / 16 + 2, hashCode());
                mutate();
            }
            // When block breaking or radiation is off, the job ends after the conversions alone.
            if (!Config.breaks() || !Config.RADIATION.get()) return true;

            // Two rings run per tick. Radius 80 means rings 0 to 80, so the job finishes in about
            // 41 ticks.
            for (int twice = 0; twice < 2 && ring <= radius; twice++) {
                // The number of points on a ring is about 1.3 times its circumference, with a
                // minimum of 8. For example, ring 10 gives 81 points, and ring 0 gives 8 points,
                // all at the centre.
                int around = Math.max(8, (int) (2f * Mth.PI * ring * 1.3));
                for (int k = 0; k < around; k++) {
                    double turn = 2f * Mth.PI * k / around;
                    // Adding 0.5 before flooring rounds to the nearest block.
                    int x = cx + Mth.floor(Math.cos(turn) * ring + 0.5);
                    int z = cz + Mth.floor(Math.sin(turn) * ring + 0.5);
                    BlockPos top = level.getHeightmapPos(
                        Heightmap.Types.MOTION_BLOCKING, new BlockPos(x, 0, z)
                    ).below();

                    // The search goes up to 12 blocks down from the surface. A protected position
                    // stops the column.
                    for (
                        int down = 0;
                        down < 12 && !Shields.protectedFrom(level, at, Vec3.atCenterOf(top));
                        down++, top = top.below()
                    ) {
                        BlockState state = level.getBlockState(top);

                        // Leaves and some of the logs burn away.
                        if (state.is(BlockTags.LEAVES) || (state.is(BlockTags.LOGS) && random.nextFloat() < 0.5f)) {
                            // UPDATE_CLIENTS updates clients without notifying neighbours.
                            level.setBlock(top, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                            continue;
                        }
                        // This branch covers solid blocks, air and anything holding fluid. Fluids
                        // and solids end the column after their roll, and air lets the search go
                        // further down.
                        if (!state.canBeReplaced() || state.isAir() || !state.getFluidState().isEmpty()) {
                            // The chance falls from 0.70 at the centre to 0.15 at the edge. For
                            // example, ring 40 of 80 gives 0.425.
                            float chance = 0.15f + 0.55f * (1f - (float) ring / radius);
                            if (state.is(BlockTags.DIRT) || state.is(BlockTags.SAND)) {
                                if (random.nextFloat() < chance) {
                                    level.setBlock(top, ModRegistry.RADIOACTIVE_DIRT.get().defaultBlockState(), Block.UPDATE_CLIENTS);
                                }
                            } else if (state.is(BlockTags.BASE_STONE_OVERWORLD) || state.is(Blocks.COBBLESTONE) || state.is(Blocks.GRAVEL)) {
                                if (random.nextFloat() < chance) {
                                    level.setBlock(top, ModRegistry.RADIOACTIVE_STONE.get().defaultBlockState(), Block.UPDATE_CLIENTS);
                                }
                            }

                            // Anything solid stops the column at its own surface; only air lets
                            // the search go further down.
                            if (!state.isAir()) break;
                        } else {
                            // Plants and other soft cover burn away as well.
                            level.setBlock(top, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
                        }
                    }
                }
                ring++;
            }
            return ring > radius;
        }

        private void mutate() {
            // Conversion uses the full cube of half-width radius, with no sphere check.
            AABB area = new AABB(at, at).inflate(radius);
            for (Villager villager : level.getEntitiesOfClass(Villager.class, area)) {
                if (!Shields.protectedFrom(level, at, villager.position())) {
                    // The false argument to convertTo means the converted mob does not keep its
                    // equipment.
                    villager.convertTo(EntityType.ZOMBIE_VILLAGER, false);
                }
            }
            for (Pig pig : level.getEntitiesOfClass(Pig.class, area)) {
                if (!Shields.protectedFrom(level, at, pig.position())) {
                    pig.convertTo(EntityType.ZOMBIFIED_PIGLIN, false);
                }
            }
        }
    }

    /**
     * The private constructor stops instances, since every member is static.
     */
    private Blasts() {}
}
