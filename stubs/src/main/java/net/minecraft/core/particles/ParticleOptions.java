// A stand-in for Minecraft's net.minecraft.core.particles.ParticleOptions, written for this mod's tests; not Minecraft itself.
package net.minecraft.core.particles;

public interface ParticleOptions {}
