// A stand-in for Minecraft's net.minecraft.world.inventory.MenuConstructor, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

@FunctionalInterface
public interface MenuConstructor {
    AbstractContainerMenu createMenu(int id, Inventory inventory, Player player);
}
