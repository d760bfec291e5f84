// A stand-in for Minecraft's net.minecraft.core.Direction, written for this mod's tests; not Minecraft itself.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import net.minecraft.util.Mth;

public enum Direction {
    DOWN(0, 0, -1, 0, 1, -1), UP(1, 0, 1, 0, 0, -1), NORTH(2, 0, 0, -1, 3, 2), SOUTH(3, 0, 0, 1, 2, 0),
    WEST(4, -1, 0, 0, 5, 1), EAST(5, 1, 0, 0, 4, 3);

    private static final Direction[] BY_2D = {SOUTH, WEST, NORTH, EAST};
    private final int data3d, opposite, data2d;
    private final BlockPos normal;

    Direction(int data3d, int dx, int dy, int dz, int opposite, int data2d) {
        this.data3d = data3d; this.opposite = opposite; this.data2d = data2d; this.normal = new BlockPos(dx, dy, dz);
    }

    /**
     * Negative values wrap by floorMod, so -1 gives EAST; Minecraft takes the absolute remainder,
     * which gives UP.
     */
    public static Direction from3DDataValue(int v) { return values()[Math.floorMod(v, 6)]; }
    public static Direction from2DDataValue(int v) { return BY_2D[Math.floorMod(v, 4)]; }
    public static Direction fromYRot(double yRot) { return from2DDataValue(Mth.floor(yRot / 90.0 + 0.5)); }
    public static Direction fromAxisAndDirection(Axis axis, AxisDirection dir) {
        for (Direction d : values()) if (d.getAxis() == axis && d.getAxisDirection() == dir) return d;
        throw new IllegalArgumentException();
    }
    public static Direction getNearest(double x, double y, double z) {
        // Starting below every dot product makes a zero vector give DOWN here; Minecraft starts
        // from the smallest positive float and returns NORTH.
        Direction best = NORTH; double most = -Double.MAX_VALUE;
        for (Direction d : values()) {
            double dot = x * d.getStepX() + y * d.getStepY() + z * d.getStepZ();
            if (dot > most) { most = dot; best = d; }
        }
        return best;
    }

    public int get3DDataValue() { return data3d; }
    public int get2DDataValue() { return data2d; }
    public BlockPos getNormal() { return normal; }
    public int getStepX() { return normal.getX(); }
    public int getStepY() { return normal.getY(); }
    public int getStepZ() { return normal.getZ(); }
    public Direction getOpposite() { return values()[opposite]; }
    public Axis getAxis() { return getStepX() != 0 ? Axis.X : getStepY() != 0 ? Axis.Y : Axis.Z; }
    public AxisDirection getAxisDirection() { return getStepX() + getStepY() + getStepZ() > 0 ? AxisDirection.POSITIVE : AxisDirection.NEGATIVE; }
    /**
     * UP and DOWN return themselves here and in getCounterClockWise, where Minecraft throws.
     */
    public Direction getClockWise() { return data2d < 0 ? this : from2DDataValue(data2d + 1); }
    public Direction getCounterClockWise() { return data2d < 0 ? this : from2DDataValue(data2d - 1); }
    public float toYRot() { return (data2d & 3) * 90; }
    public String getSerializedName() { return name().toLowerCase(java.util.Locale.ROOT); }

    public enum Axis {
        X, Y, Z;
        public boolean isHorizontal() { return this != Y; }
    }

    public enum AxisDirection { POSITIVE, NEGATIVE }

    public enum Plane implements Iterable<Direction> {
        HORIZONTAL(List.of(NORTH, EAST, SOUTH, WEST));
        final List<Direction> list;
        Plane(List<Direction> list) { this.list = list; }
        @Override public Iterator<Direction> iterator() { return list.iterator(); }
    }
}
