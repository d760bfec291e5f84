// A stand-in for Minecraft's net.minecraft.world.level.material.Fluids, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.Blocks;

public final class Fluids {
    public static final Fluid EMPTY = new Fluid("empty", false, null);
    public static final Fluid WATER = new Fluid("water", true, () -> Blocks.WATER.defaultBlockState());
    /**
     * Flowing forms give the plain default block; Minecraft sets the block's level from the
     * fluid's amount.
     */
    public static final Fluid FLOWING_WATER = new Fluid("flowing_water", false, () -> Blocks.WATER.defaultBlockState());
    public static final Fluid LAVA = new Fluid("lava", true, () -> Blocks.LAVA.defaultBlockState());
    public static final Fluid FLOWING_LAVA = new Fluid("flowing_lava", false, () -> Blocks.LAVA.defaultBlockState());

    private Fluids() {}
}
