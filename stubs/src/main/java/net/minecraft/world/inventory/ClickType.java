// A stand-in for Minecraft's net.minecraft.world.inventory.ClickType, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.inventory;

public enum ClickType { PICKUP, QUICK_MOVE, SWAP, CLONE, THROW, QUICK_CRAFT, PICKUP_ALL }
