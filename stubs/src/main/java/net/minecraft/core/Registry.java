// A stand-in for Minecraft's net.minecraft.core.Registry, written for this mod's tests; not Minecraft itself.
package net.minecraft.core;

import java.util.*;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/** Ids to values and back, with the holders handed out and the tags loaded from data. */
public class Registry<T> implements HolderLookup.RegistryLookup<T>, Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<ResourceLocation, Set<T>> tags = new HashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

    public static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) { registry.add(id, value); return value; }

    /**
     * No freeze is kept, so values can be added at any time; Minecraft's registries throw once
     * frozen.
     */
    public Holder.Reference<T> add(ResourceLocation id, T value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate id " + id + " in " + key.location());
        Holder.Reference<T> ref = new Holder.Reference<>(this, ResourceKey.create(key, id), value);
        byId.put(id, ref);
        byValue.put(value, ref);
        return ref;
    }

    public ResourceKey<? extends Registry<T>> key() { return key; }
    public T get(ResourceLocation id) { Holder.Reference<T> r = byId.get(id); return r == null ? null : r.value(); }
    public ResourceLocation getKey(T value) { Holder.Reference<T> r = byValue.get(value); return r == null ? null : r.key().location(); }
    public Set<ResourceLocation> keySet() { return Collections.unmodifiableSet(byId.keySet()); }
    @Override public Iterator<T> iterator() { return byId.values().stream().map(Holder.Reference::value).iterator(); }
    @Override public Optional<Holder.Reference<T>> get(ResourceKey<T> key) { return Optional.ofNullable(byId.get(key.location())); }
    public Holder.Reference<T> getHolderOrThrow(ResourceKey<T> key) { return getOrThrow(key); }

    /** Adds values to a tag, as the start does when it reads data/NS/tags/. */
    public void bindTag(ResourceLocation tag, Collection<T> values) { tags.computeIfAbsent(tag, t -> new LinkedHashSet<>()).addAll(values); }
    /**
     * An unknown tag gives an empty set here; Minecraft's getTag returns an Optional of a holder
     * set, empty for an unbound tag.
     */
    public Set<T> getTag(TagKey<T> tag) { return tags.getOrDefault(tag.location(), Set.of()); }
    public boolean isIn(T value, TagKey<T> tag) { return getTag(tag).contains(value); }
}
