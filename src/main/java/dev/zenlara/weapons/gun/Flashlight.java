package dev.zenlara.weapons.gun;

import dev.zenlara.weapons.core.ModRegistry;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * A gun's light works through a {@link LightSpotBlock}: while the light is on, this keeps one spot lit
 * where the player is looking, and a spot no longer renewed goes out a moment later.
 */
public final class Flashlight {
    /** Beam bits: the light, the laser, or both. */
    public static final int LIGHT = 1;

    public static final int LASER = 2;
    public static final int BOTH = LIGHT | LASER;

    /** How far the look's cast reaches for a surface. */
    private static final double REACH = 32;

    /** Block update flags for placing a spot: send to clients, skip neighbour shape updates. */
    static final int QUIET = 18;

    /** When each spot was last renewed, per dimension, in game time. */
    private static final Map<ResourceKey<Level>, Map<BlockPos, Long>> RENEWED = new HashMap<>();

    /** What a client reported: where its beam lands, and when. */
    private record Told(BlockPos spot, long at) {}

    /** The spots clients reported, by player. */
    private static final Map<UUID, Told> TOLD = new HashMap<>();

    /**
     * Whether {@code spot} was renewed recently enough to stay lit; a stale entry is forgotten.
     */
    static boolean lit(ServerLevel level, BlockPos spot) {
        var renewed = RENEWED.get(level.dimension());
        Long at = renewed == null ? null : renewed.get(spot);
        // Spots are renewed every other tick, so a spot renewed at tick 100 stays lit through tick
        // 106 and goes out at 107.
        if (at != null && level.getGameTime() - at <= 6) {
            return true;
        }
        if (renewed != null) {
            // A stale entry is dropped here, so a later renewal starts it fresh.
            renewed.remove(spot);
        }
        return false;
    }

    /** The beams a gun with these stats HAS. */
    public static int has(Stats s) {
        return (s.light ? LIGHT : 0) | (s.laser ? LASER : 0);
    }

    /**
     * The beams this gun throws: none while its beam toggle is off, else the picked ones among those it
     * has.
     */
    public static int beams(ItemStack stack) {
        Stats s = Stats.of(stack);
        if (s == null || !stack.getOrDefault(ModRegistry.BEAM.get(), false)) {
            return 0;
        }
        int held = has(s);
        // BEAM_MODE defaults to BOTH, and the mask drops any picked beam the gun lacks. For
        // example, held LIGHT (1) with mode LASER (2) gives 0, which falls back to 1.
        int wanted = held & stack.getOrDefault(ModRegistry.BEAM_MODE.get(), BOTH);
        // Nothing PICKED degrades to everything HELD rather than to darkness.
        return wanted != 0 ? wanted : held;
    }

    /** Whether any of the gun's beams is on. */
    public static boolean on(ItemStack stack) {
        return beams(stack) != 0;
    }

    /** Records a client-reported spot, if it is within reach of the player's eyes. */
    public static void told(ServerPlayer player, BlockPos spot) {
        // The limit is 34 blocks from the eye to the block's centre, two blocks of slack over the
        // server's own cast.
        if (spot.closerToCenterThan(player.getEyePosition(), REACH + 2)) {
            TOLD.put(player.getUUID(), new Told(spot.immutable(), player.serverLevel().getGameTime()));
        }
    }

    /**
     * Keeps a light spot where every player with a light on is looking, every other tick. A fresh client
     * report is used as is; otherwise the server casts from the eye along the look vector, up to
     * {@value #REACH} blocks. Old entries are swept every 400 ticks.
     */
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.isSpectator()
                || player.tickCount % 2 != 0) {
            return;
        }
        ServerLevel level = player.serverLevel();
        // The sweep runs once every 400 of the player's ticks. Entries older than 40 ticks, or
        // stamped after now, are dropped.
        if (player.tickCount % 400 == 0) {
            long now = level.getGameTime();
            for (var renewed : RENEWED.values()) {
                renewed.values().removeIf(at -> now - at > 40 || at > now); // too old, or from the future
            }
            TOLD.values().removeIf(t -> now - t.at() > 40 || t.at() > now);
        }
        ItemStack weapon = player.getMainHandItem();
        // Only the light bit places a spot; a laser alone does nothing here.
        if ((beams(weapon) & Flashlight.LIGHT) == 0) {
            return;
        }
        // A fresh client report wins over the server's own cast.
        BlockPos spot = null;
        Told told = TOLD.get(player.getUUID());
        if (told != null
                && level.getGameTime() - told.at() <= 6) {
            spot = told.spot();
        } else {
            // A straight line along the look, using visual shapes so the cast passes what has none.
            // Worst case, one cast per 2 ticks.
            Vec3 eye = player.getEyePosition();
            Vec3 look = player.getLookAngle();
            BlockHitResult hit = level.clip(
                    new ClipContext(eye, eye.add(look.scale(REACH)), ClipContext.Block.VISUAL, ClipContext.Fluid.ANY, player));
            if (hit.getType() == HitResult.Type.MISS) {
                // Nothing is renewed this tick, so an earlier spot goes out once its window
                // passes.
                return; // nothing in reach
            }
            // Lands in FRONT of the surface, so the spot never replaces the block it touched.
            spot = BlockPos.containing(hit.getLocation().subtract(look.scale(0.5)));
        }

        BlockState there = level.getBlockState(spot);
        if (!there.is(ModRegistry.LIGHT_SPOT.get())) {
            // This check also covers client-reported spots: only air or an existing light spot is
            // ever used.
            if (!there.isAir()) {
                return; // never replace a real block
            }
            level.setBlock(spot, ModRegistry.LIGHT_SPOT.get().defaultBlockState(), QUIET);
        }
        // The key is stored immutable so later changes to a mutable position cannot move it.
        RENEWED.computeIfAbsent(level.dimension(), d -> new HashMap<>()).put(spot.immutable(), level.getGameTime());
    }

    private Flashlight() {}
}
