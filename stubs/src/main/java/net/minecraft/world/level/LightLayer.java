// A stand-in for Minecraft's net.minecraft.world.level.LightLayer, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.level;

public enum LightLayer { SKY, BLOCK }
