// A stand-in for Minecraft's net.minecraft.world.entity.MobSpawnType, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.entity;

public enum MobSpawnType { NATURAL, COMMAND, SPAWN_EGG, EVENT }
