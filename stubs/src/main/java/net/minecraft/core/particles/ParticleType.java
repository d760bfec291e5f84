// A stand-in for Minecraft's net.minecraft.core.particles.ParticleType, written for this mod's tests; not Minecraft itself.
package net.minecraft.core.particles;

/** A kind of particle, known by its name. */
public class ParticleType<T extends ParticleOptions> {
    private final String name;

    public ParticleType(String name) { this.name = name; }

    @Override public String toString() { return "minecraft:" + name; }
}
