// A stand-in for Minecraft's net.minecraft.world.phys.shapes.VoxelShape, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** A shape as a list of boxes, in block-local coordinates. */
public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) { this.boxes = List.copyOf(boxes); }

    public boolean isEmpty() { return boxes.isEmpty(); }
    public List<AABB> toAabbs() { return boxes; }

    /** The first entry of the segment into this shape placed at pos; null when it misses. */
    public BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) {
        if (boxes.isEmpty()) return null;
        Vec3 at = Vec3.atLowerCornerOf(pos);
        for (AABB b : boxes) {
            if (b.move(at).contains(from)) return new BlockHitResult(from, net.minecraft.core.Direction.getNearest(from.x - to.x, from.y - to.y, from.z - to.z), pos, true);
        }
        double[] t = {1};
        net.minecraft.core.Direction face = null;
        for (AABB b : boxes) {
            var f = b.move(at).clipFace(from, to, t);
            if (f != null) face = f;
        }
        return face == null ? null : new BlockHitResult(from.lerp(to, t[0]), face, pos, false);
    }
}
