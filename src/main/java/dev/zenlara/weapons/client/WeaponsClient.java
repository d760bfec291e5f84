/*
 * Client-only startup for the mod: the constructor subscribes to mod-bus registration events (key
 * mappings, HUD layers, the mesh reload listener, entity and block-entity renderers, item render
 * extensions, menu screens) and to game-bus events for input, camera, world rendering, tooltips
 * and per-tick effects. The only state held here is the four static key mappings, which must be
 * handed to RegisterKeyMappingsEvent before they can report presses. The RenderPlayerEvent pair at
 * the end sets and clears GunRenderer's static holder and partial tick around each player draw, so
 * item rendering can tell which player it is drawing for.
 */
package dev.zenlara.weapons.client;

import com.mojang.blaze3d.platform.InputConstants;

import dev.zenlara.weapons.ArsenalOfWeapons;
import dev.zenlara.weapons.bench.FittingMenu;
import dev.zenlara.weapons.client.mesh.Meshes;
import dev.zenlara.weapons.core.ModRegistry;
import dev.zenlara.weapons.gun.GunItem;

import java.util.stream.Stream;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Dist.CLIENT keeps this class from loading on a dedicated server; the shared mod id ties it to
 * the common mod's bus.
 */
@Mod(value = "arsenal_of_weapons", dist = Dist.CLIENT)
public final class WeaponsClient {
    /**
     * Default R; IN_GAME means the binding only conflicts with other in-game bindings, and the
     * shared category string groups all four keys under one heading in the controls screen.
     */
    public static final KeyMapping RELOAD = new KeyMapping(
            "key.arsenal_of_weapons.reload",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_R,
            "key.categories.arsenal_of_weapons");

    /** Change key for the held item. */
    public static final KeyMapping CHANGE = new KeyMapping(
            "key.arsenal_of_weapons.change",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_B,
            "key.categories.arsenal_of_weapons");

    /** Fitting key for the held item. */
    public static final KeyMapping FIT = new KeyMapping(
            "key.arsenal_of_weapons.fit",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_J,
            "key.categories.arsenal_of_weapons");

    /** Toggles the held laser designator's beam. */
    public static final KeyMapping BEAM = new KeyMapping(
            "key.arsenal_of_weapons.beam",
            KeyConflictContext.IN_GAME,
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_N,
            "key.categories.arsenal_of_weapons");

    /**
     * FML builds this once with the mod's own event bus, so every registration below happens
     * during mod loading, before any world is joined.
     */
    public WeaponsClient(IEventBus modBus, ModContainer container) {
        // Without this registration the mappings would be missing from the controls screen and
        // would never see key presses.
        modBus.addListener((RegisterKeyMappingsEvent event) -> {
            event.register(RELOAD);
            event.register(CHANGE);
            event.register(FIT);
            event.register(BEAM);
        });

        // Each registerAboveAll call stacks its layer above those added before it, so the orbital
        // flight overlay, added last, draws over the gun HUD, blast flash, Geiger display and
        // orbital aim.
        modBus.addListener((RegisterGuiLayersEvent event) -> {
            event.registerAboveAll(
                    ArsenalOfWeapons.id("gun_hud"),
                    GunHud::render);
            event.registerAboveAll(
                    ArsenalOfWeapons.id("blast_flash"),
                    BlastFx::flash);
            event.registerAboveAll(
                    ArsenalOfWeapons.id("geiger"),
                    Geiger::render);
            // drawn below the hotbar
            event.registerBelow(
                    VanillaGuiLayers.HOTBAR,
                    ArsenalOfWeapons.id("binoculars"),
                    Binoculars::render);
            event.registerAboveAll(
                    ArsenalOfWeapons.id("orbital_aim"),
                    OrbitalAim::hud);
            event.registerAboveAll(
                    ArsenalOfWeapons.id("orbital_flight"),
                    OrbitalCamera::overlay);
        });
        // Registered as a reload listener so meshes are rebuilt whenever resources reload;
        // ToolRenderer returns without drawing for an item whose tool mesh is absent.
        modBus.addListener((RegisterClientReloadListenersEvent event) ->
                event.registerReloadListener(Meshes.INSTANCE));
        // Renderer factories are stored here and called later by the game to build renderers for
        // each entity or block-entity type.
        modBus.addListener((EntityRenderersEvent.RegisterRenderers event) -> {
            event.registerEntityRenderer(ModRegistry.LAUNCHED_ROUND.get(), LaunchedRoundRenderer::new);
            event.registerEntityRenderer(ModRegistry.RAY_BOLT.get(), RayBoltRenderer::new);
            event.registerEntityRenderer(ModRegistry.MISSILE.get(), MissileRenderer::new);
            event.registerEntityRenderer(ModRegistry.FRAGMENT.get(), ThrownItemRenderer::new);
            event.registerEntityRenderer(ModRegistry.RED_MATTER.get(), RedMatterRenderer::new);
            // All three launcher block types share one renderer class; each lambda ignores the
            // context and builds a fresh instance.
            event.registerBlockEntityRenderer(ModRegistry.LAUNCHER_PAD.get(), ctx -> new LauncherRenderer<>());
            event.registerBlockEntityRenderer(ModRegistry.LAUNCHER_SCREEN.get(), ctx -> new LauncherRenderer<>());
            event.registerBlockEntityRenderer(ModRegistry.LAUNCHER_FRAME.get(), ctx -> new LauncherRenderer<>());
            // mesh-built machines
            event.registerBlockEntityRenderer(ModRegistry.CRUISE_LAUNCHER_ENTITY.get(), ctx -> new MachineRenderer<>());
            // Radar station and EMP tower use the same generic mesh machine renderer as the cruise
            // launcher.
            event.registerBlockEntityRenderer(ModRegistry.RADAR_STATION_ENTITY.get(), ctx -> new MachineRenderer<>());
            event.registerBlockEntityRenderer(ModRegistry.EMP_TOWER_ENTITY.get(), ctx -> new MachineRenderer<>());
            // The bench block uses BenchRenderer here, while its item form uses
            // BenchRenderer.InHand further down.
            event.registerBlockEntityRenderer(ModRegistry.GUN_BENCH_ENTITY.get(), ctx -> new BenchRenderer());
            event.registerBlockEntityRenderer(ModRegistry.TARGET_ENTITY.get(), ctx -> new TargetRenderer());
            // Plain and course stations share StationRenderer.
            event.registerBlockEntityRenderer(ModRegistry.STATION_ENTITY.get(), ctx -> new StationRenderer());
            event.registerBlockEntityRenderer(ModRegistry.COURSE_STATION_ENTITY.get(), ctx -> new StationRenderer());
            event.registerBlockEntityRenderer(ModRegistry.COURSE_GATE_ENTITY.get(), ctx -> new CourseGateRenderer());
            event.registerBlockEntityRenderer(ModRegistry.SCOREBOARD_ENTITY.get(), ctx -> new ScoreboardRenderer());
            // Carrier and hanging target are entities, so they go through registerEntityRenderer
            // with a constructor reference rather than a block-entity lambda.
            event.registerEntityRenderer(ModRegistry.TARGET_CARRIER.get(), CarrierRenderer::new);
            event.registerEntityRenderer(ModRegistry.HANGING_TARGET.get(), HangingTargetRenderer::new);
        });

        // range targets, stations, the gate, the scoreboard and paper targets render in hand
        // through the range item renderer
        modBus.addListener((RegisterClientExtensionsEvent event) -> {
            // One extension object serves every range item.
            event.registerItem(new IClientItemExtensions() {
                // Called each time one of these items is drawn with a custom renderer, returning
                // whatever RangeItemRenderer.get supplies.
                @Override
                public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                    return RangeItemRenderer.get();
                }
            }, Stream.concat(
                    Stream.concat(
                            ModRegistry.TARGETS.values().stream()
                                    .map(b -> b.get().asItem()),
                            Stream.of(
                                    ModRegistry.RANGE_STATION_ITEM.get(),
                                    ModRegistry.RANGE_STATION_DESK_ITEM.get(),
                                    ModRegistry.RANGE_STATION_WALL_ITEM.get(),
                                    ModRegistry.COURSE_STATION_ITEM.get(),
                                    ModRegistry.COURSE_STATION_DESK_ITEM.get(),
                                    ModRegistry.COURSE_STATION_WALL_ITEM.get(),
                                    ModRegistry.COURSE_GATE_ITEM.get(),
                                    ModRegistry.RANGE_SCOREBOARD_ITEM.get())),
                    ModRegistry.PAPER_TARGETS.values().stream()
                            .map(p -> p.get())).toArray(Item[]::new));
        });

        // Binds each menu type to the screen opened on the client when the server opens that menu.
        modBus.addListener((RegisterMenuScreensEvent event) -> {
            event.register(ModRegistry.GUN_BENCH_MENU.get(), GunBenchScreen::new);
            // The cast fixes the menu and screen type parameters so the generic register call
            // accepts the FittingScreen lambda.
            event.register(ModRegistry.FITTING_MENU.get(), (MenuScreens.ScreenConstructor<
                    FittingMenu, FittingScreen>)
                    (menu, inventory, title) -> new FittingScreen(menu, inventory, title));
        });

        // A second listener for the same event; both run, and each item below is passed to exactly
        // one registerItem call.
        modBus.addListener((RegisterClientExtensionsEvent event) -> {
            event.registerItem(new IClientItemExtensions() {
                @Override
                public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                    return GunRenderer.get();
                }

                // Decides how the holder's arms are posed in third person while a gun is in hand.
                @Override
                public HumanoidModel.ArmPose getArmPose(
                        LivingEntity holder, InteractionHand hand, ItemStack stack) {
                    // While GunHands.drawing is set the arms are left unposed.
                    if (GunHands.drawing) return HumanoidModel.ArmPose.EMPTY;
                    // Pistols take the bow pose and every other gun the crossbow hold; a stack
                    // whose item is not a GunItem also falls to the crossbow hold.
                    return stack.getItem() instanceof GunItem g && g.gun.pistol()
                            ? HumanoidModel.ArmPose.BOW_AND_ARROW
                            : HumanoidModel.ArmPose.CROSSBOW_HOLD;
                }
            }, ModRegistry.GUNS.values().stream()
                    .map(DeferredHolder::get)
                    .toArray(Item[]::new));
            // Attachment items share the gun renderer but keep the default arm pose, since this
            // extension does not override getArmPose.
            event.registerItem(new IClientItemExtensions() {
                @Override
                public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                    return GunRenderer.get();
                }
            }, ModRegistry.ATTACHMENT_ITEMS.values().stream()
                    .map(DeferredHolder::get)
                    .toArray(Item[]::new));
            // These five tools share ToolRenderer, which looks up each item's mesh from its
            // registry path; apart from the Geiger counter's own offsets, rotation and flat
            // third-person carry, they get the same positioning.
            event.registerItem(new IClientItemExtensions() {
                @Override
                public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                    return ToolRenderer.get();
                }
            }, ModRegistry.RADAR_GUN.get(),
                    ModRegistry.LASER_DESIGNATOR.get(),
                    ModRegistry.GEIGER_COUNTER.get(),
                    ModRegistry.ORBITAL_UPLINK.get(),
                    ModRegistry.RANGE_REMOTE.get());
            // The rocket launcher is registered alone so it can force the two-handed crossbow
            // pose; ToolRenderer also skips the third-person 2x scale and uses its own
            // first-person offset for it.
            event.registerItem(new IClientItemExtensions() {
                @Override
                public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                    return ToolRenderer.get();
                }

                @Override
                public HumanoidModel.ArmPose getArmPose(
                        LivingEntity holder, InteractionHand hand, ItemStack stack) {
                    return HumanoidModel.ArmPose.CROSSBOW_HOLD;
                }
            }, ModRegistry.ROCKET_LAUNCHER.get());
            // The bench item is drawn through its own in-hand renderer rather than the
            // block-entity one.
            event.registerItem(new IClientItemExtensions() {
                @Override
                public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                    return BenchRenderer.InHand.get();
                }
            }, ModRegistry.GUN_BENCH.get().asItem());
        });
        // Game-bus listeners: each method reference's parameter type picks the event it receives,
        // so a handler such as Tracers::render is called for every render stage and filters on its
        // own.
        NeoForge.EVENT_BUS.addListener(GunInput::onTick);
        NeoForge.EVENT_BUS.addListener(GunInput::onClick);
        NeoForge.EVENT_BUS.addListener(GunView::onTick);
        NeoForge.EVENT_BUS.addListener(GunView::onRenderHand);
        NeoForge.EVENT_BUS.addListener(GunView::onFov);
        NeoForge.EVENT_BUS.addListener(GunView::onFovModifier);
        NeoForge.EVENT_BUS.addListener(GunView::onPlayerTurn);
        NeoForge.EVENT_BUS.addListener(GunHud::onVanillaLayer);
        NeoForge.EVENT_BUS.addListener(Tracers::render);
        NeoForge.EVENT_BUS.addListener(Lasers::render);
        // Checks every relic; for the matching one it adds a gray general line, then a dark gray
        // line keyed by the relic's map name, so a relic named "x" reads
        // tooltip.arsenal_of_weapons.relic.x.
        NeoForge.EVENT_BUS.addListener((ItemTooltipEvent event) ->
                ModRegistry.RELICS.forEach((name, relic) -> {
                    // Returning here only skips this relic; the loop goes on to the next entry.
                    if (!event.getItemStack().is(relic.get())) return;
                    event.getToolTip().add(Component
                            .translatable("tooltip.arsenal_of_weapons.relic")
                            .withStyle(ChatFormatting.GRAY));
                    event.getToolTip().add(Component
                            .translatable("tooltip.arsenal_of_weapons.relic." + name)
                            .withStyle(ChatFormatting.DARK_GRAY));
                }));
        // anyMatch stops at the first orbital part the stack matches, so the line is added at most
        // once per tooltip.
        NeoForge.EVENT_BUS.addListener((ItemTooltipEvent event) -> {
            if (ModRegistry.ORBITAL_PARTS.values().stream()
                    .anyMatch(p -> event.getItemStack().is(p.get()))) {
                event.getToolTip().add(Component
                        .translatable("tooltip.arsenal_of_weapons.orbital_part")
                        .withStyle(ChatFormatting.GRAY));
            }
        });
        NeoForge.EVENT_BUS.addListener(Casings::render);
        NeoForge.EVENT_BUS.addListener(Placement::render);
        NeoForge.EVENT_BUS.addListener(BlastFx::render);
        // The Geiger listener is registered here, while its HUD layer was added in the GUI layer
        // registration.
        NeoForge.EVENT_BUS.addListener(Geiger::tick);
        // Binoculars hooks tick, FOV, turning, hand rendering and vanilla layers; ToolRenderer
        // also checks Binoculars.looking() and draws no first-person tool while it is true.
        NeoForge.EVENT_BUS.addListener(Binoculars::onTick);
        NeoForge.EVENT_BUS.addListener(Binoculars::onFov);
        NeoForge.EVENT_BUS.addListener(Binoculars::onPlayerTurn);
        NeoForge.EVENT_BUS.addListener(Binoculars::onRenderHand);
        NeoForge.EVENT_BUS.addListener(Binoculars::onVanillaLayer);
        NeoForge.EVENT_BUS.addListener(BlastFx::onCameraAngles);
        NeoForge.EVENT_BUS.addListener(OrbitalAim::onTick);
        NeoForge.EVENT_BUS.addListener(OrbitalAim::render);
        NeoForge.EVENT_BUS.addListener(OrbitalFx::render);
        // orbital effects advance on the client tick
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post event) ->
                OrbitalFx.tick());
        // OrbitalCamera registers for frames, ticks, movement, turning, hand rendering, HUD
        // layers, fog and fog colour.
        NeoForge.EVENT_BUS.addListener(OrbitalCamera::onFrame);
        NeoForge.EVENT_BUS.addListener(OrbitalCamera::onTick);
        NeoForge.EVENT_BUS.addListener(OrbitalCamera::onMovement);
        NeoForge.EVENT_BUS.addListener(OrbitalCamera::onTurn);
        NeoForge.EVENT_BUS.addListener(OrbitalCamera::onRenderHand);
        NeoForge.EVENT_BUS.addListener(OrbitalCamera::onLayer);
        NeoForge.EVENT_BUS.addListener(OrbitalCamera::onFog);
        NeoForge.EVENT_BUS.addListener(OrbitalCamera::onFogColour);
        // note which player the gun renderer is drawing for, and clear it afterwards
        NeoForge.EVENT_BUS.addListener((RenderPlayerEvent.Pre event) -> {
            // Item rendering only receives the stack, so the player being drawn and its partial
            // tick are published in static fields just before that player's model renders.
            GunRenderer.holder = event.getEntity();
            GunRenderer.partial = event.getPartialTick();
        });
        // Cleared after each player draw so item renders outside a player draw find no holder left
        // over from the previous player.
        NeoForge.EVENT_BUS.addListener((RenderPlayerEvent.Post event) ->
                GunRenderer.holder = null);
    }
}
