// A stand-in for Minecraft's net.minecraft.sounds.SoundSource, written for this mod's tests; not Minecraft itself.
package net.minecraft.sounds;

public enum SoundSource { NEUTRAL, BLOCKS, HOSTILE, PLAYERS }
