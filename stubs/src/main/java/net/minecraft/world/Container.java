// A stand-in for Minecraft's net.minecraft.world.Container, written for this mod's tests; not Minecraft itself.
package net.minecraft.world;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public interface Container {
    int getContainerSize();
    boolean isEmpty();
    ItemStack getItem(int index);
    ItemStack removeItem(int index, int count);
    ItemStack removeItemNoUpdate(int index);
    void setItem(int index, ItemStack stack);
    void setChanged();
    boolean stillValid(Player player);
    void clearContent();
    default int getMaxStackSize() { return 99; }
}
