// A stand-in for Minecraft's net.minecraft.world.entity.ai.village.poi.PoiRecord, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.entity.ai.village.poi;

import net.minecraft.core.BlockPos;

/** A point of interest: a place villagers know, by kind. */
public class PoiRecord {
    private final BlockPos pos;
    private final String type;

    public PoiRecord(BlockPos pos, String type) { this.pos = pos.immutable(); this.type = type; }

    public BlockPos getPos() { return pos; }
    public String getPoiType() { return type; }
}
