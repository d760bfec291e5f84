// A stand-in for Minecraft's net.minecraft.world.inventory.AbstractContainerMenu, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    public final int containerId;
    private final MenuType<?> menuType;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) { this.menuType = menuType; this.containerId = containerId; }
    public MenuType<?> getType() { return menuType; }
    public abstract ItemStack quickMoveStack(Player player, int index);
    public abstract boolean stillValid(Player player);

    protected Slot addSlot(Slot slot) { slot.index = slots.size(); slots.add(slot); return slot; }
    public ItemStack getCarried() { return carried; }
    public boolean clickMenuButton(Player player, int id) { return false; }

    protected static boolean stillValid(ContainerLevelAccess access, Player player, Block block) {
        return access.evaluate((level, pos) -> level.getBlockState(pos).is(block)
                && player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64, true);
    }

    public void removed(Player player) {
        if (!carried.isEmpty()) { give(player, carried); carried = ItemStack.EMPTY; }
    }

    protected void clearContainer(Player player, Container container) {
        for (int i = 0; i < container.getContainerSize(); i++) give(player, container.removeItemNoUpdate(i));
    }

    private static void give(Player player, ItemStack stack) {
        if (!stack.isEmpty() && !player.getInventory().add(stack)) player.drop(stack, false);
    }

    public void clicked(int index, int button, ClickType type, Player player) {
        // Out-of-range indices do nothing, so the outside click (-999) that drops the carried
        // stack in Minecraft is ignored; CLONE, THROW, QUICK_CRAFT and PICKUP_ALL also do nothing
        // here.
        if (index < 0 || index >= slots.size()) return;
        Slot slot = slots.get(index);
        if (type == ClickType.QUICK_MOVE) {
            ItemStack moved;
            do moved = quickMoveStack(player, index); while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved));
        } else if (type == ClickType.SWAP) {
            ItemStack hot = player.getInventory().getItem(button), here = slot.getItem();
            if ((!here.isEmpty() && !slot.mayPickup(player)) || (!hot.isEmpty() && !slot.mayPlace(hot))) return;
            player.getInventory().setItem(button, here);
            slot.setByPlayer(hot);
        } else if (type == ClickType.PICKUP) {
            ItemStack here = slot.getItem();
            if (carried.isEmpty()) {
                if (!here.isEmpty() && slot.mayPickup(player)) carried = slot.remove(button == 0 ? here.getCount() : (here.getCount() + 1) / 2);
            } else if (slot.mayPlace(carried)) {
                if (here.isEmpty() || ItemStack.isSameItemSameComponents(here, carried)) {
                    int room = slot.getMaxStackSize(carried) - here.getCount();
                    int n = Math.min(room, button == 0 ? carried.getCount() : 1);
                    if (n > 0) {
                        ItemStack put = carried.split(n);
                        put.grow(here.getCount());
                        slot.setByPlayer(put);
                    }
                } else if (slot.mayPickup(player) && carried.getCount() <= slot.getMaxStackSize(carried)) {
                    slot.setByPlayer(carried);
                    carried = here;
                }
            }
        }
    }

    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int k = 0; k < end - start && !stack.isEmpty(); k++) {
                Slot slot = slots.get(reverse ? end - 1 - k : start + k);
                ItemStack here = slot.getItem();
                int max = slot.getMaxStackSize(stack);
                if (pass == 0 && !here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack) && here.getCount() < max) {
                    int n = Math.min(max - here.getCount(), stack.getCount());
                    here.grow(n);
                    stack.shrink(n);
                    slot.setChanged();
                    moved = true;
                } else if (pass == 1 && here.isEmpty() && slot.mayPlace(stack)) {
                    slot.setByPlayer(stack.split(Math.min(max, stack.getCount())));
                    moved = true;
                }
            }
        }
        return moved;
    }
}
