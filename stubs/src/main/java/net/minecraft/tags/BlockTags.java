// A stand-in for Minecraft's net.minecraft.tags.BlockTags, written for this mod's tests; not Minecraft itself.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public class BlockTags {
    public static final TagKey<Block> BASE_STONE_OVERWORLD = of("base_stone_overworld");
    public static final TagKey<Block> BUTTONS = of("buttons");
    public static final TagKey<Block> DIRT = of("dirt");
    public static final TagKey<Block> DOORS = of("doors");
    public static final TagKey<Block> FENCE_GATES = of("fence_gates");
    public static final TagKey<Block> ICE = of("ice");
    public static final TagKey<Block> LEAVES = of("leaves");
    public static final TagKey<Block> LOGS = of("logs");
    public static final TagKey<Block> SAND = of("sand");
    public static final TagKey<Block> SNOW = of("snow");
    public static final TagKey<Block> TRAPDOORS = of("trapdoors");

    private static TagKey<Block> of(String id) { return TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace(id)); }
}
