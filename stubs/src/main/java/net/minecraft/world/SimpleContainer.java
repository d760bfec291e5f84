// A stand-in for Minecraft's net.minecraft.world.SimpleContainer, written for this mod's tests; not Minecraft itself.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final List<ItemStack> items;

    public SimpleContainer(int size) { items = new ArrayList<>(Collections.nCopies(size, ItemStack.EMPTY)); }
    public int getContainerSize() { return items.size(); }
    public boolean isEmpty() { return items.stream().allMatch(ItemStack::isEmpty); }
    public ItemStack getItem(int index) { return index >= 0 && index < items.size() ? items.get(index) : ItemStack.EMPTY; }
    public ItemStack removeItem(int index, int count) {
        ItemStack out = getItem(index).split(count);
        if (!out.isEmpty()) setChanged();
        return out;
    }
    public ItemStack removeItemNoUpdate(int index) {
        ItemStack out = getItem(index);
        items.set(index, ItemStack.EMPTY);
        return out;
    }
    public void setItem(int index, ItemStack stack) { items.set(index, stack); setChanged(); }
    /**
     * Does nothing here; Minecraft's SimpleContainer notifies its registered listeners.
     */
    public void setChanged() {}
    public boolean stillValid(Player player) { return true; }
    public void clearContent() { Collections.fill(items, ItemStack.EMPTY); setChanged(); }
}
