// A stand-in for Minecraft's net.minecraft.world.level.chunk.LevelChunkSection, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.level.chunk;

import java.util.function.Predicate;
import net.minecraft.world.level.block.state.BlockState;

/** A 16 x 16 x 16 cube of block states, with a count of the cells that are not air. */
public class LevelChunkSection {
    private final PalettedContainer<BlockState> states;
    private final PalettedContainer<String> biomes;
    private int nonAir;

    public LevelChunkSection(PalettedContainer<BlockState> states, PalettedContainer<String> biomes) {
        this.states = states;
        this.biomes = biomes;
        if (states.cells == null) nonAir = states.get(0, 0, 0).isAir() ? 0 : 4096;
        else for (int y = 0; y < 16; y++) for (int z = 0; z < 16; z++) for (int x = 0; x < 16; x++) if (!states.get(x, y, z).isAir()) nonAir++;
    }

    public BlockState getBlockState(int x, int y, int z) { return states.get(x, y, z); }

    public BlockState setBlockState(int x, int y, int z, BlockState state) {
        BlockState old = states.getAndSet(x, y, z, state);
        if (!old.isAir()) nonAir--;
        if (!state.isAir()) nonAir++;
        return old;
    }

    public boolean hasOnlyAir() { return nonAir == 0; }
    public boolean maybeHas(Predicate<BlockState> test) { return states.maybeHas(test); }
    public PalettedContainer<String> getBiomes() { return biomes; }
}
