// A stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.Attribute, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final double defaultValue;

    public Attribute(double defaultValue) { this.defaultValue = defaultValue; }
    public double getDefaultValue() { return defaultValue; }
}
