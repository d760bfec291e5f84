// A stand-in for Minecraft's net.minecraft.world.level.chunk.PalettedContainer, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** Values in a cube of cells, kept as a palette and one index per cell (no array while all cells agree). */
public class PalettedContainer<T> {
    private final List<T> palette = new ArrayList<>();
    private final Strategy strategy;
    short[] cells;

    /** @param registry every value the container may hold; the stand-in keeps its own palette instead. */
    public PalettedContainer(List<T> registry, T value, Strategy strategy) {
        this.strategy = strategy;
        palette.add(value);
    }

    private int index(int x, int y, int z) { int s = strategy.side; return (y * s + z) * s + x; }

    public T get(int x, int y, int z) { return palette.get(cells == null ? 0 : cells[index(x, y, z)]); }

    public T getAndSet(int x, int y, int z, T value) {
        T old = get(x, y, z);
        if (old == value) return old;
        int id = palette.indexOf(value);
        if (id < 0) { id = palette.size(); palette.add(value); }
        if (cells == null) { int s = strategy.side; cells = new short[s * s * s]; }
        cells[index(x, y, z)] = (short) id;
        return old;
    }

    /** Whether a value matching the test may be present: true for any value ever put in. */
    public boolean maybeHas(Predicate<T> test) { return palette.stream().anyMatch(test); }

    public enum Strategy {
        SECTION_STATES(16), SECTION_BIOMES(4);

        final int side;

        Strategy(int side) { this.side = side; }
    }
}
