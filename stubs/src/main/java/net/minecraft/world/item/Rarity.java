// A stand-in for Minecraft's net.minecraft.world.item.Rarity, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.item;

public enum Rarity { COMMON, UNCOMMON, RARE, EPIC }
