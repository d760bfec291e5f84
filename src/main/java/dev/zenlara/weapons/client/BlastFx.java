/*
 * Turns blast messages into short-lived client effects, and keeps at most twelve of them in a
 * static list together with a shared screen-flash level and camera-shake level. Each blast is
 * filled at creation with puff records whose role and random parameters depend on the warhead, and
 * tick ages the blasts, decays flash and shake, and drops expired blasts. Each frame, render asks
 * place for every puff's offset, size, colour and glow from the blast's age plus the partial tick,
 * sorts the cards far to near and draws camera-facing quads in two passes. No per-puff motion is
 * stored between frames. The flash overlay and the camera-angle handler read the shared flash and
 * shake levels, jolt raises them directly, and clear resets them along with the list.
 */
package dev.zenlara.weapons.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.zenlara.weapons.ArsenalOfWeapons;
import dev.zenlara.weapons.missile.Warhead;
import dev.zenlara.weapons.net.Net;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

/**
 * Client-side blast effects: each blast is a few hundred camera-facing cards, placed and shaded by role,
 * plus a screen flash and camera shake.
 */
public final class BlastFx {

    /**
     * The single texture stretched over every card in both the plain and the emissive pass.
     */
    private static final ResourceLocation PUFF = ArsenalOfWeapons.id("textures/misc/puff.png");

    /**
     * The role picks the branch of place that positions and colours a puff, so one blast can mix
     * several shapes.
     */
    private enum Role {
        /** The fireball, rising with the cap. */
        FIREBALL,
        /** A ground-level ring expanding outward. */
        RING,
        /** The column of dirt and fire rising to the cap. */
        STEM,
        /** The cap and its rolling vortex. */
        CAP,
        /** A sphere around the centre: antimatter, the EMP pulse, the sonic wave. */
        SHELL,
        /** A lingering gas cloud. */
        HAZE,
        /** Sparks spiralling inward. */
        SWIRL,
        /** Puffs rising straight up. */
        COLUMN
    }

    /**
     * The fields a to d hold random values in [0,1) whose meaning depends on the role. For RING
     * and SHELL, a is instead the even spread i/count. The field born is the tick delay before the
     * puff appears.
     */
    private record Puff(Role role, float a, float b, float c, float d, float born) {}

    /**
     * The scale multiplies most distances and sizes in place. A blast is removed by tick once age
     * passes life, and age counts whole ticks since add.
     */
    private static final class Blast {

        final Warhead kind;
        final Vec3 at;
        final float scale;
        final int life;
        final List<Puff> puffs = new ArrayList<>();
        int age;

        Blast(Warhead kind, Vec3 at, float scale, int life) {
            this.kind = kind;
            this.at = at;
            this.scale = scale;
            this.life = life;
        }
    }

    /**
     * Capped at twelve by add, and iterated by both tick and render.
     */
    private static final List<Blast> LIVE = new ArrayList<>();
    /**
     * flashO keeps the value from before the last decay, so the overlay can interpolate between
     * ticks.
     */
    private static float flash;
    private static float flashO;
    private static float shake;

    /**
     * add returns without effect if there is no player or the warhead has no case. Each flash and
     * shake update takes the maximum, so a distant blast never weakens a stronger one already
     * running.
     */
    public static void add(Net.Blast message) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        RandomSource random = RandomSource.create();
        Warhead kind = message.warhead();
        Vec3 at = message.at();
        // Distance from the player sets flash and shake strength. For example, a nuclear blast 200
        // blocks away gives flash clamp(1.3 − 0.5) = 0.8 and shake 1 − 200/300 ≈ 0.33.
        double far = mc.player.position().distanceTo(at);
        Blast blast;
        switch (kind) {
            case NUCLEAR, THERMOBARIC -> {
                // Thermobaric uses scale 0.36 and divides the ring, stem and cap counts by two
                // with integer division, giving 40+45+65+150 = 300 puffs against nuclear's
                // 40+90+130+300 = 560.
                float s = kind == Warhead.NUCLEAR ? 1f : 0.36f;
                blast = new Blast(kind, at, s, kind == Warhead.NUCLEAR ? 780 : 420);
                int many = kind == Warhead.NUCLEAR ? 1 : 2;
                for (int i = 0; i < 40; i++)
                    blast.puffs.add(new Puff(Role.FIREBALL, random.nextFloat(), random.nextFloat(),
                            random.nextFloat(), random.nextFloat(), 0));
                // An evenly stepped a spaces the ring puffs evenly around the circle, because
                // place uses a as a fraction of a full turn.
                for (int i = 0; i < 90 / many; i++)
                    blast.puffs.add(new Puff(Role.RING, i / (90f / many), random.nextFloat(), random.nextFloat(),
                            random.nextFloat(), 0));
                // Random births across 0 to 150 ticks stagger the stem puffs through their
                // 150-tick climbing cycle, so the column is filled at all heights.
                for (int i = 0; i < 130 / many; i++)
                    blast.puffs.add(new Puff(Role.STEM, random.nextFloat(), random.nextFloat(), random.nextFloat(),
                            random.nextFloat(), random.nextFloat() * 150));
                // Cap puffs appear between 4 and 14 ticks in, after the fireball has started to
                // swell.
                for (int i = 0; i < 300 / many; i++)
                    blast.puffs.add(new Puff(Role.CAP, random.nextFloat(), random.nextFloat(), random.nextFloat(),
                            random.nextFloat(), 4 + random.nextFloat() * 10));
                if (kind == Warhead.NUCLEAR) {
                    // The nuclear flash stays at full strength within 120 blocks and reaches zero
                    // at 520, and the shake reaches zero at 300. Thermobaric gives no flash, and
                    // its shake is gone beyond 72 blocks.
                    flash = Math.max(flash, (float) Mth.clamp(1.3 - far / 400, 0, 1));
                    shake = Math.max(shake, (float) Mth.clamp(1 - far / 300, 0, 1));
                } else shake = Math.max(shake, (float) Mth.clamp(0.6 - far / 120, 0, 1));
            }
            case ANTIMATTER -> {
                blast = new Blast(kind, at, 1f, 140);
                for (int i = 0; i < 260; i++)
                    blast.puffs.add(new Puff(Role.SHELL, i / 260f, random.nextFloat(), random.nextFloat(),
                            random.nextFloat(), 0));
                flash = Math.max(flash, (float) Mth.clamp(1.2 - far / 300, 0, 1));
                shake = Math.max(shake, (float) Mth.clamp(0.9 - far / 250, 0, 1));
            }
            case EMP -> {
                // EMP takes its scale from the message size, and place multiplies the 50-block
                // pulse radius by it.
                blast = new Blast(kind, at, message.size(), 50);
                for (int i = 0; i < 240; i++)
                    blast.puffs.add(new Puff(Role.SHELL, i / 240f, random.nextFloat(), random.nextFloat(),
                            random.nextFloat(), 0));
                flash = Math.max(flash, (float) Mth.clamp(0.5 - far / 300, 0, 1));
            }
            case SONIC -> {
                blast = new Blast(kind, at, 1f, 26);
                for (int i = 0; i < 120; i++)
                    blast.puffs.add(new Puff(Role.SHELL, i / 120f, random.nextFloat(), random.nextFloat(),
                            random.nextFloat(), 0));
                shake = Math.max(shake, (float) Mth.clamp(0.7 - far / 60, 0, 1));
            }
            case DEBILITATION, CHEMICAL, CONTAGIOUS -> {
                blast = new Blast(kind, at, 1f, 640);
                for (int i = 0; i < 150; i++)
                    blast.puffs.add(new Puff(Role.HAZE, random.nextFloat(), random.nextFloat(), random.nextFloat(),
                            random.nextFloat(), random.nextFloat() * 30));
            }
            case EXOTHERMIC, ENDOTHERMIC -> {
                blast = new Blast(kind, at, 1f, 120);
                for (int i = 0; i < 60; i++)
                    blast.puffs.add(new Puff(Role.COLUMN, random.nextFloat(), random.nextFloat(), random.nextFloat(),
                            random.nextFloat(), random.nextFloat() * 30));
                for (int i = 0; i < 120; i++)
                    blast.puffs.add(new Puff(Role.RING, i / 120f, random.nextFloat(), random.nextFloat(),
                            random.nextFloat(), 0));
                shake = Math.max(shake, (float) Mth.clamp(0.5 - far / 120, 0, 1));
            }
            case ANTIGRAVITY -> {
                blast = new Blast(kind, at, 1f, 320);
                for (int i = 0; i < 90; i++)
                    blast.puffs.add(new Puff(Role.COLUMN, random.nextFloat(), random.nextFloat(), random.nextFloat(),
                            random.nextFloat(), random.nextFloat() * 260));
            }
            case ENDER -> {
                blast = new Blast(kind, at, 1f, 170);
                for (int i = 0; i < 140; i++)
                    blast.puffs.add(new Puff(Role.SWIRL, random.nextFloat(), random.nextFloat(), random.nextFloat(),
                            random.nextFloat(), random.nextFloat() * 40));
            }
            default -> {
                return;
            }
        }
        // When twelve blasts are already live, the new blast is discarded, though the flash and
        // shake set above still take effect.
        if (LIVE.size() < 12) LIVE.add(blast);
    }

    static void tick() {
        Minecraft mc = Minecraft.getInstance();
        // Returning while paused freezes blast ages and flash and shake decay alike.
        if (mc.isPaused()) return;
        flashO = flash;
        // The flash loses 10% per tick, so a full flash drops below 0.01 and snaps to zero after
        // about 44 ticks. Shake at 0.965 per tick takes about 130 ticks.
        flash *= 0.9f;
        if (flash < 0.01f) flash = 0;
        shake *= 0.965f;
        if (shake < 0.01f) shake = 0;
        Iterator<Blast> it = LIVE.iterator();
        while (it.hasNext()) {
            Blast blast = it.next();
            // The pre-increment means a blast is still drawn at age == life and removed on the
            // next tick. Every blast is dropped once no level is loaded.
            if (++blast.age > blast.life || mc.level == null) it.remove();
        }
    }

    // All heat comes from here. One function, one curve.
    private static int heat(float hot, float shade) {
        // The hot value is mapped through four linear bands, from char through rim and body to a
        // white core. For example, hot 0.575 lies halfway through the body band and gives (255,
        // 162, 60). Shade only tints the coolest band. Values above 1 extrapolate beyond the core
        // band and are clamped, so a fireball at hot 1.15 becomes pure white.
        float r, g, b;
        if (hot > 0.75f) { // core: yellow to white
            float u = (hot - .75f) / .25f;
            r = 255;
            g = Mth.lerp(u, 205, 248);
            b = Mth.lerp(u, 90, 215);
        } else if (hot > .4f) { // fireball body
            float u = (hot - .4f) / .35f;
            r = 255;
            g = Mth.lerp(u, 120, 205);
            b = Mth.lerp(u, 30, 90);
        } else if (hot > .15f) { // hot rim
            float u = (hot - .15f) / .25f;
            r = Mth.lerp(u, 120, 255);
            g = Mth.lerp(u, 48, 120);
            b = Mth.lerp(u, 28, 30);
        } else { // char / dust
            float u = hot / .15f;
            r = Mth.lerp(u, 78f * shade, 120);
            g = Mth.lerp(u, 72f * shade, 48);
            b = Mth.lerp(u, 68f * shade, 28);
        }
        // The alpha byte is left at zero here, and place ORs it in.
        return ((int) Mth.clamp(r, 0, 255) << 16) | ((int) Mth.clamp(g, 0, 255) << 8) | (int) Mth.clamp(b, 0, 255);
    }

    /**
     * Position, size, packed colour and glow of one puff at time {@code t}.
     * Returns false when the puff is not born yet or has faded out.
     */
    private static boolean place(Blast blast, Puff puff, float t, float[] out) {
        // The output array holds the offset from the blast centre in 0 to 2, the size in 3, the
        // ARGB bits in 4 and the glow flag in 6. Index 5 is left for render's camera distance.
        // Shapes mostly follow blast time t, while age (t − born) drives the puff's own cycle.
        float s = blast.scale;
        float age = t - puff.born();
        if (age < 0) return false;
        float x, y, z, size;
        int rgb;
        boolean glow;
        float alpha;
        switch (puff.role()) {
            case FIREBALL -> {
                // The swell approaches 16·s times a per-puff factor of 0.35 to 1, with a five-tick
                // time constant. Here up is uniform in [−1,1] and round is uniform in angle, which
                // spreads the puffs evenly over a sphere of that radius.
                float swell = 16 * s * (1 - (float) Math.exp(-t / 5f))
                        * (0.35f + 0.65f * puff.d()); // the outward rush as it balloons
                float up = puff.a() * 2 - 1;
                float round = puff.b() * Mth.TWO_PI;
                float side = Mth.sqrt(1 - up * up);
                float rise = 6 * s + capHeight(t, s) * 0.92f; // follows the cap upward
                x = Mth.cos(round) * side * swell;
                y = rise + up * swell * 0.8f;
                z = Mth.sin(round) * side * swell;
                size = (9 + 5 * puff.c()) * s;
                // Heat starts at 1.15 and falls below the 0.3 glow threshold at about t = 51
                // ticks. The fireball is fully opaque until t = 120 and gone by t = 220.
                float hot = (float) Math.exp(-t / 38f) * 1.15f;
                rgb = heat(hot, 0.8f + 0.4f * puff.c());
                glow = hot > 0.3f;
                alpha = fade(t, 120, 220) * 0.95f;
            }
            case RING -> {
                float round = puff.a() * Mth.TWO_PI;
                // The radius grows 2.6·√s per tick from 4 up to 130·s. A nuclear ring reaches its
                // limit near t = 48, and a thermobaric one (speed 1.56, limit 46.8) near t = 27.
                // The ring is transparent from t = 70.
                float far = Math.min(130 * s, 4 + 2.6f * t * Mth.sqrt(s));
                x = Mth.cos(round) * far;
                z = Mth.sin(round) * far;
                y = 1 + puff.b() * 3 * s;
                // The size never uses a scale below 0.5, so thermobaric ring cards stay at least
                // half the nuclear size.
                size = (4 + t * 0.07f) * Math.max(s, 0.5f);
                boolean cold = blast.kind == Warhead.ENDOTHERMIC;
                rgb = blast.kind == Warhead.EXOTHERMIC ? heat(0.45f + 0.3f * puff.c(), 1f)
                        : cold ? 0xDCEEFF : 0xB8A98C;
                glow = blast.kind == Warhead.EXOTHERMIC;
                alpha = 0.7f * Math.max(0, 1 - t / 70f);
            }
            case STEM -> {
                // Each puff climbs the stem over one period, widening near the top, then starts again at the base.
                float period = 150f;
                // The phase runs from 0 to 1 once per 150 ticks of the puff's age. The puff climbs
                // to just below the current cap height, or to at least 10·s.
                float phase = (age % period) / period;
                float round = puff.a() * Mth.TWO_PI + age * 0.01f;
                float wide = (3.5f + 3 * puff.b() + 7 * phase * phase * phase) * s
                        * (1 + 0.25f * Mth.sin(age * 0.05f + puff.c() * 6));
                x = Mth.cos(round) * wide;
                z = Mth.sin(round) * wide;
                y = phase * Math.max(10 * s, capHeight(t, s) - 3 * s);
                size = (7 + 3 * puff.d()) * s;
                // Hottest at the base, cooling as it climbs and as the blast ages.
                float hot = (float) (Math.exp(-phase * period / 22f) * Math.exp(-t / 140f)) * 0.9f;
                rgb = heat(hot, 0.75f + 0.5f * puff.c());
                glow = hot > 0.3f;
                // The phase ramps fade the puff in over the first eighth of its climb and out over
                // the last sixth, which hides the jump from top to base. For nuclear, the stem
                // fades from tick 560 to tick 760.
                alpha = 0.85f * fade(t, blast.life - 220, blast.life - 20) * Math.min(1, phase * 8)
                        * Math.min(1, (1 - phase) * 6);
            }
            case CAP -> {
                float round = puff.a() * Mth.TWO_PI;
                // The cap is a ring tube. round is the angle around the vertical axis, across is
                // the ring radius (12·s growing to 36·s), and thick is the tube radius (8·s
                // growing to 15·s). The roll turns each puff around the tube at 0.035 rad per
                // tick, about 180 ticks per turn.
                float roll = puff.b() * Mth.TWO_PI + t * 0.035f; // the vortex -- it never settles
                float deep = 0.45f + 0.55f * puff.c();
                float grow = 1 - (float) Math.exp(-t / 90f);
                float across = (12 + 24 * grow) * s;
                float thick = (8 + 7 * grow) * s;
                float reach = across + thick * deep * Mth.cos(roll);
                x = Mth.cos(round) * reach;
                z = Mth.sin(round) * reach;
                y = capHeight(t, s) + thick * deep * Mth.sin(roll) * 0.8f;
                size = (10 + 4 * puff.d()) * s * (1 + t / 500f);
                // The inner side of the roll stays hot longer than the outer side.
                boolean inside = Mth.cos(roll) < 0;
                // At t = 45, outer puffs are at hot 0.37 and inner puffs at 0.55.
                float hot = (float) Math.exp(-t / (inside ? 75f : 45f));
                rgb = heat(hot, 0.8f + 0.45f * puff.d());
                glow = hot > 0.3f;
                alpha = 0.92f * fade(t, blast.life - 240, blast.life - 20) * Math.min(1, age / 6);
            }
            case SHELL -> { // sphere around the epicentre
                // Since a is i/count, the height steps evenly from pole to pole while the angle
                // grows in proportion to a, winding the puffs over the sphere.
                float up = 1 - 2 * puff.a();
                float side = Mth.sqrt(1 - up * up);
                float round = puff.a() * 260 * 2.3999631f;
                float radius;
                if (blast.kind == Warhead.ANTIMATTER) {
                    // The radius tends to 40 (about 25 at t = 14). Puffs with b under 0.25, about
                    // a quarter of them, glow violet, and the rest are dark.
                    float grow = 1 - (float) Math.exp(-t / 14f); // expands outward, slowing
                    radius = 40 * grow;
                    rgb = puff.b() < 0.25f ? 0xC890FF : 0x24102E;
                    glow = puff.b() < 0.25f;
                    alpha = fade(t, 50, 130) * (puff.b() < 0.25f ? 0.9f : 0.75f);
                    size = 9 + 6 * puff.c();
                    x = Mth.cos(round) * side * radius;
                    y = up * radius;
                    z = Mth.sin(round) * side * radius;
                } else if (blast.kind == Warhead.EMP) {
                    // The radius grows linearly to its full size at t = 22, and the alpha reaches
                    // zero at t = 50, which matches the blast's life.
                    radius = 50 * blast.scale * Math.min(1, t / 22); // the pulse front
                    rgb = puff.b() < 0.5f ? 0x9FE8FF : 0xE8FBFF;
                    glow = true;
                    alpha = 0.6f * Math.max(0, 1 - t / 50);
                    size = 4 + 4 * puff.c();
                    x = Mth.cos(round) * side * radius;
                    y = up * radius;
                    z = Mth.sin(round) * side * radius;
                } else { // sonic -- a quick, pale shockwave
                    // The radius reaches 16 by t = 8, and the alpha reaches zero at t = 26, the
                    // blast's life.
                    radius = 16 * Math.min(1, t / 8);
                    rgb = 0xF2F2F2;
                    glow = false;
                    alpha = 0.45f * Math.max(0, 1 - t / 26);
                    size = 3 + 3 * puff.c();
                    x = Mth.cos(round) * side * radius;
                    y = up * radius;
                    z = Mth.sin(round) * side * radius;
                }
            }
            case HAZE -> { // a dome over the site: hangs, drifts, spreads
                float grow = Math.min(1, t / 40);
                float round = puff.a() * Mth.TWO_PI + age * 0.004f * (puff.d() - 0.5f);
                // The square root of b spreads the puffs evenly over the disc's area instead of
                // bunching them at the centre. The sign of d − 0.5 sets each puff's drift
                // direction.
                float far = 10 * grow * Mth.sqrt(puff.b());
                x = Mth.cos(round) * far;
                z = Mth.sin(round) * far;
                y = (puff.c() - 0.3f) * 5 * grow + Mth.sin(age * 0.03f + puff.d() * 6) * 0.6f;
                size = (4.5f + 3 * puff.d()) * (0.6f + 0.4f * grow);
                rgb = switch (blast.kind) {
                    case CHEMICAL -> 0xD6DB4A;
                    case CONTAGIOUS -> 0x63C64A;
                    default -> 0xE6E6E0; // debilitation
                };
                glow = false;
                // The haze fades between ticks 560 and 640 (its life), and each puff eases in over
                // its first 10 ticks.
                alpha = 0.32f * fade(t, 560, 640) * Math.min(1, age / 10);
            }
            case SWIRL -> {
                float spin = puff.a() * Mth.TWO_PI + age * (0.08f + 0.05f * puff.b());
                // Every 40 ticks of age, the radius sweeps from 20 down to 0 while the puff spins
                // at 0.08 to 0.13 rad per tick.
                float far = 20 * (1 - (age % 40) / 40); // whirls inward, restarting at the edge
                x = Mth.cos(spin) * far;
                z = Mth.sin(spin) * far;
                y = 1 + puff.c() * 6;
                size = 1.6f + 1.6f * puff.d();
                rgb = puff.d() < 0.5f ? 0xD86BFF : 0x6E2BA8;
                glow = true;
                alpha = 0.75f * fade(t, 140, 170);
            }
            case COLUMN -> {
                float round = puff.a() * Mth.TWO_PI;
                float far = (blast.kind == Warhead.ANTIGRAVITY ? 30 : 3) * Mth.sqrt(puff.b());
                x = Mth.cos(round) * far;
                z = Mth.sin(round) * far;
                // Exo- and endothermic puffs rise 1.4 blocks per tick and vanish after 50 ticks of
                // age. Antigravity puffs rise 0.12 per tick over 60 ticks, and since they are born
                // as late as tick 260, they last until about the blast's 320-tick life.
                y = age * (blast.kind == Warhead.ANTIGRAVITY ? 0.12f : 1.4f); // the uplift
                size = blast.kind == Warhead.ANTIGRAVITY ? 1.4f + puff.c() : 3 + 3 * puff.c();
                rgb = switch (blast.kind) {
                    // An exothermic column cools from the core band. At age 30, hot 0.4 falls in
                    // the rim band's top, (255, 120, 30).
                    case EXOTHERMIC -> heat(0.9f - age / 60f, 1f); // cools as it rises
                    case ENDOTHERMIC -> 0xD8F3FF;
                    default -> 0xC9A8FF; // antigravity
                };
                glow = blast.kind != Warhead.ENDOTHERMIC;
                alpha = (blast.kind == Warhead.ANTIGRAVITY ? 0.55f : 0.8f)
                        * Math.max(0, 1 - age / (blast.kind == Warhead.ANTIGRAVITY ? 60f : 50f));
            }
            default -> {
                return false;
            }
        }
        // Near-invisible puffs are skipped here, so they never enter the sort or the draw.
        if (alpha <= 0.01f) return false;
        out[0] = x;
        out[1] = y;
        out[2] = z;
        out[3] = size;
        // The alpha is scaled to 0–255 and placed in the top byte. The packed ARGB is carried in
        // the float array as raw bits, and render reads it back with floatToRawIntBits.
        out[4] = Float.intBitsToFloat((((int) (Mth.clamp(alpha, 0, 1) * 255)) << 24) | rgb);
        out[6] = glow ? 1 : 0;
        return true;
    }

    /**
     * How high the cap has climbed by tick t.
     */
    private static float capHeight(float t, float s) {
        // The cap rises toward 78·s with a 45-tick time constant. At t = 45, it stands at about
        // 49·s.
        return 78 * s * (1 - (float) Math.exp(-t / 45f));
    }

    private static float fade(float t, float from, float to) {
        // The result is 1 up to from, falls linearly to 0 at to, and stays there. For example,
        // fade(170, 120, 220) = 0.5. Callers must pass different from and to.
        return Mth.clamp((to - t) / (to - from), 0, 1);
    }

    static void render(RenderLevelStageEvent event) {
        // Drawing after particles puts the cards over the level geometry drawn before them.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || LIVE.isEmpty()) return;
        Vec3 camera = event.getCamera().getPosition();
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        // Place every puff once, relative to the camera, for both passes.
        List<float[]> drawn = new ArrayList<>();
        for (Blast blast : LIVE) {
            // Ticks plus the partial tick keep the motion smooth between game ticks.
            float t = blast.age + partial;
            for (Puff puff : blast.puffs) {
                float[] one = new float[7];
                if (!place(blast, puff, t, one)) continue;
                one[0] += (float) (blast.at.x - camera.x);
                one[1] += (float) (blast.at.y - camera.y);
                one[2] += (float) (blast.at.z - camera.z);
                // The squared camera distance is used only for sorting, so the square root is
                // skipped.
                one[5] = one[0] * one[0] + one[1] * one[1] + one[2] * one[2];
                drawn.add(one);
            }
        }
        // Drawing far to near lets each translucent card blend over the ones behind it.
        drawn.sort((p, q) -> Float.compare(q[5], p[5])); // farthest first
        // Cards face the camera along its own left and up vectors; each batch is ended right after drawing.
        MultiBufferSource.BufferSource buffers = Minecraft.getInstance().renderBuffers().bufferSource();
        // Offsetting the corners by ±left and ±up, each scaled by half the size, gives a square of
        // side size that always faces the camera.
        Vec3 left = new Vec3(event.getCamera().getLeftVector());
        Vec3 up = new Vec3(event.getCamera().getUpVector());
        // Two passes: plain puffs first, then glowing ones at full brightness.
        for (boolean light : new boolean[]{false, true}) {
            RenderType type = light ? RenderType.entityTranslucentEmissive(PUFF)
                    : RenderType.entityTranslucent(PUFF);
            VertexConsumer out = buffers.getBuffer(type);
            // Plain cards get block light 0 and sky light 15, so they are lit by daylight. Glowing
            // cards ignore lighting.
            int lit = light ? LightTexture.FULL_BRIGHT : LightTexture.pack(0, 15);
            for (float[] one : drawn) {
                // The glow flag in index 6 sends each card to exactly one of the two passes.
                if ((one[6] > 0.5f) != light) continue;
                int colour = Float.floatToRawIntBits(one[4]);
                float half = one[3] * 0.5f;
                Vec3 middle = new Vec3(one[0], one[1], one[2]);
                Vec3 l = left.scale(half);
                Vec3 u = up.scale(half);
                // The corners run top-left, bottom-left, bottom-right, top-right, with the texture
                // coordinates matching.
                corner(out, middle.add(l).add(u), colour, 0, 0, lit);
                corner(out, middle.add(l).subtract(u), colour, 0, 1, lit);
                corner(out, middle.subtract(l).subtract(u), colour, 1, 1, lit);
                corner(out, middle.subtract(l).add(u), colour, 1, 0, lit);
            }
            // Flushing each pass before the next keeps the plain cards from being drawn after the
            // glowing ones.
            buffers.endBatch(type);
        }
    }

    private static void corner(VertexConsumer out, Vec3 at, int colour, float u, float v, int light) {
        // Every vertex uses the same upward normal.
        out.addVertex((float) at.x, (float) at.y, (float) at.z).setColor(colour).setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(0, 1, 0);
    }

    static void flash(GuiGraphics graphics, DeltaTracker delta) {
        // Interpolating between the last two tick values keeps the fade smooth at frame rates
        // above the tick rate.
        float now = Mth.lerp(delta.getGameTimeDeltaPartialTick(false), flashO, flash);
        if (now <= 0) return;
        // The alpha is capped at 235 of 255, so even a full flash never completely hides the
        // screen.
        int alpha = (int) (Math.min(1, now) * 235);
        graphics.fill(0, 0, graphics.guiWidth(), graphics.guiHeight(), (alpha << 24) | 0xFFF8E8);
    }

    static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        if (shake <= 0) return;
        // The phase uses the player's tick count plus the partial tick, so the wobble keeps moving
        // smoothly between ticks.
        float time = (float) event.getPartialTick() + (Minecraft.getInstance().player == null ? 0
                : Minecraft.getInstance().player.tickCount);
        // Different frequencies on each axis keep the shake from settling into a simple repeating
        // pattern. At shake 1, it adds up to 2, 1.2 and 3 to pitch, yaw and roll.
        event.setPitch(event.getPitch() + Mth.sin(time * 2.3f) * shake * 2);
        event.setYaw(event.getYaw() + Mth.cos(time * 1.7f) * shake * 1.2f);
        event.setRoll(event.getRoll() + Mth.sin(time * 1.9f) * shake * 3);
    }

    /** Adds a screen flash and camera shake without a visible blast. */
    static void jolt(float white, float shaking) {
        // The maximum keeps a stronger effect already running. The values are not clamped here,
        // and the overlay limits the flash to 1.
        flash = Math.max(flash, white);
        shake = Math.max(shake, shaking);
    }

    static void clear() {
        // Emptying the list and zeroing all three levels stops both the flash and the shake
        // immediately.
        LIVE.clear();
        shake = flashO = flash = 0;
    }

    private BlastFx() {}
}
