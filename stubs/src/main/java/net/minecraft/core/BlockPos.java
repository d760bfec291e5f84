// A stand-in for Minecraft's net.minecraft.core.BlockPos, written for this mod's tests; not Minecraft itself.
package net.minecraft.core;

import com.google.gson.JsonArray;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import io.netty.buffer.ByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public class BlockPos implements Comparable<BlockPos> {
    /**
     * This stub writes and reads a Gson JsonArray of exactly three ints, whereas Minecraft's codec
     * is built on an int stream of three values.
     */
    public static final Codec<BlockPos> CODEC = Codec.of(p -> { JsonArray a = new JsonArray(); a.add(p.x); a.add(p.y); a.add(p.z); return a; },
            j -> j instanceof JsonArray a && a.size() == 3 ? DataResult.success(new BlockPos(a.get(0).getAsInt(), a.get(1).getAsInt(), a.get(2).getAsInt()))
                    : DataResult.error(() -> "not a block position: " + j));
    public static final StreamCodec<ByteBuf, BlockPos> STREAM_CODEC = StreamCodec.of((b, p) -> b.writeLong(p.asLong()), b -> of(b.readLong()));
    protected int x, y, z;

    public BlockPos(int x, int y, int z) { this.x = x; this.y = y; this.z = z; }

    public static BlockPos containing(double x, double y, double z) { return new BlockPos(Mth.floor(x), Mth.floor(y), Mth.floor(z)); }
    public static BlockPos containing(Vec3 v) { return containing(v.x, v.y, v.z); }
    public static long asLong(int x, int y, int z) { return ((long) (x & 0x3FFFFFF) << 38) | ((long) (z & 0x3FFFFFF) << 12) | (y & 0xFFF); }
    public static BlockPos of(long l) { return new BlockPos((int) (l >> 38), (int) (l << 52 >> 52), (int) (l << 26 >> 38)); }
    /** Every position of the box; like the game's, one object is reused while iterating. */
    public static Iterable<BlockPos> betweenClosed(BlockPos a, BlockPos b) {
        return betweenClosed(Math.min(a.x, b.x), Math.min(a.y, b.y), Math.min(a.z, b.z), Math.max(a.x, b.x), Math.max(a.y, b.y), Math.max(a.z, b.z));
    }
    public static Iterable<BlockPos> betweenClosed(int x0, int y0, int z0, int x1, int y1, int z1) {
        return () -> new java.util.Iterator<>() {
            final MutableBlockPos p = new MutableBlockPos();
            long i, n = (long) (x1 - x0 + 1) * (y1 - y0 + 1) * (z1 - z0 + 1);
            public boolean hasNext() { return i < n; }
            public BlockPos next() {
                int w = x1 - x0 + 1, h = y1 - y0 + 1;
                long k = i++;
                return p.set(x0 + (int) (k % w), y0 + (int) (k / w % h), z0 + (int) (k / w / h));
            }
        };
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public int get(Direction.Axis a) { return a == Direction.Axis.X ? x : a == Direction.Axis.Y ? y : z; }
    public long asLong() { return asLong(x, y, z); }
    /**
     * Always makes a new object, even for a zero offset, whereas Minecraft's offset returns this
     * when all three steps are 0. Code that compares positions with == can therefore behave
     * differently here.
     */
    public BlockPos offset(int dx, int dy, int dz) { return new BlockPos(x + dx, y + dy, z + dz); }
    public BlockPos relative(Direction d, int n) { return offset(d.getStepX() * n, d.getStepY() * n, d.getStepZ() * n); }
    public BlockPos relative(Direction d) { return relative(d, 1); }
    public BlockPos above(int n) { return offset(0, n, 0); }
    public BlockPos above() { return above(1); }
    public BlockPos below(int n) { return offset(0, -n, 0); }
    public BlockPos below() { return below(1); }
    public BlockPos north(int n) { return relative(Direction.NORTH, n); }
    public BlockPos north() { return north(1); }
    public BlockPos east(int n) { return relative(Direction.EAST, n); }
    public BlockPos east() { return east(1); }
    public BlockPos west(int n) { return relative(Direction.WEST, n); }
    public BlockPos immutable() { return this; }
    public double distSqr(BlockPos o) { double dx = x - o.x, dy = y - o.y, dz = z - o.z; return dx * dx + dy * dy + dz * dz; }
    public int distManhattan(BlockPos o) { return Math.abs(x - o.x) + Math.abs(y - o.y) + Math.abs(z - o.z); }
    public boolean closerThan(BlockPos o, double d) { return distSqr(o) < d * d; }
    public boolean closerToCenterThan(Vec3 v, double d) { return Vec3.atCenterOf(this).distanceToSqr(v) < d * d; }

    @Override public int compareTo(BlockPos o) { return y != o.y ? Integer.compare(y, o.y) : z != o.z ? Integer.compare(z, o.z) : Integer.compare(x, o.x); }
    @Override public boolean equals(Object o) { return o instanceof BlockPos p && p.x == x && p.y == y && p.z == z; }
    @Override public int hashCode() { return (y + z * 31) * 31 + x; }
    @Override public String toString() { return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}"; }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() { super(0, 0, 0); }
        public MutableBlockPos set(int x, int y, int z) { this.x = x; this.y = y; this.z = z; return this; }
        public MutableBlockPos setWithOffset(BlockPos p, int dx, int dy, int dz) { return set(p.x + dx, p.y + dy, p.z + dz); }
        public MutableBlockPos setWithOffset(BlockPos p, Direction d) { return setWithOffset(p, d.getStepX(), d.getStepY(), d.getStepZ()); }
        @Override public BlockPos immutable() { return new BlockPos(x, y, z); }
    }
}
