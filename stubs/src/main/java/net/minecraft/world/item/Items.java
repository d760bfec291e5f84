// A stand-in for Minecraft's net.minecraft.world.item.Items, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** The vanilla items the mod and its data name; block items for the stand-in's vanilla blocks. */
public class Items {
    public static final Item AIR = register("air");
    public static final Item AMETHYST_SHARD = register("amethyst_shard");
    public static final Item ARROW = register("arrow");
    public static final Item BLAZE_POWDER = register("blaze_powder");
    public static final Item BLAZE_ROD = register("blaze_rod");
    public static final Item COPPER_INGOT = register("copper_ingot");
    public static final Item CRAFTING_TABLE = register("crafting_table");
    public static final Item DIAMOND = register("diamond");
    public static final Item ECHO_SHARD = register("echo_shard");
    public static final Item ENDER_PEARL = register("ender_pearl");
    public static final Item FERMENTED_SPIDER_EYE = register("fermented_spider_eye");
    public static final Item GLASS_PANE = register("glass_pane");
    public static final Item GLOWSTONE_DUST = register("glowstone_dust");
    public static final Item GOLD_INGOT = register("gold_ingot");
    public static final Item GUNPOWDER = register("gunpowder");
    public static final Item IRON_INGOT = register("iron_ingot");
    public static final Item IRON_NUGGET = register("iron_nugget");
    public static final Item LEATHER = register("leather");
    public static final Item NETHER_STAR = register("nether_star");
    public static final Item NETHERITE_INGOT = register("netherite_ingot");
    public static final Item NOTE_BLOCK = register("note_block");
    public static final Item OAK_PLANKS = register("oak_planks");
    public static final Item PHANTOM_MEMBRANE = register("phantom_membrane");
    public static final Item PISTON = register("piston");
    public static final Item REDSTONE = register("redstone");
    public static final Item ROTTEN_FLESH = register("rotten_flesh");
    public static final Item SPIDER_EYE = register("spider_eye");
    public static final Item STICKY_PISTON = register("sticky_piston");
    public static final Item TNT = register("tnt");
    public static final Item ANVIL = block("anvil", Blocks.ANVIL);
    public static final Item MAGMA_BLOCK = block("magma_block", Blocks.MAGMA_BLOCK);
    public static final Item OBSIDIAN = block("obsidian", Blocks.OBSIDIAN);
    public static final Item PACKED_ICE = block("packed_ice", Blocks.PACKED_ICE);

    static void bootstrap() {}
    /**
     * Each name here becomes a plain Item with default properties, so entries such as
     * crafting_table, piston, tnt, ender_pearl or arrow lack the block or behaviour that their
     * Minecraft items carry.
     */
    private static Item register(String name) { return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), new Item(new Item.Properties())); }
    private static Item block(String name, Block block) { return Registry.register(BuiltInRegistries.ITEM, ResourceLocation.withDefaultNamespace(name), new BlockItem(block, new Item.Properties())); }
}
