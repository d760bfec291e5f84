/*
 * Declares the mod's registry entries as deferred holders that the game resolves later: items,
 * blocks, block entities, entities, menus, recipes, data components, effects, data attachments,
 * sounds and one creative tab. Fixed entries are static fields. Catalogue-driven entries (targets,
 * paper faces, ammunition, relics, guns, attachments, parts, launcher tiers, missiles, orbital
 * parts and sounds) are queued by static blocks that loop over enums or string lists and store the
 * holders in maps. Java runs field initialisers and static blocks in textual order when the class
 * is first touched, so each map must be created above the block that fills it. Suppliers that read
 * those maps, such as block-entity types listing their blocks, run only at registry time, after
 * class initialisation, and register attaches every deferred register to the mod bus.
 */
package dev.zenlara.weapons.core;

import com.mojang.serialization.Codec;

import dev.zenlara.weapons.ArsenalOfWeapons;
import dev.zenlara.weapons.bench.AssemblyRecipe;
import dev.zenlara.weapons.bench.FittingMenu;
import dev.zenlara.weapons.bench.GunBenchBlock;
import dev.zenlara.weapons.bench.GunBenchBlockEntity;
import dev.zenlara.weapons.bench.GunBenchMenu;
import dev.zenlara.weapons.gun.Ammo;
import dev.zenlara.weapons.gun.Attachment;
import dev.zenlara.weapons.gun.AttachmentItem;
import dev.zenlara.weapons.gun.Fitted;
import dev.zenlara.weapons.gun.Gun;
import dev.zenlara.weapons.gun.GunItem;
import dev.zenlara.weapons.gun.LaunchedRound;
import dev.zenlara.weapons.gun.LightSpotBlock;
import dev.zenlara.weapons.gun.RayBolt;
import dev.zenlara.weapons.gun.Round;
import dev.zenlara.weapons.missile.Contagion;
import dev.zenlara.weapons.missile.Fragment;
import dev.zenlara.weapons.missile.MissileEntity;
import dev.zenlara.weapons.missile.MissileItem;
import dev.zenlara.weapons.missile.OrbitalUplinkItem;
import dev.zenlara.weapons.missile.RadiationSickness;
import dev.zenlara.weapons.missile.RadioactiveBlock;
import dev.zenlara.weapons.missile.RedMatterEntity;
import dev.zenlara.weapons.missile.RocketLauncherItem;
import dev.zenlara.weapons.missile.TargetingItem;
import dev.zenlara.weapons.missile.Warhead;
import dev.zenlara.weapons.missile.launcher.CruiseLauncherBlock;
import dev.zenlara.weapons.missile.launcher.CruiseLauncherBlockEntity;
import dev.zenlara.weapons.missile.launcher.EmpTowerBlock;
import dev.zenlara.weapons.missile.launcher.EmpTowerBlockEntity;
import dev.zenlara.weapons.missile.launcher.LauncherBlock;
import dev.zenlara.weapons.missile.launcher.LauncherFrameBlockEntity;
import dev.zenlara.weapons.missile.launcher.LauncherPadBlockEntity;
import dev.zenlara.weapons.missile.launcher.LauncherPieceBlock;
import dev.zenlara.weapons.missile.launcher.LauncherScreenBlockEntity;
import dev.zenlara.weapons.missile.launcher.RadarStationBlock;
import dev.zenlara.weapons.missile.launcher.RadarStationBlockEntity;
import dev.zenlara.weapons.range.CourseGateBlock;
import dev.zenlara.weapons.range.CourseStationBlock;
import dev.zenlara.weapons.range.CourseStationBlockEntity;
import dev.zenlara.weapons.range.HangingTarget;
import dev.zenlara.weapons.range.PaperFace;
import dev.zenlara.weapons.range.PaperTargetItem;
import dev.zenlara.weapons.range.PopUpTargetBlock;
import dev.zenlara.weapons.range.RangeRemoteItem;
import dev.zenlara.weapons.range.RangeScoreboardBlock;
import dev.zenlara.weapons.range.RangeScoreboardBlockEntity;
import dev.zenlara.weapons.range.RangeStationBlock;
import dev.zenlara.weapons.range.RangeStationBlockEntity;
import dev.zenlara.weapons.range.RangeTargetBlock;
import dev.zenlara.weapons.range.SteelPlateBlock;
import dev.zenlara.weapons.range.TargetBlockEntity;
import dev.zenlara.weapons.range.TargetCarrier;
import dev.zenlara.weapons.range.TargetKind;
import dev.zenlara.weapons.range.TargetTrackBlock;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Every deferred register in one place.
 *
 * <p>Guns, ammunition and attachments are generated from the {@link Gun}, {@link Ammo} and
 * {@link Attachment} catalogues.
 */
public final class ModRegistry {
    /**
     * Namespace passed to each DeferredRegister below, so a registered name such as "gun_bench"
     * ends up as arsenal_of_weapons:gun_bench in saves, commands and data packs.
     */
    private static final String ID = "arsenal_of_weapons";

    /**
     * Holds only static state; the private constructor keeps the class from being instantiated.
     */
    private ModRegistry() {}

    // --- registers, entities and radiation ------------------------------------------

    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(ID);
    /**
     * Each component type registered through this gets a persistent codec, used when item stacks
     * are saved, and a stream codec, used when stacks are sent to clients.
     */
    public static final DeferredRegister.DataComponents COMPONENTS =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, ID);
    /**
     * Holds the single creative tab, TAB, declared near the end of the class.
     */
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, ID);
    /**
     * Filled by the static block over sound names, not by individual fields.
     */
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, ID);
    /**
     * Blocks are registered here both as named fields and from loops over TargetKind and
     * LauncherBlock.Part, and through station().
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(ID);
    /**
     * Entity types; each builder below sets the hitbox, the tracking range in chunks and how many
     * ticks pass between position updates.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(Registries.ENTITY_TYPE, ID);

    /** A fired round; not saved with the world. */
    public static final DeferredHolder<EntityType<?>, EntityType<LaunchedRound>> LAUNCHED_ROUND =
            ENTITIES.register("launched_round",
                    () -> EntityType.Builder.<LaunchedRound>of(LaunchedRound::new, MobCategory.MISC)
                            .sized(0.22F, 0.22F)
                            .clientTrackingRange(12)
                            .updateInterval(1)
                            .noSave()
                            .build("launched_round"));

    /** A ray-gun bolt; not saved with the world. */
    public static final DeferredHolder<EntityType<?>, EntityType<RayBolt>> RAY_BOLT =
            ENTITIES.register("ray_bolt",
                    () -> EntityType.Builder.<RayBolt>of(RayBolt::new, MobCategory.MISC)
                            .sized(0.25F, 0.25F)
                            .clientTrackingRange(8)
                            .updateInterval(1)
                            .noSave()
                            .build("ray_bolt"));

    /** A launched missile. */
    public static final DeferredHolder<EntityType<?>, EntityType<MissileEntity>> MISSILE =
            ENTITIES.register("missile",
                    () -> EntityType.Builder.<MissileEntity>of(MissileEntity::new, MobCategory.MISC)
                            .sized(0.6F, 0.6F)
                            .clientTrackingRange(20)
                            .updateInterval(1)
                            .build("missile"));

    /** A warhead fragment. */
    public static final DeferredHolder<EntityType<?>, EntityType<Fragment>> FRAGMENT =
            ENTITIES.register("fragment",
                    () -> EntityType.Builder.<Fragment>of(Fragment::new, MobCategory.MISC)
                            .sized(0.25F, 0.25F)
                            .clientTrackingRange(8)
                            .updateInterval(10)
                            .build("fragment"));

    /** A red matter entity. */
    public static final DeferredHolder<EntityType<?>, EntityType<RedMatterEntity>> RED_MATTER =
            ENTITIES.register("red_matter",
                    () -> EntityType.Builder.<RedMatterEntity>of(RedMatterEntity::new, MobCategory.MISC)
                            .sized(1.0F, 1.0F)
                            .clientTrackingRange(16)
                            .updateInterval(2)
                            .build("red_matter"));

    /**
     * Mob effects; both are built with their classes' no-argument constructors when the effect
     * registry fills.
     */
    public static final DeferredRegister<MobEffect> EFFECTS =
            DeferredRegister.create(Registries.MOB_EFFECT, ID);

    public static final DeferredHolder<MobEffect, Contagion> CONTAGION =
            EFFECTS.register("contagion", Contagion::new);

    /**
     * Registered as "radiation_sickness", so commands and saved effect data use that name and not
     * the field name.
     */
    public static final DeferredHolder<MobEffect, RadiationSickness> RADIATION =
            EFFECTS.register("radiation_sickness", RadiationSickness::new);

    /** Radioactive counterpart of dirt; glows faintly. */
    public static final DeferredBlock<RadioactiveBlock> RADIOACTIVE_DIRT = BLOCKS.register(
            "radioactive_dirt",
            () -> new RadioactiveBlock(
                    () -> Blocks.DIRT,
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_LIGHT_GREEN)
                            .strength(0.6F)
                            .sound(SoundType.GRAVEL)
                            .lightLevel(state -> 2)));

    /**
     * Uses the same light green and the same fixed light level as the dirt, but with stone
     * hardness 1.5 and blast resistance 6, and it needs the correct tool before it drops anything.
     * The vanilla block is handed over as a supplier, so it is only looked up when
     * RadioactiveBlock calls it.
     */
    public static final DeferredBlock<RadioactiveBlock> RADIOACTIVE_STONE = BLOCKS.register(
            "radioactive_stone",
            () -> new RadioactiveBlock(
                    () -> Blocks.STONE,
                    BlockBehaviour.Properties.of()
                            .mapColor(MapColor.COLOR_LIGHT_GREEN)
                            .strength(1.5F, 6.0F)
                            .requiresCorrectToolForDrops()
                            .sound(SoundType.STONE)
                            .lightLevel(state -> 2)));

    /**
     * registerSimpleBlockItem takes the block's registered name for the item, so this item is also
     * "radioactive_dirt", and the stone item below follows the same rule.
     */
    public static final DeferredItem<BlockItem> RADIOACTIVE_DIRT_ITEM =
            ITEMS.registerSimpleBlockItem(RADIOACTIVE_DIRT);

    public static final DeferredItem<BlockItem> RADIOACTIVE_STONE_ITEM =
            ITEMS.registerSimpleBlockItem(RADIOACTIVE_STONE);

    /**
     * A plain Item instance limited to one per stack, registered as "geiger_counter".
     */
    public static final DeferredItem<Item> GEIGER_COUNTER = ITEMS.registerSimpleItem(
            "geiger_counter", new Item.Properties().stacksTo(1));

    /**
     * Data attachments hold per-object values such as the two radiation floats below; the
     * builder's supplier gives the value an object reads before anything has been stored, here 0f.
     */
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, ID);

    /** Radiation dose; saved, and synced only to its holder. */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Float>> DOSE =
            ATTACHMENTS.register("radiation_dose",
                    () -> AttachmentType.builder(() -> 0f)
                            .serialize(Codec.FLOAT)
                            .sync((holder, to) -> holder == to, ByteBufCodecs.FLOAT)
                            .build());

    /** Radiation exposure; synced only to its holder and never saved. */
    public static final DeferredHolder<AttachmentType<?>, AttachmentType<Float>> EXPOSURE =
            ATTACHMENTS.register("radiation_exposure",
                    () -> AttachmentType.builder(() -> 0f)
                            .sync((holder, to) -> holder == to, ByteBufCodecs.FLOAT)
                            .build());

    // --- gun bench -----------------------------------------------------------------

    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, ID);

    /**
     * Menu types; GUN_BENCH_MENU and FITTING_MENU differ in how the client builds its side of the
     * menu.
     */
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, ID);

    /**
     * Recipe types and their serializers are registered in pairs under the same name, "assembly".
     */
    public static final DeferredRegister<RecipeType<?>> RECIPE_TYPES =
            DeferredRegister.create(Registries.RECIPE_TYPE, ID);

    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS =
            DeferredRegister.create(Registries.RECIPE_SERIALIZER, ID);

    /**
     * The bench does not occlude, so faces of neighbouring blocks still render around its model;
     * hardness 2.5 with wood sounds.
     */
    public static final DeferredBlock<GunBenchBlock> GUN_BENCH = BLOCKS.register("gun_bench",
            () -> new GunBenchBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD)
                    .strength(2.5F)
                    .sound(SoundType.WOOD)
                    .noOcclusion()));

    public static final DeferredItem<BlockItem> GUN_BENCH_ITEM = ITEMS.registerSimpleBlockItem(GUN_BENCH);

    /**
     * The type is bound to the bench block only. The supplier calls GUN_BENCH.get(), so it must
     * not run until the block registry has filled; it runs when the block-entity registry is
     * built.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<GunBenchBlockEntity>> GUN_BENCH_ENTITY =
            BLOCK_ENTITIES.register("gun_bench", () ->
                    BlockEntityType.Builder.of(GunBenchBlockEntity::new, GUN_BENCH.get()).build(null));

    /**
     * A plain vanilla menu type: the client builds GunBenchMenu from its (id, inventory)
     * constructor, so opening this menu sends no extra data.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<GunBenchMenu>> GUN_BENCH_MENU =
            MENUS.register("gun_bench", () -> new MenuType<>(GunBenchMenu::new, FeatureFlags.DEFAULT_FLAGS));

    /**
     * Whoever opens this menu must write exactly one boolean into the extra-data buffer. The
     * client factory reads it with readBoolean and hands it to FittingMenu, so without that value
     * the client cannot build its menu.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<FittingMenu>> FITTING_MENU =
            MENUS.register("fitting", () -> IMenuTypeExtension.create((id, inv, buf) ->
                    new FittingMenu(id, inv, buf.readBoolean())));

    /**
     * The type's id comes from ArsenalOfWeapons.id("assembly"), and AssemblyRecipe instances are
     * looked up under this type.
     */
    public static final DeferredHolder<RecipeType<?>, RecipeType<AssemblyRecipe>> ASSEMBLY =
            RECIPE_TYPES.register("assembly", () -> RecipeType.simple(ArsenalOfWeapons.id("assembly")));

    /**
     * Data-pack recipes whose type field names arsenal_of_weapons:assembly are decoded by this
     * serializer.
     */
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<AssemblyRecipe>> ASSEMBLY_SERIALIZER =
            RECIPE_SERIALIZERS.register("assembly", AssemblyRecipe.Serializer::new);

    // --- data components -----------------------------------------------------------

    /** Rounds currently loaded in a firearm. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> AMMO =
            COMPONENTS.registerComponentType("ammo", builder ->
                    builder.persistent(ExtraCodecs.NON_NEGATIVE_INT).networkSynchronized(ByteBufCodecs.VAR_INT));

    /** Which round is loaded. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Round>> ROUND =
            COMPONENTS.registerComponentType("round", builder ->
                    builder.persistent(Round.CODEC).networkSynchronized(Round.STREAM_CODEC));

    /** What is fitted on a firearm. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Fitted>> FITTED =
            COMPONENTS.registerComponentType("attachments", builder ->
                    builder.persistent(Fitted.CODEC).networkSynchronized(Fitted.STREAM_CODEC));

    /** Beam flag of an item. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> BEAM =
            COMPONENTS.registerComponentType("beam", builder ->
                    builder.persistent(Codec.BOOL).networkSynchronized(ByteBufCodecs.BOOL));

    /** The selected beam mode. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> BEAM_MODE =
            COMPONENTS.registerComponentType("beam_mode", builder ->
                    builder.persistent(Codec.INT).networkSynchronized(ByteBufCodecs.VAR_INT));

    /** A replaceable, collision-free light block that drops nothing. */
    public static final DeferredBlock<LightSpotBlock> LIGHT_SPOT = BLOCKS.register("light_spot",
            () -> new LightSpotBlock(BlockBehaviour.Properties.of()
                    .replaceable()
                    .noCollission()
                    .noOcclusion()
                    .noLootTable()
                    .lightLevel(state -> 10)
                    .instabreak()
                    .pushReaction(PushReaction.DESTROY)));
    /** A target position. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<BlockPos>> TARGET =
            COMPONENTS.registerComponentType("target", builder ->
                    builder.persistent(BlockPos.CODEC).networkSynchronized(BlockPos.STREAM_CODEC));

    /** A non-negative frequency. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> FREQUENCY =
            COMPONENTS.registerComponentType("frequency", builder ->
                    builder.persistent(ExtraCodecs.NON_NEGATIVE_INT).networkSynchronized(ByteBufCodecs.VAR_INT));

    // --- missiles and launchers ----------------------------------------------------

    /** Every launcher block, by part and tier (tier 1..3). */
    public static final Map<LauncherBlock.Part, List<DeferredBlock<LauncherBlock>>> LAUNCHERS =
            new EnumMap<>(LauncherBlock.Part.class);

    /** Every missile item, by warhead. */
    public static final Map<Warhead, DeferredItem<MissileItem>> MISSILES = new EnumMap<>(Warhead.class);

    /** A launcher piece block; drops nothing. */
    public static final DeferredBlock<LauncherPieceBlock> LAUNCHER_PIECE = BLOCKS.register(
            "launcher_piece",
            () -> new LauncherPieceBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .strength(4.0F, 30.0F)
                    .sound(SoundType.METAL)
                    .noOcclusion()
                    .noLootTable()));

    /** The radar gun. */
    public static final DeferredItem<TargetingItem> RADAR_GUN =
            ITEMS.register("radar_gun", () -> new TargetingItem(false));

    /** The orbital uplink. */
    public static final DeferredItem<OrbitalUplinkItem> ORBITAL_UPLINK = ITEMS.register(
            "orbital_uplink",
            () -> new OrbitalUplinkItem(new Item.Properties()
                    .stacksTo(1)
                    .rarity(Rarity.EPIC)
                    .fireResistant()));

    /** The parts of the orbital uplink. */
    public static final Map<String, DeferredItem<Item>> ORBITAL_PARTS = new LinkedHashMap<>();

    /** The laser designator. */
    public static final DeferredItem<TargetingItem> LASER_DESIGNATOR =
            ITEMS.register("laser_designator", () -> new TargetingItem(true));
    /**
     * The pad block-entity type accepts all three tiers of the PAD launcher block. LAUNCHERS is
     * still empty when this field is initialised, because the static block that fills it comes
     * later in the class; this works only because the supplier, and so launchers(), runs at
     * registry time.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<LauncherPadBlockEntity>> LAUNCHER_PAD =
            BLOCK_ENTITIES.register("launcher_pad", () ->
                    BlockEntityType.Builder.of(LauncherPadBlockEntity::new, launchers(LauncherBlock.Part.PAD)).build(null));
    /**
     * The same pattern for the three tiers of the SCREEN part.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<LauncherScreenBlockEntity>> LAUNCHER_SCREEN =
            BLOCK_ENTITIES.register("launcher_screen", () ->
                    BlockEntityType.Builder.of(LauncherScreenBlockEntity::new, launchers(LauncherBlock.Part.SCREEN)).build(null));
    /**
     * The same pattern for the three tiers of the FRAME part.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<LauncherFrameBlockEntity>> LAUNCHER_FRAME =
            BLOCK_ENTITIES.register("launcher_frame", () ->
                    BlockEntityType.Builder.of(LauncherFrameBlockEntity::new, launchers(LauncherBlock.Part.FRAME)).build(null));

    /**
     * Turns one part's holders, in tier order 1 to 3, into the block array that the block-entity
     * builder expects.
     */
    private static Block[] launchers(LauncherBlock.Part part) {
        // Needs the launcher static block to have run, so that get(part) is not null, and the
        // blocks to be registered, so that each holder can resolve.
        return LAUNCHERS.get(part).stream().map(DeferredHolder::get).toArray(Block[]::new);
    }
    /**
     * Cruise launcher, radar station and EMP tower have the same hardness 4 and blast resistance
     * 30 as the launcher blocks; the cruise launcher is metal-coloured and the other two are
     * black.
     */
    public static final DeferredBlock<CruiseLauncherBlock> CRUISE_LAUNCHER = BLOCKS.register(
            "cruise_launcher", () -> new CruiseLauncherBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL).strength(4.0F, 30.0F).sound(SoundType.METAL).noOcclusion()));
    public static final DeferredBlock<RadarStationBlock> RADAR_STATION = BLOCKS.register(
            "radar_station", () -> new RadarStationBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLACK).strength(4.0F, 30.0F).sound(SoundType.METAL).noOcclusion()));
    public static final DeferredBlock<EmpTowerBlock> EMP_TOWER = BLOCKS.register(
            "emp_tower", () -> new EmpTowerBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLACK).strength(4.0F, 30.0F).sound(SoundType.METAL).noOcclusion()));
    /**
     * A block item for each of the three blocks above, named after its block.
     */
    public static final DeferredItem<BlockItem> CRUISE_LAUNCHER_ITEM = ITEMS.registerSimpleBlockItem(CRUISE_LAUNCHER);
    public static final DeferredItem<BlockItem> RADAR_STATION_ITEM = ITEMS.registerSimpleBlockItem(RADAR_STATION);
    public static final DeferredItem<BlockItem> EMP_TOWER_ITEM = ITEMS.registerSimpleBlockItem(EMP_TOWER);

    /** The hand-held rocket launcher. */
    public static final DeferredItem<RocketLauncherItem> ROCKET_LAUNCHER = ITEMS.register(
            "rocket_launcher", () -> new RocketLauncherItem(new Item.Properties().stacksTo(1)));
    /**
     * Each of these three block-entity types is bound to one block, read through that block's
     * holder when the registry fills.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CruiseLauncherBlockEntity>> CRUISE_LAUNCHER_ENTITY =
            BLOCK_ENTITIES.register("cruise_launcher", () ->
                    BlockEntityType.Builder.of(CruiseLauncherBlockEntity::new, CRUISE_LAUNCHER.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RadarStationBlockEntity>> RADAR_STATION_ENTITY =
            BLOCK_ENTITIES.register("radar_station", () ->
                    BlockEntityType.Builder.of(RadarStationBlockEntity::new, RADAR_STATION.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<EmpTowerBlockEntity>> EMP_TOWER_ENTITY =
            BLOCK_ENTITIES.register("emp_tower", () ->
                    BlockEntityType.Builder.of(EmpTowerBlockEntity::new, EMP_TOWER.get()).build(null));

    /** Every range target block, by kind. */
    public static final Map<TargetKind, DeferredBlock<RangeTargetBlock>> TARGETS =
            new EnumMap<>(TargetKind.class);

    public static final DeferredBlock<TargetTrackBlock> TARGET_TRACK = BLOCKS.register(
            "target_track",
            () -> new TargetTrackBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .strength(1.5F, 6.0F)
                    .sound(SoundType.METAL)
                    .noOcclusion()));

    /**
     * These three registrations differ only in mount. station() adds mount.suffix to the name, so
     * each Mount needs its own suffix, or the block register would get the same name twice.
     */
    public static final DeferredBlock<RangeStationBlock> RANGE_STATION =
            station("range_station", RangeStationBlock.Mount.STAND);

    public static final DeferredBlock<RangeStationBlock> RANGE_STATION_DESK =
            station("range_station", RangeStationBlock.Mount.DESK);

    public static final DeferredBlock<RangeStationBlock> RANGE_STATION_WALL =
            station("range_station", RangeStationBlock.Mount.WALL);

    /**
     * Gives light level 4 in every block state, so the board stays lit in the dark.
     */
    public static final DeferredBlock<RangeScoreboardBlock> RANGE_SCOREBOARD = BLOCKS.register(
            "range_scoreboard",
            () -> new RangeScoreboardBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLACK)
                    .strength(1.5F, 6.0F)
                    .sound(SoundType.METAL)
                    .noOcclusion()
                    .lightLevel(state -> 4)));

    /**
     * Block items for the track, the three range-station mounts and the scoreboard; each takes its
     * block's name.
     */
    public static final DeferredItem<BlockItem> TARGET_TRACK_ITEM =
            ITEMS.registerSimpleBlockItem(TARGET_TRACK);

    public static final DeferredItem<BlockItem> RANGE_STATION_ITEM =
            ITEMS.registerSimpleBlockItem(RANGE_STATION);

    public static final DeferredItem<BlockItem> RANGE_STATION_DESK_ITEM =
            ITEMS.registerSimpleBlockItem(RANGE_STATION_DESK);

    public static final DeferredItem<BlockItem> RANGE_STATION_WALL_ITEM =
            ITEMS.registerSimpleBlockItem(RANGE_STATION_WALL);

    public static final DeferredItem<BlockItem> RANGE_SCOREBOARD_ITEM =
            ITEMS.registerSimpleBlockItem(RANGE_SCOREBOARD);

    /**
     * The remote stacks to one; the REMOTE_STATION and REMOTE_SECTION components further down hold
     * its binding.
     */
    public static final DeferredItem<RangeRemoteItem> RANGE_REMOTE =
            ITEMS.register("range_remote", () -> new RangeRemoteItem(new Item.Properties().stacksTo(1)));

    /**
     * Passing "course_station" makes station() build a CourseStationBlock, although the field type
     * stays RangeStationBlock.
     */
    public static final DeferredBlock<RangeStationBlock> COURSE_STATION =
            station("course_station", RangeStationBlock.Mount.STAND);

    public static final DeferredBlock<RangeStationBlock> COURSE_STATION_DESK =
            station("course_station", RangeStationBlock.Mount.DESK);

    public static final DeferredBlock<RangeStationBlock> COURSE_STATION_WALL =
            station("course_station", RangeStationBlock.Mount.WALL);

    public static final DeferredBlock<CourseGateBlock> COURSE_GATE = BLOCKS.register(
            "course_gate",
            () -> new CourseGateBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_YELLOW)
                    .strength(1.5F, 6.0F)
                    .sound(SoundType.METAL)
                    .noOcclusion()));

    public static final DeferredItem<BlockItem> COURSE_STATION_ITEM =
            ITEMS.registerSimpleBlockItem(COURSE_STATION);

    public static final DeferredItem<BlockItem> COURSE_STATION_DESK_ITEM =
            ITEMS.registerSimpleBlockItem(COURSE_STATION_DESK);

    public static final DeferredItem<BlockItem> COURSE_STATION_WALL_ITEM =
            ITEMS.registerSimpleBlockItem(COURSE_STATION_WALL);

    public static final DeferredItem<BlockItem> COURSE_GATE_ITEM =
            ITEMS.registerSimpleBlockItem(COURSE_GATE);

    /**
     * One block-entity type serves all three course-station mounts, so the mount changes only the
     * block, not the block-entity class.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CourseStationBlockEntity>> COURSE_STATION_ENTITY =
            BLOCK_ENTITIES.register("course_station", () ->
                    BlockEntityType.Builder.of(CourseStationBlockEntity::new,
                            COURSE_STATION.get(), COURSE_STATION_DESK.get(), COURSE_STATION_WALL.get()).build(null));

    /**
     * The gate's block entity is the nested CourseGateBlock.Post class, registered under
     * "course_gate".
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CourseGateBlock.Post>> COURSE_GATE_ENTITY =
            BLOCK_ENTITIES.register("course_gate", () ->
                    BlockEntityType.Builder.of(CourseGateBlock.Post::new, COURSE_GATE.get()).build(null));

    /** The paper target items, by face. */
    public static final Map<PaperFace, DeferredItem<PaperTargetItem>> PAPER_TARGETS =
            new EnumMap<>(PaperFace.class);
    /**
     * Registered as "pop_up_target" but bound to the block of each TargetKind, the steel plate
     * included. TARGETS is filled by a static block further down; the supplier reads it only at
     * registry time, in enum order.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<TargetBlockEntity>> TARGET_ENTITY =
            BLOCK_ENTITIES.register("pop_up_target", () ->
                    BlockEntityType.Builder.of(TargetBlockEntity::new,
                            TARGETS.values().stream().map(DeferredHolder::get).toArray(Block[]::new))
                            .build(null));
    /**
     * Range stations of all three mounts share this type, just as course stations share theirs.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RangeStationBlockEntity>> STATION_ENTITY =
            BLOCK_ENTITIES.register("range_station", () ->
                    BlockEntityType.Builder.of(RangeStationBlockEntity::new,
                            RANGE_STATION.get(), RANGE_STATION_DESK.get(), RANGE_STATION_WALL.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RangeScoreboardBlockEntity>> SCOREBOARD_ENTITY =
            BLOCK_ENTITIES.register("range_scoreboard", () ->
                    BlockEntityType.Builder.of(RangeScoreboardBlockEntity::new,
                            RANGE_SCOREBOARD.get()).build(null));

    /**
     * Sends position updates every tick and is tracked by clients within 10 chunks; its hitbox is
     * 0.7 wide and 0.9 tall.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<TargetCarrier>> TARGET_CARRIER =
            ENTITIES.register("target_carrier", () ->
                    EntityType.Builder.<TargetCarrier>of(TargetCarrier::new, MobCategory.MISC)
                            .sized(0.7F, 0.9F)
                            .clientTrackingRange(10)
                            .updateInterval(1)
                            .build("target_carrier"));
    /**
     * Tracked within 10 chunks, with a 0.5 by 0.5 hitbox.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<HangingTarget>> HANGING_TARGET =
            ENTITIES.register("hanging_target", () ->
                    EntityType.Builder.<HangingTarget>of(HangingTarget::new, MobCategory.MISC)
                            .sized(0.5F, 0.5F)
                            .clientTrackingRange(10)
                            // effectively never sends periodic position updates
                            .updateInterval(Integer.MAX_VALUE)
                            .build("hanging_target"));

    /** Bullet holes in a paper target. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<List<PaperFace.Hole>>> HOLES =
            COMPONENTS.registerComponentType("holes", builder ->
                    builder.persistent(PaperFace.Hole.LIST_CODEC)
                            .networkSynchronized(PaperFace.Hole.LIST_STREAM_CODEC));

    /** Which station a remote is bound to: dimension and position together. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<GlobalPos>> REMOTE_STATION =
            COMPONENTS.registerComponentType("remote_station", builder ->
                    builder.persistent(GlobalPos.CODEC).networkSynchronized(GlobalPos.STREAM_CODEC));

    /** Which section a remote points at. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<BlockPos>> REMOTE_SECTION =
            COMPONENTS.registerComponentType("remote_section", builder ->
                    builder.persistent(BlockPos.CODEC).networkSynchronized(BlockPos.STREAM_CODEC));
    /**
     * Ammunition holders keyed first by Ammo and then by Round; both levels are EnumMaps, so
     * iteration follows the enums' declaration order.
     */
    public static final Map<Ammo, Map<Round, DeferredItem<Item>>> AMMUNITION = new EnumMap<>(Ammo.class);
    static {
        // Each TargetKind gets a block named kind.id, a block item of the same name and an entry
        // in TARGETS.
        for (var kind : TargetKind.values()) {
            // STEEL is the only kind built as a SteelPlateBlock, with metal sounds and hardness 2.
            // Every other kind becomes a PopUpTargetBlock that is told its kind, with wood sounds
            // and hardness 1.5. The enhanced-for variable is new and effectively final on each
            // pass, so the lambda can capture kind directly.
            var block = BLOCKS.register(kind.id, () -> kind == TargetKind.STEEL
                    ? new SteelPlateBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL).strength(2.0F, 6.0F).sound(SoundType.METAL).noOcclusion())
                    : new PopUpTargetBlock(kind, BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_YELLOW).strength(1.5F, 6.0F).sound(SoundType.WOOD).noOcclusion()));
            // The returned item holder is not kept; the creative tab reaches the item through the
            // block.
            ITEMS.registerSimpleBlockItem(block);
            TARGETS.put(kind, block);
        }
        // Paper targets exist only as items, stacking to 16, one for each PaperFace and named by
        // face.id.
        for (var face : PaperFace.values()) {
            PAPER_TARGETS.put(face, ITEMS.register(face.id, () ->
                    new PaperTargetItem(face, new Item.Properties().stacksTo(16))));
        }
        // Only the rounds that an Ammo lists in rounds() get items, so an inner map can hold fewer
        // entries than Round has constants.
        for (Ammo ammo : Ammo.values()) {
            Map<Round, DeferredItem<Item>> kinds = new EnumMap<>(Round.class);
            for (Round round : ammo.rounds()) {
                // The item name is the ammo id with the round suffix added directly, with no
                // separator; two pairs that give the same string would clash in the item register.
                kinds.put(round, ITEMS.registerSimpleItem(ammo.id + round.suffix()));
            }
            AMMUNITION.put(ammo, kinds);
        }
    }
    /**
     * A LinkedHashMap keeps the list order below, which is also the order the tab shows the relics
     * in.
     */
    public static final Map<String, DeferredItem<Item>> RELICS = new LinkedHashMap<>();
    static {
        for (String relic : List.of("focusing_crystal", "capacitor", "voidsteel_frame",
                "pressure_chamber", "storm_core")) {
            // The five relics are rare, with the default stack size.
            RELICS.put(relic, ITEMS.registerSimpleItem(relic, new Item.Properties().rarity(Rarity.RARE)));
        }
    }
    /**
     * Gun items by Gun constant; each GunItem is built with its constant.
     */
    public static final Map<Gun, DeferredItem<GunItem>> GUNS = new EnumMap<>(Gun.class);
    public static final Map<Attachment, DeferredItem<AttachmentItem>> ATTACHMENT_ITEMS = new EnumMap<>(Attachment.class);
    static {
        for (Gun gun : Gun.values()) {
            // Registered as gun.id. The tab does not use these holders; it builds loaded stacks
            // through GunItem.loaded.
            GUNS.put(gun, ITEMS.register(gun.id, () -> new GunItem(gun)));
        }
        // One AttachmentItem for each Attachment, named by attachment.id and listed in the tab in
        // enum order.
        for (Attachment attachment : Attachment.values()) {
            ATTACHMENT_ITEMS.put(attachment, ITEMS.register(attachment.id,
                    () -> new AttachmentItem(attachment)));
        }
    }
    /** Plain crafting parts. */
    public static final Map<String, DeferredItem<Item>> PARTS = new LinkedHashMap<>();
    static {
        // Eleven plain crafting parts with default properties, kept in list order.
        for (String part : List.of("barrel", "long_barrel", "receiver", "grip", "stock",
                "mechanism", "scope", "motor", "rocket_motor", "guidance_unit", "warhead_casing")) {
            PARTS.put(part, ITEMS.registerSimpleItem(part));
        }
    }

    // Three tiers of launcher block per part, each with its own block item.
    static {
        // For the part PAD this registers launcher_pad_t1, launcher_pad_t2 and launcher_pad_t3 in
        // that order, so list index i holds tier i + 1. Locale.ROOT keeps the lower-casing the
        // same whatever the system locale is.
        for (var part : LauncherBlock.Part.values()) {
            List<DeferredBlock<LauncherBlock>> tiers = new ArrayList<>();
            for (int tier = 1; tier <= 3; tier++) {
                // The lambda needs an effectively final copy because tier changes on each pass;
                // the loop variable itself cannot be captured.
                int thisTier = tier;
                DeferredBlock<LauncherBlock> block = BLOCKS.register(
                        "launcher_" + part.name().toLowerCase(Locale.ROOT) + "_t" + tier,
                        () -> new LauncherBlock(part, thisTier, BlockBehaviour.Properties.of()
                                .mapColor(MapColor.METAL)
                                .strength(4.0F, 30.0F)
                                .sound(SoundType.METAL)
                                .noOcclusion()));
                ITEMS.registerSimpleBlockItem(block);
                tiers.add(block);
            }
            // The list is stored only after all three tiers exist, so launchers() always sees
            // complete lists.
            LAUNCHERS.put(part, tiers);
        }
    }

    static {
        // One missile item for each Warhead, named by warhead.item(); MissileItem is given its
        // warhead.
        for (Warhead warhead : Warhead.values()) {
            MISSILES.put(warhead, ITEMS.register(warhead.item(), () -> new MissileItem(warhead)));
        }
    }

    // The orbital uplink's parts: epic and fire resistant.
    static {
        // Four items; their order in ORBITAL_PARTS is the order the tab shows them in, just before
        // the uplink itself.
        for (String part : List.of("railgun_coil", "targeting_array", "power_core", "orbital_frame")) {
            ORBITAL_PARTS.put(part, ITEMS.registerSimpleItem(part,
                    new Item.Properties().rarity(Rarity.EPIC).fireResistant()));
        }
    }
    /**
     * A plain HashMap is enough because this class only looks sounds up by name and never relies
     * on their order.
     */
    public static final Map<String, DeferredHolder<SoundEvent, SoundEvent>> SOUND = new HashMap<>();
    static {
        for (String name : new String[]{
                "missile_launch", "blast", "geiger",
                "fire_pistol", "fire_magnum", "fire_smg", "fire_rifle", "fire_shotgun", "fire_sniper",
                "fire_fifty", "fire_minigun", "fire_rpg7", "fire_m320", "fire_ump45", "fire_hk416",
                "fire_awm", "fire_ray", "fire_thunder", "mag_out", "mag_in",
                "rack", "charge", "round_in", "pump", "bolt", "bolt_open", "bolt_close", "lever",
                "empty", "target_ring", "target_motor", "radar_alarm"}) {
            // Each event is a variable-range event whose location comes from
            // ArsenalOfWeapons.id(name), the same name it is registered under.
            SOUND.put(name, SOUNDS.register(name, () ->
                    SoundEvent.createVariableRangeEvent(ArsenalOfWeapons.id(name))));
        }
    }
    /**
     * Looks a sound up by its short name, for example sound("fire_pistol"). A name missing from
     * the list above gives null from the map, and the chained get then throws
     * NullPointerException. A listed name works only once the sound registry has filled and the
     * holder is bound.
     */
    public static SoundEvent sound(String name) {
        return SOUND.get(name).get();
    }

    /** One tab with every gun loaded and every other item of the mod. */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> TAB = TABS.register("guns", () ->
            CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.arsenal_of_weapons"))
                    .icon(() -> GunItem.loaded(Gun.AK47))
                    .displayItems((params, output) -> {
                        // The bench comes first; the rest of the tab follows the order of the
                        // statements below.
                        output.accept(GUN_BENCH_ITEM.get());
                        for (Gun gun : Gun.values()) {
                            // Guns are listed as loaded stacks from GunItem.loaded, not as bare
                            // items; the same call with Gun.AK47 gives the tab its icon.
                            output.accept(GunItem.loaded(gun));
                        }
                        for (Ammo ammo : Ammo.values()) {
                            // Walks each Ammo's own rounds() list, so it covers the same (ammo,
                            // round) pairs that the ammunition loop registered, grouped by Ammo.
                            for (Round round : ammo.rounds()) {
                                output.accept(ammo.item(round));
                            }
                        }
                        // The EnumMap-backed loops here and below list attachments, launchers,
                        // missiles, targets and paper faces in enum order; parts, relics and
                        // orbital parts follow their insertion lists.
                        for (var attachment : ATTACHMENT_ITEMS.values()) {
                            output.accept(attachment.get());
                        }
                        for (var part : PARTS.values()) {
                            output.accept(part.get());
                        }
                        for (var relic : RELICS.values()) {
                            output.accept(relic.get());
                        }
                        // Launchers appear part by part in Part order, with each part's tiers 1 to
                        // 3.
                        for (var tiers : LAUNCHERS.values()) {
                            for (var launcher : tiers) {
                                output.accept(launcher.get());
                            }
                        }
                        // Single items are added one by one here, so a new standalone item shows
                        // up in the tab only if a line is added.
                        output.accept(RADAR_GUN.get());
                        output.accept(GEIGER_COUNTER.get());
                        output.accept(RADIOACTIVE_DIRT_ITEM.get());
                        output.accept(RADIOACTIVE_STONE_ITEM.get());
                        output.accept(LASER_DESIGNATOR.get());
                        output.accept(CRUISE_LAUNCHER_ITEM.get());
                        output.accept(RADAR_STATION_ITEM.get());
                        output.accept(EMP_TOWER_ITEM.get());
                        output.accept(ROCKET_LAUNCHER.get());
                        for (var missile : MISSILES.values()) {
                            output.accept(missile.get());
                        }
                        for (var part : ORBITAL_PARTS.values()) {
                            output.accept(part.get());
                        }
                        output.accept(ORBITAL_UPLINK.get());
                        // Target blocks are passed as blocks, and the tab adds the block item of
                        // each.
                        for (var target : TARGETS.values()) {
                            output.accept(target.get());
                        }
                        output.accept(RANGE_STATION_ITEM.get());
                        output.accept(RANGE_STATION_DESK_ITEM.get());
                        output.accept(RANGE_STATION_WALL_ITEM.get());
                        output.accept(TARGET_TRACK_ITEM.get());
                        output.accept(RANGE_SCOREBOARD_ITEM.get());
                        output.accept(RANGE_REMOTE.get());
                        output.accept(COURSE_STATION_ITEM.get());
                        output.accept(COURSE_STATION_DESK_ITEM.get());
                        output.accept(COURSE_STATION_WALL_ITEM.get());
                        output.accept(COURSE_GATE_ITEM.get());
                        // Paper targets close the tab, in PaperFace order.
                        for (var paper : PAPER_TARGETS.values()) {
                            output.accept(paper.get());
                        }
                    })
                    .build());

    /**
     * Registers a range or course station block for one mount; the block name is the kind
     * followed by the mount's suffix.
     */
    private static DeferredBlock<RangeStationBlock> station(String kind, RangeStationBlock.Mount mount) {
        // A new Properties object for each call, used only by the block this call registers;
        // hardness 2 and blast resistance 6.
        var properties = BlockBehaviour.Properties.of()
                .mapColor(MapColor.METAL)
                .strength(2.0F, 6.0F)
                .sound(SoundType.METAL)
                .noOcclusion();
        // Any kind other than "course_station" gives a RangeStationBlock. For example,
        // station("range_station", WALL) registers a RangeStationBlock named "range_station"
        // followed by WALL's suffix.
        return BLOCKS.register(kind + mount.suffix,
                () -> kind.equals("course_station")
                ? new CourseStationBlock(properties, mount)
                : new RangeStationBlock(properties, mount));
    }

    /**
     * Calling this first triggers class initialisation, so every static field and loop block above
     * has queued its entries before any register is attached. Each DeferredRegister has to be
     * attached to the mod bus once, during mod construction, or its entries never reach the game.
     * The order of these calls does not change the order in which the game fills its registries.
     */
    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
        COMPONENTS.register(modBus);
        TABS.register(modBus);
        SOUNDS.register(modBus);
        BLOCKS.register(modBus);
        ENTITIES.register(modBus);
        BLOCK_ENTITIES.register(modBus);
        EFFECTS.register(modBus);
        ATTACHMENTS.register(modBus);
        MENUS.register(modBus);
        RECIPE_TYPES.register(modBus);
        RECIPE_SERIALIZERS.register(modBus);
    }
}
