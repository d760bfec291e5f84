// A stand-in for Minecraft's net.minecraft.core.Holder, written for this mod's tests; not Minecraft itself.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    T value();
    default boolean is(ResourceKey<T> key) { return unwrapKey().map(key::equals).orElse(false); }
    default Optional<ResourceKey<T>> unwrapKey() { return Optional.empty(); }

    static <T> Holder<T> direct(T value) { return () -> value; }

    /** A registered value: its key, its registry (for tags) and the value. */
    final class Reference<T> implements Holder<T> {
        private final Registry<T> registry;
        private final ResourceKey<T> key;
        private final T value;

        Reference(Registry<T> registry, ResourceKey<T> key, T value) { this.registry = registry; this.key = key; this.value = value; }

        @Override public T value() { return value; }
        public ResourceKey<T> key() { return key; }
        @Override public Optional<ResourceKey<T>> unwrapKey() { return Optional.of(key); }
    }
}
