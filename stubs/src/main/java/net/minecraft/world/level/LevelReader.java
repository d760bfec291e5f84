// A stand-in for Minecraft's net.minecraft.world.level.LevelReader, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.level;

public interface LevelReader extends BlockGetter {
}
