// A stand-in for Minecraft's net.minecraft.world.level.block.state.properties.Half, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.level.block.state.properties;

public enum Half {
    TOP, BOTTOM
}
