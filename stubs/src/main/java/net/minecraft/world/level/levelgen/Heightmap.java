// A stand-in for Minecraft's net.minecraft.world.level.levelgen.Heightmap, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.level.levelgen;

import java.util.Set;
import java.util.function.Predicate;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

/** For each column of a chunk, the height just above its topmost block of a kind. */
public class Heightmap {
    private final LevelChunk chunk;
    private final Types type;
    private final int[] heights = new int[256];

    public Heightmap(LevelChunk chunk, Types type) {
        this.chunk = chunk;
        this.type = type;
        java.util.Arrays.fill(heights, chunk.getMinBuildHeight());
    }

    /** Recomputes the given maps of a chunk from its blocks, skipping sections that hold only air. */
    public static void primeHeightmaps(LevelChunk chunk, Set<Types> types) {
        for (Types type : types) {
            Heightmap map = chunk.getOrCreateHeightmapUnprimed(type);
            for (int c = 0; c < 256; c++) map.heights[c] = map.scanDown(c & 15, c >> 4, chunk.getMaxBuildHeight() - 1);
        }
    }

    private int scanDown(int x, int z, int from) {
        for (int y = from; y >= chunk.getMinBuildHeight(); y--) {
            int i = chunk.getSectionIndex(y);
            if (chunk.getSections()[i].hasOnlyAir()) { y = (chunk.getSectionYFromSectionIndex(i) << 4); continue; }
            if (type.matches.test(chunk.getBlockState(x, y, z))) return y + 1;
        }
        return chunk.getMinBuildHeight();
    }

    /** Keeps the column right after one cell changed. */
    public boolean update(int x, int y, int z, BlockState state) {
        int c = z << 4 | x, top = heights[c];
        if (y + 1 < top) return false;
        if (type.matches.test(state)) {
            if (y + 1 == top) return false;
            heights[c] = y + 1;
            return true;
        }
        if (y + 1 != top) return false;
        heights[c] = scanDown(x, z, y - 1);
        return true;
    }

    public int getFirstAvailable(int x, int z) { return heights[z << 4 | x]; }

    public enum Types {
        WORLD_SURFACE(s -> !s.isAir()),
        OCEAN_FLOOR(BlockState::blocksMotion),
        MOTION_BLOCKING(s -> s.blocksMotion() || !s.getFluidState().isEmpty()),
        MOTION_BLOCKING_NO_LEAVES(s -> (s.blocksMotion() || !s.getFluidState().isEmpty()) && !s.is(BlockTags.LEAVES));

        final Predicate<BlockState> matches;

        Types(Predicate<BlockState> matches) { this.matches = matches; }
    }
}
