// A stand-in for Minecraft's net.minecraft.world.level.material.MapColor, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.level.material;

public class MapColor {
    public static final MapColor NONE = new MapColor(0), COLOR_LIGHT_GREEN = new MapColor(0x7FCC19), WOOD = new MapColor(0x8F7748),
        METAL = new MapColor(0xA7A7A7), COLOR_BLACK = new MapColor(0x191919), COLOR_YELLOW = new MapColor(0xE5E533),
        STONE = new MapColor(0x707070), DIRT = new MapColor(0x976D4D), FIRE = new MapColor(0xFF0000), WATER = new MapColor(0x4040FF);

    public final int col;

    public MapColor(int col) { this.col = col; }
}
