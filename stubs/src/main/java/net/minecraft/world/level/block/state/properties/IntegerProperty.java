// A stand-in for Minecraft's net.minecraft.world.level.block.state.properties.IntegerProperty, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.level.block.state.properties;

import java.util.stream.IntStream;

public class IntegerProperty extends Property<Integer> {
    protected IntegerProperty(String name, int min, int max) { super(name, Integer.class, IntStream.rangeClosed(min, max).boxed().toList()); }

    public static IntegerProperty create(String name, int min, int max) {
        if (min < 0 || max <= min) throw new IllegalArgumentException("bad range for " + name);
        return new IntegerProperty(name, min, max);
    }
}
