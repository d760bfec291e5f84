// A stand-in for Minecraft's net.minecraft.core.RegistryAccess, written for this mod's tests; not Minecraft itself.
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

/** Every registry of the stand-in, found by its key in BuiltInRegistries. */
public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess ALL = new RegistryAccess() {};

    @SuppressWarnings("unchecked")
    default <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        Registry<?> r = BuiltInRegistries.byKey(key);
        if (r == null) throw new IllegalStateException("Missing registry: " + key);
        return (Registry<E>) r;
    }
    @Override default <T> HolderLookup.RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) { return registryOrThrow(key); }
}
