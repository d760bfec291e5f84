// A stand-in for Minecraft's net.minecraft.core.particles.SimpleParticleType, written for this mod's tests; not Minecraft itself.
package net.minecraft.core.particles;

/** A particle kind that needs no options, and so is its own options. */
public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    public SimpleParticleType(String name) { super(name); }
}
