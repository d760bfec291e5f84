/*
 * Keeps a saved, per-level list of radiation zones and, once every 20 ticks of game time on the
 * server, turns them into exposure for living entities. A zone stores only its starting strength
 * and birth time, and its current strength is computed from elapsed time, so a zone changes only
 * when it is added or pruned. Each pass sums exposure per entity across zones and adds ground
 * exposure for players. It then feeds players into an accumulated dose and gives other non-undead
 * mobs the sickness effect directly. Finally it poisons players standing on a radioactive block.
 */
package dev.zenlara.weapons.missile;

import dev.zenlara.weapons.compat.Shields;
import dev.zenlara.weapons.core.ModRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * Active radiation zones. A zone is a point, a radius and a strength that halves every {@link #HALF_LIFE} ticks.
 * Persisted, and dropped once weaker than 0.05.
 *
 * <p>Exposure is strongest at the centre and falls off toward the radius, and a shield between the zone and the
 * entity blocks it.</p>
 */
public final class Radiation extends SavedData {

    /** Half-life of a zone's strength, in ticks. */
    private static final long HALF_LIFE = 12_000L;

    /** Exposure per radioactive block near the feet. */
    private static final float PER_BLOCK = 0.12F;

    /**
     * Duration in ticks of each sickness effect applied here; the pass runs every 20 ticks, so
     * while exposure lasts the 120-tick effect is renewed well before it ends.
     */
    public static final int LASTS = 120;
    /**
     * Dose thresholds for sickness amplifiers 0, 1 and 2.
     */
    public static final float SICK = 50F, SICKER = 150F, DYING = 300F;

    /**
     * born is the game time the zone was added, and strength is its value at that moment.
     */
    private record Zone(Vec3 at, double radius, double strength, long born) {}

    private final List<Zone> zones = new ArrayList<>();

    private static final String NAME = "arsenal_of_weapons_radiation";

    /**
     * Returns the level's stored instance, creating an empty one on first use.
     */
    public static Radiation of(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(new SavedData.Factory<>(Radiation::new, Radiation::load, null), NAME);
    }

    /** Records fresh fallout, unless radiation is turned off in the config. */
    public static void add(ServerLevel level, Vec3 at, double radius, double strength) {
        if (!dev.zenlara.weapons.core.Config.RADIATION.get()) return;

        Radiation record = of(level);
        // setDirty marks the data so the new zone is written on the next save.
        record.zones.add(new Zone(at, radius, strength, level.getGameTime()));
        record.setDirty();
    }

    /**
     * Exponential decay from birth: strength 10 is 5 after 12000 ticks and 2.5 after 24000. A zone
     * of strength 1 drops under the 0.05 cutoff after about 4.32 half-lives, roughly 51,900 ticks.
     */
    private static double strength(Zone zone, long now) {
        return zone.strength * Math.pow(0.5, (now - zone.born) / (double) HALF_LIFE);
    }

    public static void onLevelTick(LevelTickEvent.Post event) {
        // The pass, pruning included, runs only in server levels and only on game times divisible
        // by 20.
        if (!(event.getLevel() instanceof ServerLevel level) || level.getGameTime() % 20 != 0) return;

        Radiation record = of(level);
        long now = level.getGameTime();
        // Pruning runs before exposure is summed, and the data is marked dirty only when a zone
        // was actually removed.
        if (record.zones.removeIf(zone -> strength(zone, now) < 0.05)) record.setDirty();

        // Exposure from every zone that reaches a living thing adds up.
        Map<LivingEntity, Float> exposure = new HashMap<>();
        for (Zone zone : record.zones) {
            double s = strength(zone, now);
            // The query box is a cube of side twice the radius; the distance test below trims it
            // to a sphere.
            for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, new AABB(zone.at, zone.at).inflate(zone.radius))) {
                double far = entity.position().distanceTo(zone.at);
                if (far >= zone.radius) continue;

                if (Shields.protectedFrom(level, zone.at, entity.getBoundingBox().getCenter())) continue;

                // Falloff is (1 - d/r)^1.5: full decayed strength at the centre, about 0.354 of it
                // at half the radius, so strength 10 gives 3.54 there.
                exposure.merge(entity, (float) (s * Math.pow(1 - far / zone.radius, 1.5)), Float::sum);
            }
        }

        for (ServerPlayer player : level.players()) {
            // Every player gets an entry, even with zero ground exposure, so dose runs for each
            // player on each pass and can drain their dose.
            exposure.merge(player, ground(level, player.blockPosition()), Float::sum);
        }

        exposure.forEach((entity, rads) -> {
            if (entity instanceof ServerPlayer player) {
                dose(player, rads);
            } else if (rads >= 0.5F && !entity.getType().is(EntityTypeTags.UNDEAD)) {
                entity.addEffect(new MobEffectInstance(ModRegistry.RADIATION, LASTS,
                        rads >= 8 ? 2 : rads >= 3 ? 1 : 0));
            }
        });

        // Standing right on a radioactive block poisons.
        for (ServerPlayer player : level.players()) {
            if (player.onGround() && player.getBlockStateOn().getBlock() instanceof RadioactiveBlock) {
                RadioactiveBlock.poison(player);
            }
        }
    }

    /**
     * Exposure from radioactive blocks around the feet, counting only those no shield screens off.
     */
    private static float ground(ServerLevel level, BlockPos feet) {
        // Scans x and z from -2 to 2 and y from two below the feet to one above, up to 100
        // positions; 10 unscreened radioactive blocks give 10 × 0.12 = 1.2.
        int count = 0;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        for (int dx = -2; dx <= 2; dx++) {
            for (int dy = -2; dy <= 1; dy++) {
                for (int dz = -2; dz <= 2; dz++) {
                    pos.setWithOffset(feet, dx, dy, dz);
                    if (!(level.getBlockState(pos).getBlock() instanceof RadioactiveBlock)) continue;

                    // The shield test runs from the block centre to the centre of the feet block.
                    if (Shields.protectedFrom(level, Vec3.atCenterOf(pos), Vec3.atCenterOf(feet))) continue;

                    count++;
                }
            }
        }
        return count * PER_BLOCK;
    }

    private static void dose(ServerPlayer player, float rads) {
        float was = player.getData(ModRegistry.DOSE);
        // Creative and spectator players have any stored dose reset to 0 and get no effect.
        boolean shielded = player.isCreative() || player.isSpectator();

        if (shielded) {
            if (was > 0) player.setData(ModRegistry.DOSE, 0f);
        } else {
            // Without exposure the dose slowly drains away.
            float dose = rads > 0 ? was + rads
                    : Math.max(0, was * 0.995f - 0.2f);

            // With no exposure, a dose of 100 becomes 100 × 0.995 − 0.2 = 99.3, and Math.max keeps
            // it from going below 0. The attachment is written only when the value changed.
            if (dose != was) player.setData(ModRegistry.DOSE, dose);

            // A dose of 50 gives amplifier 0, 150 gives 1, and 300 or more gives 2.
            if (dose >= SICK) {
                player.addEffect(new MobEffectInstance(ModRegistry.RADIATION, LASTS,
                        dose >= DYING ? 2 : dose >= SICKER ? 1 : 0));
            }
        }

        // EXPOSURE holds this pass's rate, even for creative or spectator players. It is rewritten
        // only when it moves by more than 0.01.
        if (Math.abs(player.getData(ModRegistry.EXPOSURE) - rads) > 0.01F) player.setData(ModRegistry.EXPOSURE, rads);
    }

    private static Radiation load(CompoundTag tag, HolderLookup.Provider registries) {
        Radiation record = new Radiation();
        for (Tag one : tag.getList("Zones", Tag.TAG_COMPOUND)) {
            // The cast holds because the list was requested with the compound tag type. Missing
            // keys read back as 0.
            CompoundTag zone = (CompoundTag) one;
            record.zones.add(new Zone(new Vec3(zone.getDouble("X"), zone.getDouble("Y"), zone.getDouble("Z")),
                    zone.getDouble("Radius"), zone.getDouble("Strength"), zone.getLong("Born")));
        }
        return record;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Zone zone : zones) {
            CompoundTag one = new CompoundTag();
            one.putDouble("X", zone.at.x);
            one.putDouble("Y", zone.at.y);
            one.putDouble("Z", zone.at.z);
            one.putDouble("Radius", zone.radius);
            one.putDouble("Strength", zone.strength);
            // Born is stored as game time, so decay resumes at the right strength after a reload.
            one.putLong("Born", zone.born);
            list.add(one);
        }
        tag.put("Zones", list);
        return tag;
    }
}
