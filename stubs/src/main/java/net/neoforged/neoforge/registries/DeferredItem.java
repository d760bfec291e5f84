// A stand-in for NeoForge's net.neoforged.neoforge.registries.DeferredItem, written for this mod's tests; not NeoForge itself.
package net.neoforged.neoforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

public class DeferredItem<T extends Item> extends DeferredHolder<Item, T> implements ItemLike {
    protected DeferredItem(Registry<Item> registry, ResourceKey<Item> key) { super(registry, key); }

    public Item asItem() { return get(); }
}
