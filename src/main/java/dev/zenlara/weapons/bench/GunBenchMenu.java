package dev.zenlara.weapons.bench;

import dev.zenlara.weapons.core.ModRegistry;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;

/**
 * The gun bench's menu: the player's inventory below the recipe list that GunBenchScreen draws.
 * A button id of -1 goes on to fitting at this bench; any other id is the index of the recipe to
 * assemble in {@link AssemblyRecipe#all}.
 */
public class GunBenchMenu extends AbstractContainerMenu {
    /** Where the player's inventory sits, centred in the 276 wide screen. */
    private static final int INVENTORY_X = 58, INVENTORY_Y = 124;
    /** Button id that opens fitting at this bench. */
    private static final int FIT = -1;

    /** Slot layout: 27 pack slots, then 9 hotbar slots; END is exclusive. */
    private static final int PACK = 0, HOTBAR = 27, END = 36;

    private final ContainerLevelAccess access;

    /** The client side, made by the menu type from the window id and the inventory alone. */
    public GunBenchMenu(int id, Inventory inventory) {
        this(id, inventory, ContainerLevelAccess.NULL);
    }

    public GunBenchMenu(int id, Inventory inventory, ContainerLevelAccess access) {
        super(ModRegistry.GUN_BENCH_MENU.get(), id);
        this.access = access;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                addSlot(new Slot(inventory, column + row * 9 + 9, INVENTORY_X + column * 18, INVENTORY_Y + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            // The hotbar sits 58 pixels below the first pack row, leaving a 4 pixel gap.
            addSlot(new Slot(inventory, column, INVENTORY_X + column * 18, INVENTORY_Y + 58));
        }
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Only the server acts; the client's click reaches it as a container button packet.
        if (!(player instanceof ServerPlayer server)) return false;
        if (id == FIT) {
            FittingMenu.openAtBench(server, access);
            return true;
        }
        List<RecipeHolder<AssemblyRecipe>> all = AssemblyRecipe.all(player.level());
        if (id < 0 || id >= all.size()) return false;
        AssemblyRecipe recipe = all.get(id).value();
        // Too little in the inventory changes nothing.
        if (!recipe.affordable(player)) return false;
        recipe.pay(player);
        ItemStack made = recipe.result().copy();
        // With a full inventory the result is dropped at the player instead.
        if (!player.getInventory().add(made)) player.drop(made, false);
        player.getInventory().setChanged();
        return true;
    }

    @Override
    public boolean stillValid(Player player) {
        return stillValid(access, player, ModRegistry.GUN_BENCH.get());
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack before = stack.copy();
        // The pack moves to the hotbar and the hotbar to the pack.
        if (index < HOTBAR ? !moveItemStackTo(stack, HOTBAR, END, false) : !moveItemStackTo(stack, PACK, HOTBAR, false)) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        return stack.getCount() == before.getCount() ? ItemStack.EMPTY : before;
    }
}
