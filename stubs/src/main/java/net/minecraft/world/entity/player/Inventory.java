// A stand-in for Minecraft's net.minecraft.world.entity.player.Inventory, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final List<ItemStack> items = new ArrayList<>(Collections.nCopies(36, ItemStack.EMPTY));
    public final List<ItemStack> armor = new ArrayList<>(Collections.nCopies(4, ItemStack.EMPTY));
    public final List<ItemStack> offhand = new ArrayList<>(Collections.nCopies(1, ItemStack.EMPTY));
    private final List<List<ItemStack>> compartments = List.of(items, armor, offhand);
    public final Player player;
    public int selected;

    public Inventory(Player player) { this.player = player; }

    public ItemStack getSelected() { return selected >= 0 && selected < 9 ? items.get(selected) : ItemStack.EMPTY; }
    public int getContainerSize() { return 41; }

    private List<ItemStack> part(int[] index) {
        for (List<ItemStack> list : compartments) {
            if (index[0] < list.size()) return list;
            index[0] -= list.size();
        }
        return null;
    }
    public ItemStack getItem(int index) {
        int[] at = {index};
        List<ItemStack> list = part(at);
        return list == null || index < 0 ? ItemStack.EMPTY : list.get(at[0]);
    }
    public void setItem(int index, ItemStack stack) {
        int[] at = {index};
        List<ItemStack> list = part(at);
        if (list != null && index >= 0) { list.set(at[0], stack); setChanged(); }
    }
    public ItemStack removeItem(int index, int count) {
        ItemStack out = getItem(index).split(count);
        if (getItem(index).isEmpty()) setItem(index, ItemStack.EMPTY);
        setChanged();
        return out;
    }
    public ItemStack removeItemNoUpdate(int index) {
        ItemStack out = getItem(index);
        setItem(index, ItemStack.EMPTY);
        return out;
    }
    public boolean isEmpty() { return compartments.stream().allMatch(l -> l.stream().allMatch(ItemStack::isEmpty)); }
    /**
     * Does nothing here; Minecraft's version increments a change counter.
     */
    public void setChanged() {}
    public boolean stillValid(Player player) { return player == this.player && player.isAlive(); }
    public void clearContent() { for (List<ItemStack> list : compartments) Collections.fill(list, ItemStack.EMPTY); setChanged(); }

    /** Puts the stack in the main inventory, topping up matching stacks first; true when all of it went in. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        // Matching stacks are topped up in slot order 0 to 35 only; Minecraft tries the selected
        // hotbar slot and the offhand first.
        for (ItemStack here : items) {
            if (stack.isEmpty()) break;
            if (!here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack) && here.getCount() < here.getMaxStackSize()) {
                int n = Math.min(here.getMaxStackSize() - here.getCount(), stack.getCount());
                here.grow(n);
                stack.shrink(n);
            }
        }
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            if (items.get(i).isEmpty()) items.set(i, stack.split(Math.min(stack.getCount(), stack.getMaxStackSize())));
        }
        setChanged();
        return stack.isEmpty();
    }
}
