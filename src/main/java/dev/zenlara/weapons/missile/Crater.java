package dev.zenlara.weapons.missile;

import dev.zenlara.weapons.compat.Shields;
import dev.zenlara.weapons.core.Config;

import java.util.function.BiConsumer;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Cuts a blast's crater over several ticks: rays walk outward from the centre a couple of
 * steps per tick, each spending energy on the blocks it breaks.
 */
final class Crater implements Blasts.Job {

    /** Blocks between marks on the ray. */
    private static final double STEP = 0.5;

    private final ServerLevel level;
    private final Vec3 centre;
    private final int radius;
    private final boolean unstoppable;
    private final Runnable after;
    /** Called with each block just before it's removed, if set. */
    @Nullable private final BiConsumer<BlockPos, BlockState> each;

    // Unit direction of each ray, and the energy it has left.
    private final float[] x;
    private final float[] y;
    private final float[] z;
    private final float[] energy;
    private int steps;

    Crater(ServerLevel level, Vec3 centre, int radius, float energy, boolean unstoppable,
           Runnable after) {
        this(level, centre, radius, energy, unstoppable, after, null);
    }

    Crater(ServerLevel level, Vec3 centre, int radius, float energy, boolean unstoppable,
           Runnable after, @Nullable BiConsumer<BlockPos, BlockState> each) {
        this.level = level;
        this.centre = centre;
        this.radius = radius;
        this.unstoppable = unstoppable;
        this.after = after;
        this.each = each;

        // One and a half rays per unit of the outer sphere's surface.
        int count = (int) (4 * Math.PI * radius * radius * 1.5);
        this.x = new float[count];
        this.y = new float[count];
        this.z = new float[count];
        this.energy = new float[count];
        RandomSource random = level.getRandom();
        for (int i = 0; i < count; i++) {
            // A grid of phi by theta would bunch as it nears a pole and thin out again on the way down.
            double up = 1 - 2 * (i + 0.5) / count;
            double out = Math.sqrt(1 - up * up);
            // Golden angle, in radians.
            double turn = i * 2.399963229728653;
            this.x[i] = (float) (out * Math.cos(turn));
            this.y[i] = (float) up;
            this.z[i] = (float) (out * Math.sin(turn));
            // Each ray gets a random share of the blast's energy, so the crater's edge comes out ragged.
            this.energy[i] = unstoppable ? 1f : energy * (0.75f + random.nextFloat() * 0.4f);
        }
    }

    /** Advances it. True once the hole is cut. */
    @Override
    public boolean tick() {
        // With breaking off, the follow-up still runs once and the job ends at once.
        if (!Config.breaks()) {
            after.run();
            return true;
        }

        // Keep the chunks around the centre loaded while the crater is cut.
        if (steps % 40 == 0) {
            level.getChunkSource().addRegionTicket(Blasts.TICKET,
                    new ChunkPos(BlockPos.containing(centre)), radius / 16 + 2, hashCode());
        }

        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Two steps outward per tick.
        for (int twice = 0; twice < 2; twice++) {
            // The first step is at 0.5. The last is the first at or past the radius, e.g. step 8
            // in the fourth tick for radius 4.
            double far = ++steps * STEP;
            boolean last = far >= radius;

            for (int i = 0; i < energy.length; i++) {
                if (energy[i] <= 0) continue;

                pos.set(Mth.floor(centre.x + x[i] * far),
                        Mth.floor(centre.y + y[i] * far),
                        Mth.floor(centre.z + z[i] * far));
                // A ray that goes past the build height keeps its energy and may come back in
                // range.
                if (level.isOutsideBuildHeight(pos)) continue;

                BlockState state = level.getBlockState(pos);
                // This is checked before air, so a shielded spot stops the ray even when it's
                // empty.
                if (Shields.blocks(level, pos)) {
                    energy[i] = 0;
                    continue;
                }
                if (state.isAir()) continue;

                boolean liquid = state.getBlock() instanceof LiquidBlock;
                if (!unstoppable) {
                    // Each block costs the ray energy by its blast resistance; liquids are cheap.
                    float cost = liquid ? 0.2f : 0.4f + state.getBlock().getExplosionResistance() * 0.2f;
                    if (cost > energy[i]) {
                        // The ray can't afford this block and stops here.
                        energy[i] = 0;
                        continue;
                    }
                    energy[i] -= cost;
                }
                // A liquid on the last step is still charged for but left standing.
                if (last && liquid) {
                    // On the last step a liquid is left in place and given a tick to flow.
                    level.scheduleTick(pos.immutable(), state.getFluidState().getType(),
                            10 + level.getRandom().nextInt(20));
                    continue;
                }

                // The position is reused for the next block, so a consumer that keeps it must copy
                // it.
                if (each != null) each.accept(pos, state);
                // Neighbours aren't notified and no shape updates are sent; clients still get the
                // change.
                level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
            }

            if (last) {
                // This is the only place the job ends after breaking, so the follow-up runs once.
                after.run();
                return true;
            }
        }
        return false;
    }
}
