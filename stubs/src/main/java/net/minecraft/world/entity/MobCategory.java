// A stand-in for Minecraft's net.minecraft.world.entity.MobCategory, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.entity;

public enum MobCategory { MONSTER, CREATURE, AMBIENT, MISC }
