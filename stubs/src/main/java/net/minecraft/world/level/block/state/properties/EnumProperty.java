// A stand-in for Minecraft's net.minecraft.world.level.block.state.properties.EnumProperty, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

/**
 * Unlike Minecraft's, values need not be StringRepresentable here.
 */
public class EnumProperty<T extends Enum<T>> extends Property<T> {
    protected EnumProperty(String name, Class<T> type, List<T> values) { super(name, type, values); }

    public static <T extends Enum<T>> EnumProperty<T> create(String name, Class<T> type) { return new EnumProperty<>(name, type, List.of(type.getEnumConstants())); }
    @SafeVarargs
    public static <T extends Enum<T>> EnumProperty<T> create(String name, Class<T> type, T... values) { return new EnumProperty<>(name, type, List.of(values)); }
}
