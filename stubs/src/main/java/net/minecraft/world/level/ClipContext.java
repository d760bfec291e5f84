// A stand-in for Minecraft's net.minecraft.world.level.ClipContext, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A line to cast through blocks, and which shapes and fluids stop it. */
public class ClipContext {
    private final Vec3 from, to;
    private final Block block;
    private final Fluid fluid;
    private final CollisionContext collision;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this(from, to, block, fluid, CollisionContext.empty()); // shapes here do not depend on who casts
    }

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, CollisionContext collision) {
        this.from = from; this.to = to; this.block = block; this.fluid = fluid; this.collision = collision;
    }

    public Vec3 getFrom() { return from; }
    public Vec3 getTo() { return to; }
    public VoxelShape getBlockShape(BlockState state, BlockGetter level, BlockPos pos) { return block.get(state, level, pos, collision); }
    /** A fluid this cast stops at is taken as a full cell. */
    public VoxelShape getFluidShape(FluidState state, BlockGetter level, BlockPos pos) { return fluid.stops(state) ? Shapes.block() : Shapes.empty(); }

    public enum Block {
        COLLIDER, OUTLINE, VISUAL;

        VoxelShape get(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
            return this == OUTLINE ? state.getShape(level, pos, ctx) : state.getCollisionShape(level, pos, ctx);
        }
    }

    public enum Fluid {
        NONE, SOURCE_ONLY, ANY;

        boolean stops(FluidState state) { return this == ANY ? !state.isEmpty() : this == SOURCE_ONLY && state.isSource(); }
    }
}
