// A stand-in for Minecraft's net.minecraft.world.level.material.FluidState, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.state.BlockState;

public class FluidState {
    private final Fluid type;

    FluidState(Fluid type) { this.type = type; }

    public Fluid getType() { return type; }
    public boolean is(Fluid fluid) { return type == fluid; }
    public boolean isEmpty() { return type == Fluids.EMPTY; }
    public boolean isSource() { return type.isSource(); }
    public BlockState createLegacyBlock() { return type.createLegacyBlock(); }
}
