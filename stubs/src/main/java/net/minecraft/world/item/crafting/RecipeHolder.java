// A stand-in for Minecraft's net.minecraft.world.item.crafting.RecipeHolder, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.item.crafting;

import net.minecraft.resources.ResourceLocation;

public record RecipeHolder<T extends Recipe<?>>(ResourceLocation id, T value) {}
