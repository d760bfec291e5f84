package dev.zenlara.weapons.range;

import dev.zenlara.weapons.core.Config;
import dev.zenlara.weapons.core.ModRegistry;
import dev.zenlara.weapons.gun.Ammo;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Where the targets are, so a shot can find the one it meets without searching the world. */
public final class Ranges {
    /**
     * Known target positions, by level. Positions whose block is no longer a target are dropped
     * while tracing.
     */
    private static final Map<ServerLevel, Set<BlockPos>> TARGETS = new WeakHashMap<>();

    /**
     * Stored immutable so a mutable position passed in cannot later change a key inside the set.
     */
    static void add(ServerLevel level, BlockPos pos) {
        TARGETS.computeIfAbsent(level, l -> new HashSet<>()).add(pos.immutable());
    }

    static void remove(ServerLevel level, BlockPos pos) {
        var set = TARGETS.get(level);
        if (set != null) set.remove(pos);
    }

    /**
     * A block hit sets target and leaves carrier null with x and y at 0. A paper hit sets carrier.
     */
    public record Hit(
            double distance, Vec3 at,
            @Nullable BlockPos target,
            @Nullable TargetCarrier carrier,
            /** The zone struck, from {@link TargetKind}. */
            int zone,
            /** Where the paper was hit; only set for paper hits. */
            double x, double y
    ) {}

    /**
     * The nearest target the aim runs into, for up to {@code limit}. Blocks and paper are treated
     * the same: whichever is nearer is what the shot reached first.
     */
    @Nullable
    public static Hit trace(ServerLevel level, Vec3 eye, Vec3 ray, double limit) {
        // Each accepted hit narrows the limit to its own distance, so a later candidate replaces
        // it only when nearer.
        Hit best = null;
        // Distances are in multiples of ray, so with a unit ray they are in blocks.
        Vec3 end = eye.add(ray.scale(limit));
        AABB span = new AABB(eye, end);

        // Block targets.
        var set = TARGETS.get(level);
        if (set != null) {
            // Widened so targets near the line, wherever their rail has moved them, are considered
            AABB inflated = span.inflate(2.5);
            // Walked with an iterator so stale positions can be removed during the loop.
            var seen = set.iterator();
            while (seen.hasNext()) {
                BlockPos pos = seen.next();
                if (!level.isLoaded(pos)) continue; // not ours to forget just because the chunk's asleep
                Vec3 off = level.getBlockEntity(pos) instanceof TargetBlockEntity t
                        ? t.offset(level.getGameTime())
                        : Vec3.ZERO;
                // Cheap bounds check before the block state is read.
                if (!inflated.contains(Vec3.atCenterOf(pos).add(off))) continue;

                BlockState state = level.getBlockState(pos);
                // The block was replaced, so forget the position.
                if (!(state.getBlock() instanceof RangeTargetBlock block)) { seen.remove(); continue; }
                // A knocked-down target can't be hit
                if (!state.getValue(RangeTargetBlock.RAISED)) continue;
                Hit hit = figure(pos, state, block, off, eye, ray, best == null ? limit : best.distance);
                if (hit != null) best = hit;
            }
        }

        // Paper on carriers.
        for (TargetCarrier carrier : level.getEntitiesOfClass(TargetCarrier.class, span.inflate(1.5))) {
            Hit hit = carrier.paperHit(eye, ray, best == null ? limit : best.distance);
            if (hit != null) best = hit;
        }
        return best;
    }

    @Nullable
    private static Hit figure(BlockPos pos, BlockState state, RangeTargetBlock block, Vec3 off, Vec3 eye, Vec3 ray, double limit) {
        // In the block's own turn: left and forward on the board, up along it
        RangeTargetBlock.Frame frame = block.frame(state);
        Direction facing = state.getValue(RangeTargetBlock.FACING);
        Vec3 forward = Vec3.atLowerCornerOf(facing.getNormal());
        Vec3 left = Vec3.atLowerCornerOf(RangeTargetBlock.left(facing).getNormal());
        // Example: pos (10, 64, 20) facing NORTH on a wall mount (y 0.495, z -0.15) gives a base
        // of (10.5, 64.495, 20.65) before any rail offset.
        Vec3 base = new Vec3(pos.getX() + 0.5, pos.getY() + frame.y(), pos.getZ() + 0.5)
                .add(left.scale(frame.x()))
                .add(forward.scale(frame.z()))
                .add(off);

        // A ray parallel to the face never crosses it
        double in = ray.dot(forward);
        if (Math.abs(in) < 1e-6) return null;
        // Plane crossing: the distance along the ray to the face plane. Example: eye at z 0, base
        // at z 5, forward and ray both (0, 0, 1) gives 5. Only parallel rays are rejected, so a
        // ray striking the back of the face also counts.
        double dist = base.subtract(eye).dot(forward) / in;
        // At or behind the eye, or not nearer than the limit, is no hit.
        if (dist <= 0 || dist >= limit) return null;

        Vec3 at = eye.add(ray.scale(dist));
        Vec3 rel = at.subtract(base);
        // The face is an upright plane, so world y gives the height across it. Zone 0 from struck
        // means the point lies outside every zone.
        int zone = block.kind.struck(rel.dot(left), rel.y);
        return zone == 0 ? null : new Hit(dist, at, pos, null, zone, 0, 0);
    }

    /** Count the strike, mark the surface, and make the noise that surface makes. */
    public static void strike(ServerLevel level, ServerPlayer shooter, Hit hit, float damage, float multiplier, Ammo ammo) {
        Vec3 at = hit.at();

        // Paper hits only punch and sound, with no damage, score or station report.
        if (hit.carrier() != null) {
            hit.carrier().punch(hit.x(), hit.y(), hole(ammo));
            level.playSound(null, at.x, at.y, at.z, SoundEvents.BOOK_PAGE_TURN, SoundSource.BLOCKS,
                    0.7F, 1.6F + level.random.nextFloat() * 0.3F);
            return;
        }

        BlockPos pos = hit.target();
        BlockState state = level.getBlockState(pos);
        // The block may have changed since the trace, so anything but a live target is ignored.
        if (!(state.getBlock() instanceof RangeTargetBlock block)) return;
        if (!(level.getBlockEntity(pos) instanceof TargetBlockEntity target)) return;

        // Impact sound and particles depend on what the target is made of
        boolean head = hit.zone() == 2; // zone 2 is the head
        switch (block.kind.sound) {
            case STEEL -> {
                level.playSound(null, at.x, at.y, at.z, ModRegistry.sound("target_ring"),
                        SoundSource.BLOCKS, 4.0F, 0.95F + level.random.nextFloat() * 0.1F);
                level.sendParticles(ParticleTypes.CRIT, at.x, at.y, at.z, 6, 0.04, 0.04, 0.04, 0.15);
            }
            case PLASTIC -> {
                level.playSound(null, at.x, at.y, at.z, SoundEvents.ARMOR_STAND_HIT, SoundSource.BLOCKS, 2.5F, 1.35F);
                level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.GREEN_TERRACOTTA.defaultBlockState()),
                        at.x, at.y, at.z, 4, 0.03, 0.03, 0.03, 0.02);
            }
            default -> {
                level.playSound(null, at.x, at.y, at.z, SoundEvents.ARMOR_STAND_HIT, SoundSource.BLOCKS, 2.5F, 0.85F);
                level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.SPRUCE_PLANKS.defaultBlockState()),
                        at.x, at.y, at.z, 5, 0.03, 0.03, 0.03, 0.02);
            }
        }

        RangeStationBlockEntity station = station(level, pos, target);
        // No-shoot targets take no damage. A foul is counted only if this strike is the one that
        // knocks the target down.
        if (block.kind.noShoot) {
            if (block.kind == TargetKind.VILLAGER) {
                level.playSound(null, at.x, at.y, at.z, SoundEvents.VILLAGER_HURT, SoundSource.BLOCKS, 2.0F, 1.0F);
            }
            level.playSound(null, at.x, at.y, at.z, SoundEvents.NOTE_BLOCK_DIDGERIDOO.value(),
                    SoundSource.BLOCKS, 3.0F, 0.5F);
            // A no-shoot target goes down and counts as a foul, never a score
            if (RangeTargetBlock.knockDown(level, pos) && station != null) station.foul(pos);
            return;
        }

        // A head hit counts as critical even when it does not knock the target down.
        if (head && station != null) station.critical(shooter);

        // Example: health 20 with a configured toughness of 0.5 gives 10.
        float toughness = block.kind.health * Config.TARGET_TOUGHNESS.get().floatValue();
        // The multiplier applies only to head hits. knockDown runs only once take reports the
        // target finished, and knockedDown only if the target was standing.
        if (target.take(head ? damage * multiplier : damage, toughness)
                && RangeTargetBlock.knockDown(level, pos) && station != null) {
            station.knockedDown(pos);
        }
    }

    /** The target's station, if it is loaded and still links this target. */
    @Nullable
    static RangeStationBlockEntity station(ServerLevel level, BlockPos pos, TargetBlockEntity target) {
        BlockPos at = target.station();
        if (at == null || !level.isLoaded(at)) return null;
        // The link must hold both ways: the target names the station and the station still lists
        // this position.
        return level.getBlockEntity(at) instanceof RangeStationBlockEntity station && station.links(pos)
                ? station
                : null;
    }

    /** The size of the hole a round leaves in paper, scaled from its bore. */
    static float hole(Ammo ammo) {
        float caliber = switch (ammo) {
            case PISTOL -> 0.009f;
            case MAGNUM -> 0.011f;
            case RIFLE -> 0.0057f;
            case NATO, X54R -> 0.0078f;
            case LAPUA -> 0.0086f;
            case FIFTY -> 0.0127f;
            case SHELL -> 0.0084f;
            default -> 0.01f;
        };
        // Example: PISTOL gives 0.009 × 3 = 0.027.
        return caliber * 3.0f;
    }

    private Ranges() {}
}
