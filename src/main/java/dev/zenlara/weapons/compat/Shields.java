/*
 * Reaches the projector block entities of two shield mods through reflection, and hooks this mod's
 * fragments, explosions and pulses into their fields. A field block blocks when its state is in
 * the `missile_shields` tag, it is not breached in `ShieldBreaches`, and the projector found
 * through its block entity is active: on, powered for its cost, and not jammed. `clip` traces a
 * line on which only blocking fields are solid, and a per-tick chunk cache skips the trace when no
 * chunk in the way holds a field block entity. Jamming stores an expiry time in the generator's
 * persistent data and switches the generator off once. Explosion filtering applies only inside
 * `explosion`.
 */
package dev.zenlara.weapons.compat;

import dev.zenlara.weapons.ArsenalOfWeapons;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Everything the mod knows about the shield mods it plays against.
 *
 * <p>
 * The MFFS and RFTools projectors are reached by reflection rather than by depending on either mod:
 *
 * <ul>
 * <li>the field: a block in the {@code missile_shields} tag, whose block entity knows its projector.</li>
 * <li>the projector: the field's owner, which decides whether the field is up.</li>
 * </ul>
 */
public final class Shields {

    /** How long a breach stays open, in ticks. */
    public static final int BREACH_TICKS = 20;

    /** How long an electromagnetic pulse disrupts a generator, in ticks. */
    public static final int EMP_TICKS = 600;

    /**
     * Persistent-data key holding the game tick at which a jam ends.
     */
    private static final String UNTIL = "arsenal_of_weapons_emp_until";
    /** Set once a jammed generator has been switched off, so it is only switched off once. */
    private static final String HELD = "arsenal_of_weapons_emp_held";
    /**
     * Persistent-data key holding the UUID minted by `identity`.
     */
    private static final String IDENTITY = "arsenal_of_weapons_shield_identity";
    /**
     * Classes are matched by name, so neither shield mod has to be on the classpath.
     */
    private static final String MFFS = "dev.su5ed.mffs.blockentity.ProjectorBlockEntity";
    private static final String RF = "mcjty.rftoolsbuilder.modules.shield.blocks.ShieldProjectorTileEntity";
    private static final TagKey<net.minecraft.world.level.block.Block> FIELDS = TagKey.create(Registries.BLOCK, ArsenalOfWeapons.id("missile_shields"));
    /** How deeply our own explosions are nested on this thread; only those are filtered by the shields. */
    private static final ThreadLocal<Integer> EXPLOSIONS = ThreadLocal.withInitial(() -> 0);

    /**
     * Weak keys let an unloaded level's cache be collected. Each `ChunkCache` maps a chunk key to
     * whether that chunk held a field block entity, and it is valid only for the game tick stored
     * in `tick`.
     */
    private static final Map<Level, ChunkCache> CHUNKS = new WeakHashMap<>();

    private static final class ChunkCache {
        /**
         * `Long.MIN_VALUE` never equals a real game time, so the first lookup always resets the
         * cache.
         */
        long tick = Long.MIN_VALUE;
        final Map<Long, Boolean> fields = new HashMap<>();
    }

    private Shields() {}

    public static boolean isField(BlockState state) {
        return state.is(FIELDS);
    }

    public static boolean isProjector(BlockEntity entity) {
        // Walks the superclass chain, so subclasses of either projector class also count as
        // projectors.
        for (Class<?> type = entity.getClass(); type != null; type = type.getSuperclass()) {
            if (type.getName().equals(MFFS) || type.getName().equals(RF)) return true;
        }
        return false;
    }

    /** A generator's identity, minted on first contact so that a breach cannot be restored onto a different generator. */
    public static UUID identity(BlockEntity generator) {
        // The UUID is created lazily, and `setChanged` marks the block entity so that the new
        // value is saved with it.
        var tag = generator.getPersistentData();
        if (!tag.hasUUID(IDENTITY)) {
            tag.putUUID(IDENTITY, UUID.randomUUID());
            generator.setChanged();
        }
        return tag.getUUID(IDENTITY);
    }

    public static boolean isJammed(BlockEntity generator) {
        // `getLong` yields 0 when the key is absent, so a generator that was never jammed reads as
        // free. For example, with `UNTIL` 1600 the generator is jammed through tick 1599 and free
        // at tick 1600.
        return generator.getLevel() != null && generator.getPersistentData().getLong(UNTIL) > generator.getLevel().getGameTime();
    }

    /** A generator is active only while it is switched on, has enough power, and is not jammed. */
    public static boolean active(BlockEntity generator) {
        // Any reflection failure counts as inactive, so a generator that cannot be read never
        // blocks anything.
        if (!isProjector(generator) || isJammed(generator)) return false;
        try {
            if (isMffs(generator)) {
                // MFFS: the projector must report active and hold at least its fortron cost, so 40
                // stored against a cost of 50 gives false.
                if (!(boolean) invoke(generator, "isActive")) return false;
                var storage = field(generator.getClass(), "fortronStorage").get(generator);
                return (int) invoke(storage, "getStoredFortron") >= (int) invoke(generator, "getFortronCost");
            }
            // RF Tools: the shield is down while `powerTimeout` is positive, and otherwise the
            // stored energy must cover one tick's RF cost.
            if (!(boolean) invoke(generator, "isShieldActive") || field(generator.getClass(), "powerTimeout").getInt(generator) > 0) return false;
            var energy = invoke(generator, "getEnergyStorage");
            return (int) invoke(energy, "getEnergyStored") >= (int) invoke(generator, "getRfPerTick");
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    /** Take the given share of a generator's capacity out of its stored power. */
    public static void drain(BlockEntity generator, double fraction) {
        // Removes `ceil(capacity × fraction)`, so a capacity of 1000 with a fraction of 0.25 takes
        // out 250. On the RF Tools path the remaining energy is clamped at zero.
        if (!isProjector(generator)) return;
        try {
            if (isMffs(generator)) {
                var storage = field(generator.getClass(), "fortronStorage").get(generator);
                int capacity = (int) invoke(storage, "getFortronCapacity");
                storage.getClass().getMethod("extractFortron", int.class, boolean.class)
                        .invoke(storage, (int) Math.ceil(capacity * fraction), false);
            } else {
                var energy = invoke(generator, "getEnergyStorage");
                long capacity = (long) invoke(energy, "getCapacity");
                long stored = (long) invoke(energy, "getEnergy");
                energy.getClass().getMethod("setEnergy", long.class).invoke(energy, Math.max(0, stored - (long) Math.ceil(capacity * fraction)));
            }
            generator.setChanged();
        } catch (ReflectiveOperationException e) {
            ArsenalOfWeapons.LOG.error("Could not drain shield generator {}", generator.getBlockPos(), e);
        }
    }

    /**
     * Returns stored power over capacity. A zero or negative capacity gives 0 instead of dividing
     * by it, and a reflection failure also gives 0.
     */
    public static float charge(BlockEntity generator) {
        if (!isProjector(generator)) return 0;
        try {
            if (isMffs(generator)) {
                var storage = field(generator.getClass(), "fortronStorage").get(generator);
                int capacity = (int) invoke(storage, "getFortronCapacity");
                return capacity <= 0 ? 0 : (float) (int) invoke(storage, "getStoredFortron") / capacity;
            }
            var energy = invoke(generator, "getEnergyStorage");
            long capacity = (long) invoke(energy, "getCapacity");
            return capacity <= 0 ? 0 : (float) (long) invoke(energy, "getEnergy") / capacity;
        } catch (ReflectiveOperationException e) {
            return 0;
        }
    }

    /** The generator that answers for a field, or null when there is none (or it cannot be reached). */
    @Nullable
    public static BlockEntity projector(Level level, BlockPos pos) {
        if (!isField(level.getBlockState(pos))) return null;
        var field = level.getBlockEntity(pos);
        if (field == null) return null;
        // The MFFS field exposes `getProjector` returning an `Optional`. A missing method falls
        // through to the RF Tools `getShieldProjector`, which returns a position that is resolved
        // only if its chunk is loaded. Any other reflection error yields null.
        try { // MFFS
            var candidate = invoke(field, "getProjector");
            if (!(candidate instanceof Optional<?> found)) return null;
            var entity = found.orElse(null);
            return entity instanceof BlockEntity generator ? generator : null;
        } catch (NoSuchMethodException e) {
            try { // RF Tools
                var candidate = invoke(field, "getShieldProjector");
                return candidate instanceof BlockPos at && level.hasChunkAt(at) ? level.getBlockEntity(at) : null;
            } catch (ReflectiveOperationException alsoNot) {
                return null;
            }
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /** Is this block a field that is not breached and whose generator is active? */
    public static boolean blocks(Level level, BlockPos pos) {
        if (!isField(level.getBlockState(pos))) return false;
        // A breached spot never blocks. Off the server the breach map is not consulted.
        if (level instanceof ServerLevel && ShieldBreaches.of((ServerLevel) level).contains(pos)) return false;
        var generator = projector(level, pos);
        return generator != null && active(generator);
    }

    /**
     * The first blocking field the line from {@code from} to {@code to} meets; every other block is passed through.
     */
    public static BlockHitResult clip(Level level, Vec3 from, Vec3 to) {
        // When no chunk along the line can hold a field, a miss is returned at `to`, with its face
        // pointing back toward `from`.
        if (!mightHaveFields(level, from, to)) {
            return BlockHitResult.miss(to, Direction.getNearest(from.x - to.x, from.y - to.y, from.z - to.z), BlockPos.containing(to));
        }
        // Overrides the collision shape so every block is empty except blocking fields, which
        // become full cubes. Fluids are ignored.
        return level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, CollisionContext.empty()) {
            @Override
            public VoxelShape getBlockShape(BlockState state, BlockGetter getter, BlockPos pos) {
                return Shields.isField(state) && Shields.blocks(level, pos) ? Shapes.block() : Shapes.empty();
            }
        });
    }

    private static boolean mightHaveFields(Level level, Vec3 from, Vec3 to) {
        if (level instanceof ServerLevel server) {
            var cache = CHUNKS.computeIfAbsent(level, ignored -> new ChunkCache());
            // The cache is cleared whenever the game time moves on, so each answer lasts at most
            // one tick. `fieldPlaced` drops a chunk's answer within the same tick.
            if (cache.tick != level.getGameTime()) {
                cache.tick = level.getGameTime();
                cache.fields.clear();
            }
            // Converts block coordinates to chunk coordinates and covers the XZ rectangle spanned
            // by the segment. For example, x running from 5.0 to 40.0 covers chunks 0 to 2.
            int minX = Mth.floor(Math.min(from.x, to.x)) >> 4, maxX = Mth.floor(Math.max(from.x, to.x)) >> 4;
            int minZ = Mth.floor(Math.min(from.z, to.z)) >> 4, maxZ = Mth.floor(Math.max(from.z, to.z)) >> 4;
            for (int x = minX; x <= maxX; x++) {
                for (int z = minZ; z <= maxZ; z++) {
                    long key = ChunkPos.asLong(x, z);
                    var value = cache.fields.get(key);
                    if (value == null) {
                        // `getChunkNow` does not load chunks and returns null for one that is not
                        // loaded, so an unloaded chunk is cached as having no fields.
                        var chunk = server.getChunkSource().getChunkNow(x, z);
                        // Only block entities are scanned, which is enough because `projector`
                        // needs a field's block entity before anything can block.
                        value = chunk != null && chunk.getBlockEntities().values().stream()
                                .anyMatch(entity -> isField(entity.getBlockState()));
                        cache.fields.put(key, value);
                    }
                    if (value) return true;
                }
            }
            return false;
        }
        // Off the server, assume fields may be anywhere and do the full clip.
        return true;
    }

    /**
     * Drops the chunk's cached answer so that a field placed this tick is seen by the next `clip`.
     */
    public static void fieldPlaced(ServerLevel level, BlockPos pos) {
        var cache = CHUNKS.get(level);
        if (cache != null) cache.fields.remove(ChunkPos.asLong(pos));
    }

    /** Would any field stand between us and {@code target}? Points that coincide cannot be parted. */
    public static boolean protectedFrom(Level level, Vec3 source, Vec3 target) {
        // Points closer than 1.0E-8 in squared distance, which is 0.0001 blocks apart, are never
        // shielded from each other.
        return source.distanceToSqr(target) > 1.0E-8D && clip(level, source, target).getType() != HitResult.Type.MISS;
    }

    /** Can a pulse get to this generator, stopping as soon as it meets the first thing on the way? */
    public static boolean empCanReach(ServerLevel level, Vec3 source, BlockPos generator) {
        var target = Vec3.atCenterOf(generator);
        // 2500 is 50 blocks squared. A shielded target fails first, then an ordinary collider
        // trace must miss or stop at the generator's own block.
        if (source.distanceToSqr(target) > 2500.0D || protectedFrom(level, source, target)) return false;
        var hit = level.clip(new ClipContext(source, target, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, CollisionContext.empty()));
        return hit.getType() == HitResult.Type.MISS || hit.getBlockPos().equals(generator);
    }

    /** Disrupt a generator that {@link #empCanReach} has vouched for. */
    public static void jam(BlockEntity generator) {
        if (!(generator.getLevel() instanceof ServerLevel level) || !isProjector(generator)) return;
        // `max` keeps the longer of the two jams: at tick 1000 with `UNTIL` already 1900, the new
        // value 1600 loses and 1900 stays. Clearing `HELD` makes `holdProjector` switch the
        // generator off again.
        generator.getPersistentData().putLong(UNTIL, Math.max(generator.getPersistentData().getLong(UNTIL), level.getGameTime() + EMP_TICKS));
        generator.getPersistentData().remove(HELD);
        generator.setChanged();
        holdProjector(generator);
    }

    /** Keep a jammed generator switched off, and clear the jam marks once the jam has run out. */
    public static boolean holdProjector(BlockEntity generator) {
        // Returns true while a jam holds. Once a jam has run out, its marks are removed one time
        // only, because of the `contains` check.
        if (!(generator.getLevel() instanceof ServerLevel)) return false;
        var persistent = generator.getPersistentData();
        if (!isJammed(generator)) {
            if (persistent.contains(UNTIL)) {
                persistent.remove(UNTIL);
                persistent.remove(HELD);
                generator.setChanged();
            }
            return false;
        }

        try {
            // `HELD` makes the switch-off happen once per jam. MFFS destroys its field, while RF
            // Tools has its flag and timeout reset and then is refreshed and synced to clients.
            if (!persistent.getBoolean(HELD)) {
                if (isMffs(generator)) {
                    invoke(generator, "destroyField");
                } else {
                    field(generator.getClass(), "shieldActive").setBoolean(generator, false);
                    field(generator.getClass(), "powerTimeout").setInt(generator, 0);
                    invoke(generator, "updateShield");
                    invoke(generator, "markDirtyClient");
                }
                persistent.putBoolean(HELD, true);
                generator.setChanged();
            }
            return true;
        } catch (ReflectiveOperationException e) {
            ArsenalOfWeapons.LOG.error("Could not disrupt shield generator {}", generator.getBlockPos(), e);
            // After a reflection failure the jam marks are removed, so `isJammed` and `active`
            // treat the generator as free again.
            persistent.remove(UNTIL);
            persistent.remove(HELD);
            return false;
        }
    }

    /** Cut a 3×3×3 hole in the blocking fields around the hit, to be closed again later. */
    public static void breach(ServerLevel level, BlockHitResult hit) {
        var center = hit.getBlockPos();
        var breaches = ShieldBreaches.of(level);
        // `betweenClosed` reuses one mutable position for every step, so `immutable()` is needed
        // before `open` stores it as a map key.
        for (var pos : BlockPos.betweenClosed(center.offset(-1, -1, -1), center.offset(1, 1, 1))) {
            if (Shields.blocks(level, pos)) breaches.open(level, pos.immutable());
        }
        // The spark and sound play at the hit point even when no hole was opened.
        impact(level, hit.getLocation());
    }

    public static void impact(ServerLevel level, Vec3 at) {
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, at.x, at.y, at.z, 36, 0.6, 0.6, 0.6, 0.12);
        level.playSound(null, at.x, at.y, at.z, SoundEvents.BEACON_DEACTIVATE, SoundSource.BLOCKS, 1.5f, 1.5f);
    }

    public static void onLevelTick(LevelTickEvent.Post event) {
        // Holes are checked for restoring after every server level tick.
        if (event.getLevel() instanceof ServerLevel level) ShieldBreaches.of(level).restore(level);
    }

    public static void onEntityTick(EntityTickEvent.Pre event) {
        var entity = event.getEntity();
        // Only entities carrying the `arsenal_warhead_fragment` flag are traced, along this tick's
        // movement from position to position plus velocity. On a hit the entity is discarded and
        // its tick is cancelled, so it never passes the field.
        if (!(entity.level() instanceof ServerLevel level) || !entity.getPersistentData().getBoolean("arsenal_warhead_fragment")) return;

        var hit = Shields.clip(level, entity.position(), entity.position().add(entity.getDeltaMovement()));
        if (hit.getType() != HitResult.Type.MISS) {
            Shields.impact(level, hit.getLocation());
            entity.discard();
            event.setCanceled(true);
        }
    }

    public static void explosion(Runnable action) {
        // A depth counter rather than a flag, so nested explosions keep the filter on. The
        // `finally` block restores the count even if the action throws.
        EXPLOSIONS.set(EXPLOSIONS.get() + 1);
        try {
            action.run();
        } finally {
            EXPLOSIONS.set(EXPLOSIONS.get() - 1);
        }
    }

    public static void onExplosion(ExplosionEvent.Detonate event) {
        // Explosions run outside `explosion` are left untouched.
        if (EXPLOSIONS.get() == 0) return;
        var explosion = event.getExplosion();
        var center = explosion.center();
        event.getAffectedEntities().removeIf(entity -> Shields.protectedFrom(event.getLevel(), center, entity.getBoundingBox().getCenter()));
        // A block is spared if it is itself a blocking field, or if a field stands between the
        // explosion centre and the block's centre.
        event.getAffectedBlocks().removeIf(pos -> Shields.blocks(event.getLevel(), pos) || Shields.protectedFrom(event.getLevel(), center, Vec3.atCenterOf(pos)));
    }

    private static boolean isMffs(BlockEntity entity) {
        // Any class under the MFFS package is handled as MFFS, and every other projector is
        // handled through the RF Tools member names.
        return entity.getClass().getName().startsWith("dev.su5ed.mffs.");
    }

    /**
     * `getDeclaredField` sees only one class, so each superclass is searched in turn.
     * `setAccessible` is needed because the fields may be private.
     */
    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        for (var type = owner; type != null; type = type.getSuperclass()) {
            try {
                var field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {}
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * Calls only no-argument methods, using the first declaration found from the most-derived
     * class upward.
     */
    private static Object invoke(Object target, String name) throws ReflectiveOperationException {
        for (var type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                var method = type.getDeclaredMethod(name);
                method.setAccessible(true);
                return method.invoke(target);
            } catch (NoSuchMethodException ignored) {}
        }
        throw new NoSuchMethodException(name);
    }
}
