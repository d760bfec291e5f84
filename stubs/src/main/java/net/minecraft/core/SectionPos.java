// A stand-in for Minecraft's net.minecraft.core.SectionPos, written for this mod's tests; not Minecraft itself.
package net.minecraft.core;

import net.minecraft.world.level.ChunkPos;

/** A 16x16x16 section's coordinates. */
public record SectionPos(int x, int y, int z) {
    public static int blockToSectionCoord(int c) { return c >> 4; }
    public static int sectionToBlockCoord(int c) { return c << 4; }
    public static SectionPos of(ChunkPos pos, int y) { return new SectionPos(pos.x, y, pos.z); }
}
