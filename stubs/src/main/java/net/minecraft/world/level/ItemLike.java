// A stand-in for Minecraft's net.minecraft.world.level.ItemLike, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    Item asItem();
}
