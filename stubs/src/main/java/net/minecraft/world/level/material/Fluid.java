// A stand-in for Minecraft's net.minecraft.world.level.material.Fluid, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.level.material;

import java.util.function.Supplier;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** A fluid kind; a source and its flowing form are two kinds. */
public class Fluid {
    private final String name;
    private final boolean source;
    private final Supplier<BlockState> block;
    private final FluidState state;

    public Fluid(String name, boolean source, Supplier<BlockState> block) {
        this.name = name; this.source = source; this.block = block; this.state = new FluidState(this);
    }

    public FluidState defaultFluidState() { return state; }
    public boolean isSource() { return source; }
    public BlockState createLegacyBlock() { return block == null ? Blocks.AIR.defaultBlockState() : block.get(); }
    @Override public String toString() { return name; }
}
