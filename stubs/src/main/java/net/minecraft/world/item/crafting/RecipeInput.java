// A stand-in for Minecraft's net.minecraft.world.item.crafting.RecipeInput, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

public interface RecipeInput {
    ItemStack getItem(int index);
    int size();
}
