// A stand-in for Minecraft's net.minecraft.world.level.dimension.DimensionType, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.level.dimension;

public record DimensionType(boolean hasSkyLight, int minY, int height) {}
