/*
 * Runs one orbital strike as a job that is ticked once per game tick. order checks the player's
 * request, spends one uplink and calls start, which puts the strike in the static LIVE list and
 * hands it to Blasts. tick then acts by age: at IMPACT, impact finds shield fields, erases what
 * stands in the circle, throws what stands in the ring and queues chunks of ground. Until END,
 * bear drains the holding shields, sweep keeps erasing and fail lowers a column's floor when its
 * shield gives way. dig works through the queued chunks under a time budget, and pour runs once
 * the queue is empty. Each column's floor sets how deep the strike reaches, and order refuses
 * while any strike is in LIVE.
 */
package dev.zenlara.weapons.missile;

import dev.zenlara.weapons.ArsenalOfWeapons;
import dev.zenlara.weapons.compat.Shields;
import dev.zenlara.weapons.core.Config;
import dev.zenlara.weapons.core.ModRegistry;
import dev.zenlara.weapons.net.Net;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ThreadedLevelLightEngine;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiRecord;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.PalettedContainer;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.entity.PartEntity;

/**
 * A strike from orbit. At impact everything inside the circle is erased and, if the config
 * allows it, the ground within the circle is cleared chunk by chunk. Until the strike ends,
 * whatever comes to stand in the circle is erased as well.
 *
 * Shield fields over the circle hold the strike back while their generators drain. When a
 * generator gives way, the columns it held are opened down as far as the rest of the strike reaches.
 */
public final class OrbitalStrike implements Blasts.Job {
    public static final int FIRE = 100;
    /**
     * Ages in ticks: the strike lands at age 140 and lasts until 260, so shields must hold for 120
     * ticks.
     */
    public static final int IMPACT = 140;
    public static final int END = 260;
    /**
     * Greatest horizontal distance from the player to the target; order allows 2 more blocks than
     * this.
     */
    public static final double REACH = 512.0;
    /** Players farther than this are not told about the strike */
    public static final double SEEN = 1500.0;

    /**
     * Damage type of every erasing hit, built into a fresh source by erased().
     */
    public static final ResourceKey<DamageType> ERASED = ResourceKey.create(
        Registries.DAMAGE_TYPE, ArsenalOfWeapons.id("orbital_strike"));

    /** Nanoseconds per tick spent clearing ground */
    private static final long BUDGET = 12_000_000L;
    /**
     * Strikes in progress. order refuses while this is not empty, tick removes a strike when it
     * finishes, and clearAll empties it.
     */
    private static final List<OrbitalStrike> LIVE = new ArrayList<>();

    private final ServerLevel level;
    private final Vec3 target;
    private final int radius;
    /**
     * Squared radius with half a block added, so a block centre at exactly radius blocks counts as
     * inside; radius 10 gives 110.25.
     */
    private final double r2;
    private final @Nullable ServerPlayer owner;

    /** A shield generator whose field stands over part of the circle */
    private static final class Cover {
        /**
         * Used as the identity key in findShields, so every field block from one generator shares
         * this cover.
         */
        final BlockEntity generator;
        final List<Column> columns = new ArrayList<>();
        /**
         * x and z are the average of the centres of the cover's columns, and y is one above its
         * highest field; sounds and particles are placed here.
         */
        double x;
        double y;
        double z;
        /**
         * Set once by fail and never cleared; a failed cover no longer holds any column.
         */
        boolean failed;
        /** The share of the strike still to come when the shield failed, 0 to 1 */
        float through;

        Cover(BlockEntity generator) {
            this.generator = generator;
        }
    }

    /**
     * One x,z column with shield fields over the circle. After findShields, tops and covers are
     * parallel lists sorted by highest field first, with one entry per generator.
     */
    private static final class Column {
        final int x;
        final int z;
        /**
         * Highest field block of each cover in this column, at the same index as its cover.
         */
        final List<Integer> tops = new ArrayList<>();
        final List<Cover> covers = new ArrayList<>();
        /** From this height up the ground is taken */
        int floor;

        Column(int x, int z) {
            this.x = x;
            this.z = z;
        }

        /** Index of the highest field still holding below the floor, -1 if none */
        int holder() {
            // The scan goes from the highest field down, so the first unfailed field below the
            // floor is the one stopping the strike. With tops [80, 60] and floor 81, index 0
            // holds; after it fails and the floor drops to 61, index 1 holds.
            for (int i = 0; i < tops.size(); i++) {
                if (!covers.get(i).failed && tops.get(i) < floor) {
                    return i;
                }
            }
            return -1;
        }
    }

    /** One chunk of ground to clear, with the lowest and highest block to clear in each column */
    private record Dig(ChunkPos pos, int[] from, int[] to) {
    }

    /**
     * Chunks waiting to be cleared, nearest first from impact. fail appends more, and the strike
     * is not finished until this is empty.
     */
    private final Deque<Dig> ground = new ArrayDeque<>();
    /**
     * Shielded columns keyed by key(x, z). A column without an entry is open all the way down to
     * the minimum build height.
     */
    private final Map<Long, Column> shielded = new HashMap<>();
    /** The generators whose fields stand over the circle */
    private final List<Cover> covers = new ArrayList<>();

    /**
     * Ticks since start; chunks counts the chunks cleared, for the log.
     */
    private int age;
    private int chunks;
    /** Set at impact */
    private boolean landed;

    private OrbitalStrike(ServerLevel level, Vec3 target, int radius, @Nullable ServerPlayer owner) {
        this.level = level;
        this.target = target;
        this.radius = radius;
        this.r2 = (radius + 0.5) * (radius + 0.5);
        this.owner = owner;
    }

    /** Orders a strike with the uplink the player holds, if it is allowed */
    public static void order(ServerPlayer player, Vec3 target) {
        ServerLevel level = player.serverLevel();
        boolean creative = player.getAbilities().instabuild;
        // The main hand is tried first. With no uplink in either hand the order is dropped without
        // a message.
        InteractionHand hand = player.getMainHandItem().is(ModRegistry.ORBITAL_UPLINK.get())
            ? InteractionHand.MAIN_HAND
            : player.getOffhandItem().is(ModRegistry.ORBITAL_UPLINK.get())
                ? InteractionHand.OFF_HAND
                : null;
        if (hand == null) {
            return;
        }
        // Checks run in this order, and only the first failing one is reported to the player.
        if (!Config.orbitalEnabled()) {
            refuse(player, "disabled");
        } else if (!level.dimensionType().hasSkyLight()) {
            refuse(player, "no_sky");
        } else if (!LIVE.isEmpty()) {
            refuse(player, "busy");
        } else {
            int radius = Config.orbitalRadius();
            // Horizontal distance only; the target's height plays no part here.
            double far = Math.sqrt(
                Mth.square(target.x - player.getX()) + Mth.square(target.z - player.getZ()));
            BlockPos spot = BlockPos.containing(target);
            // The target's chunk must already be loaded and the target must lie within the build
            // height.
            if (far > REACH + 2
                || !level.hasChunkAt(spot)
                || level.isOutsideBuildHeight(spot)) {
                refuse(player, "out_of_reach", (int) REACH);
            } else if (!creative && far < radius + 12) {
                refuse(player, "too_close", radius + 12);
            } else {
                if (!creative) {
                    // The uplink is used up only after every check has passed, so a refused order
                    // costs nothing.
                    player.getItemInHand(hand).shrink(1);
                }
                start(level, target, radius, player);
                ArsenalOfWeapons.LOG.info("Orbital strike ordered by {} at {} {} {}, radius {}",
                    player.getGameProfile().getName(),
                    (int) target.x,
                    (int) target.y,
                    (int) target.z,
                    radius);
                // Each player within SEEN gets the strike packet, flagged for the one who ordered
                // it. Other players within twice the radius also get a warning.
                for (ServerPlayer near : level.players()) {
                    double off = Math.sqrt(
                        Mth.square(target.x - near.getX())
                            + Mth.square(target.z - near.getZ()));
                    if (off < SEEN) {
                        Net.orbital(near, target, radius, level.getGameTime(), near == player);
                    }
                    if (near != player && off < radius * 2.0) {
                        // Inside the circle the warning gives the blocks to the rim plus one:
                        // radius 40 and off 25.3 give (int) 14.7 + 1 = 15.
                        Component warning = off < radius
                            ? Component.translatable(
                                "orbital.arsenal_of_weapons.warning",
                                (int) (radius - off) + 1)
                            : Component.translatable("orbital.arsenal_of_weapons.warning_near");
                        near.displayClientMessage(
                            warning.copy().withStyle(ChatFormatting.RED, ChatFormatting.BOLD),
                            true);
                    }
                }
                player.displayClientMessage(
                    Component.translatable(
                            "orbital.arsenal_of_weapons.ordered", (int) target.x, (int) target.z)
                        .withStyle(ChatFormatting.GOLD),
                    true);
            }
        }
    }

    /**
     * Performs no checks of its own, so LIVE can hold more than one strike when this is called
     * directly.
     */
    public static OrbitalStrike start(
            ServerLevel level, Vec3 target, int radius, @Nullable ServerPlayer owner) {
        OrbitalStrike strike = new OrbitalStrike(level, target, radius, owner);
        LIVE.add(strike);
        Blasts.add(strike);
        return strike;
    }

    private static void refuse(ServerPlayer player, String why, Object... with) {
        player.displayClientMessage(
            Component.translatable("orbital.arsenal_of_weapons." + why, with)
                .withStyle(ChatFormatting.RED),
            true);
    }

    /**
     * Returns true once age has passed END and the ground queue is empty, the same test as
     * finished().
     */
    @Override
    public boolean tick() {
        // Renews the region ticket at ages 0, 40, 80 and so on, reaching radius / 16 + 2 chunks
        // around the target's chunk and keyed by this strike's hash code.
        if (age % 40 == 0) {
            level.getChunkSource()
                .addRegionTicket(Blasts.TICKET, new ChunkPos(BlockPos.containing(target)),
                    radius / 16 + 2, hashCode());
        }
        // Within one call the steps run as impact, bear, sweep, ended, dig. Impact's chunks are
        // dug in its own tick, bear runs at ages 141 to 259, and sweep runs at ages 145 to 260 in
        // steps of 5.
        if (age == IMPACT) {
            impact();
        }
        // Shields drain every tick while the strike lasts
        if (age > IMPACT && age < END) {
            bear();
        }
        // Whatever comes to stand in the circle during the strike is erased
        if (age > IMPACT && age <= END && age % 5 == 0) {
            sweep();
        }
        if (age == END) {
            ended();
        }
        // Ground is cleared from the impact on
        if (age >= IMPACT) {
            dig();
        }
        // age is raised before the done test, so the call made at age 260 can already finish if
        // nothing is left to dig.
        age++;
        boolean done = age > END && ground.isEmpty();
        if (done) {
            // Runs once, just before the strike leaves LIVE.
            pour();
            LIVE.remove(this);
            ArsenalOfWeapons.LOG.info("Orbital strike over: {} chunks of ground taken", chunks);
        }
        return done;
    }

    /**
     * Compares x and z only, against r2.
     */
    private boolean inside(double x, double z) {
        return Mth.square(x - target.x) + Mth.square(z - target.z) <= r2;
    }

    private static long key(int x, int z) {
        // x fills the high 32 bits and z the low 32. The mask keeps a negative z from
        // sign-extending over x: z = -1 sets only the low 32 bits.
        return (long) x << 32 | (z & 0xFFFFFFFFL);
    }

    /** The lowest height the strike reaches in a column */
    private int floor(int x, int z) {
        Column column = shielded.get(key(x, z));
        // An unshielded column is struck down to the minimum build height. A shielded one stops
        // one above its highest field until fail lowers its floor.
        return column == null ? level.getMinBuildHeight() : column.floor;
    }

    private DamageSource erased() {
        // A new source on each call, with no direct entity and the owner, possibly null, as cause.
        return new DamageSource(
            level.registryAccess().registryOrThrow(Registries.DAMAGE_TYPE)
                .getHolderOrThrow(ERASED),
            null,
            owner);
    }

    /**
     * Entity erasure and the ring damage always happen; the ground is queued only when the config
     * allows breaking blocks.
     */
    private void impact() {
        landed = true;
        findShields();
        DamageSource source = erased();
        // The blast hurts and throws whatever stands in a ring outside the circle
        double shock = radius * 1.5;
        AABB area = new AABB(
            target.x - shock, level.getMinBuildHeight(), target.z - shock,
            target.x + shock, level.getMaxBuildHeight() + 64, target.z + shock);
        int killed = 0;
        // PartEntity pieces are left out, so each multipart creature is handled only through its
        // main entity.
        for (Entity entity : level.getEntities((Entity) null, area, found -> !(found instanceof PartEntity))) {
            if (!entity.isAlive()) {
                continue;
            }
            double off = Math.sqrt(
                Mth.square(entity.getX() - target.x) + Mth.square(entity.getZ() - target.z));
            // Within the radius an entity is erased unless it is a spared player or stands more
            // than one block below its column's floor. Either way it takes no ring damage.
            if (off <= radius) {
                // What stands below a holding shield is spared
                if (!spared(entity)
                    && !(entity.getY() < floor(Mth.floor(entity.getX()), Mth.floor(entity.getZ())) - 1.0)) {
                    erase(entity, source);
                    killed++;
                }
                continue;
            }
            if (off <= shock && !entity.isSpectator()) {
                double share = 1.0 - (off - radius) / (shock - radius);
                entity.hurt(level.damageSources().explosion(null, owner), (float) (60.0 * share * share));
                Vec3 out = new Vec3(entity.getX() - target.x, 0.0, entity.getZ() - target.z).normalize();
                entity.setDeltaMovement(entity.getDeltaMovement().add(out.scale(3.0 * share)).add(0.0, 1.1 * share, 0.0));
                // Flags the entity so its changed motion is sent to clients.
                entity.hurtMarked = true;
            }
        }
        ArsenalOfWeapons.LOG.info("Orbital strike landed: {} things in the zone taken, {} shields in its way", killed, covers.size());
        if (!covers.isEmpty()) {
            tell(Component.translatable("orbital.arsenal_of_weapons.shield_holding")
                .withStyle(ChatFormatting.AQUA));
        }
        if (!Config.ORBITAL_BREAKS_BLOCKS.get()) {
            return;
        }
        // Looks at a square of chunks reaching (radius >> 4) + 1 from the target's chunk; radius
        // 40 gives a 7 × 7 square.
        int cx = Mth.floor(target.x) >> 4;
        int cz = Mth.floor(target.z) >> 4;
        int reach = (radius >> 4) + 1;
        int top = level.getMaxBuildHeight() - 1;
        List<Dig> digs = new ArrayList<>();
        for (int x = cx - reach; x <= cx + reach; x++) {
            for (int z = cz - reach; z <= cz + reach; z++) {
                ChunkPos pos = new ChunkPos(x, z);
                int[] from = new int[16 * 16];
                int[] to = new int[16 * 16];
                boolean any = false;
                // Cell index c holds x in its low 4 bits and z in its high 4 bits, the same layout
                // clear and fail use. Cells outside the circle keep MAX/MIN, so from > to and
                // nothing is cleared there.
                for (int c = 0; c < from.length; c++) {
                    int bx = pos.getMinBlockX() + (c & 15);
                    int bz = pos.getMinBlockZ() + (c >> 4);
                    from[c] = Integer.MAX_VALUE;
                    to[c] = Integer.MIN_VALUE;
                    if (inside(bx + 0.5, bz + 0.5)) {
                        // Digging starts at the column's floor, so ground under a holding shield
                        // stays in place.
                        from[c] = floor(bx, bz);
                        to[c] = top;
                        any = true;
                    }
                }
                // Chunks with no column inside the circle are not queued.
                if (any) {
                    digs.add(new Dig(pos, from, to));
                }
            }
        }
        // Closest chunks first
        digs.sort(
            Comparator.comparingDouble(dig -> Mth.square(dig.pos().getMiddleBlockX() - target.x)
                + Mth.square(dig.pos().getMiddleBlockZ() - target.z)));
        ground.addAll(digs);
    }

    /**
     * Groups the loaded shield field blocks over the circle into columns, and those into
     * the generators that project them. Only loaded chunks are looked at.
     */
    private void findShields() {
        int cx = Mth.floor(target.x) >> 4;
        int cz = Mth.floor(target.z) >> 4;
        int reach = (radius >> 4) + 1;
        // One cover per generator, however many of its field blocks stand over the circle
        Map<BlockEntity, Cover> byGenerator = new IdentityHashMap<>();
        for (int x = cx - reach; x <= cx + reach; x++) {
            for (int z = cz - reach; z <= cz + reach; z++) {
                LevelChunk chunk = level.getChunkSource().getChunkNow(x, z);
                if (chunk == null) {
                    continue;
                }
                for (BlockEntity field : chunk.getBlockEntities().values()) {
                    BlockPos at = field.getBlockPos();
                    if (!Shields.isField(field.getBlockState())
                        || !inside(at.getX() + 0.5, at.getZ() + 0.5)
                        || !Shields.blocks(level, at)) {
                        continue;
                    }
                    BlockEntity generator = Shields.projector(level, at);
                    if (generator == null) {
                        continue;
                    }
                    Cover cover = byGenerator.computeIfAbsent(generator, Cover::new);
                    Column column = shielded.computeIfAbsent(
                        key(at.getX(), at.getZ()), k -> new Column(at.getX(), at.getZ()));
                    // A generator appears only once in a column; further field blocks of it only
                    // raise its recorded top.
                    int already = column.covers.indexOf(cover);
                    if (already >= 0) {
                        column.tops.set(already, Math.max(column.tops.get(already), at.getY()));
                    } else {
                        column.tops.add(at.getY());
                        column.covers.add(cover);
                    }
                }
            }
        }
        // Sorts an index list by top, highest first, then rewrites tops and covers from it
        // together so the two lists stay aligned.
        for (Column column : shielded.values()) {
            // Highest field first
            List<Integer> order = new ArrayList<>();
            for (int i = 0; i < column.tops.size(); i++) {
                order.add(i);
            }
            order.sort((a, b) -> Integer.compare(column.tops.get(b), column.tops.get(a)));
            List<Integer> tops = new ArrayList<>();
            List<Cover> sortedCovers = new ArrayList<>();
            for (Integer index : order) {
                tops.add(column.tops.get(index));
                sortedCovers.add(column.covers.get(index));
            }
            column.tops.clear();
            column.tops.addAll(tops);
            column.covers.clear();
            column.covers.addAll(sortedCovers);
            // The strike first stops just above the highest field.
            column.floor = column.tops.get(0) + 1;
            // Links each column back into its covers, skipping duplicates.
            for (Cover cover : column.covers) {
                if (!cover.columns.contains(column)) {
                    cover.columns.add(column);
                }
            }
        }
        covers.addAll(byGenerator.values());
        // Each cover was made for at least one column, so the division that follows never divides
        // by zero.
        for (Cover cover : covers) {
            double y = Double.NEGATIVE_INFINITY;
            for (Column column : cover.columns) {
                cover.x += column.x + 0.5;
                cover.z += column.z + 0.5;
                y = Math.max(y, column.tops.get(column.covers.indexOf(cover)) + 1.0);
            }
            cover.x /= cover.columns.size();
            cover.z /= cover.columns.size();
            cover.y = y;
            level.playSound(null, cover.x, cover.y, cover.z, SoundEvents.BEACON_ACTIVATE,
                SoundSource.BLOCKS, 8.0f, 0.6f);
        }
    }

    /** Drains every holding shield and shows it at work */
    private void bear() {
        // Amount passed to Shields.drain each tick. The clamp keeps the config value at 0.05 or
        // more; a value of 6 gives 1/120, and 120 ticks of draining span the whole strike.
        double share = 1.0 / (Math.max(0.05, Config.ORBITAL_SHIELD_DRAIN.get()) * 20.0);
        for (Cover cover : covers) {
            // Only covers that currently stop the strike in some column are drained; fields lower
            // down wait.
            if (cover.failed || !holding(cover)) {
                continue;
            }
            // A cover fails here only when standing turns false; draining does not fail it
            // directly.
            if (!standing(cover)) {
                fail(cover);
                continue;
            }
            Shields.drain(cover.generator, share);
            if (age % 2 == 0) {
                sparks(cover, ParticleTypes.ELECTRIC_SPARK, 6);
            }
            if (age % 10 == 0) {
                // Pitch is 0.5 or 0.6, since age is a multiple of 10 here.
                level.playSound(null, cover.x, cover.y, cover.z, SoundEvents.BEACON_AMBIENT,
                    SoundSource.BLOCKS, 6.0f, 0.5f + (age % 20) * 0.01f);
            }
        }
        // Tell the owner how much power the weakest holding shield has left
        if (owner != null && age % 20 == 0) {
            // Starts at 2, so the message is shown only when some holding cover reports a charge
            // of at most 1.
            float weakest = 2.0f;
            for (Cover cover : covers) {
                if (!cover.failed && holding(cover)) {
                    weakest = Math.min(weakest, Shields.charge(cover.generator));
                }
            }
            if (weakest <= 1.0f) {
                owner.displayClientMessage(
                    Component.translatable(
                            "orbital.arsenal_of_weapons.shield_power", (int) (weakest * 100.0f))
                        .withStyle(ChatFormatting.AQUA),
                    true);
            }
        }
    }

    /** Whether the cover is the one holding at least one of its columns */
    private static boolean holding(Cover cover) {
        // True when, in some column, the highest unfailed field below the floor belongs to this
        // cover.
        for (Column column : cover.columns) {
            int i = column.holder();
            if (i >= 0 && column.covers.get(i) == cover) {
                return true;
            }
        }
        return false;
    }

    /** Whether its generator is still there and still active */
    private boolean standing(Cover cover) {
        BlockEntity generator = cover.generator;
        // The generator must not be removed, must still be the block entity at its position, and
        // Shields.active must accept it.
        return !generator.isRemoved()
            && level.getBlockEntity(generator.getBlockPos()) == generator
            && Shields.active(generator);
    }

    /**
     * The shield gives way. The columns it held are opened down as far as the rest of the
     * strike reaches, and whatever stands in the opened part is erased.
     */
    private void fail(Cover cover) {
        cover.failed = true;
        // Share of the strike still to come. Failing at age 200 gives (260 - 200) / 120 = 0.5.
        cover.through = Mth.clamp((END - age) / (float) (END - IMPACT), 0.0f, 1.0f);
        int bottom = level.getMinBuildHeight();
        Map<Long, Dig> digs = new HashMap<>();
        List<double[]> opened = new ArrayList<>();
        for (Column column : cover.columns) {
            // Only columns where this field is the one holding
            int was = column.floor;
            int top = was - 1;
            int i = column.covers.indexOf(cover);
            if (column.tops.get(i) != top) {
                continue;
            }
            // The rest of the strike reaches this far down, or down to the next holding field
            int reach = top - Math.round(cover.through * (top - bottom));
            int next = column.holder();
            int floor = Math.max(bottom, next >= 0 ? Math.max(reach, column.tops.get(next) + 1) : reach);
            // Nothing is opened when the new floor would not be lower than the old one.
            if (floor >= was) {
                continue;
            }
            column.floor = floor;
            // Each entry holds x, z, the new floor and the old top; it is used below to erase
            // entities in the opened part.
            opened.add(new double[]{column.x, column.z, floor, top});
            if (!Config.ORBITAL_BREAKS_BLOCKS.get()) {
                continue;
            }
            ChunkPos pos = new ChunkPos(
                SectionPos.blockToSectionCoord(column.x),
                SectionPos.blockToSectionCoord(column.z));
            Dig dig = digs.computeIfAbsent(pos.toLong(), k -> {
                int[] f = new int[16 * 16];
                int[] t = new int[16 * 16];
                Arrays.fill(f, Integer.MAX_VALUE);
                Arrays.fill(t, Integer.MIN_VALUE);
                return new Dig(pos, f, t);
            });
            // Only the newly opened span is queued; other cells of that chunk keep MAX/MIN and are
            // left alone.
            int c = ((column.z & 15) << 4) | (column.x & 15);
            dig.from()[c] = floor;
            dig.to()[c] = top;
        }
        // These chunks go behind whatever is already queued, and tick waits for them before
        // finishing.
        ground.addAll(digs.values());
        DamageSource source = erased();
        for (double[] column : opened) {
            // The box reaches one block below the new floor and two above the old top. Entities in
            // it are erased whether or not blocks break.
            AABB slab = new AABB(
                column[0], column[2] - 1.0, column[1],
                column[0] + 1.0, column[3] + 2.0, column[1] + 1.0);
            for (Entity entity : level.getEntities((Entity) null, slab, found -> !(found instanceof PartEntity) && found.isAlive())) {
                if (!spared(entity)) {
                    erase(entity, source);
                }
            }
        }
        sparks(cover, ParticleTypes.EXPLOSION, 4);
        level.playSound(null, cover.x, cover.y, cover.z, SoundEvents.BEACON_DEACTIVATE,
            SoundSource.BLOCKS, 10.0f, 0.5f);
        level.playSound(null, cover.x, cover.y, cover.z, SoundEvents.GENERIC_EXPLODE.value(),
            SoundSource.BLOCKS, 8.0f, 0.6f);
        tell(Component.translatable(
                "orbital.arsenal_of_weapons.shield_failed", Math.round(cover.through * 100))
            .withStyle(ChatFormatting.RED));
        ArsenalOfWeapons.LOG.info("Orbital strike: a shield gave way at {}, {} of the strike through it",
            cover.generator.getBlockPos(), cover.through);
    }

    private void ended() {
        // Each cover that never failed sends its own message and log line.
        for (Cover cover : covers) {
            if (!cover.failed) {
                tell(Component.translatable("orbital.arsenal_of_weapons.shield_held")
                    .withStyle(ChatFormatting.AQUA));
                ArsenalOfWeapons.LOG.info("Orbital strike: a shield held at {}, {}% power left",
                    cover.generator.getBlockPos(),
                    (int) (Shields.charge(cover.generator) * 100.0f));
            }
        }
    }

    private void sparks(Cover cover, ParticleOptions kind, int count) {
        for (int k = 0; k < count; k++) {
            // Particles appear at a random column of the cover, just above its current floor. They
            // are sent only to players within about 474 blocks, since 474² ≈ 225000.
            Column column = cover.columns.get(level.getRandom().nextInt(cover.columns.size()));
            double x = column.x + level.getRandom().nextDouble();
            double y = column.floor + 0.1;
            double z = column.z + level.getRandom().nextDouble();
            for (ServerPlayer player : level.players()) {
                if (player.distanceToSqr(x, y, z) < 225000.0) {
                    level.sendParticles(player, kind, true, x, y, z, 2, 0.3, 0.2, 0.3, 0.05);
                }
            }
        }
    }

    private void tell(Component message) {
        for (ServerPlayer player : level.players()) {
            double off = Math.sqrt(
                Mth.square(target.x - player.getX()) + Mth.square(target.z - player.getZ()));
            // The owner always gets the message; others only within twice the radius. It goes to
            // chat, not the action bar.
            if (player == owner || off < radius * 2.0) {
                player.displayClientMessage(message, false);
            }
        }
    }

    private static boolean spared(Entity entity) {
        // Only creative and spectator players are spared.
        return entity instanceof Player player && (player.isCreative() || player.isSpectator());
    }

    private static void erase(Entity entity, DamageSource source) {
        if (entity instanceof LivingEntity living) {
            // Clears the hurt cooldown so the hit is not skipped after recent damage.
            living.invulnerableTime = 0;
            living.hurt(source, Float.MAX_VALUE);
            // Non-players still alive after the hit are killed outright; players are left to the
            // result of the hit.
            if (living.isAlive() && !(living instanceof Player)) {
                living.kill();
            }
        } else {
            // Entities that are not living, such as dropped items, are discarded.
            entity.discard();
        }
    }

    /** Erases whatever stands in the circle above the shielded floor */
    private void sweep() {
        DamageSource source = erased();
        // Uses a square box narrowed by inside(), with the same one-block tolerance below the
        // floor that impact uses.
        AABB area = new AABB(
            target.x - radius, level.getMinBuildHeight(), target.z - radius,
            target.x + radius, level.getMaxBuildHeight() + 64, target.z + radius);
        for (Entity entity : level.getEntities((Entity) null, area, found -> !(found instanceof PartEntity) && found.isAlive())) {
            if (inside(entity.getX(), entity.getZ()) && !spared(entity)
                && entity.getY() >= floor(Mth.floor(entity.getX()), Mth.floor(entity.getZ())) - 1.0) {
                erase(entity, source);
            }
        }
    }

    /** Clears queued chunks, one at a time, until the tick's time budget runs out */
    private void dig() {
        long started = System.nanoTime();
        // The budget is checked before each chunk, so every call with work queued clears at least
        // one chunk.
        while (!ground.isEmpty() && System.nanoTime() - started < BUDGET) {
            Dig dig = ground.poll();
            LevelChunk chunk = level.getChunkSource().getChunkNow(dig.pos().x, dig.pos().z);
            if (chunk == null) {
                // Not loaded, load it now
                chunk = level.getChunk(dig.pos().x, dig.pos().z);
            }
            clear(chunk, dig.from(), dig.to());
            chunks++;
        }
    }

    private void clear(LevelChunk chunk, int[] from, int[] to) {
        ChunkPos pos = chunk.getPos();
        // Block entities first, then points of interest, then the blocks themselves
        for (BlockPos at : new ArrayList<>(chunk.getBlockEntities().keySet())) {
            int c = ((at.getZ() & 15) << 4) | (at.getX() & 15);
            if (at.getY() >= from[c]
                && at.getY() <= to[c]
                && !chunk.getBlockState(at).is(Blocks.BEDROCK)) {
                chunk.removeBlockEntity(at);
            }
        }
        PoiManager poi = level.getPoiManager();
        // Removes points of interest of every type whose position lies in a cleared span.
        poi.getInChunk(type -> true, pos, PoiManager.Occupancy.ANY)
            .map(PoiRecord::getPos)
            .toList()
            .forEach(spot -> {
                int cell = ((spot.getZ() & 15) << 4) | (spot.getX() & 15);
                if (spot.getY() >= from[cell] && spot.getY() <= to[cell]) {
                    poi.remove(spot);
                }
            });
        ThreadedLevelLightEngine light = level.getChunkSource().getLightEngine();
        BlockState air = Blocks.AIR.defaultBlockState();
        LevelChunkSection[] sections = chunk.getSections();
        for (int i = 0; i < sections.length; i++) {
            LevelChunkSection section = sections[i];
            if (section.hasOnlyAir()) {
                continue;
            }
            int bottom = SectionPos.sectionToBlockCoord(chunk.getSectionYFromSectionIndex(i));
            int top = bottom + 15;
            // A section cleared whole and without bedrock is swapped for an empty one
            boolean whole = true;
            boolean any = false;
            for (int c = 0; c < 256; c++) {
                if (from[c] <= top && to[c] >= bottom) {
                    any = true;
                    if (from[c] > bottom || to[c] < top) {
                        whole = false;
                    }
                } else {
                    whole = false;
                }
            }
            if (!any) {
                continue;
            }
            if (whole && !section.maybeHas(blockState -> blockState.is(Blocks.BEDROCK))) {
                // The new section keeps the old section's biomes.
                sections[i] = new LevelChunkSection(
                    new PalettedContainer<>(Block.BLOCK_STATE_REGISTRY, air, PalettedContainer.Strategy.SECTION_STATES),
                    section.getBiomes());
            } else {
                for (int y = 0; y < 16; y++) {
                    int wy = bottom + y;
                    for (int c = 0; c < 256; c++) {
                        if (wy < from[c] || wy > to[c]) {
                            continue;
                        }
                        // Blocks are written into the section directly, so no block updates or
                        // neighbour notifications fire.
                        BlockState state = section.getBlockState(c & 15, y, c >> 4);
                        if (!state.isAir() && !state.is(Blocks.BEDROCK)) {
                            section.setBlockState(c & 15, y, c >> 4, air);
                        }
                    }
                }
            }
            // Marks emptied sections for the light engine.
            if (sections[i].hasOnlyAir()) {
                light.updateSectionStatus(SectionPos.of(pos, chunk.getSectionYFromSectionIndex(i)), true);
            }
        }
        // Heightmaps, light sources and propagation are redone for the whole chunk, since the
        // direct writes left them stale.
        Heightmap.primeHeightmaps(chunk, EnumSet.of(
            Heightmap.Types.MOTION_BLOCKING,
            Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
            Heightmap.Types.OCEAN_FLOOR,
            Heightmap.Types.WORLD_SURFACE));
        chunk.initializeLightSources();
        light.propagateLightSources(pos);
        light.tryScheduleUpdate();
        chunk.setUnsaved(true);
        // Once this chunk's light work is done, the code runs on the server thread and sends the
        // chunk with its light to every player tracking it. A chunk that has unloaded by then is
        // skipped.
        light.waitForPendingTasks(pos.x, pos.z).thenRunAsync(() -> {
            LevelChunk now = level.getChunkSource().getChunkNow(pos.x, pos.z);
            if (now == null) {
                return;
            }
            // Send the chunk with its new light to everyone watching it
            ClientboundLevelChunkWithLightPacket packet =
                new ClientboundLevelChunkWithLightPacket(now, light, null, null);
            for (ServerPlayer player : level.getChunkSource().chunkMap.getPlayers(pos, false)) {
                player.connection.send(packet);
            }
        }, level.getServer());
    }

    /** Schedules fluid ticks around the rim so fluids flow into the cleared ground */
    private void pour() {
        // Nothing is poured if the strike never landed or no ground was cleared.
        if (!landed || !Config.ORBITAL_BREAKS_BLOCKS.get()) {
            return;
        }
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        // Samples 1.5 points per block of the ring at radius + 1; radius 40 gives 386 points.
        int around = (int) (Mth.TWO_PI * (radius + 1) * 1.5);
        for (int k = 0; k < around; k++) {
            double turn = Mth.TWO_PI * k / around;
            int x = Mth.floor(target.x + Math.cos(turn) * (radius + 1));
            int z = Mth.floor(target.z + Math.sin(turn) * (radius + 1));
            if (!level.hasChunkAt(at.set(x, 0, z))) {
                continue;
            }
            // Scans the full build height and schedules each fluid found with a delay of 5 to 34
            // ticks.
            for (int y = level.getMinBuildHeight(); y < level.getMaxBuildHeight(); y++) {
                FluidState fluid = level.getFluidState(at.set(x, y, z));
                if (!fluid.isEmpty()) {
                    level.scheduleTick(at.immutable(), fluid.getType(), 5 + level.getRandom().nextInt(30));
                }
            }
        }
    }

    public static boolean busy() {
        return !LIVE.isEmpty();
    }

    public boolean finished() {
        return age > END && ground.isEmpty();
    }

    /** For each shield, whether it failed and the share of the strike still to come when it did */
    public List<float[]> shields() {
        List<float[]> out = new ArrayList<>();
        for (Cover cover : covers) {
            // Each entry holds 1 or 0 for failed, then through, which stays 0 for a shield that
            // never failed.
            out.add(new float[]{cover.failed ? 1.0f : 0.0f, cover.through});
        }
        return out;
    }

    public static void clearAll() {
        // Empties only the static list; the jobs handed to Blasts are not touched.
        LIVE.clear();
    }
}
