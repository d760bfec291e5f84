// A stand-in for Minecraft's net.minecraft.world.effect.MobEffectCategory, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.effect;

public enum MobEffectCategory { BENEFICIAL, HARMFUL, NEUTRAL }
