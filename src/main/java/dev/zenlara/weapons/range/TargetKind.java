package dev.zenlara.weapons.range;

import net.minecraft.util.Mth;

/**
 * Kinds of range target: hit zones, health, hit sound and size.
 */
public enum TargetKind {
    /**
     * px zones are in sixteenths of a block. The head at 24 to 32 covers 1.5 to 2 blocks up.
     */
    ZOMBIE("zombie_target", 20.0F, Sound.WOOD, 1.0F, 2.0F, px(-4, 4, 0, 12), px(-4, 4, 12, 24), px(-8, -4, 12, 24),
        px(4, 8, 12, 24), head(px(-4, 4, 24, 32))
    ),

    SKELETON("skeleton_target", 20.0F, Sound.WOOD, 0.75F, 2.0F,
        px(-3, -1, 0, 12), px(1, 3, 0, 12),
        px(-4, 4, 12, 24),
        px(-6, -4, 12, 24), px(4, 6, 12, 24),
        head(px(-4, 4, 24, 32))
    ),

    PILLAGER("pillager_target", 24.0F, Sound.WOOD, 1.0F, 2.125F,
        px(-4, 4, 0, 24),
        px(-8, -4, 12, 24), px(4, 8, 12, 24),
        head(px(-4, 4, 24, 34))
    ),

    ARMY("army_target", 20.0F, Sound.PLASTIC, 1.0F, 2.0F,
        box(-0.5, 0.5, 0.0, 1.28),
        taper(1.28, 1.48, 0.5, 0.3),
        head(box(-0.216, 0.216, 1.48, 2.0))
    ),

    /**
     * A small round steel plate with a critical centre.
     */
    STEEL("steel_plate", 6.0F, Sound.STEEL, 0.25F, 0.25F,
        new Disc(0.0, 0.125, 0.125, 0.045)
    ),

    /**
     * No head zone, so a hit counts at most as body.
     */
    VILLAGER("villager_target", true, 0.5F, Sound.WOOD, 1.0F, 2.125F,
        px(-4, 4, 0, 24),
        px(-8, 8, 14, 22), px(-1, 1, 23, 27),
        px(-4, 4, 24, 34)
    ),

    HOSTAGE("hostage_target", true, 0.5F, Sound.PLASTIC, 1.4F, 2.12F,
        box(-0.5, 0.5, 0.0, 1.28),
        taper(1.28, 1.48, 0.5, 0.3),
        box(-0.216, 0.216, 1.48, 2.0),
        box(0.44, 0.69, 1.16, 2.12),
        box(-0.69, -0.44, 1.16, 2.12)
    );

    public static final int PENALTY = 3;

    public final String id;
    /**
     * Whether this target must not be shot.
     */
    public final boolean noShoot;
    /**
     * Damage the target takes before it breaks.
     */
    public final float health;
    public final Sound sound;
    public final float width;
    public final float height;
    private final Zone[] zones;

    TargetKind(String id, float health, Sound sound, float width, float height, Zone... zones) {
        this(id, false, health, sound, width, height, zones);
    }

    TargetKind(String id, boolean noShoot, float health, Sound sound, float width, float height, Zone... zones) {
        this.id = id;
        this.noShoot = noShoot;
        this.health = health;
        this.sound = sound;
        this.width = width;
        this.height = height;
        this.zones = zones;
    }

    /**
     * What a hit at this place counts as: 0 a miss, 1 the body, 2 a critical hit.
     */
    public int struck(double u, double v) {
        // Zones may overlap and the highest result wins, so zone order does not matter.
        int best = 0;
        for (Zone zone : this.zones) {
            best = Math.max(best, zone.test(u, v));
        }

        return best;
    }

    /**
     * Material sound of a hit.
     */
    public enum Sound {
        WOOD, PLASTIC, STEEL
    }

    /**
     * A hit area, in blocks across from the centre line (u) and up from the bottom (v).
     */
    interface Zone {
        /**
         * 0 outside, 1 body, 2 critical.
         */
        int test(double u, double v);
    }

    // Rectangle.
    private record Box(double u0, double u1, double v0, double v1) implements Zone {
        @Override
        public int test(double u, double v) {
            // Edges count as inside.
            return u >= this.u0 && u <= this.u1 && v >= this.v0 && v <= this.v1 ? 1 : 0;
        }
    }

    // Band from v0 to v1 whose half width changes from half0 to half1.
    private record Taper(double v0, double v1, double half0, double half1) implements Zone {
        @Override
        public int test(double u, double v) {
            if (v < this.v0 || v > this.v1) {
                return 0;
            }

            // v1 must be above v0. For the army taper, v = 1.38 gives a half width of 0.4.
            double half = Mth.lerp((v - this.v0) / (this.v1 - this.v0), this.half0, this.half1);
            return Math.abs(u) <= half ? 1 : 0;
        }
    }

    // Circle with a critical centre.
    private record Disc(double cu, double cv, double radius, double critical) implements Zone {
        @Override
        public int test(double u, double v) {
            double r = Math.hypot(u - this.cu, v - this.cv);
            // On the steel plate, hits within 0.045 of the centre are critical and hits out to
            // 0.125 count as body.
            return r <= this.critical ? 2 : (r <= this.radius ? 1 : 0);
        }
    }

    // Any hit on the inner zone is critical.
    private record Head(Zone zone) implements Zone {
        @Override
        public int test(double u, double v) {
            // Turns any hit on the inner zone into a critical hit.
            return this.zone.test(u, v) > 0 ? 2 : 0;
        }
    }

    private static Zone box(double u0, double u1, double v0, double v1) {
        return new Box(u0, u1, v0, v1);
    }

    /**
     * Box in sixteenths of a block.
     */
    private static Zone px(int u0, int u1, int v0, int v1) {
        // For example, -4 gives -0.25 blocks.
        return new Box(u0 / 16.0, u1 / 16.0, v0 / 16.0, v1 / 16.0);
    }

    private static Zone taper(double v0, double v1, double half0, double half1) {
        return new Taper(v0, v1, half0, half1);
    }

    private static Zone head(Zone zone) {
        return new Head(zone);
    }
}
