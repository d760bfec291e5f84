// A stand-in for Minecraft's net.minecraft.world.level.chunk.LevelChunk, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.level.chunk;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/** A 16-wide column of sections, its block entities and heightmaps. */
public class LevelChunk {
    private final Level level;
    private final ChunkPos pos;
    private final LevelChunkSection[] sections;
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<Heightmap.Types, Heightmap> heightmaps = new EnumMap<>(Heightmap.Types.class);
    private int lightSources;
    private boolean unsaved;

    /** A new chunk, filled layer by layer with the level's flat terrain. */
    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
        sections = new LevelChunkSection[level.getSectionsCount()];
        for (int i = 0; i < sections.length; i++) {
            // Minecraft starts a new empty chunk as all air; here each section is filled layer by
            // layer from the level's terrain.
            int bottom = getSectionYFromSectionIndex(i) << 4;
            PalettedContainer<BlockState> states = new PalettedContainer<>(Block.BLOCK_STATE_REGISTRY, level.terrain(bottom), PalettedContainer.Strategy.SECTION_STATES);
            for (int y = 1; y < 16; y++) {
                BlockState layer = level.terrain(bottom + y);
                if (layer != states.get(0, 0, 0) || states.cells != null) for (int z = 0; z < 16; z++) for (int x = 0; x < 16; x++) states.getAndSet(x, y, z, layer);
            }
            sections[i] = new LevelChunkSection(states, new PalettedContainer<>(List.of("minecraft:plains"), "minecraft:plains", PalettedContainer.Strategy.SECTION_BIOMES));
        }
        Heightmap.primeHeightmaps(this, EnumSet.allOf(Heightmap.Types.class));
    }

    public Level getLevel() { return level; }
    public ChunkPos getPos() { return pos; }
    public LevelChunkSection[] getSections() { return sections; }
    public LevelChunkSection getSection(int index) { return sections[index]; }
    public int getSectionIndex(int y) { return (y >> 4) - level.getMinSection(); }
    public int getSectionYFromSectionIndex(int index) { return index + level.getMinSection(); }
    public int getMinBuildHeight() { return level.getMinBuildHeight(); }
    public int getMaxBuildHeight() { return level.getMaxBuildHeight(); }

    public BlockState getBlockState(BlockPos at) { return getBlockState(at.getX(), at.getY(), at.getZ()); }

    public BlockState getBlockState(int x, int y, int z) {
        int i = getSectionIndex(y);
        // Heights outside the sections give the level's terrain here; Minecraft returns plain air.
        if (i < 0 || i >= sections.length) return level.terrain(y);
        return sections[i].getBlockState(x & 15, y & 15, z & 15);
    }

    /** Writes a state, runs the remove and place hooks on the server, and keeps block entities in step; null if nothing changed. */
    public BlockState setBlockState(BlockPos at, BlockState state, boolean moving) {
        int i = getSectionIndex(at.getY());
        BlockState old = sections[i].setBlockState(at.getX() & 15, at.getY() & 15, at.getZ() & 15, state);
        if (old == state) return null;
        // Only the heightmaps are kept in step here; at this step Minecraft also tells the light
        // engine when the section turns empty or non-empty.
        for (Heightmap map : heightmaps.values()) map.update(at.getX() & 15, at.getY(), at.getZ() & 15, state);
        boolean otherBlock = !old.is(state.getBlock());
        if (!level.isClientSide) old.onRemove(level, at, state, moving);
        else if (otherBlock && old.hasBlockEntity()) removeBlockEntity(at);
        if (!sections[i].getBlockState(at.getX() & 15, at.getY() & 15, at.getZ() & 15).is(state.getBlock())) return null;
        if (!level.isClientSide) state.onPlace(level, at, old, moving);
        if (state.hasBlockEntity()) {
            BlockEntity entity = blockEntities.get(at);
            if (entity == null || !entity.getType().isValid(state)) {
                entity = ((EntityBlock) state.getBlock()).newBlockEntity(at.immutable(), state);
                if (entity != null) setBlockEntity(entity);
            } else entity.setBlockState(state);
        }
        unsaved = true;
        return old;
    }

    public Map<BlockPos, BlockEntity> getBlockEntities() { return blockEntities; }
    public BlockEntity getBlockEntity(BlockPos at) { return blockEntities.get(at); }

    /**
     * Minecraft stores the entity only when the block state at its position has a block entity;
     * this stub stores it without that check.
     */
    public void setBlockEntity(BlockEntity entity) {
        entity.setLevel(level);
        entity.clearRemoved();
        BlockEntity old = blockEntities.put(entity.getBlockPos(), entity);
        if (old != null && old != entity) old.setRemoved();
        entity.onLoad();
    }

    public void removeBlockEntity(BlockPos at) {
        BlockEntity old = blockEntities.remove(at);
        if (old != null) old.setRemoved();
    }

    public Heightmap getOrCreateHeightmapUnprimed(Heightmap.Types type) { return heightmaps.computeIfAbsent(type, t -> new Heightmap(this, t)); }
    public int getHeight(Heightmap.Types type, int x, int z) { return getOrCreateHeightmapUnprimed(type).getFirstAvailable(x & 15, z & 15) - 1; }

    /** Counts the cells that give off light, as the light engine would look them up. */
    public void initializeLightSources() {
        lightSources = 0;
        for (int i = 0; i < sections.length; i++) {
            if (sections[i].hasOnlyAir() || !sections[i].maybeHas(s -> s.getLightEmission() > 0)) continue;
            for (int y = 0; y < 16; y++) for (int z = 0; z < 16; z++) for (int x = 0; x < 16; x++) if (sections[i].getBlockState(x, y, z).getLightEmission() > 0) lightSources++;
        }
    }

    public void setUnsaved(boolean unsaved) { this.unsaved = unsaved; }
}
