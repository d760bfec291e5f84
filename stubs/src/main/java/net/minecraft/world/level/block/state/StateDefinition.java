// A stand-in for Minecraft's net.minecraft.world.level.block.state.StateDefinition, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import net.minecraft.world.level.block.state.properties.Property;

/** Every combination of the owner's property values, made once; each state is one shared instance. */
public class StateDefinition<O, S> {
    private final O owner;
    /**
     * Properties keep the order they were added in, unlike the game, which sorts them by name, and
     * that order sets the order of the states.
     */
    private final Map<String, Property<?>> properties = new LinkedHashMap<>();
    private final Map<Map<Property<?>, Comparable<?>>, S> states = new LinkedHashMap<>();

    private StateDefinition(O owner, List<Property<?>> props, BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) {
        this.owner = owner;
        // Only duplicate names are rejected here; the game's builder also rejects badly formed
        // names and properties with fewer than two values.
        for (Property<?> p : props) if (properties.put(p.getName(), p) != null) throw new IllegalArgumentException("duplicate property " + p.getName());
        List<Map<Property<?>, Comparable<?>>> combos = new ArrayList<>();
        combos.add(new LinkedHashMap<>());
        for (Property<?> p : props) {
            List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> c : combos)
                for (Comparable<?> v : p.getPossibleValues()) { Map<Property<?>, Comparable<?>> m = new LinkedHashMap<>(c); m.put(p, v); next.add(m); }
            combos = next;
        }
        for (Map<Property<?>, Comparable<?>> c : combos) states.put(c, factory.apply(owner, c));
    }

    public S any() { return states.values().iterator().next(); }
    public Property<?> getProperty(String name) { return properties.get(name); }
    S lookup(Map<Property<?>, Comparable<?>> values) { return states.get(values); }

    public static class Builder<O, S> {
        private final O owner;
        private final List<Property<?>> props = new ArrayList<>();

        public Builder(O owner) { this.owner = owner; }
        public Builder<O, S> add(Property<?>... more) { props.addAll(List.of(more)); return this; }
        public StateDefinition<O, S> create(BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) { return new StateDefinition<>(owner, props, factory); }
    }
}
