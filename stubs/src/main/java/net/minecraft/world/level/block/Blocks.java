// A stand-in for Minecraft's net.minecraft.world.level.block.Blocks, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;

/** The vanilla blocks this mod names, plus water and a lever for redstone. */
public final class Blocks {
    public static final Block AIR = plain("air", Properties.of().air().noCollission().replaceable().noLootTable());
    public static final Block STONE = plain("stone", rock(1.5f, 6f).mapColor(MapColor.STONE).requiresCorrectToolForDrops());
    public static final Block COBBLESTONE = plain("cobblestone", rock(2f, 6f).requiresCorrectToolForDrops());
    public static final Block BEDROCK = plain("bedrock", rock(-1f, 3600000f).noLootTable());
    public static final Block DIRT = plain("dirt", soft(0.5f).mapColor(MapColor.DIRT));
    /**
     * A plain block here, so it does not fall, unlike Minecraft's gravel and sand.
     */
    public static final Block GRAVEL = plain("gravel", soft(0.6f));
    public static final Block SAND = plain("sand", soft(0.5f));
    public static final Block SOUL_SAND = plain("soul_sand", soft(0.5f));
    public static final Block SOUL_SOIL = plain("soul_soil", soft(0.5f));
    public static final Block NETHERRACK = plain("netherrack", rock(0.4f, 0.4f));
    /**
     * Plain here; Minecraft's magma block hurts entities standing on it.
     */
    public static final Block MAGMA_BLOCK = plain("magma_block", rock(0.5f, 0.5f).lightLevel(s -> 3));
    public static final Block OBSIDIAN = plain("obsidian", rock(50f, 1200f));
    public static final Block GREEN_TERRACOTTA = plain("green_terracotta", rock(1.25f, 4.2f));
    public static final Block SPRUCE_PLANKS = plain("spruce_planks", Properties.of().strength(2f, 3f).sound(SoundType.WOOD).mapColor(MapColor.WOOD));
    /**
     * Plain here; Minecraft's anvil falls and faces a direction.
     */
    public static final Block ANVIL = plain("anvil", Properties.of().strength(5f, 1200f).sound(SoundType.METAL).mapColor(MapColor.METAL));
    public static final Block ICE = plain("ice", soft(0.5f));
    public static final Block PACKED_ICE = plain("packed_ice", soft(0.5f));
    public static final Block SNOW_BLOCK = plain("snow_block", soft(0.2f));
    public static final Block SNOW = plain("snow", soft(0.1f).replaceable().noCollission());
    public static final Block FIRE = register("fire", new BaseFireBlock(flame(15)));
    public static final Block SOUL_FIRE = register("soul_fire", new BaseFireBlock(flame(10)));
    public static final Block WATER = register("water", new LiquidBlock(Fluids.WATER, fluid().mapColor(MapColor.WATER)));
    public static final Block LAVA = register("lava", new LiquidBlock(Fluids.LAVA, fluid().lightLevel(s -> 15).mapColor(MapColor.FIRE)));
    public static final Block LEVER = register("lever", new LeverBlock(Properties.of().noCollission().strength(0.5f).sound(SoundType.WOOD)));

    private Blocks() {}

    private static Properties rock(float hardness, float resistance) { return Properties.of().strength(hardness, resistance).sound(SoundType.STONE); }
    /**
     * Every soft block sounds like gravel here; Minecraft gives sand, soul sand, soul soil, ice
     * and snow their own.
     */
    private static Properties soft(float hardness) { return Properties.of().strength(hardness).sound(SoundType.GRAVEL); }
    private static Properties flame(int light) { return Properties.of().noCollission().instabreak().replaceable().noLootTable().lightLevel(s -> light).mapColor(MapColor.FIRE); }
    private static Properties fluid() { return Properties.of().noCollission().replaceable().strength(100f).noLootTable(); }
    private static Block plain(String name, Properties properties) { return register(name, new Block(properties)); }
    private static Block register(String name, Block block) { return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(name), block); }
}
