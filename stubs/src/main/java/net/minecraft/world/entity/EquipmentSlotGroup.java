// A stand-in for Minecraft's net.minecraft.world.entity.EquipmentSlotGroup, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.entity;

public enum EquipmentSlotGroup { ANY, MAINHAND, OFFHAND, HAND }
