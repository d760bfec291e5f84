// A stand-in for Minecraft's net.minecraft.world.level.block.RenderShape, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.level.block;

public enum RenderShape { INVISIBLE, ENTITYBLOCK_ANIMATED, MODEL }
