// A stand-in for Minecraft's net.minecraft.world.phys.BlockHitResult, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class BlockHitResult extends HitResult {
    private final Direction direction;
    private final BlockPos pos;
    private final boolean inside, miss;

    public BlockHitResult(Vec3 at, Direction direction, BlockPos pos, boolean inside) { this(at, direction, pos, inside, false); }
    private BlockHitResult(Vec3 at, Direction direction, BlockPos pos, boolean inside, boolean miss) {
        super(at); this.direction = direction; this.pos = pos; this.inside = inside; this.miss = miss;
    }

    public static BlockHitResult miss(Vec3 at, Direction direction, BlockPos pos) { return new BlockHitResult(at, direction, pos, false, true); }

    public BlockPos getBlockPos() { return pos; }
    public Direction getDirection() { return direction; }
    public boolean isInside() { return inside; }
    @Override public Type getType() { return miss ? Type.MISS : Type.BLOCK; }
}
