// A stand-in for NeoForge's net.neoforged.neoforge.common.ModConfigSpec, written for this mod's tests; not NeoForge itself.
package net.neoforged.neoforge.common;

import java.util.*;
import java.util.function.Predicate;
import java.util.function.Supplier;

/** A tree of named values with defaults and checks; values read only once loaded. */
public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private boolean loaded;

    private ModConfigSpec(List<ConfigValue<?>> values) { this.values = List.copyOf(values); }

    public boolean isLoaded() { return loaded; }
    public List<ConfigValue<?>> getValues() { return values; }

    /** Loads from dotted paths to values; a missing or invalid entry takes its default. */
    public void load(Map<String, Object> config) {
        // Unlike NeoForge, which reads a config file, this stub loads from a flat map whose keys
        // are dotted paths. For example, a value defined as "b" inside push("a") reads the key
        // "a.b".
        for (ConfigValue<?> v : values) v.load(config.get(String.join(".", v.path)));
        loaded = true;
    }

    public static class Builder {
        private final Deque<String> at = new ArrayDeque<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();

        /**
         * The comment lines are ignored here. NeoForge's builder attaches them to the next value
         * and writes them into the config file.
         */
        public Builder comment(String... lines) { return this; }
        public Builder push(String name) { at.addLast(name); return this; }
        public Builder pop() { at.removeLast(); return this; }

        private <V extends ConfigValue<?>> V add(String name, V value) {
            List<String> path = new ArrayList<>(at);
            path.add(name);
            value.path = path;
            values.add(value);
            return value;
        }

        public BooleanValue define(String name, boolean def) { return add(name, new BooleanValue(def)); }
        public IntValue defineInRange(String name, int def, int min, int max) { return add(name, new IntValue(def, min, max)); }
        public DoubleValue defineInRange(String name, double def, double min, double max) { return add(name, new DoubleValue(def, min, max)); }
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String name, List<? extends T> def, Supplier<T> newElement, Predicate<Object> valid) {
            return add(name, new ConfigValue<List<? extends T>>(def, v -> v instanceof List<?> l && l.stream().allMatch(valid)));
        }
        public ModConfigSpec build() {
            ModConfigSpec spec = new ModConfigSpec(values);
            values.forEach(v -> v.spec = spec);
            return spec;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final T def;
        private final Predicate<Object> valid;
        List<String> path;
        ModConfigSpec spec;
        private T value;

        ConfigValue(T def, Predicate<Object> valid) { this.def = def; this.valid = valid; }

        @SuppressWarnings("unchecked")
        void load(Object raw) { value = raw != null && valid.test(raw) ? (T) raw : def; }

        @Override public T get() {
            if (spec == null || !spec.loaded) throw new IllegalStateException("Cannot get config value before config is loaded: " + path);
            return value;
        }
        public T getDefault() { return def; }
        public void set(T v) { if (!valid.test(v)) throw new IllegalArgumentException("Invalid value for " + path + ": " + v); value = v; }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(boolean def) { super(def, v -> v instanceof Boolean); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(int def, int min, int max) { super(def, v -> v instanceof Integer i && i >= min && i <= max); }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(double def, double min, double max) { super(def, v -> v instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max); }
        @Override void load(Object raw) { super.load(raw instanceof Number n && !(raw instanceof Double) ? n.doubleValue() : raw); }
    }
}
