// A stand-in for Minecraft's net.minecraft.world.InteractionHand, written for this mod's tests; not Minecraft itself.
package net.minecraft.world;

public enum InteractionHand { MAIN_HAND, OFF_HAND }
