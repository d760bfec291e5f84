// A stand-in for Minecraft's net.minecraft.world.inventory.InventoryMenu, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.inventory;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** The player's own menu: the 27 pack slots, then the 9 hotbar slots. */
public class InventoryMenu extends AbstractContainerMenu {
    public static final ResourceLocation BLOCK_ATLAS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");

    public InventoryMenu(Inventory inventory) {
        // Minecraft's menu puts the crafting result, grid and armor slots before these and the
        // offhand after, so its slot indices differ.
        super(null, 0);
        for (int i = 0; i < 27; i++) addSlot(new Slot(inventory, i + 9, 8 + i % 9 * 18, 84 + i / 9 * 18));
        for (int i = 0; i < 9; i++) addSlot(new Slot(inventory, i, 8 + i * 18, 142));
    }

    public boolean stillValid(Player player) { return true; }
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack stack = slots.get(index).getItem(), before = stack.copy();
        if (stack.isEmpty() || !(index < 27 ? moveItemStackTo(stack, 27, 36, false) : moveItemStackTo(stack, 0, 27, false))) return ItemStack.EMPTY;
        slots.get(index).setByPlayer(stack.isEmpty() ? ItemStack.EMPTY : stack);
        return before;
    }
}
