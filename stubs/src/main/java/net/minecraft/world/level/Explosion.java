// A stand-in for Minecraft's net.minecraft.world.level.Explosion, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ExplosionEvent;

/**
 * A blast: rays from the centre spend their force on the blocks they cross, entities in twice the
 * radius take damage and a push that fall off with distance and need a clear line to the centre.
 */
public class Explosion {
    /**
     * Rays are spread evenly over a sphere along a golden-angle spiral, where Minecraft casts 1352
     * rays from the outer grid of a 16-by-16-by-16 cube.
     */
    private static final int RAYS = 800;
    private final Level level;
    private final Entity source;
    private final Vec3 center;
    private final float radius;
    private final boolean fire;
    private final Level.ExplosionInteraction interaction;
    private final List<BlockPos> toBlow = new ArrayList<>();
    private final List<Entity> hit = new ArrayList<>();

    public Explosion(Level level, Entity source, double x, double y, double z, float radius, boolean fire, Level.ExplosionInteraction interaction) {
        this.level = level; this.source = source; this.center = new Vec3(x, y, z); this.radius = radius; this.fire = fire; this.interaction = interaction;
    }

    public Vec3 center() { return center; }
    public boolean interactsWithBlocks() { return interaction != Level.ExplosionInteraction.NONE; }

    /** Finds the blocks and entities it reaches, lets listeners trim them, then breaks and hurts them. */
    public void explode() {
        if (interactsWithBlocks()) findBlocks();
        double reach = radius * 2;
        for (Entity e : level.getEntities(source, new AABB(center, center).inflate(reach), e -> !e.isRemoved())) hit.add(e);
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, this, toBlow, hit));
        DamageSource damage = level.damageSources().explosion(source, source);
        for (Entity e : hit) {
            Vec3 mid = e.getBoundingBox().getCenter();
            double share = 1 - mid.distanceTo(center) / reach;
            // An entity counts as exposed only if the single line from the centre to its box
            // centre is clear, where Minecraft samples a grid over its box and scales damage by
            // the fraction it sees.
            if (share <= 0 || !seen(mid)) continue;
            e.hurt(damage, (float) ((share * share + share) / 2 * 7 * reach + 1));
            Vec3 away = mid.subtract(center);
            if (away.lengthSqr() > 1e-8) e.setDeltaMovement(e.getDeltaMovement().add(away.normalize().scale(share)));
        }
        for (BlockPos pos : toBlow) {
            BlockState state = level.getBlockState(pos);
            if (!state.isAir()) level.destroyBlock(pos, interaction != Level.ExplosionInteraction.TNT || level.random.nextFloat() < 1 / radius);
        }
        if (fire) for (BlockPos pos : toBlow)
            if (level.random.nextInt(3) == 0 && level.getBlockState(pos).isAir() && level.getBlockState(pos.below()).isSolidRender(level, pos.below()))
                level.setBlock(pos, BaseFireBlock.getState(level, pos), Block.UPDATE_ALL);
    }

    private boolean seen(Vec3 at) {
        return level.clip(new ClipContext(center, at, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, source)).getType() == HitResult.Type.MISS;
    }

    private void findBlocks() {
        Set<BlockPos> found = new LinkedHashSet<>();
        double golden = Math.PI * (3 - Math.sqrt(5));
        for (int i = 0; i < RAYS; i++) {
            double y = 1 - 2 * (i + 0.5) / RAYS, r = Math.sqrt(1 - y * y), turn = golden * i;
            Vec3 step = new Vec3(Math.cos(turn) * r, y, Math.sin(turn) * r).scale(0.3);
            float force = radius * (0.7f + level.random.nextFloat() * 0.6f);
            Vec3 at = center;
            while (force > 0) {
                BlockPos pos = BlockPos.containing(at);
                if (level.isOutsideBuildHeight(pos)) break;
                BlockState state = level.getBlockState(pos);
                if (!state.isAir() || !state.getFluidState().isEmpty()) {
                    // Any fluid resists as 100 here; Minecraft uses each fluid's own resistance.
                    force -= (Math.max(state.getBlock().getExplosionResistance(), state.getFluidState().isEmpty() ? 0 : 100) + 0.3f) * 0.3f;
                    if (force > 0 && state.getBlock().getExplosionResistance() < 3600000) found.add(pos);
                }
                at = at.add(step);
                force -= 0.225f;
            }
        }
        toBlow.addAll(found);
    }
}
