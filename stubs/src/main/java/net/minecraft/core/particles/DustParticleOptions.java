// A stand-in for Minecraft's net.minecraft.core.particles.DustParticleOptions, written for this mod's tests; not Minecraft itself.
package net.minecraft.core.particles;

import org.joml.Vector3f;

public record DustParticleOptions(Vector3f getColor, float getScale) implements ParticleOptions {}
