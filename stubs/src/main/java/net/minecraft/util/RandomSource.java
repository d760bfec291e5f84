// A stand-in for Minecraft's net.minecraft.util.RandomSource, written for this mod's tests; not Minecraft itself.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource create() { return create(new Random().nextLong()); }
    static RandomSource create(long seed) { Random r = new Random(seed); return () -> r; }

    /**
     * Absent from Minecraft's RandomSource, whose generators implement each next method directly.
     */
    Random random();
    default int nextInt(int bound) { return random().nextInt(bound); }
    default long nextLong() { return random().nextLong(); }
    default boolean nextBoolean() { return random().nextBoolean(); }
    default float nextFloat() { return random().nextFloat(); }
    default double nextDouble() { return random().nextDouble(); }
    default double nextGaussian() { return random().nextGaussian(); }
    default double triangle(double mid, double spread) { return mid + spread * (nextDouble() - nextDouble()); }
}
