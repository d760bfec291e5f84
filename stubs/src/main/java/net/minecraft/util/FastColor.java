// A stand-in for Minecraft's net.minecraft.util.FastColor, written for this mod's tests; not Minecraft itself.
package net.minecraft.util;

public class FastColor {
    public static class ARGB32 {
        static int ch(int c, int shift) { return c >>> shift & 0xFF; }
        public static int lerp(float t, int a, int b) {
            int r = 0;
            for (int s = 0; s < 32; s += 8) r |= (Math.round(Mth.lerp(t, (float) ch(a, s), (float) ch(b, s))) & 0xFF) << s;
            return r;
        }
        public static int multiply(int a, int b) {
            int r = 0;
            for (int s = 0; s < 32; s += 8) r |= (ch(a, s) * ch(b, s) / 255) << s;
            return r;
        }
    }
}
