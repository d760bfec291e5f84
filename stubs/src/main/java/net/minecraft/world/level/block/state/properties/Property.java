// A stand-in for Minecraft's net.minecraft.world.level.block.state.properties.Property, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> type;
    private final List<T> values;

    protected Property(String name, Class<T> type, List<T> values) { this.name = name; this.type = type; this.values = List.copyOf(values); }

    public String getName() { return name; }
    public Class<T> getValueClass() { return type; }
    public List<T> getPossibleValues() { return values; }
    /**
     * Enum values are named by their lowercased constant name; Minecraft's enum properties use
     * each value's serialized name instead.
     */
    public String getName(T value) { return value instanceof Enum<?> e ? e.name().toLowerCase(Locale.ROOT) : value.toString(); }
    public Optional<T> getValue(String text) { return values.stream().filter(v -> getName(v).equals(text)).findFirst(); }
    @Override public String toString() { return name; }
}
