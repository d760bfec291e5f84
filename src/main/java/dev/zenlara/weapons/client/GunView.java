package dev.zenlara.weapons.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.zenlara.weapons.client.mesh.Mesh;
import dev.zenlara.weapons.client.mesh.MeshPose;
import dev.zenlara.weapons.client.mesh.MeshRenderTypes;
import dev.zenlara.weapons.client.mesh.MeshRenderer;
import dev.zenlara.weapons.client.mesh.Meshes;
import dev.zenlara.weapons.core.ModRegistry;
import dev.zenlara.weapons.gun.Ammo;
import dev.zenlara.weapons.gun.Attachment;
import dev.zenlara.weapons.gun.Fitted;
import dev.zenlara.weapons.gun.Flashlight;
import dev.zenlara.weapons.gun.Gun;
import dev.zenlara.weapons.gun.GunItem;
import dev.zenlara.weapons.gun.Mount;
import dev.zenlara.weapons.gun.Stats;
import dev.zenlara.weapons.net.Net;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.CalculatePlayerTurnEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ComputeFovModifierEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Client-side gun view: aim zoom, recoil, sway, FOV, the in-hand render, and shot effects.
 */
public final class GunView {
    static float aim, aimO;
    private static float kick, kickO;
    private static float run, runO;
    private static float swingYaw, swingYawO;       // shoulder lag behind yaw changes
    private static float swingPitch, swingPitchO;   // shoulder lag behind pitch changes
    private static float lastYaw, lastPitch;
    /**
     * Starts at 100 so no recent shot is assumed.
     */
    private static float sinceShot = 100;
    /** Barrel spin angle, advanced each tick while the gun spins. */
    private static float barrels, barrelsO;
    private static Gun was;
    // how far the action is locked open (0..1)
    private static float lock, lockO;
    private static int emptied;                            // ticks the action stays locked after the last round
    private static float progressO = -1;
    private static boolean rounding;          // ROUNDS load: a round is being loaded
    private static int gap;
    private static boolean dry;               // the round-by-round load started from empty
    private static float loading, loadingO;   // eased round-loading progress
    private static float closing = 100;       // ticks since the action closed after loading from empty

    /** Recoil from the local player's own shot. */
    static void fired(Gun gun) {
        LocalPlayer player = Minecraft.getInstance().player;
        kick = 1;
        sinceShot = 0;
        closing = 100;
        // When no more than one burst is left, the action is held locked for 4 more ticks.
        if (GunItem.ammo(player.getMainHandItem()) <= gun.burst()) emptied = 4;
        float kicks = Stats.of(player.getMainHandItem()).kick(player);
        // muzzle climb is reduced while aiming
        player.setXRot(player.getXRot() - kicks * (0.55f + 0.45f * (1 - aim)));
        player.setYRot(player.getYRot() + (player.getRandom().nextFloat() - 0.5f) * kicks * 0.5f);
        // Taken after the kick, so next tick's swing does not read the recoil as a look movement.
        lastYaw = player.getYRot();
        lastPitch = player.getXRot();
    }

    /** Per-tick update of the shot effects and the view state. */
    static void onTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // While paused, effects and easing stay frozen.
        if (mc.isPaused()) return;
        Tracers.tick();
        Casings.tick();
        BlastFx.tick();

        LocalPlayer player = mc.player;
        Gun gun = GunInput.gun();
        if (player == null) {
            SHOTS.clear(); // no player: forget the shot times
            return;
        }

        ItemStack stack = player.getMainHandItem();
        int rounds = gun == null ? 0 : GunItem.ammo(stack);
        boolean reloading = gun != null && player.getCooldowns().isOnCooldown(stack.getItem());

        if (gun != was) {
            was = gun;
            rounding = false;
            loading = loadingO = 0;
            closing = 100;
            emptied = 0;
            progressO = -1;
            // A new gun that locks open and is empty starts fully open, not animating open.
            lock = gun != null && gun.locksOpen() && rounds == 0 ? 1 : 0;
            lockO = lock;
        }
        // No aim during a reload or round loading.
        float want = gun != null && GunInput.aiming && !reloading && !rounding ? 1 : 0;
        aimO = aim;
        // The rate is capped at 0.8 per tick so easing cannot overshoot. At handling 1 it closes
        // 40% of the gap each tick.
        aim += (want - aim) * Math.min(0.8f, 0.4f * (gun == null ? 1 : Stats.of(stack).handling));
        // Easing alone never reaches the target. The snap lets aim become exactly 0, which
        // onPlayerTurn relies on.
        if (Math.abs(want - aim) < 0.01f) aim = want;
        kickO = kick;
        kick *= 0.55f;
        runO = run;
        // The sprint pose needs no aim, no reload or loading, and more than 8 ticks since the
        // shot.
        run += ((player.isSprinting() && want == 0 && !reloading && !rounding && sinceShot > 8 ? 1 : 0) - run) * 0.3f;

        // The shoulder lags the look; the change since last tick is the swing.
        swingYawO = swingYaw;
        swingPitchO = swingPitch;
        // Wrapping keeps a turn across ±180° from reading as a near-360° swing. Pitch needs no
        // wrap. Both are clamped to ±12° before easing toward the change at 0.35 per tick.
        swingYaw += (Mth.clamp(Mth.wrapDegrees(player.getYRot() - lastYaw), -12, 12) - swingYaw) * 0.35f;
        swingPitch += (Mth.clamp(player.getXRot() - lastPitch, -12, 12) - swingPitch) * 0.35f;
        lastYaw = player.getYRot();
        lastPitch = player.getXRot();
        sinceShot++;
        // the action's cycling sound, a few ticks after the shot
        if (sinceShot == 4 && gun != null) {
            String worked = switch (gun.action) {
                case PUMP -> "pump";
                case LEVER -> "lever";
                case TURN_BOLT -> "bolt";
                default -> null;
            };
            if (worked != null) mc.getSoundManager().play(
                SimpleSoundInstance.forUI(ModRegistry.sound(worked), 1, 0.7f));
        }

        barrelsO = barrels;
        if (gun != null && gun.spinUp() > 0) barrels += 55f * GunInput.spin / gun.spinUp();

        if (emptied > 0) emptied--;
        // locked open while empty or just emptied, but not during a magazine reload
        boolean held = gun != null && gun.locksOpen()
            && (rounds == 0 || emptied > 0)
            && !(reloading && gun.load == Gun.Load.MAGAZINE);
        lockO = lock;
        // 0.5 per tick: opening or closing takes 2 ticks.
        lock = held ? Math.min(1, lock + 0.5f) : Math.max(0, lock - 0.5f);

        // ROUNDS: loading lasts while the cooldown runs
        if (gun != null && gun.load == Gun.Load.ROUNDS && reloading) {
            // Whether the load started empty is fixed when it begins.
            if (!rounding) dry = rounds == 0;
            rounding = true;
            gap = 0;
        } else if (rounding && ++gap > 2) {
            // after a short gap the load is over; a pump or lever loaded from empty closes
            rounding = false;
            if (dry && gun != null && (gun.action == Gun.Action.PUMP || gun.action == Gun.Action.LEVER))
                closing = 0;
        }
        loadingO = loading;
        // Rising takes 4 ticks and falling about 5.
        loading = Mth.clamp(loading + (rounding ? 0.25f : -0.22f), 0, 1);
        closing++;
        // a revolver spills its casings as the reload passes this point
        float progress = reloading ? reloadProgress(player, stack.getItem(), 0) : -1;
        // Fires once per reload as progress crosses 0.27. progressO must already be non-negative,
        // so a reload first seen past that point spills nothing.
        if (gun != null && gun.drill() == Gun.Drill.REVOLVER
            && progressO >= 0 && progressO < GunMotion.EJECT && progress >= GunMotion.EJECT)
            spill(player, gun);
        progressO = progress;

        // keep the shot-time map bounded
        if (SHOTS.size() > 256) SHOTS.clear();
    }

    static void onFov(ViewportEvent.ComputeFov event) {
        if (!event.usedConfiguredFov()) return;
        Gun gun = GunInput.gun();
        float aimed = Mth.lerp((float) event.getPartialTick(), aimO, aim);
        // Zoom 4 at half aim divides by 2.5: 70 becomes 28.
        if (gun != null && aimed > 0) event.setFOV(event.getFOV() / Mth.lerp(aimed, 1, held().zoom));
        worldFov = (float) event.getFOV();
    }

    /** Lowers the mouse sensitivity while zoomed in. */
    static void onPlayerTurn(CalculatePlayerTurnEvent event) {
        Gun gun = GunInput.gun();
        if (gun == null || aim <= 0) return;
        var zoom = Mth.lerp(aim, 1f, held().zoom);
        // The game turns the view by the cube of (sensitivity × 0.6 + 0.2), so dividing that base
        // by the cube root of the zoom divides turn speed by the zoom itself. Then it maps back to
        // a sensitivity value. At zoom 8 and sensitivity 0.5: 0.5 / 2 = 0.25, giving (0.25 − 0.2)
        // / 0.6 ≈ 0.083, which turns one eighth as fast.
        event.setMouseSensitivity(((event.getMouseSensitivity() * 0.6 + 0.2) / Math.cbrt(zoom) - 0.2) / 0.6);
    }

    /** Hung guns keep the FOV from changing with movement. */
    static void onFovModifier(ComputeFovModifierEvent event) {
        Gun gun = GunInput.gun();
        // A modifier of 1 cancels the sprint and speed FOV changes.
        if (gun != null && gun.hung()) event.setNewFovModifier(1);
    }

    static float worldFov = 70;

    /** How far the gun is raised toward the sight line; hung guns barely lift. */
    private static float raised(Gun gun, float aimed) { return gun.hung() ? 0.25f * aimed : aimed; }

    /**
     * Elbow position for one arm: moved up for pistols while aiming, and pulled in while the
     * gun is being worked.
     */
    private static Vector3f arm(Gun gun, boolean right, float aimed, float working) {
        Vector3f at = right ? new Vector3f(0.10f, -0.14f, 0.26f) : new Vector3f(-0.17f, -0.13f, 0.22f);
        if (gun.pistol())
            at.lerp(right ? new Vector3f(0.10f, -0.30f, 0.07f) : new Vector3f(-0.13f, -0.30f, 0.07f), aimed);
        return at.lerp(right ? new Vector3f(0.20f, -0.26f, 0.10f) : new Vector3f(-0.16f, -0.28f, 0.08f), working);
    }

    /** Hip position, nudged when an open optic is fitted. */
    private static Vector3f hip(Gun gun, Fitted fitted) {
        Vector3f hip = hip(gun);
        return fitted.get(Mount.OPTIC) != null && gun.fit().open(Mount.OPTIC, fitted)
            ? hip.add(0.01f, -0.012f, -0.05f) : hip;
    }

    /** Base hip position by kind of gun. */
    private static Vector3f hip(Gun gun) {
        if (gun.pistol()) return new Vector3f(0.10f, -0.06f, 0.12f);
        if (gun.hung()) return new Vector3f(0.13f, -0.13f, -0.02f);
        return new Vector3f(0.085f, -0.065f, 0.03f);
    }

    /** The animation inputs for this moment. */
    private static GunMotion.Doing doing(LocalPlayer player, Gun gun, ItemStack stack, float partial) {
        float since = sinceShot + partial;
        float reload = reloadProgress(player, stack.getItem(), partial);
        boolean byRound = gun.load == Gun.Load.ROUNDS;
        // a round-by-round load still counts as a finished reload during the gap
        if (byRound && reload < 0 && rounding) reload = 1;
        return new GunMotion.Doing(
            since, Math.min(since, closing + partial), reload,
            byRound ? Mth.lerp(partial, loadingO, loading) : 0,
            Mth.lerp(partial, lockO, lock),
            byRound ? dry : GunItem.ammo(stack) == 0,
            Mth.lerp(partial, barrelsO, barrels));
    }

    static void onRenderHand(RenderHandEvent event) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null || event.getHand() != InteractionHand.MAIN_HAND) return;
        if (!(player.getMainHandItem().getItem() instanceof GunItem item)) return;
        // Cancelled before the mesh check, so a gun without a mesh draws no hand at all.
        event.setCanceled(true);

        Gun gun = item.gun;
        float partial = event.getPartialTick();
        float aimed = Mth.lerp(partial, aimO, aim);
        Stats stats = held();
        // Cleared every frame, so a beam from an earlier frame is never reused.
        beamWay = null;
        beamFrom = null;

        // without a mesh nothing is drawn
        Mesh mesh = Meshes.get(Meshes.id("gun", gun.id));
        if (mesh == null) return;

        // model-view times the hand pose, for drawing the beams later
        Matrix4f bob = new Matrix4f(RenderSystem.getModelViewMatrix()).mul(event.getPoseStack().last().pose());

        float back = Mth.lerp(partial, kickO, kick);
        float running = Mth.lerp(partial, runO, run) * (1 - aimed);
        // sway is damped while aiming
        float loose = 1 - 0.7f * aimed;

        Vector3f hip = hip(gun, stats.fitted).mul(1 - raised(gun, aimed));
        Vector3f sight = sight(mesh, gun, stats.fitted, aimed);
        var frame = GunMotion.frame(mesh, gun, doing(player, gun, player.getMainHandItem(), partial));
        // During a reload the round stays visible.
        if (gun.launcher() && GunItem.ammo(player.getMainHandItem()) == 0
            && !player.getCooldowns().isOnCooldown(player.getMainHandItem().getItem()))
            frame.pose.hide("mag", true); // an empty launcher is drawn without its round
        // attachments' hand-driven moves go into the same pose
        Fittings.hand(frame, mesh, gun, stats.fitted);
        Vector3f grip = held(mesh.point("grip"), sight);
        Vector3f brought = brought(frame, mesh, hip, sight);
        Matrix4f tilt = new Matrix4f().translate(brought)
            .rotateAround(frame.turn(), grip.x, grip.y, grip.z);
        MultiBufferSource buffers = event.getMultiBufferSource();
        int light = event.getPackedLight();
        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        pose.translate(hip.x - running * 0.03f, hip.y - running * 0.05f - event.getEquipProgress() * 0.5f,
            hip.z + back * 0.035f);
        pose.mulPose(Axis.XP.rotationDegrees(back * stats.kick(player) * 0.9f - running * 12
            + Mth.lerp(partial, swingPitchO, swingPitch) * 0.5f * loose));
        pose.mulPose(Axis.YP.rotationDegrees((1 - aimed) * 2.5f + running * 28
            + Mth.lerp(partial, swingYawO, swingYaw) * 0.5f * loose));

        // hand positions, taken from the animated frame
        Vector3f firing = tilt.transformPosition(held(frame.firing, sight));
        Vector3f other = tilt.transformPosition(held(frame.other, sight)).add(frame.away);

        // the gun itself, in model units about the sight
        pose.pushPose();
        pose.translate(brought.x, brought.y, brought.z);
        pose.rotateAround(frame.turn(), grip.x, grip.y, grip.z);
        // Model units are hundredths of a block. The 180° yaw and the sight shift put the sight at
        // the origin, matching the X and Z mirror in held().
        pose.scale(0.01f, 0.01f, 0.01f);
        pose.mulPose(Axis.YP.rotationDegrees(180));
        pose.translate(-sight.x, -sight.y, -sight.z);

        // laser or light: beam origin and direction in view space
        Vector3f emitter = stats.laser || stats.light ? Fittings.laser(mesh, gun, stats.fitted) : null;
        if (emitter != null) {
            // The resting pose has no kick, sway, run or equip offset, and uses the same 2.5° hip
            // yaw as the hand pose. So the beam direction comes from where the view's forward line
            // crosses the gun at rest, then follows the live pose.
            Matrix4f rest = new Matrix4f().translate(hip)
                .rotateY((1 - aimed) * 2.5f * Mth.DEG_TO_RAD).scale(0.01f).rotateY(Mth.PI)
                .translate(-sight.x, -sight.y, -sight.z);
            Vector3f along = rest.invert().transformPosition(new Vector3f(0, 0, -64)).sub(emitter).normalize();
            Matrix4f now = new Matrix4f(RenderSystem.getModelViewMatrix()).mul(pose.last().pose());
            beamFrom = now.transformPosition(new Vector3f(emitter));
            beamWay = now.transformPosition(new Vector3f(emitter).add(along.mul(100)))
                .sub(beamFrom).normalize();
        }
        MeshPose dressed = Fittings.dress(mesh, frame.pose, gun, stats.fitted, stats.flash);
        // aiming through a fitted optic: its glass is drawn as a see-through window
        float[] glass = stats.sight == Attachment.Sight.IRONS || aimed <= 0.5f ? null
            : Fittings.reticle(mesh, gun, stats.fitted);
        // The window is flushed at once, before the gun meshes. It needs a BufferSource to flush,
        // so other buffer sources get no window.
        if (glass != null && buffers instanceof MultiBufferSource.BufferSource batches) {
            VertexConsumer window = batches.getBuffer(MeshRenderTypes.WINDOW);
            Matrix4f at = pose.last().pose();
            // glass holds centre x, centre y, depth and radius. The window sits 0.02 model units
            // in front of the glass.
            float r = glass[3], z = glass[2] + 0.02f;
            if (stats.sight == Attachment.Sight.HOLO) {
                // square window as two triangles
                window.addVertex(at, glass[0] - r, glass[1] - r, z);
                window.addVertex(at, glass[0] + r, glass[1] - r, z);
                window.addVertex(at, glass[0] + r, glass[1] + r, z);
                window.addVertex(at, glass[0] - r, glass[1] - r, z);
                window.addVertex(at, glass[0] + r, glass[1] + r, z);
                window.addVertex(at, glass[0] - r, glass[1] + r, z);
            } else {
                // round window as a triangle fan
                int SEG = 32;
                for (int k = 0; k < SEG; k++) {
                    float a0 = k * Mth.TWO_PI / SEG, a1 = (k + 1) * Mth.TWO_PI / SEG;
                    window.addVertex(at, glass[0], glass[1], z);
                    window.addVertex(at, glass[0] + r * Mth.cos(a0), glass[1] + r * Mth.sin(a0), z);
                    window.addVertex(at, glass[0] + r * Mth.cos(a1), glass[1] + r * Mth.sin(a1), z);
                }
            }
            batches.endBatch(MeshRenderTypes.WINDOW);
        }
        MeshRenderer.draw(mesh, dressed, pose, buffers, light, OverlayTexture.NO_OVERLAY, null);
        Fittings.draw(mesh, dressed, gun, stats.fitted, pose, buffers, light, OverlayTexture.NO_OVERLAY);
        if (glass != null) Reticles.inGlass(stats.sight, pose, buffers, glass,
            glass[2] - sight.z, (aimed - 0.5f) / 0.4f);
        pose.popPose();
        GunHands.draw(pose, buffers, light, player, true,
            firing.add(0.004f, -0.006f, 0.012f), arm(gun, true, aimed, frame.bring));
        GunHands.draw(pose, buffers, light, player, false,
            other.add(-0.004f, -0.008f, 0.01f), arm(gun, false, aimed, frame.bring));
        pose.popPose();

        // flush the hand's quads, then draw the beams over them
        int beams = beamFrom == null ? 0 : Flashlight.beams(player.getMainHandItem());
        if (beams != 0 && buffers instanceof MultiBufferSource.BufferSource batches) {
            // Flushes everything so the hand is drawn before the beams.
            batches.endBatch();
            Lasers.inHand(batches, bob, beamFrom, beamWay, beams);
        }
    }

    /** Offset that moves the frame's focus toward its target, scaled by how far the bring has gone. */
    private static Vector3f brought(GunMotion.Frame frame, Mesh mesh, Vector3f hip, Vector3f sight) {
        if (frame.bring <= 0) return new Vector3f();
        Vector3f grip = held(mesh.point("grip"), sight);
        Vector3f now = new Matrix4f().rotateAround(frame.turn(), grip.x, grip.y, grip.z)
            .transformPosition(held(frame.focus, sight)).add(hip);
        // bring scales the move. At 0.5 the focus travels halfway to the target.
        return new Vector3f(frame.target).sub(now).mul(frame.bring);
    }

    /** A mesh point relative to the sight, mirrored on X and Z and scaled from model units to blocks. */
    private static Vector3f held(Vector3f spot, Vector3f sight) {
        // For example, a point 10 units right of the sight ends at x = −0.1 blocks.
        return new Vector3f(-(spot.x - sight.x), spot.y - sight.y, -(spot.z - sight.z)).mul(0.01f);
    }

    /**
     * A mesh point carried through the same transforms as the in-hand render, then laid on the
     * player's right, up and look axes around the eye.
     */
    private static Vec3 inWorld(LocalPlayer player, Mesh mesh, Gun gun, Vector3f spot, float partial) {
        var frame = GunMotion.frame(mesh, gun, doing(player, gun, player.getMainHandItem(), partial));
        float aimed = Mth.lerp(partial, aimO, aim);
        float running = Mth.lerp(partial, runO, run) * (1 - aimed);
        Vector3f sight = sight(mesh, gun, Fitted.of(player.getMainHandItem()), aimed);
        Vector3f grip = held(mesh.point("grip"), sight);
        Vector3f hip = hip(gun, Fitted.of(player.getMainHandItem())).mul(1 - raised(gun, aimed));
        // Repeats the hand-render transforms with kick, swing and equip offset left out, giving
        // the settled position.
        Vector3f at = new Matrix4f()
            .translate(hip.x - running * 0.03f, hip.y - running * 0.05f, hip.z)
            .rotateX(-running * 12 * Mth.DEG_TO_RAD)
            .rotateY(((1 - aimed) * 2.5f + running * 28) * Mth.DEG_TO_RAD)
            .translate(brought(frame, mesh, hip, sight))
            .rotateAround(frame.turn(), grip.x, grip.y, grip.z)
            .transformPosition(held(spot, sight));
        Vec3 look = player.getViewVector(partial);
        Vec3 right = look.cross(new Vec3(0, 1, 0));
        // Looking straight up or down makes the cross product zero, so world X stands in.
        right = right.lengthSqr() < 1.0E-6 ? new Vec3(1, 0, 0) : right.normalize();
        return player.getEyePosition(partial)
            .add(right.scale(at.x))
            .add(right.cross(look).scale(at.y))
            .add(look.scale(-at.z));
    }

    /** Whether the shooter is the local player, in first person, holding this gun. */
    private static boolean ownView(Entity shooter, Gun gun) {
        Minecraft mc = Minecraft.getInstance();
        return shooter == mc.player && mc.options.getCameraType().isFirstPerson()
            && mc.player.getMainHandItem().getItem() instanceof GunItem item && item.gun == gun;
    }

    /**
     * Where a shot leaves from: the rendered muzzle in the local first-person view, otherwise
     * an estimate from the shooter's eye.
     */
    static Vec3 muzzle(Entity shooter, Gun gun, float partial) {
        Mesh mesh = Meshes.get(Meshes.id("gun", gun.id));
        if (ownView(shooter, gun) && mesh != null) {
            LocalPlayer player = Minecraft.getInstance().player;
            return inWorld(player, mesh, gun, Fittings.muzzle(mesh, gun, Fitted.of(player.getMainHandItem())), partial);
        }
        Vec3 eye = shooter.getEyePosition(partial);
        Vec3 look = shooter.getViewVector(partial);
        Vec3 right = look.cross(new Vec3(0, 1, 0));
        right = right.lengthSqr() < 1.0E-6 ? new Vec3(1, 0, 0) : right.normalize();
        // the mesh's grip-to-muzzle length sets the reach; without a mesh, 0.9 blocks
        double reach = mesh == null ? 0.9 : 0.5 + (double) 0.016f * (mesh.point("muzzle").z - mesh.point("grip").z);
        return eye.add(look.scale(reach)).add(right.scale(0.25)).add(right.cross(look).scale(-0.3));
    }

    /** The sight point, moved from the mesh's own sight to the fitted one as the gun is aimed. */
    private static Vector3f sight(Mesh mesh, Gun gun, Fitted fitted, float aimed) {
        return new Vector3f(mesh.point("sight")).lerp(Fittings.sight(mesh, gun, fitted), aimed);
    }

    /** The held item's stats. */
    static Stats held() {
        return Stats.of(Minecraft.getInstance().player.getMainHandItem());
    }

    /** Ejects six casings from the cylinder during a revolver reload, in first person. */
    private static void spill(LocalPlayer player, Gun gun) {
        Mesh mesh = Meshes.get(Meshes.id("gun", gun.id));
        if (mesh == null || !Minecraft.getInstance().options.getCameraType().isFirstPerson()) return;
        // Partial 1 because this runs on the tick, using the current tick's state.
        Vec3 from = inWorld(player, mesh, gun, mesh.pivot("cylinder").add(3.3f, -1.2f, -2.6f), 1);
        Vec3 look = player.getLookAngle();
        var random = player.getRandom();
        for (int i = 0; i < 6; i++) {
            Vec3 speed = look.scale(-0.02 - random.nextFloat() * 0.02)
                .add((random.nextFloat() - 0.5) * 0.03, -0.02, (random.nextFloat() - 0.5) * 0.03)
                .add(player.getDeltaMovement());
            // The third value runs 0, 0, 1, 1, 2, 2, so casings go in pairs.
            Casings.add(from, speed, i / 2, false);
        }
    }

    private static float reloadProgress(LocalPlayer player, Item item, float partial) {
        ItemCooldowns cooldowns = player.getCooldowns();
        // 0 at the start of the cooldown, 1 at its end, −1 when not on cooldown.
        return cooldowns.isOnCooldown(item) ? 1 - cooldowns.getCooldownPercent(item, partial) : -1;
    }

    /** Game time of each entity's last shot, by entity id. */
    private static final Map<Integer, Long> SHOTS = new HashMap<>();

    static float sinceShot(int entity, float partial) {
        Minecraft mc = Minecraft.getInstance();
        Long at = SHOTS.get(entity);
        // 100 matches the starting sinceShot, meaning long ago.
        return at == null || mc.level == null
            ? 100
            : mc.level.getGameTime() - at + partial;
    }

    /** Laser or light beam origin and direction in view space, set during the hand render. */
    static Vector3f beamFrom, beamWay;

    public static void onShot(Net.Shot shot) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        Entity shooter = mc.level.getEntity(shot.shooter());
        if (shooter == null) return;
        Gun gun = shot.gun();
        SHOTS.put(shot.shooter(), mc.level.getGameTime());

        Vec3 eye = shooter.getEyePosition(), look = shooter.getLookAngle();
        Vec3 right = look.cross(new Vec3(0, 1, 0));
        right = right.lengthSqr() < 1.0E-6 ? new Vec3(1, 0, 0) : right.normalize();
        Vec3 up = right.cross(look);
        Vec3 muzzle = muzzle(shooter, gun, 1);
        Mesh mesh = Meshes.get(Meshes.id("gun", gun.id));
        // the ejection port: from the rendered gun in first person, otherwise estimated
        Vec3 port = ownView(shooter, gun) && mesh != null
            ? inWorld(Minecraft.getInstance().player, mesh, gun, mesh.point("port"), 1)
            : eye.add(look.scale(0.45)).add(right.scale(0.30)).add(up.scale(-0.28));
        for (Vec3 end : shot.ends())
            Tracers.add(muzzle, end, gun.tracer(), shot.round().colour & 0xFFFFFF);

        // eject a casing from the port: down for a centred port, otherwise to the right and up
        if (mesh != null && mesh.hasPoint("port") && !gun.launcher()) {
            // A port on the mesh's centre line ejects downward.
            boolean under = mesh.point("port").x == 0;
            RandomSource random = shooter.getRandom();
            Vec3 speed = (under
                    ? up.scale(-0.08)
                    : right.scale(0.09 + random.nextFloat() * 0.04)
                        .add(up.scale(0.07 + random.nextFloat() * 0.04)))
                .add(look.scale(-0.03 + random.nextFloat() * 0.03))
                .add(shooter.getDeltaMovement());
            Casings.add(port, speed, GunMotion.caseDelay(gun), gun.ammo == Ammo.SHELL);
        }
    }

    private GunView() {}
}
