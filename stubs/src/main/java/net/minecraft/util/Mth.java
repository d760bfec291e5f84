// A stand-in for Minecraft's net.minecraft.util.Mth, written for this mod's tests; not Minecraft itself.
package net.minecraft.util;

import net.minecraft.core.BlockPos;

public class Mth {
    public static final float PI = (float) Math.PI, TWO_PI = PI * 2;
    public static final float DEG_TO_RAD = PI / 180, RAD_TO_DEG = 180 / PI;

    /**
     * Exact Math.sin and Math.cos, unlike the game, which reads sine and cosine from a precomputed
     * table, so results can differ slightly.
     */
    public static float sin(float a) { return (float) Math.sin(a); }
    public static float cos(float a) { return (float) Math.cos(a); }
    public static float sqrt(float a) { return (float) Math.sqrt(a); }
    public static double atan2(double y, double x) { return Math.atan2(y, x); }
    public static int floor(double v) { return (int) Math.floor(v); }
    public static int floor(float v) { return (int) Math.floor(v); }
    public static int clamp(int v, int lo, int hi) { return Math.min(Math.max(v, lo), hi); }
    public static float clamp(float v, float lo, float hi) { return v < lo ? lo : Math.min(v, hi); }
    public static double clamp(double v, double lo, double hi) { return v < lo ? lo : Math.min(v, hi); }
    public static float lerp(float t, float a, float b) { return a + t * (b - a); }
    public static double lerp(double t, double a, double b) { return a + t * (b - a); }
    public static double square(double v) { return v * v; }
    public static float wrapDegrees(float d) { float r = d % 360; return r >= 180 ? r - 360 : r < -180 ? r + 360 : r; }
    public static float rotLerp(float t, float a, float b) { return a + t * wrapDegrees(b - a); }
    public static long getSeed(BlockPos p) {
        long s = (p.getX() * 3129871L) ^ p.getZ() * 116129781L ^ p.getY();
        return s * s * 42317861L + s * 11L >> 16;
    }
}
