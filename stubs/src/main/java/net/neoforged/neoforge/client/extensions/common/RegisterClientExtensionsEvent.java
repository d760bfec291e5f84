// A stand-in for NeoForge's net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent, written for this mod's tests; not NeoForge itself.
package net.neoforged.neoforge.client.extensions.common;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.Event;

/** Registers client extensions per item; one item takes one extension. */
public class RegisterClientExtensionsEvent extends Event {
    static final Map<Item, IClientItemExtensions> ITEMS = new HashMap<>();

    public void registerItem(IClientItemExtensions extensions, Item... items) {
        for (Item item : items)
            if (ITEMS.putIfAbsent(item, extensions) != null) throw new IllegalStateException("Item already has client extensions: " + item);
    }
}
