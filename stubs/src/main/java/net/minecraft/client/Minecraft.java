// A stand-in for Minecraft's net.minecraft.client.Minecraft, written for this mod's tests; not Minecraft itself.
package net.minecraft.client;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.client.event.CalculatePlayerTurnEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ComputeFovModifierEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.common.NeoForge;

/** The client: its level, player and screen, settings, HUD, renderers and managers; {@link #tick} and {@link #renderFrame} run it. */
public class Minecraft {
    private static Minecraft instance;

    public ClientLevel level;
    public LocalPlayer player;
    public Screen screen;
    public HitResult hitResult;
    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui = new Gui(this);
    public final MultiPlayerGameMode gameMode = new MultiPlayerGameMode();
    public final GameRenderer gameRenderer = new GameRenderer();
    public final List<ResourceManagerReloadListener> reloadListeners = new ArrayList<>();
    public int guiWidth = 480, guiHeight = 270, mouseX, mouseY;
    /** Fog distances and colour of the last frame. */
    public float fogStart, fogEnd, fogRed, fogGreen, fogBlue;
    private Entity cameraEntity;
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final ResourceManager resourceManager = new ResourceManager("assets");
    private final TextureManager textureManager = new TextureManager(resourceManager);
    private final SoundManager soundManager = new SoundManager();
    private final ToastComponent toasts = new ToastComponent();

    /**
     * Made on first use; the game sets its single instance once at startup instead.
     */
    public static synchronized Minecraft getInstance() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    public RenderBuffers renderBuffers() { return renderBuffers; }
    public EntityModelSet getEntityModels() { return entityModels; }
    public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() { return blockEntityRenderDispatcher; }
    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }
    public ResourceManager getResourceManager() { return resourceManager; }
    public TextureManager getTextureManager() { return textureManager; }
    public SoundManager getSoundManager() { return soundManager; }
    public ToastComponent getToasts() { return toasts; }

    /**
     * Any pause screen pauses here; the game also requires a local server that is not opened to
     * others.
     */
    public boolean isPaused() { return screen != null && screen.isPauseScreen(); }
    public Entity getCameraEntity() { return cameraEntity != null ? cameraEntity : player; }
    public void setCameraEntity(Entity entity) { cameraEntity = entity; }

    /** Replaces the screen in front: the old one is told it was removed, the new one is sized and built. */
    public void setScreen(Screen next) {
        // Swaps screens without NeoForge's screen opening and closing events, so no listener can
        // replace or cancel the new screen.
        Screen old = screen;
        screen = next;
        if (old != null) old.removed();
        if (next != null) next.init(this, guiWidth, guiHeight);
    }

    /** Runs every listener added by RegisterClientReloadListenersEvent against the client's resources. */
    public void reloadResourcePacks() { for (ResourceManagerReloadListener l : reloadListeners) l.onResourceManagerReload(resourceManager); }

    private static <T extends Event> T post(T event) { return NeoForge.EVENT_BUS.post(event); }

    /** One client tick: the screen, the HUD, the level (unless paused), what the player looks at, the attack, use and perspective keys (when no screen is open) and the movement input. */
    public void tick() {
        post(new ClientTickEvent.Pre());
        if (screen != null) screen.tick();
        gui.tick();
        if (level != null && !isPaused()) level.tickEntities();
        if (player != null && level != null) {
            pick();
            if (screen == null) {
                while (options.keyAttack.consumeClick()) interact(options.keyAttack);
                while (options.keyUse.consumeClick()) interact(options.keyUse);
                while (options.keyPerspective.consumeClick()) options.setCameraType(options.getCameraType().next());
            }
            post(new MovementInputUpdateEvent(player, player.input));
        }
        post(new ClientTickEvent.Post());
    }

    /** What the player looks at within reach: the nearer of the block and the entity in the way, as {@link #hitResult}. */
    private void pick() {
        HitResult block = player.pick(4.5, 1, false);
        Vec3 eye = player.getEyePosition(1), way = player.getViewVector(1).scale(3);
        EntityHitResult entity = ProjectileUtil.getEntityHitResult(level, player, eye, eye.add(way),
                player.getBoundingBox().expandTowards(way.x, way.y, way.z).inflate(1), e -> !e.isSpectator() && e.isPickable());
        hitResult = entity != null && entity.getLocation().distanceToSqr(eye) < block.getLocation().distanceToSqr(eye) ? entity : block;
    }

    /** The attack or use key acting: unless a listener cancels it, the hand swings and the game mode acts. */
    private void interact(KeyMapping key) {
        InputEvent.InteractionKeyMappingTriggered event = post(new InputEvent.InteractionKeyMappingTriggered(key, InteractionHand.MAIN_HAND));
        gameMode.interacted(key == options.keyAttack, event.isCanceled(), event.shouldSwingHand());
    }

    /** The mouse moving the player's view by dx, dy, scaled by the sensitivity that CalculatePlayerTurnEvent leaves. */
    public void turnPlayer(double dx, double dy) {
        double s = post(new CalculatePlayerTurnEvent(options.sensitivity)).getMouseSensitivity() * 0.6 + 0.2;
        double k = s * s * s * 8 * 0.15;
        if (player == null) return;
        player.setYRot(player.getYRot() + (float) (dx * k));
        player.setXRot(Math.max(-90, Math.min(90, player.getXRot() + (float) (dy * k))));
    }

    /** Draws one frame: the view's events, the world's stages, the hands, the HUD and the screen. Returns what was drawn on the GUI. */
    public GuiGraphics renderFrame(float partial) {
        DeltaTracker delta = new DeltaTracker(partial);
        post(new RenderFrameEvent.Pre(delta));
        GuiGraphics g = new GuiGraphics(this, renderBuffers.bufferSource());
        Entity eye = getCameraEntity();
        if (level != null && eye != null) {
            renderLevel(delta, eye, partial);
            gui.render(g, delta);
        }
        if (screen != null) screen.render(g, mouseX, mouseY, partial);
        renderBuffers.bufferSource().endBatch();
        post(new RenderFrameEvent.Post(delta));
        return g;
    }

    private void renderLevel(DeltaTracker delta, Entity eye, float partial) {
        Camera camera = gameRenderer.getMainCamera();
        camera.setup(eye, partial);
        ViewportEvent.ComputeCameraAngles angles = post(new ViewportEvent.ComputeCameraAngles(camera, partial, camera.getYRot(), camera.getXRot(), 0));
        // Any roll set on ComputeCameraAngles is dropped, as setRotation takes only yaw and pitch;
        // NeoForge applies the roll to the view.
        camera.setRotation(angles.getYaw(), angles.getPitch());
        // The modifier always starts at 1, not from the player's sprinting, flying or item use as
        // in the game.
        float modifier = player == null ? 1 : post(new ComputeFovModifierEvent(player, 1)).getNewFovModifier();
        gameRenderer.fov = post(new ViewportEvent.ComputeFov(camera, partial, options.fov * modifier, true)).getFOV();
        float far = options.getEffectiveRenderDistance() * 16;
        ViewportEvent.RenderFog fog = post(new ViewportEvent.RenderFog(camera, partial, far * 0.9f, far));
        fogStart = fog.isCanceled() ? fog.getNearPlaneDistance() : far * 0.9f;
        fogEnd = fog.isCanceled() ? fog.getFarPlaneDistance() : far;
        // Fog colour starts from a fixed value, not from the biome, time of day or weather.
        ViewportEvent.ComputeFogColor colour = post(new ViewportEvent.ComputeFogColor(camera, partial, 0.5f, 0.7f, 1f));
        fogRed = colour.getRed(); fogGreen = colour.getGreen(); fogBlue = colour.getBlue();
        boolean firstPerson = eye == player && options.getCameraType().isFirstPerson();
        MultiBufferSource.BufferSource buffers = renderBuffers.bufferSource();
        PoseStack pose = new PoseStack();
        Vec3 at = camera.getPosition();
        entityRenderDispatcher.camera = camera;
        // Only entities and block entities that have renderers are drawn, always at full
        // brightness, with no terrain, sky or particles.
        for (Entity e : level.entitiesForRendering()) {
            if (e == eye && firstPerson) continue;
            Vec3 p = e.getPosition(partial).subtract(at);
            pose.pushPose();
            pose.translate(p.x, p.y, p.z);
            renderEntity(e, partial, pose, buffers);
            pose.popPose();
        }
        for (LevelChunk chunk : level.loadedChunks())
            for (BlockEntity be : List.copyOf(chunk.getBlockEntities().values())) {
                pose.pushPose();
                pose.translate(be.getBlockPos().getX() - at.x, be.getBlockPos().getY() - at.y, be.getBlockPos().getZ() - at.z);
                renderBlockEntity(be, partial, pose, buffers);
                pose.popPose();
            }
        // Only three of NeoForge's stages are posted, with the buffers flushed after the first.
        post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_ENTITIES, pose, delta, camera));
        buffers.endBatch();
        post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_PARTICLES, pose, delta, camera));
        post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_LEVEL, pose, delta, camera));
        if (firstPerson)
            for (InteractionHand hand : InteractionHand.values()) {
                PoseStack handPose = new PoseStack();
                if (!post(new RenderHandEvent(hand, handPose, buffers, LightTexture.FULL_BRIGHT, partial, 0)).isCanceled())
                    renderItem(player.getItemInHand(hand), hand == InteractionHand.MAIN_HAND ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND : ItemDisplayContext.FIRST_PERSON_LEFT_HAND, handPose, buffers);
            }
        buffers.endBatch();
    }

    private <E extends Entity> void renderEntity(E e, float partial, PoseStack pose, MultiBufferSource.BufferSource buffers) {
        EntityRenderer<? super E> renderer = entityRenderDispatcher.getRenderer(e);
        if (renderer == null) return;
        // Cancelling RenderPlayerEvent.Pre does not stop the player being drawn here, unlike
        // NeoForge.
        if (e instanceof Player p) post(new RenderPlayerEvent.Pre(p, partial));
        renderer.render(e, e.getYRot(), partial, pose, buffers, LightTexture.FULL_BRIGHT);
        if (e instanceof Player p) {
            // Only the main-hand item is drawn in third person; the game also draws the offhand
            // item.
            renderItem(p.getMainHandItem(), ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, pose, buffers);
            post(new RenderPlayerEvent.Post(p, partial));
        }
    }

    private <B extends BlockEntity> void renderBlockEntity(B be, float partial, PoseStack pose, MultiBufferSource.BufferSource buffers) {
        BlockEntityRenderer<B> renderer = blockEntityRenderDispatcher.getRenderer(be);
        if (renderer != null) renderer.render(be, partial, pose, buffers, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
    }

    /** Draws an item through its own renderer (from its client extensions), if it has one. */
    public void renderItem(ItemStack stack, ItemDisplayContext context, PoseStack pose, MultiBufferSource buffers) {
        // Items without a custom renderer draw nothing here; the game draws their baked models
        // instead.
        BlockEntityWithoutLevelRenderer renderer = stack.isEmpty() ? null : IClientItemExtensions.of(stack.getItem()).getCustomRenderer();
        if (renderer != null) renderer.renderByItem(stack, context, pose, buffers, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
    }
}
