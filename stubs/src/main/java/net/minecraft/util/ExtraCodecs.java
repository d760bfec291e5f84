// A stand-in for Minecraft's net.minecraft.util.ExtraCodecs, written for this mod's tests; not Minecraft itself.
package net.minecraft.util;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

public final class ExtraCodecs {
    private ExtraCodecs() {}

    public static final Codec<Integer> NON_NEGATIVE_INT = Codec.INT.comapFlatMap(
        i -> i >= 0 ? DataResult.success(i) : DataResult.error(() -> "value must be non-negative: " + i), i -> {
            if (i < 0) throw new IllegalArgumentException("value must be non-negative: " + i);
            return i;
        });
}
