// A stand-in for Minecraft's net.minecraft.world.level.material.PushReaction, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.level.material;

public enum PushReaction { NORMAL, DESTROY, BLOCK }
