// A stand-in for NeoForge's net.neoforged.neoforge.registries.DeferredHolder, written for this mod's tests; not NeoForge itself.
package net.neoforged.neoforge.registries;

import java.util.Optional;
import java.util.function.Supplier;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Names an entry of a registry; resolves once the registry event has filled it. */
public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    protected final Registry<R> registry;
    protected final ResourceKey<R> key;

    protected DeferredHolder(Registry<R> registry, ResourceKey<R> key) { this.registry = registry; this.key = key; }

    @SuppressWarnings("unchecked")
    @Override public T get() {
        R value = registry.get(key.location());
        if (value == null) throw new NullPointerException("Registry entry not present: " + key.location());
        return (T) value;
    }
    @Override public R value() { return get(); }
    public ResourceLocation getId() { return key.location(); }
    @Override public Optional<ResourceKey<R>> unwrapKey() { return Optional.of(key); }
    @Override public String toString() { return "DeferredHolder{" + key.location() + "}"; }
}
