package dev.zenlara.weapons.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.zenlara.weapons.client.mesh.MeshRenderTypes;
import dev.zenlara.weapons.gun.Flashlight;
import dev.zenlara.weapons.gun.GunItem;
import dev.zenlara.weapons.net.Net;

import java.util.ArrayList;

import javax.annotation.Nullable;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Draws the beams of held guns, as switched on by {@link Flashlight}.
 *
 *  Bit 1 is a torch: a soft volumetric cone plus a pool of light on the block
 *  faces around where the beam lands. The local player's landing cell is
 *  reported to the server. Bit 2 is a laser: a thin red stroke down the beam
 *  and a dot where it lands.
 *
 *  The local player's beams are drawn in hand space during the held-item
 *  render; everyone else's are drawn in the world pass. */
public final class Lasers {

    /** Reach of the laser beam. */
    private static final double REACH = 64.0;

    /** How far down a torch beam the light is still placed on a wall. */
    private static final double LIGHT_REACH = 32.0;

    /**
     * Angles in degrees for the light pool: full strength within 5° of the axis, none beyond 15°.
     */
    private static final double INNER = 5.0;
    private static final double OUTER = 15.0;
    private static final double COS_INNER = Math.cos(Math.toRadians(INNER));
    private static final double COS_OUTER = Math.cos(Math.toRadians(OUTER));
    private static final double TAN_OUTER = Math.tan(Math.toRadians(OUTER));

    /** The volumetric cone as nested shells `{degrees, peak alpha}`, widest
     *  softest. */
    private static final double[][] CONE_LAYERS = {{4.0, 7.0}, {10.0, 4.0}};

    /** Lit-corner grid subdivisions per block face — keeps the falloff from
     *  showing as one flat tile per face. */
    private static final int GRID = 4;

    /** The cell just in front of where the local player's torch beam landed
     *  this frame, reported to the server on the next tick. */
    private static @Nullable BlockPos ownSpot;
    /**
     * The last cell sent, and the ticks since it was sent.
     */
    private static @Nullable BlockPos sentSpot;
    private static int sentAgo;

    /** The local player's own beam in world space, captured during the hand
     *  draw and reused by the world pass so both agree. */
    private static @Nullable Vec3 ownFrom, ownWay;

    private Lasers() {}

    /** The local player's beams as drawn in hand space. Runs inside the
     *  held-item render. */
    static void inHand(MultiBufferSource.BufferSource buffers, Matrix4f bob, Vector3f from, Vector3f way, int beams) {
        var mc = Minecraft.getInstance();
        var player = mc.player;
        var level = mc.level;
        if (player == null || level == null) return;
        var view = View.of(mc.gameRenderer.getMainCamera(), bob);
        // Map the hand-space beam into world space to trace it there.
        var beamFrom = view.toWorld(from);
        // A direction can't go through toWorld, which treats its input as a point under the bob
        // matrix and the per-axis k scaling. So a point 100 units along the beam is mapped, and
        // the mapped start is subtracted.
        var beamWay = view.toWorld(new Vector3f(way).mul(100f).add(from)).subtract(beamFrom).normalize();
        ownFrom = beamFrom;
        ownWay = beamWay;
        // Vertices pass through the inverse of the current model-view matrix, so that when the
        // batch applies that matrix the points end up at their hand-space coordinates.
        var unbob = new Matrix4f(RenderSystem.getModelViewMatrix()).invert();

        if ((beams & Flashlight.LIGHT) != 0) {
            var brightness = darkness(level, beamFrom);
            // Below 0.02 the cone would not show, so nothing is drawn.
            if (brightness >= 0.02f) {
                var length = Math.min(landing(player, beamFrom, beamWay, LIGHT_REACH).at().distanceTo(beamFrom), 12.0);
                var consumer = buffers.getBuffer(MeshRenderTypes.GLOW);
                // Crossing with world up degenerates for a near-vertical beam, so the X axis is
                // used above |y| 0.95. Both vectors are unit and perpendicular, so `up` needs no
                // normalizing.
                var sideways = Math.abs(beamWay.y) < 0.95
                        ? beamWay.cross(new Vec3(0, 1, 0)).normalize()
                        : beamWay.cross(new Vec3(1, 0, 0)).normalize();
                var up = beamWay.cross(sideways);
                for (var layer : CONE_LAYERS) {
                    var slope = Math.tan(Math.toRadians(layer[0]));
                    var peak = layer[1] * brightness;
                    // Two segments: from 0 to a fifth of the length, then from there to the end.
                    // E.g. the inner shell at brightness 0.5 peaks at round(7 × 0.5) = 4.
                    var stops = new double[]{0, length * 0.2, length};
                    var alphas = new int[]{0, (int) Math.round(peak), 0};
                    for (var stop = 0; stop < 2; stop++) {
                        // The 0.02 base keeps the shell open at the muzzle, where the slope term
                        // is zero.
                        var near = 0.02 + stops[stop] * slope;
                        var far = 0.02 + stops[stop + 1] * slope;
                        var a = beamFrom.add(beamWay.scale(stops[stop]));
                        var b = beamFrom.add(beamWay.scale(stops[stop + 1]));
                        // Twelve 30° sides around the beam.
                        for (var edge = 0; edge < 12; edge++) {
                            var one = Math.PI * edge / 6.0;
                            var two = Math.PI * (edge + 1) / 6.0;
                            var d1 = sideways.scale(Math.cos(one)).add(up.scale(Math.sin(one)));
                            var d2 = sideways.scale(Math.cos(two)).add(up.scale(Math.sin(two)));
                            // Alpha peaks at the middle stop and fades to zero at both ends.
                            vertex(consumer, unbob, view.toHand(a.add(d1.scale(near))), 255, 240, 210, alphas[stop]);
                            vertex(consumer, unbob, view.toHand(a.add(d2.scale(near))), 255, 240, 210, alphas[stop]);
                            vertex(consumer, unbob, view.toHand(b.add(d2.scale(far))), 255, 240, 210, alphas[stop + 1]);
                            vertex(consumer, unbob, view.toHand(b.add(d1.scale(far))), 255, 240, 210, alphas[stop + 1]);
                        }
                    }
                }
                // Flushed here so the cone draws within the held-item pass.
                buffers.endBatch(MeshRenderTypes.GLOW);
            }
        }

        if ((beams & Flashlight.LASER) != 0) {
            var near = new Vector3f(from);
            var far = view.toHand(landing(player, beamFrom, beamWay, REACH).at());
            // Widen the stroke perpendicular to both the beam and the view ray.
            var across = new Vector3f(far).sub(near).cross(far);
            if (across.lengthSquared() > 1.0e-10f) {
                across.normalize().mul(0.006f);
                var consumer = buffers.getBuffer(RenderType.debugQuads());
                vertex(consumer, unbob, new Vector3f(near).add(across), 255, 30, 25, 140);
                vertex(consumer, unbob, new Vector3f(near).sub(across), 255, 30, 25, 140);
                vertex(consumer, unbob, new Vector3f(far).sub(across), 255, 30, 25, 60);
                vertex(consumer, unbob, new Vector3f(far).add(across), 255, 30, 25, 60);
                // Divided by `k` because toHand divided x and y by it. E.g. a dot 20 blocks away
                // gets 0.035 + 20 × 0.0025 = 0.085 before that division.
                var size = (float) ((0.035 + far.length() * 0.0025) / view.k);
                // Pulled slightly toward the eye so the dot sits in front of the surface.
                var core = new Vector3f(far).mul(1f - 0.04f / far.length());
                var glow = new Vector3f(far).mul(1f - 0.045f / far.length());
                hotSquare(consumer, unbob, core, size, 255, 25, 20);
                // A smaller, paler centre in front of the red dot.
                hotSquare(consumer, unbob, glow, size * 0.45f, 255, 210, 200);
                buffers.endBatch(RenderType.debugQuads());
            }
        }
    }

    /** An opaque square in hand space, facing the camera. */
    private static void hotSquare(VertexConsumer consumer, Matrix4f unbob, Vector3f point, float half, int red, int green, int blue) {
        // Offsets only in x and y, the hand-space screen plane, so the square faces the camera.
        // `half` is half its side.
        vertex(consumer, unbob, new Vector3f(point).add(half, half, 0), red, green, blue, 255);
        vertex(consumer, unbob, new Vector3f(point).add(-half, half, 0), red, green, blue, 255);
        vertex(consumer, unbob, new Vector3f(point).add(-half, -half, 0), red, green, blue, 255);
        vertex(consumer, unbob, new Vector3f(point).add(half, -half, 0), red, green, blue, 255);
    }

    /** A hand-space vertex, transformed by the given matrix. */
    private static void vertex(VertexConsumer consumer, Matrix4f unbob, Vector3f point, int red, int green, int blue, int alpha) {
        consumer.addVertex(unbob, point.x, point.y, point.z).setColor(red, green, blue, alpha);
    }

    /** Every player's beams in the world pass: light pools first, then torch
     *  cones, then laser strokes and dots. The local player's beam in first
     *  person reuses the hand pose; its cone and laser are drawn in the hand
     *  pass instead. */
    static void render(RenderLevelStageEvent event) {
        var mc = Minecraft.getInstance();
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || mc.level == null) return;
        var partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        var camera = event.getCamera();
        var eyeAt = camera.getPosition();
        var left = new Vec3(camera.getLeftVector());
        var up = new Vec3(camera.getUpVector());

        record Lamp(Player player, int beams, Vec3 from, Vec3 way, boolean own) {}
        var lamps = new ArrayList<Lamp>();
        for (var player : mc.level.players()) {
            var stack = player.getMainHandItem();
            // Beams of invisible players are never drawn.
            if (!(stack.getItem() instanceof GunItem gun) || player.isInvisible()) continue;
            var beams = Flashlight.beams(stack);
            if (beams == 0) continue;
            // Counts as own only in first person with a hand pose available from GunView.
            // Otherwise the local player's beam starts at the muzzle like anyone else's.
            var own = player == mc.player
                    && mc.options.getCameraType().isFirstPerson()
                    && GunView.beamFrom != null;
            Vec3 from, way;
            // Prefers the beam from the latest hand draw, so the world pass matches the hand
            // drawing. Otherwise it is rebuilt from GunView.
            if (own && ownFrom != null) {
                from = ownFrom;
                way = ownWay;
            } else if (own) {
                // Mapped as a direction, with no eye offset, and renormalized because the FOV
                // scaling changes its length.
                from = fromHand(camera, GunView.beamFrom, true);
                way = fromHand(camera, GunView.beamWay, false).normalize();
            } else {
                way = player.getViewVector(partialTick);
                // Start the beam a little behind the muzzle.
                from = GunView.muzzle(player, gun.gun, partialTick).add(way.scale(-0.25));
            }
            lamps.add(new Lamp(player, beams, from, way, own));
        }
        if (lamps.isEmpty()) return;
        var buffers = mc.renderBuffers().bufferSource();

        // A buffer is taken only once a lamp actually draws into it. Each batch is ended before
        // the next type starts, so pools go down first, then cones, then lasers.
        VertexConsumer consumer = null;
        for (var lamp : lamps) {
            if ((lamp.beams() & Flashlight.LIGHT) == 0) continue;
            var hit = landing(lamp.player(), lamp.from(), lamp.way(), LIGHT_REACH);
            // The local player's landing cell, stepped back along the beam, is
            // reported to the server on the next tick.
            if (hit.hit() && lamp.player() == mc.player) {
                // Half a block back puts the reported cell in the open space in front of the
                // struck face, not inside the block. This runs before the darkness check, so the
                // spot is reported even when no pool is drawn.
                ownSpot = BlockPos.containing(hit.at().subtract(lamp.way().scale(0.5)));
            }
            // Sampled 0.3 back along the beam, so the light read is that of the open cell in front
            // of the surface, not the block struck.
            var lit = darkness(mc.level, hit.at().subtract(lamp.way().scale(0.3)));
            if (!hit.hit() || lit < 0.02f) continue;
            if (consumer == null) consumer = buffers.getBuffer(MeshRenderTypes.LIGHT_POOL);
            pool(consumer, mc.level, eyeAt, lamp.from(), lamp.way(), hit.at(), lit);
            // A second, dimmer pass over the same faces.
            pool(consumer, mc.level, eyeAt, lamp.from(), lamp.way(), hit.at(), lit * 0.6f);
        }
        if (consumer != null) buffers.endBatch(MeshRenderTypes.LIGHT_POOL);

        consumer = null;
        for (var lamp : lamps) {
            // The local first-person cone was already drawn in the hand pass.
            if ((lamp.beams() & Flashlight.LIGHT) == 0 || lamp.own()) continue;
            var hit = landing(lamp.player(), lamp.from(), lamp.way(), LIGHT_REACH);
            // The cone fades out as the muzzle's surroundings get brighter.
            var glow = darkness(mc.level, lamp.from());
            if (glow < 0.02f) continue;
            if (consumer == null) consumer = buffers.getBuffer(MeshRenderTypes.GLOW);
            cone(consumer, lamp.from().subtract(eyeAt), lamp.way(), Math.min(hit.at().distanceTo(lamp.from()), 12.0), glow);
        }
        if (consumer != null) buffers.endBatch(MeshRenderTypes.GLOW);

        consumer = null;
        for (var lamp : lamps) {
            if ((lamp.beams() & Flashlight.LASER) == 0) continue;
            if (consumer == null) consumer = buffers.getBuffer(RenderType.debugQuads());
            var near = lamp.from().subtract(eyeAt);
            var landing = landing(lamp.player(), lamp.from(), lamp.way(), REACH);
            var far = landing.at().subtract(eyeAt);
            // Widen the stroke perpendicular to both the beam and the view ray.
            var stroke = far.subtract(near).cross(far);
            // The local stroke is drawn in the hand pass. The 1.0e-8 check guards the normalize
            // when the beam points straight at the eye.
            if (!lamp.own() && stroke.lengthSqr() > 1.0e-8) {
                stroke = stroke.normalize().scale(0.006);
                quad(consumer, near.add(stroke), near.subtract(stroke), far.subtract(stroke), far.add(stroke),
                        255, 30, 25, 140, 60);
            }
            // The local player's dot is drawn in the hand pass.
            if (lamp.own()) continue;
            // Grows slowly with distance so it stays visible at range.
            var size = 0.035 + landing.at().distanceTo(eyeAt) * 0.0025;
            // Pulled 0.04 toward the eye so the dot isn't hidden in the surface. The paler core
            // sits 0.005 nearer still.
            var dot = far.subtract(far.normalize().scale(0.04));
            // Screen-aligned square: a red dot with a paler centre.
            var w = left.scale(size);
            var h = up.scale(size);
            quad(consumer, dot.add(w).add(h), dot.subtract(w).add(h),
                    dot.subtract(w).subtract(h), dot.add(w).subtract(h), 255, 25, 20, 255, 255);
            var core = dot.subtract(far.normalize().scale(0.005));
            var cw = w.scale(0.45);
            var ch = h.scale(0.45);
            quad(consumer, core.add(cw).add(ch), core.subtract(cw).add(ch),
                    core.subtract(cw).subtract(ch), core.add(cw).subtract(ch), 255, 210, 200, 255, 255);
        }
        if (consumer != null) buffers.endBatch(RenderType.debugQuads());
    }

    /** Sends the landing cell to the server when it changes, and at least
     *  every 4 ticks while it stays the same. */
    static void tick() {
        // Counts up even while there is nothing to send, so a spot that comes back after 4 or more
        // ticks is sent at once.
        sentAgo++;
        if (ownSpot == null) return;
        if (!ownSpot.equals(sentSpot) || sentAgo >= 4) {
            PacketDistributor.sendToServer(new Net.LightSpot(ownSpot));
            sentSpot = ownSpot;
            sentAgo = 0;
        }
        // Cleared every tick, so a spot is sent only if a render pass has set it again since.
        ownSpot = null;
    }

    /** How dark a world point is, from 0 (full sky light) to 1, using the sky
     *  light layer minus the current sky darkening. */
    private static float darkness(Level level, Vec3 at) {
        var cell = BlockPos.containing(at);
        // Only sky light counts, so block light such as torches never lowers darkness. E.g. sky 15
        // with darkening 4 gives 11, so darkness is 1 − 11/15 ≈ 0.27. Negative values clamp to
        // fully dark.
        var sky = level.getBrightness(LightLayer.SKY, cell) - level.getSkyDarken();
        return 1f - Mth.clamp(sky / 15f, 0f, 1f);
    }

    /** Lights the exposed faces of solid blocks around where the beam lands,
     *  per grid corner from the beam's cone, the face normal and distance.
     *  `k` scales the result. */
    private static void pool(VertexConsumer consumer, Level level,
                             Vec3 eyeAt, Vec3 from, Vec3 way, Vec3 wallAt, float k) {
        // Search radius follows the cone's width at the wall, capped at 4.
        var depth = (int) Math.ceil(Math.min(4.0, wallAt.distanceTo(from) * TAN_OUTER + 1.0));
        var center = BlockPos.containing(wallAt);
        var cell = new BlockPos.MutableBlockPos();
        // Reused for every face. Each face overwrites all (GRID+1)² entries before any are read.
        var gain = new float[GRID + 1][GRID + 1];
        // betweenClosed hands back one reused mutable position, so it must be copied before it is
        // kept.
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-depth, -depth, -depth),
                center.offset(depth, depth, depth))) {
            if (!level.getBlockState(pos).isSolidRender(level, pos)) continue;
            for (Direction direction : Direction.values()) {
                cell.setWithOffset(pos, direction);
                // Only faces not covered by a solid neighbour.
                if (level.getBlockState(cell).isSolidRender(level, cell)) continue;
                var normal = Vec3.atLowerCornerOf(direction.getNormal());
                // Faces turned away from the beam can never receive it.
                if (normal.dot(from.subtract(Vec3.atCenterOf(pos).add(normal.scale(0.5)))) <= 0) continue;
                var axis = direction.getAxis();
                // u and v span the face: z and y on X faces, x and z on Y faces, x and y on Z
                // faces.
                var u = axis == Direction.Axis.X ? new Vec3(0, 0, 1) : new Vec3(1, 0, 0);
                var v = axis == Direction.Axis.Y ? new Vec3(0, 0, 1) : new Vec3(0, 1, 0);
                // The corner of the face plane the u/v grid starts from.
                var origin = Vec3.atLowerCornerOf(pos).add(direction.getAxisDirection() == Direction.AxisDirection.POSITIVE ? normal : Vec3.ZERO);
                var any = false;
                for (var i = 0; i <= GRID; i++) {
                    for (var j = 0; j <= GRID; j++) {
                        gain[i][j] = light(from, way,
                                origin.add(u.scale(i / (double) GRID)).add(v.scale(j / (double) GRID)), normal) * k;
                        // A face whose corners all stay at or under 0.004 is skipped whole.
                        any |= gain[i][j] > 0.004f;
                    }
                }
                if (!any) continue;
                // Pushed off the face by an amount growing with distance from
                // the eye, to avoid z-fighting.
                var bias = 0.003 + 0.0004 * Vec3.atCenterOf(pos).distanceTo(eyeAt);
                // Positions are relative to the eye, like every vertex in the world pass.
                var base = origin.subtract(eyeAt).add(normal.scale(bias));
                for (var i = 0; i < GRID; i++) {
                    for (var j = 0; j < GRID; j++) {
                        // Skip grid cells that are too dark to show.
                        if (gain[i][j] + gain[i + 1][j] + gain[i + 1][j + 1] + gain[i][j + 1] < 0.004f) continue;
                        corner(consumer, base, u, v, i, j, gain[i][j]);
                        corner(consumer, base, u, v, i + 1, j, gain[i + 1][j]);
                        corner(consumer, base, u, v, i + 1, j + 1, gain[i + 1][j + 1]);
                        corner(consumer, base, u, v, i, j + 1, gain[i][j + 1]);
                    }
                }
            }
        }
    }

    /** One corner of the lit footprint, warm-tinted by its gain. */
    private static void corner(VertexConsumer consumer, Vec3 base, Vec3 u, Vec3 v, int grid, int along, float gain) {
        // `grid` and `along` count GRID steps along u and v. E.g. 2 of 4 is halfway across the
        // face.
        var at = base.add(u.scale(grid / (double) GRID)).add(v.scale(along / (double) GRID));
        consumer.addVertex((float) at.x, (float) at.y, (float) at.z)
                .setColor(gain, gain * 0.95f, gain * 0.84f, 1f);
    }

    /** How much of the beam reaches a point on a face: the cone's smoothstepped
     *  edge, how squarely the face meets the beam, and distance falloff. */
    private static float light(Vec3 from, Vec3 way, Vec3 at, Vec3 normal) {
        var delta = at.subtract(from);
        var distance = delta.length();
        // A point almost at the beam start would mean dividing by a near-zero distance.
        if (distance < 0.1) return 0;
        // 0 at the 15° outer edge and 1 at the 5° inner edge. At 10° off axis: (0.9848 − 0.9659) /
        // (0.9962 − 0.9659) ≈ 0.62, which the smoothstep below turns into about 0.68.
        var through = (delta.dot(way) / distance - COS_OUTER) / (COS_INNER - COS_OUTER);
        if (through <= 0) return 0;
        // Cosine between the incoming ray and the face normal. The blend below keeps 35% of the
        // light on grazing faces.
        var facing = -delta.dot(normal) / distance;
        if (facing <= 0) return 0;
        // Halves at 10 blocks and drops to 0.2 at 20.
        var falloff = 1 / (1 + distance / 10 * (distance / 10));
        return (float) (Mth.clamp(through, 0, 1) * Mth.clamp(through, 0, 1)
                * (3 - 2 * Mth.clamp(through, 0, 1))
                * (0.35 + 0.65 * facing) * falloff);
    }

    /** The soft cone: nested shells whose radius widens with distance and
     *  whose alpha peaks a fifth of the way down and fades to nothing at both
     *  ends, scaled by `glow`. */
    private static void cone(VertexConsumer consumer, Vec3 origin, Vec3 way, double length, float glow) {
        var sideways = Math.abs(way.y) < 0.95
                ? way.cross(new Vec3(0, 1, 0)).normalize()
                : way.cross(new Vec3(1, 0, 0)).normalize();
        var up = way.cross(sideways);
        for (var layer : CONE_LAYERS) {
            var slope = Math.tan(Math.toRadians(layer[0]));
            var peak = layer[1] * glow;
            var stops = new double[]{0, length * 0.2, length};
            var alphas = new int[]{0, (int) Math.round(peak), 0};
            for (var stop = 0; stop < 2; stop++) {
                var a = origin.add(way.scale(stops[stop]));
                var b = origin.add(way.scale(stops[stop + 1]));
                var nearRadius = 0.02 + stops[stop] * slope;
                var farRadius = 0.02 + stops[stop + 1] * slope;
                for (var edge = 0; edge < 12; edge++) {
                    var one = Math.PI * edge / 6;
                    var two = Math.PI * (edge + 1) / 6;
                    var dOne = sideways.scale(Math.cos(one)).add(up.scale(Math.sin(one)));
                    var dTwo = sideways.scale(Math.cos(two)).add(up.scale(Math.sin(two)));
                    quad(consumer, a.add(dOne.scale(nearRadius)), a.add(dTwo.scale(nearRadius)),
                            b.add(dTwo.scale(farRadius)), b.add(dOne.scale(farRadius)),
                            255, 240, 210, alphas[stop], alphas[stop + 1]);
                }
            }
        }
    }

    /** A hand-space point (or direction, if `point` is false) mapped to world
     *  space through the camera, scaled by the world FOV against the hand's
     *  fixed 70 degrees. */
    private static Vec3 fromHand(Camera camera, Vector3f hand, boolean point) {
        // E.g. worldFov 90 gives tan 45° / tan 35° ≈ 1.43; at 70 the ratio is 1.
        var k = Math.tan(Math.toRadians(GunView.worldFov) / 2) / Math.tan(Math.toRadians(70) / 2);
        var right = new Vec3(camera.getLeftVector()).scale(-1);
        var up = new Vec3(camera.getUpVector());
        var ahead = new Vec3(camera.getLookVector());
        // Hand space looks down −z, so −z maps onto the camera's look direction.
        var way = right.scale(hand.x * k).add(up.scale(hand.y * k)).add(ahead.scale(-hand.z));
        return point ? camera.getPosition().add(way) : way;
    }

    /** Where a beam stops: the first block collider within `range`, or an
     *  entity if one is closer. */
    private static Landing landing(Player player, Vec3 from, Vec3 way, double range) {
        var farthest = from.add(way.scale(range));
        var wall = player.level().clip(new ClipContext(from, farthest,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        var hit = wall.getType() != HitResult.Type.MISS;
        var end = hit ? wall.getLocation() : farthest;
        // Entities are searched only up to the block hit, so none behind it are found. Spectators,
        // unpickable entities and the player's own vehicle are ignored.
        var struck = ProjectileUtil.getEntityHitResult(player.level(), player, from, end,
                new AABB(from, end).inflate(1), entity -> !entity.isSpectator()
                        && entity.isPickable() && entity != player.getVehicle(), 0);
        return struck != null ? new Landing(struck.getLocation(), true) : new Landing(end, hit);
    }

    /**
     * `hit` is false only when neither a block nor an entity was struck, and then `at` is the end
     * of the range.
     */
    private record Landing(Vec3 at, boolean hit) {}

    /** Maps between world space and the held-item pose's hand coordinates,
     *  through the camera basis, the bob matrix and the FOV ratio `k`. */
    private record View(Vec3 eye, Vec3 right, Vec3 up, Vec3 ahead, Matrix4f bob, Matrix4f unbob, double k) {
        static View of(Camera camera, Matrix4f bob) {
            var k = Math.tan(Math.toRadians(GunView.worldFov) / 2) / Math.tan(Math.toRadians(70) / 2);
            return new View(camera.getPosition(), new Vec3(camera.getLeftVector()).scale(-1),
                    new Vec3(camera.getUpVector()), new Vec3(camera.getLookVector()),
                    bob, new Matrix4f(bob).invert(), k);
        }

        Vector3f toHand(Vec3 world) {
            var offset = world.subtract(eye);
            var viewPoint = bob.transformPosition(new Vector3f((float) offset.dot(right),
                    (float) offset.dot(up), (float) -offset.dot(ahead)));
            // The camera basis with forward as −z, then bob, then x and y divided by k.
            return viewPoint.set(viewPoint.x / k, viewPoint.y / k, viewPoint.z);
        }

        Vec3 toWorld(Vector3f hand) {
            // Undoes toHand in reverse order, so toWorld(toHand(p)) returns p up to float
            // rounding.
            var view = unbob.transformPosition(new Vector3f((float) (hand.x * k), (float) (hand.y * k), hand.z));
            return eye.add(right.scale(view.x)).add(up.scale(view.y)).add(ahead.scale(-view.z));
        }
    }

    /** A camera-relative quad, alpha `aa` on the first two corners and `ad` on
     *  the last two. */
    private static void quad(VertexConsumer consumer, Vec3 a, Vec3 b, Vec3 c, Vec3 d,
                             int r, int g, int blue, int aa, int ad) {
        consumer.addVertex((float) a.x, (float) a.y, (float) a.z).setColor(r, g, blue, aa);
        consumer.addVertex((float) b.x, (float) b.y, (float) b.z).setColor(r, g, blue, aa);
        consumer.addVertex((float) c.x, (float) c.y, (float) c.z).setColor(r, g, blue, ad);
        consumer.addVertex((float) d.x, (float) d.y, (float) d.z).setColor(r, g, blue, ad);
    }
}
