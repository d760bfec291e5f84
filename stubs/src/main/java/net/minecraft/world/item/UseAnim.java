// A stand-in for Minecraft's net.minecraft.world.item.UseAnim, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.item;

public enum UseAnim { NONE, EAT, DRINK, BLOCK, BOW, SPEAR, CROSSBOW, SPYGLASS, TOOT_HORN, BRUSH }
