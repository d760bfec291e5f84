package dev.zenlara.weapons.missile;

import dev.zenlara.weapons.compat.Shields;
import dev.zenlara.weapons.core.Config;
import dev.zenlara.weapons.core.ModRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A sphere of red matter. It pulls entities in, kills what reaches its core and eats the blocks around it. It grows
 * while it feeds, shrinks once starved, and vanishes below {@link #LEAST}.
 */
public class RedMatterEntity extends Entity {
    /**
     * Synced so clients can size the render and culling box.
     */
    private static final EntityDataAccessor<Float> SIZE = SynchedEntityData.defineId(RedMatterEntity.class, EntityDataSerializers.FLOAT);

    private static final float START = 4F, LARGEST = 18F;
    private static final float LEAST = 1F;

    /** Ticks of food left; once it runs out the sphere shrinks. */
    private int fed = 200;

    public RedMatterEntity(EntityType<? extends RedMatterEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.noCulling = true;
    }

    public RedMatterEntity(Level level, Vec3 at) {
        this(ModRegistry.RED_MATTER.get(), level);
        setPos(at);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(SIZE, START);
    }

    public float size() {
        return entityData.get(SIZE);
    }

    @Override
    public void tick() {
        super.tick();

        if (!(level() instanceof ServerLevel level)) return;

        float size = size();

        // Keeps the chunks around it loaded.
        if (tickCount % 40 == 1) {
            // The ticket radius grows with size. At size 18 the reach is 36, giving 36/16 + 2 = 4
            // chunks. It is renewed every 40 ticks, starting at tick 1, and keyed by the entity
            // id.
            level.getChunkSource().addRegionTicket(Blasts.TICKET, new ChunkPos(blockPosition()), (int) (size * 2) / 16 + 2, getId());
        }

        if (tickCount % 30 == 0) {
            level.playSound(null, getX(), getY(), getZ(), SoundEvents.BEACON_AMBIENT, SoundSource.BLOCKS, 4.0F + size * 0.3F, 0.5F);
        }

        // Example: size 4 reaches 8 blocks.
        double reach = size * 2.0;

        // Pulls in everything but spectators and creative players, harder the closer it is.
        for (Entity near : level.getEntities(this, getBoundingBox().inflate(reach), entity -> !entity.isSpectator() && !(entity instanceof Player player && player.isCreative()))) {
            // Nothing behind a shield is pulled.
            if (Shields.protectedFrom(level, position(), near.getBoundingBox().getCenter())) continue;

            Vec3 in = position().subtract(near.getBoundingBox().getCenter());
            double far = in.length();
            // The entity query is a box; this trims it to a sphere.
            if (far > reach) continue;

            // At the core, living things die and anything else is removed.
            if (far < Math.max(1.2, size * 0.25)) {
                if (near instanceof LivingEntity living) living.hurt(level.damageSources().fellOutOfWorld(), 1000F);
                else near.discard();
                continue;
            }

            // Existing velocity is damped to 90%, then a pull toward the centre is added with
            // speed min(0.8, 0.3·size/far). Example: size 4 at 6 blocks pulls 0.2 per tick.
            // hurtMarked sends the new velocity to the client.
            near.setDeltaMovement(near.getDeltaMovement().scale(0.9).add(in.scale(Math.min(0.8, size * 0.3 / far) / far)));
            near.fallDistance = 0;
            near.hurtMarked = true;
        }

        // Eats random blocks within its reach, weighted outward; a few fall instead of vanishing.
        RandomSource random = level.getRandom();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int eaten = 0;

        // Up to 900 tries per tick, with at most 300 blocks eaten.
        for (int i = 0; i < 900 && eaten < 300; i++) {
            // The normalised Gaussian gives a uniform direction. The 0.6 power skews distances
            // outward: the median sample lies about 0.66 of the way to reach.
            double far = reach * Math.pow(random.nextDouble(), 0.6);
            Vec3 way = new Vec3(random.nextGaussian(), random.nextGaussian(), random.nextGaussian()).normalize();
            pos.set(Mth.floor(getX() + way.x * far), Mth.floor(getY() + way.y * far), Mth.floor(getZ() + way.z * far));

            if (level.isOutsideBuildHeight(pos)) continue;

            // Blocks behind a shield are not eaten.
            if (Shields.protectedFrom(level, position(), Vec3.atCenterOf(pos))) continue;

            BlockState state = level.getBlockState(pos);
            // Skips air and unbreakable blocks (negative destroy speed). With breaking off in the
            // config nothing is eaten, so the sphere starves.
            if (state.isAir() || state.getDestroySpeed(level, pos) < 0F || !Config.breaks()) continue;

            // Blocks with a block entity never fall; they are always cleared.
            if (random.nextFloat() < 0.05F && !state.hasBlockEntity()) {
                FallingBlockEntity.fall(level, pos.immutable(), state);
            } else {
                // No neighbour updates are sent, and shape updates are skipped.
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
            }
            eaten++;
        }

        // Feeding grows it up to LARGEST; a starved one shrinks.
        fed = Math.min(2400, fed + eaten * 2) - 1;
        if (eaten > 0) size = Math.min(LARGEST, size + eaten * 0.002F);
        else if (fed <= 0) size *= 0.99F;

        if (size < LEAST) {
            level.playSound(null, getX(), getY(), getZ(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.BLOCKS, 4.0F, 0.4F);
            discard();
            return;
        }

        // Every change is kept: the size is read back from the synced data each tick.
        if (size != size()) entityData.set(SIZE, size);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // A missing Fed reads as 0, so an old save starves at once.
        entityData.set(SIZE, tag.contains("Size") ? tag.getFloat("Size") : START);
        fed = tag.getInt("Fed");
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("Size", size());
        tag.putInt("Fed", fed);
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // Renders out to 512 blocks.
        return distance < 512.0 * 512.0;
    }

    @Override
    public AABB getBoundingBoxForCulling() {
        // The culling box covers the pull reach around the sphere.
        return getBoundingBox().inflate(size() * 2);
    }
}
