package dev.zenlara.weapons.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * Client-side tracer streaks: each shot leaves a streak of light running from the muzzle
 * to the aim point, with a brief bright flash at the muzzle while the head is near it.
 */
public final class Tracers {
    /** Head advance per tick and base streak length, in blocks. */
    private static final double SPEED = 18.0, LENGTH = 5.0;
    /**
     * Half-width of a streak per unit of tracer width, in blocks. The quad spans twice this.
     */
    private static final float WIDTH = 0.022f;
    /** Size of the bright dot at the muzzle. */
    private static final double FLASH = 0.07;

    /** One streak in flight: its start, direction, length and how far its head has travelled. */
    private static final class Tracer {
        final Vec3 from, direction;
        final double distance;
        final float width;
        final int red, green, blue;
        double head, headO; // distance of the head from the start, this and last tick

        /**
         * Colour is packed 0xRRGGBB. A start and target under 1.0E-4 apart get a fixed +Z
         * direction instead of a division by a near-zero distance.
         */
        Tracer(Vec3 from, Vec3 target, float width, int colour) {
            this.from = from;
            this.width = width;
            this.red = (colour >> 16) & 0xFF;
            this.green = (colour >> 8) & 0xFF;
            this.blue = colour & 0xFF;
            this.distance = from.distanceTo(target);
            this.direction = distance < 1.0E-4
                    ? new Vec3(0, 0, 1)
                    : target.subtract(from).scale(1.0 / distance);
        }
    }

    private static final List<Tracer> LIVE = new ArrayList<>();

    /** Starts a streak from {@code from} to {@code at}; ignored once 400 are live. */
    public static void add(Vec3 from, Vec3 at, float width, int colour) {
        if (LIVE.size() < 400) LIVE.add(new Tracer(from, at, width, colour));
    }

    /**
     * The trail is LENGTH × max(1, 0.6 × width): 5 blocks at width 1, 15 at width 5. With distance
     * 40 and width 1, the head runs 18, 36, 54, and the streak is removed on the third tick (54 −
     * 5 > 40).
     */
    static void tick() {
        var it = LIVE.iterator();
        while (it.hasNext()) {
            var t = it.next();
            // The last head is kept so render can interpolate between ticks.
            t.headO = t.head;
            t.head += SPEED;
            // gone once the tail has passed the aim point
            if (t.head - LENGTH * Math.max(1f, t.width * 0.6f) > t.distance) it.remove();
        }
    }

    static void clear() {
        LIVE.clear();
    }

    static void render(RenderLevelStageEvent event) {
        // The event fires once per stage, so drawing only after particles gives one pass per
        // frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || LIVE.isEmpty()) return;
        Vec3 cam = event.getCamera().getPosition();
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        var mc = Minecraft.getInstance();
        var buffers = mc.renderBuffers().bufferSource();
        var out = buffers.getBuffer(RenderType.debugQuads());
        Vec3 left = new Vec3(event.getCamera().getLeftVector());
        Vec3 up = new Vec3(event.getCamera().getUpVector());
        for (var t : LIVE) {
            // muzzle flash during the first tick of flight, shrinking as the head moves away
            if (t.head <= SPEED) {
                // closest runs from 1.0 at the muzzle to 0.4 when the head reaches SPEED, for
                // example 0.7 at 9 blocks.
                double progress = Mth.lerp(partial, t.headO, t.head);
                double closest = 1.0 - 0.6 * progress / SPEED;
                Vec3 centre = t.from.subtract(cam);
                Vec3 across = left.scale(FLASH * closest * t.width);
                Vec3 down = up.scale(FLASH * closest * t.width);
                flash(out, centre.add(across), t);
                flash(out, centre.add(down), t);
                flash(out, centre.subtract(across), t);
                flash(out, centre.subtract(down), t);
            }
            double head = Mth.lerp(partial, t.headO, t.head);
            // the head stops at the aim point
            double tip = Math.min(head, t.distance);
            // the tail trails the unclamped head by a fixed length, clamped to the start, so the
            // streak drains into the aim point
            double tail = Math.max(head - LENGTH * Math.max(1f, t.width * 0.6f), 0.0);
            // Streaks under 0.05 block are skipped, as at launch or when the tail nears the aim
            // point.
            if (tip - tail < 0.05) continue;
            Vec3 a = t.from.add(t.direction.scale(tail)).subtract(cam);
            Vec3 b = t.from.add(t.direction.scale(tip)).subtract(cam);
            // A quad facing the viewer, widened with distance from the camera
            Vec3 facing = t.direction.cross(b);
            // The cross product vanishes when the camera looks straight along the streak.
            if (facing.lengthSqr() < 1.0E-8) continue;
            facing = facing.normalize();
            // The width grows 1.2% per block from the camera, so it is 1.6× at 50 blocks.
            Vec3 across = facing.scale(WIDTH * t.width * (1.0 + b.length() * 0.012));
            // transparent at the tail, opaque at the head
            vertex(out, a.add(across), t, 0);
            vertex(out, a.subtract(across), t, 0);
            vertex(out, b.subtract(across), t, 255);
            vertex(out, b.add(across), t, 255);
        }
        // Flushed now so the quads draw in this stage.
        buffers.endBatch(RenderType.debugQuads());
    }

    /**
     * Channels are averaged with 255, so a red of 64 becomes 159.
     */
    private static void flash(VertexConsumer out, Vec3 p, Tracer t) {
        // near-white core with only a tint of the tracer colour
        out.addVertex((float) p.x, (float) p.y, (float) p.z)
                .setColor((t.red + 255) / 2, (t.green + 255) / 2, (t.blue + 255) / 2, 235);
    }

    private static void vertex(VertexConsumer out, Vec3 p, Tracer t, int alpha) {
        out.addVertex((float) p.x, (float) p.y, (float) p.z).setColor(t.red, t.green, t.blue, alpha);
    }

    private Tracers() {
    }
}
