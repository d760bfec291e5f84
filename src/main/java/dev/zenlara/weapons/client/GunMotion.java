package dev.zenlara.weapons.client;

import dev.zenlara.weapons.client.mesh.Mesh;
import dev.zenlara.weapons.client.mesh.MeshPose;
import dev.zenlara.weapons.gun.Gun;

import net.minecraft.util.Mth;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Where every weapon's parts and hands are for the current frame. {@link Gun} names the
 * behaviour; this turns the shot cycle and reload progress into a {@link MeshPose}, a tilt of the
 * piece and the positions of both hands.
 *
 * <p>Reloads run on one normalised 0→1 clock; each drill composes its beats from eased keyframes
 * on that clock. Part positions come from the mesh's own points and pivots.
 *
 * <p>Stateless: every frame is built fresh from the given {@link Doing}.
 */
final class GunMotion {

    // Travel of each action part: mesh units for strokes, degrees for swings.
    private static final float SLIDE = 4.0F;       // pistol slide rearward
    private static final float BOLT = 6.0F;        // bolt / charging handle rearward
    private static final float PUMP = 8.5F;        // pump forend rearward
    private static final float LEVER = 55.0F;      // lever swing
    private static final float TURN = 70.0F;       // turn-bolt handle lift
    private static final float DRAW = 7.5F;        // turn-bolt draw rearward

    private static final float DROP = 22.0F;

    // Reload beats on the normalised reload clock.
    private static final float OUT = 0.16F;          // the old magazine starts out
    private static final float IN = 0.6F;            // the new magazine seats
    private static final float CHARGE = 0.8F;        // the closing beat
    private static final float FRESH = 0.34F;        // the fresh magazine comes up

    /** Shared timing for ejected cases. */
    static final float EJECT = 0.27F;

    /** The off-gun rest the off hand travels to when fetching or stowing a magazine, as a view offset. */
    private static final Vector3f POCKET = new Vector3f(-0.05F, -0.44F, 0.1F);

    /** Where a worked part is brought to in view, before each drill's own offset. */
    private static final Vector3f WORK = new Vector3f(0.05F, -0.08F, -0.33F);

    /** The pose, tilt and hand positions for one frame. */
    static final class Frame {

        final MeshPose pose;
        /** Where the firing hand is, on the gun. */
        final Vector3f firing = new Vector3f();
        /** Where the off hand is, on the gun. */
        final Vector3f other = new Vector3f();
        /** Off-gun offset of the off hand and whatever it carries. */
        final Vector3f away = new Vector3f();
        float pitch, yaw, roll; // degrees
        final Vector3f focus = new Vector3f();   // the point on the gun being brought in
        final Vector3f target = new Vector3f();  // where it is brought to
        float bring;                            // how far it is brought toward the target

        private Frame(Mesh mesh) {
            pose = new MeshPose(mesh);
        }

        /** The piece's current tilt. */
        Quaternionf turn() {
            // The rotateX, rotateY, rotateZ order sets how combined angles compose. Reordering
            // changes the tilt whenever two angles are non-zero.
            return new Quaternionf()
                    .rotateX(pitch * Mth.DEG_TO_RAD)
                    .rotateY(yaw * Mth.DEG_TO_RAD)
                    .rotateZ(roll * Mth.DEG_TO_RAD);
        }

        /** Tilt the piece. */
        void tip(float pitch, float yaw, float roll) {
            this.pitch = pitch;
            this.yaw = yaw;
            this.roll = roll;
        }

        /**
         * Bring the point {@code focus} on the gun toward {@link #WORK}, shifted by (x, y, z), by the
         * fraction {@code in}.
         */
        void bring(Vector3f focus, float in, float x, float y, float z) {
            this.focus.set(focus);
            this.bring = in;
            this.target.set(WORK).add(x, y, z);
        }

        /** Shift a part by {@code onGun} plus the off hand's away offset, undone through the piece's tilt. */
        void carry(String part, Vector3f onGun) {
            // away is a view offset, so the inverse of the current tilt turns it back into gun
            // axes, and 100 scales it to the shift's units. This reads pitch, yaw, roll and away
            // as they stand, so a drill must tip and set away before it carries.
            Vector3f off = turn().conjugate().transform(new Vector3f(away)).mul(100.0F);
            pose.shift(part, onGun.x - off.x, onGun.y + off.y, onGun.z - off.z);
        }
    }

    /**
     * One frame's timing.
     *
     * @param lock     how far the action is held open after the last shot (the magazine was empty).
     * @param dry      whether the reload started on an empty gun that must be charged.
     * @param barrels  the barrels' current roll in degrees.
     */
    record Doing(float since, float work, float reload, float loading, float lock, boolean dry, float barrels) {

        /** The timing just after a shot, with no reload running. */
        static Doing fired(float since, boolean empty) {
            // A reload of -1 marks that no reload is running, since frame checks reload >= 0 for
            // the drills. An empty gun's lock of 1 holds a lock-open action fully open.
            return new Doing(since, since, -1F, 0F, empty ? 1F : 0F, false, 0F);
        }
    }

    /**
     * Grip and hold are set first, then the shot cycle, then whichever reload drill applies.
     */
    static Frame frame(Mesh mesh, Gun gun, Doing d) {
        Frame f = new Frame(mesh);
        // The flash shows only just after a shot; the spare round and loader only show during
        // the reloads below that reveal them.
        f.pose.hide("flash", d.since > 1F).hide("round", true).hide("loader", true);
        f.firing.set(mesh.point("grip"));
        f.other.set(mesh.point("hold"));
        // The action runs first, so a drill that sets a hand with set replaces what the action put
        // there.
        action(mesh, gun, d, f);
        if (gun.expansion()) {
            // Expansion guns have their own parts and drills.
            ExpansionGunMotion.pose(mesh, gun, d, f);
            return f;
        }
        // Guns loaded by the round animate only while loading is above zero. Other guns animate
        // only while a reload is running.
        if (gun.load == Gun.Load.ROUNDS) {
            if (d.loading > 0F) byRound(mesh, gun, d, f);
        } else if (d.reload >= 0F) {
            switch (gun.drill()) {
                case PISTOL -> pistol(mesh, gun, d, f);
                case BOX -> box(mesh, gun, d, f);
                case REVOLVER -> revolver(mesh, d, f);       // cylinder swings out
                case CELL -> cell(mesh, gun, d, f);
                case CANISTER -> canister(mesh, gun, d, f);
                default -> magazine(mesh, gun, d, f);
            }
        }
        return f;
    }

    /**
     * Move the action's parts for the shot cycle. A gun that locks open stays open after the last
     * shot and, on a dry reload, until the {@link #CHARGE} beat.
     */
    private static void action(Mesh mesh, Gun gun, Doing d, Frame f) {
        // just fired until the action's back has come forward again.
        float thrown = pulse(d.since / 3F);
        // Without lock-open the action only cycles. With no reload running, or when loading by the
        // round, d.lock holds it. On a dry reload it stays fully open until CHARGE and closes over
        // 0.03 of the clock, so at reload 0.815 open is 0.5. A reload that is not dry keeps it
        // shut.
        float open = !gun.locksOpen() ? 0F
                : (d.reload < 0F || gun.load == Gun.Load.ROUNDS) ? d.lock
                : d.dry ? 1F - Mth.clamp((d.reload - CHARGE) / 0.03F, 0F, 1F)
                : 0F;
        switch (gun.action) {
            // Math.max keeps a recoil stroke from closing a locked-open action. thrown peaks at
            // since 1.05 and is home by 3.
            case SLIDE -> f.pose.shift("slide", 0F, 0F, -SLIDE * Math.max(thrown, open));
            case BOLT -> f.pose.shift("bolt", 0F, 0F, -BOLT * Math.max(thrown, open));
            case PUMP -> {
                float back = pumped(d.work);
                f.pose.shift("pump", 0F, 0F, -PUMP * back);
                f.other.z -= PUMP * back; // the off hand rides the forend
            }
            case LEVER -> {
                float down = levered(d.work);
                f.pose.rotateX("lever", -LEVER * down);
                // The firing hand rides the lever, swinging about its pivot just as the mesh does.
                if (mesh.hasPoint("handle")) {
                    Vector3f handle = mesh.point("handle");
                    Vector3f pivot = mesh.pivot("lever");
                    // Only the handle's displacement is added, so the hand keeps its own offset
                    // from the grip instead of snapping onto the handle.
                    f.firing.add(new Vector3f(handle).sub(pivot)
                            .rotateX(-LEVER * down * Mth.DEG_TO_RAD).add(pivot).sub(handle));
                }
            }
            case CYLINDER -> // one chamber's turn per shot
                    f.pose.rotateZ("cylinder", 60F * Mth.clamp(d.since / 3F, 0F, 1F));
            case BARRELS -> f.pose.rotateZ("barrels", d.barrels);
            case TURN_BOLT -> {
                // Lift first, then draw; per-round loading opens the bolt the same way.
                float lift = Math.max(lifted(d.work), Mth.clamp(d.loading * 2F, 0F, 1F));
                float draw = Math.max(drawn(d.work), Mth.clamp(d.loading * 2F - 1F, 0F, 1F));
                f.pose.rotateZ("bolt", -TURN * lift).shift("bolt", 0F, 0F, -DRAW * draw);
                // The firing hand rides the handle knob, swept about the bolt pivot as the mesh
                // rolls and drawn back with it.
                if (mesh.hasPoint("handle")) {
                    Vector3f pivot = mesh.pivot("bolt");
                    Vector3f knob = new Vector3f(mesh.point("handle")).sub(pivot)
                            .rotateZ(-TURN * lift * Mth.DEG_TO_RAD).add(pivot)
                            .add(0F, 0F, -DRAW * draw);
                    // Eases onto the knob as the work starts and back to the grip as it ends.
                    float there = Math.max(smooth((d.work - 1F) / 3F) * (1F - smooth((d.work - 19F) / 3F)), smooth(d.loading * 3F));
                    f.firing.lerp(knob, there);
                }
            }
            default -> { }
        }
    }

    private static void pistol(Mesh mesh, Gun gun, Doing d, Frame f) {
        float t = d.reload;
        float up = key(t, 0F, 0F, 0.12F, 1F, 0.86F, 1F, 1F, 0F); // raise the piece and lower it again
        float seat = pulse((t - IN) / 0.10F);                    // the bump as the magazine seats
        float slam = d.dry ? pulse((t - CHARGE) / 0.08F) : 0F;   // slide slamming forward
        Vector3f way = magazineWay(gun);
        Vector3f hold = new Vector3f(mesh.point("hold"));
        f.tip(22F * up + 2.5F * seat - 4F * slam, 16F * up, -48F * up);
        // Biased down the magazine's axis, toward the well.
        f.bring(new Vector3f(way).mul(0.3F).add(mesh.pivot("mag")), up,
                -0.01F, -0.04F + 0.006F * seat, 0.01F);

        // Each frame is built fresh, so the magazine hidden in this branch shows again from FRESH
        // without being unhidden.
        if (t < FRESH) {
            float gone = fall(t, OUT, 0.29F); // drops out, hidden once clear
            f.pose.shift("mag", way.x * 3.4F * gone, way.y * 3.4F * gone, way.z * 3.4F * gone).hide("mag", gone >= 1F);
            // The off hand goes to the pocket for the fresh magazine.
            f.away.set(POCKET).mul(key(t, 0.03F, 0F, 0.24F, 1F));
            return;
        }
        // The fresh magazine comes from the pocket and up into the well.
        float reach = key(t, FRESH, 1.5F, 0.5F, 1F, 0.53F, 1F, IN, 0F);
        f.away.set(POCKET).mul(key(t, FRESH, 1F, 0.5F, 0F));
        f.carry("mag", new Vector3f(way).mul(reach));
        // The off hand stays under the magazine's base, then returns to its hold.
        Vector3f under = new Vector3f(way).mul(reach + 0.3F).add(mesh.pivot("mag"));
        f.other.set(path(t, new float[]{0.66F, 0.88F}, under, hold));
    }

    private static void magazine(Mesh mesh, Gun gun, Doing d, Frame f) {
        float t = d.reload;
        boolean top = gun.drill() == Gun.Drill.TOP;
        float up = key(t, 0F, 0F, 0.10F, 1F, 0.88F, 1F, 1F, 0F); // raise the piece and lower it again
        float seat = pulse((t - IN) / 0.10F);                    // the bump as the magazine seats

        if (top) { // top-feeds are brought in about the magazine itself
            f.tip(-14F * up - 2F * seat, 22F * up, 24F * up);
            f.bring(mesh.pivot("mag"), up, -0.03F, -0.02F - 0.006F * seat, -0.03F);
        } else {
            f.tip(14F * up + 2F * seat, 14F * up, -32F * up);
            f.bring(new Vector3f(mesh.point("grip")).lerp(mesh.pivot("mag"), 0.6F), up,
                    0F, 0.006F * seat, -0.01F);
        }

        Vector3f way = magazineWay(gun);
        Vector3f hold = new Vector3f(mesh.point("hold"));

        // Out to the pocket and back: the spent magazine out, then a fresh one up into the well.
        float reach = key(t, OUT, 0F, 0.27F, 1F, 0.53F, 1F, IN, 0F);
        f.away.set(top ? new Vector3f(-0.22F, -0.4F, 0.1F) : POCKET) // top-feeds use their own pocket
                .mul(key(t, 0.27F, 0F, 0.37F, 1F, 0.42F, 1F, 0.53F, 0F));
        f.carry("mag", new Vector3f(way).mul(reach));

        // The AK's magazine rocks out of and into the well.
        if (gun == Gun.AK47)
            f.pose.rotateX("mag", -16F * key(t, OUT, 0F, 0.22F, 1F, 0.55F, 1F, IN, 0F));
        // Where the off hand holds the magazine.
        Vector3f onIt = new Vector3f(way).mul(reach).add(mesh.pivot("mag"))
                .add(top ? new Vector3f(0F, 1.6F, 3F) : new Vector3f(way).mul(0.5F));

        // On a dry reload the off hand also works the charging handle.
        var charge = d.dry ? charge(mesh, gun) : null;
        // Without a charging handle, the hand holds the magazine from 0.13 until 0.65 and is back
        // at its hold by 0.86. With one, it leaves the magazine at 0.64, is on the handle at 0.73,
        // pulls it back by 0.79 and holds it there to 0.83.
        if (charge == null)
            f.other.set(path(t, new float[]{0.02F, 0.13F, IN + 0.05F, 0.86F}, hold, onIt, onIt, hold));
        else if (t < IN + 0.04F)
            f.other.set(path(t, new float[]{0.02F, 0.13F}, hold, onIt));
        else if (charge.length > 2) // with an approach point: clear the gun first, then the handle
            f.other.set(path(t, new float[]{IN + 0.04F, 0.68F, 0.73F, 0.79F, 0.83F, 0.97F}, onIt,
                    charge[2], charge[0], charge[1], charge[1], hold));
        else
            f.other.set(path(t, new float[]{IN + 0.04F, 0.73F, 0.79F, 0.83F, 0.97F}, onIt,
                    charge[0], charge[1], charge[1], hold));

        // The bolt is back at 0.79 and runs forward from CHARGE to 0.83. That is the same window
        // in which the hand holds the pulled handle and the action closes on a dry reload.
        if (charge != null && gun.action == Gun.Action.BOLT) // pull the bolt back, then let it go forward
            f.pose.shift("bolt", 0F, 0F,
                    -BOLT * key(t, 0.73F, 0F, 0.79F, 1F) * (1F - Mth.clamp((t - CHARGE) / 0.03F, 0F, 1F)));
    }

    /**
     * Hand points for working the charging handle on a dry reload: on the handle, pulled back, and
     * optionally an approach point. Null when the gun has none.
     */
    private static Vector3f[] charge(Mesh mesh, Gun gun) {
        // The order is on the handle, then pulled back, then an optional approach point that the
        // hand visits first. Some points are fixed mesh coordinates; others are offsets from the
        // bolt pivot.
        return switch (gun) {
            case AR15 -> new Vector3f[]{new Vector3f(2.0F, -0.5F, 7.5F), new Vector3f(2.0F, -0.5F, 1.3F)};
            case VECTOR -> new Vector3f[]{new Vector3f(2.3F, 2.0F, 16.0F), new Vector3f(2.3F, 2.0F, 11.0F)};
            case P90 -> new Vector3f[]{new Vector3f(2.7F, -1.0F, 9.0F), new Vector3f(2.7F, -1.0F, 4.5F)};
            case AK47 -> new Vector3f[]{mesh.pivot("bolt").add(-2.4F, 0F, 0.5F), mesh.pivot("bolt").add(-2.4F, 0F, -5.5F), new Vector3f(0F, 6.5F, 6F)};
            case BARRETT_M82 -> new Vector3f[]{mesh.pivot("bolt").add(-3.0F, 0F, 1.0F), mesh.pivot("bolt").add(-3.0F, 0F, -5.0F), new Vector3f(0F, 9.5F, 8F)};
            case MP5 -> new Vector3f[]{new Vector3f(2.6F, 3.4F, 23.0F), new Vector3f(2.6F, 3.4F, 16.5F)};
            case SCAR_H -> new Vector3f[]{mesh.pivot("bolt").add(1.8F, 0F, 0F), mesh.pivot("bolt").add(1.8F, 0F, -6.0F)};
            case SVD -> new Vector3f[]{mesh.pivot("bolt").add(-3.4F, 0F, 2.6F), mesh.pivot("bolt").add(-3.4F, 0F, -3.4F), new Vector3f(0F, 6.0F, 14F)};
            case AA12 -> new Vector3f[]{new Vector3f(3.4F, -0.4F, 14.8F), new Vector3f(3.4F, -0.4F, 9.0F)};
            default -> null;
        };
    }

    /** Box magazines: drop the box, bring a fresh one from the side, then work the feed. */
    private static void box(Mesh mesh, Gun gun, Doing d, Frame f) {
        float t = d.reload;
        float up = key(t, 0F, 0F, 0.08F, 1F, 0.9F, 1F, 1F, 0F);
        float seat = pulse((t - IN) / 0.08F);
        f.tip(10F * up + 2F * seat, 6F * up, -16F * up);
        f.bring(mesh.pivot("mag"), up, 0.02F, 0.05F + 0.01F * seat, -0.17F);

        Vector3f way = magazineWay(gun);
        Vector3f hold = new Vector3f(mesh.point("hold"));
        Vector3f side = mesh.pivot("mag").add(5.9F, -6F, 0F); // the off hand's spot beside the box

        // Before 0.36 the old box drops and the hand moves beside it. Returning here skips the
        // fresh box and the feed work.
        if (t < 0.36F) {
            float gone = fall(t, OUT, 0.31F);
            f.pose.shift("mag", way.x * 3.0F * gone, way.y * 3.0F * gone, way.z * 3.0F * gone).hide("mag", gone >= 1F);
            f.other.set(path(t, new float[]{0.02F, 0.12F}, hold, side));
            // Then to the pocket for the fresh box.
            f.away.set(POCKET).mul(key(t, 0.19F, 0F, 0.33F, 1F));
            return;
        }
        // The fresh box starts at 1.4 of its travel and seats at 0.6.
        float reach = key(t, 0.36F, 1.4F, 0.52F, 1F, 0.55F, 1F, IN, 0F);
        f.away.set(POCKET).mul(key(t, 0.36F, 1F, 0.52F, 0F)); // back from the pocket
        f.carry("mag", new Vector3f(way).mul(reach));
        Vector3f onIt = new Vector3f(way).mul(reach).add(side); // the off hand rides the box
        // Then the off hand works the feed: up to it, pressed, and back to its hold.
        Vector3f feeder = gun == Gun.M249 ? new Vector3f(0.5F, 7.5F, 0F) : new Vector3f(8.0F, 3.4F, 9.0F);
        Vector3f slapped = gun == Gun.M249 ? new Vector3f(0.5F, 4.0F, 0F) : new Vector3f(6.9F, 3.4F, 9.0F);
        f.other.set(path(t, new float[]{IN + 0.04F, 0.75F, 0.80F, CHARGE + 0.04F, 0.97F},
                onIt, feeder, slapped, slapped, hold));
        // The barrels roll one step as it closes.
        f.pose.rotateZ("barrels", d.barrels + 60F * key(t, CHARGE, 0F, 0.93F, 1F));
    }

    /** The revolver: swing the cylinder out, load it with a loader, spin it and close it. */
    private static void revolver(Mesh mesh, Doing d, Frame f) {
        float t = d.reload;
        float up = key(t, 0F, 0F, 0.10F, 1F, 0.86F, 1F, 1F, 0F);
        float shut = pulse((t - CHARGE) / 0.08F);             // closing thump
        // Muzzle up to dump the cases, then down to load, then back level.
        float pitch = key(t, 0.10F, 0F, 0.20F, 46F, 0.31F, 46F, 0.42F, -16F, 0.72F, -16F, 0.88F, 0F);
        f.tip(pitch, 14F * up, -28F * up - 4F * shut);
        f.bring(mesh.pivot("cylinder"), up, -0.01F, -0.03F, 0.02F);

        // The cylinder swings out and back in.
        Vector3f swung = new Vector3f(3.3F, -1.2F, 0F).mul(key(t, 0.10F, 0F, 0.16F, 1F, 0.73F, 1F, CHARGE, 0F));
        // A full spin before it closes.
        f.pose.shift("cylinder", swung.x, swung.y, swung.z).rotateZ("cylinder", 360F * key(t, 0.66F, 0F, 0.80F, 1F));
        // The chambered rounds are gone between the dump and the load.
        f.pose.hide("chambered", t >= EJECT && t < 0.60F);

        Vector3f hold = new Vector3f(mesh.point("hold"));
        Vector3f cylinder = mesh.pivot("cylinder").add(swung);
        // Where the off hand cradles the open cylinder.
        Vector3f cradle = new Vector3f(cylinder).add(1.8F, -2.2F, 0F);
        // Before 0.44 the cylinder is open and being dumped. Returning here skips the load.
        if (t < 0.44F) {
            f.other.set(path(t, new float[]{0.03F, 0.16F}, hold, cradle));
            // Then to the pocket for the loader.
            f.away.set(POCKET).mul(key(t, 0.33F, 0F, 0.42F, 1F));
            return;
        }

        // Depth of the rounds along the cylinder as the loader brings them in.
        float in = key(t, 0.44F, -5F, 0.55F, -1F, 0.60F, 3.6F);
        // The loader is hidden once it has fully dropped at 0.73, the moment the hand reaches the
        // cylinder to push it shut.
        float let = fall(t, 0.63F, 0.73F); // the emptied loader dropping away
        f.away.set(POCKET).mul(key(t, 0.44F, 1F, 0.55F, 0F)); // back from the pocket
        // The loader's rounds show until 0.60, when they are fully in at depth 3.6. At that moment
        // the chambered rounds show again, so one set hands over to the other.
        f.pose.hide("round", t > 0.60F)
                .hide("loader", let >= 1F);
        f.carry("round", new Vector3f(swung).add(0F, 0F, in));
        f.carry("loader", new Vector3f(swung).add(0F, -45F * let, in - 8F * let));
        // The off hand on the loader, then pushing the cylinder shut, then back to its hold.
        Vector3f onIt = new Vector3f(cylinder).add(0.5F, -0.5F, in - 9.5F);
        Vector3f push = mesh.pivot("cylinder").add(5.9F, -1.8F, 0.5F);
        Vector3f shutAt = mesh.pivot("cylinder").add(2.4F, -0.6F, 0.5F);
        f.other.set(path(t, new float[]{0.63F, 0.73F, 0.80F, 0.83F, 0.96F},
                onIt, push, shutAt, shutAt, hold));
    }

    /** The power cell: the spent cell tumbles out, the fresh one is driven home from underneath. */
    private static void cell(Mesh mesh, Gun gun, Doing d, Frame f) {
        float t = d.reload;
        float up = key(t, 0F, 0F, 0.10F, 1F, 0.88F, 1F, 1F, 0F);
        float seat = pulse((t - IN) / 0.10F);
        f.tip(24F * up + 3F * seat, 14F * up, -30F * up);
        f.bring(mesh.pivot("mag"), up, -0.01F, -0.03F + 0.006F * seat, 0.01F);

        Vector3f way = magazineWay(gun);
        Vector3f hold = new Vector3f(mesh.point("hold"));

        if (t < FRESH) {
            // The spent cell spins while it falls.
            float gone = fall(t, OUT, 0.30F);
            // The spent cell falls 4.5 of its travel out while turning 220 degrees.
            f.pose.shift("mag", way.x * 4.5F * gone, way.y * 4.5F * gone, way.z * 4.5F * gone)
                    .rotateX("mag", 220F * gone).hide("mag", gone >= 1F);
            f.away.set(POCKET).mul(key(t, 0.03F, 0F, 0.24F, 1F)); // to the pocket for the fresh cell
            return;
        }
        float reach = key(t, FRESH, 1.6F, 0.50F, 1F, 0.53F, 1F, IN, 0F);
        f.away.set(POCKET).mul(key(t, FRESH, 1F, 0.50F, 0F));
        f.carry("mag", new Vector3f(way).mul(reach));
        // The seated cell turns a full spin.
        float charged = key(t, 0.62F, 0F, 0.80F, 1F);
        f.pose.rotateX("mag", 360F * charged);
        Vector3f under = new Vector3f(way).mul(reach + 0.35F).add(mesh.pivot("mag")); // under the cell's base
        f.other.set(path(t, new float[]{0.80F, 0.95F}, under, hold));
    }

    /** A canister: turn it out, swap it, turn the fresh one in. */
    private static void canister(Mesh mesh, Gun gun, Doing d, Frame f) {
        float t = d.reload;
        float up = key(t, 0F, 0F, 0.08F, 1F, 0.9F, 1F, 1F, 0F);
        float seat = pulse((t - IN) / 0.08F);
        float locked = pulse((t - CHARGE) / 0.08F);
        f.tip(12F * up + 2F * seat, 12F * up, -32F * up - 5F * locked);
        f.bring(mesh.pivot("mag"), up, 0F, -0.01F + 0.008F * seat, -0.09F);

        Vector3f way = magazineWay(gun);
        Vector3f hold = new Vector3f(mesh.point("hold"));

        float reach = key(t, OUT, 0F, 0.27F, 1F, 0.53F, 1F, IN, 0F);
        f.away.set(POCKET).mul(key(t, 0.27F, 0F, 0.37F, 1F, 0.42F, 1F, 0.53F, 0F));
        // A quarter-turn to unlock before it comes out, and back to lock once the fresh one is in.
        float spin = key(t, 0.06F, 0F, OUT, 1F) - key(t, IN + 0.04F, 0F, CHARGE, 1F);
        f.pose.rotateZ("mag", 90F * spin);
        f.carry("mag", new Vector3f(way).mul(reach));
        // The off hand holds it from underneath.
        Vector3f under = new Vector3f(way).mul(reach).add(mesh.pivot("mag")).add(0F, -3.4F, 0F);
        f.other.set(path(t, new float[]{0F, 0.06F, CHARGE + 0.04F, 0.95F}, hold, under, under, hold));
    }

    /** The direction and distance a magazine travels out of this gun. */
    private static Vector3f magazineWay(Gun gun) {
        // The vector is both the direction and the full distance, and drills scale it, so a reach
        // of 1 is one full travel out. For the AK47 that is 22 down and 5 forward.
        return switch (gun) {
            case P90 -> new Vector3f(0F, 9F, -9F);   // top-mounted
            case AK47 -> new Vector3f(0F, -22F, 5F); // angled forward below the receiver
            case MINIGUN -> new Vector3f(0F, -18F, 0F);
            case RAY_GUN -> new Vector3f(0F, -10F, 0F);
            case THUNDER_CANNON -> new Vector3f(0F, -12F, -3F);
            default -> gun.pistol() ? new Vector3f(0F, -15F, -5.5F) : new Vector3f(0F, -22F, 0F);
        };
    }

    /** Loading one round at a time: fetch a round, push it in, repeat. */
    private static void byRound(Mesh mesh, Gun gun, Doing d, Frame f) {
        // s eases the piece and the hand in as loading starts.
        float s = smooth(d.loading);
        // With no reload running, the per-round clock is held at its end, where the round is
        // hidden.
        float c = d.reload < 0F ? 1F : d.reload;

        Vector3f push;
        Vector3f palm;
        switch (gun.drill()) {
            case GATE -> { // loading gate on the side
                f.tip(18F * s, 22F * s, 78F * s);
                f.bring(mesh.pivot("round"), s, -0.02F, 0F, 0.03F);
                push = new Vector3f(0.9F, 0F, 5.5F); // the way the round is pushed in
                palm = new Vector3f(-1.2F, 1.5F, -1.5F); // the off hand relative to the round
            }
            case BREECH -> { // straight into the breech
                f.tip(14F * s, 22F * s, 20F * s);
                f.bring(mesh.pivot("round"), s, -0.02F, -0.01F, 0.02F);
                push = new Vector3f(0F, -2.4F, 0F);
                palm = new Vector3f(1.5F, 1F, -1.5F);
            }
            default -> {
                f.tip(26F * s, 30F * s, -72F * s);
                f.bring(mesh.pivot("round"), s, -0.04F, -0.02F, -0.04F);
                push = new Vector3f(0F, 1.1F, 5.0F);
                palm = new Vector3f(0.3F, -1.6F, -1.5F);
            }
        }
        // The round is drawn back to -0.6 of its push while it is fetched. It is at the round
        // pivot (0) at 0.72 and has gone a full push further by 0.96.
        float in = key(c, 0F, 1F, 0.25F, -0.6F, 0.62F, -0.6F, 0.72F, 0F, 0.96F, 1F);
        // Out to the pocket for the round and back.
        f.away.set(POCKET).mul(key(c, 0F, 0F, 0.22F, 1F, 0.34F, 1F, 0.62F, 0F) * s);
        Vector3f moved = new Vector3f(push).mul(in);
        // The round appears at 0.32, while the hand is still at the pocket (held there from 0.22
        // to 0.34). It vanishes after 0.975, once pushed in.
        f.pose.hide("round", d.reload < 0F || c < 0.32F || c > 0.975F);
        f.carry("round", moved);
        // The off hand follows the round.
        f.other.lerp(mesh.pivot("round").add(moved).add(palm), s);
    }

    /**
     * Eased keyframes: {@code stops} holds {@code (time, value)} pairs; between two times the value
     * moves from one to the next along a smooth-step, and holds before the first and after the last.
     */
    private static float key(float t, float... stops) {
        // Times in stops must not decrease and the array must hold whole pairs. A repeated time
        // makes an instant jump, never a divide by zero, because the earlier pair already caught
        // any t at or below it. For example, key(0.5F, 0F, 0F, 1F, 10F) eases halfway: smooth(0.5)
        // = 0.5, giving 5.
        if (t <= stops[0]) return stops[1];
        for (int i = 2; i < stops.length; i += 2)
            if (t < stops[i])
                return Mth.lerp(smooth((t - stops[i - 2]) / (stops[i] - stops[i - 2])), stops[i - 1], stops[i + 1]);
        return stops[stops.length - 1];
    }

    /** Eased waypoints: at time {@code at[i]} the point is at {@code spots[i]}, smooth-stepped between. */
    private static Vector3f path(float t, float[] at, Vector3f... spots) {
        // at and spots must be the same length, with rising times. The result can be one of the
        // given spots itself, so callers copy it with set rather than keep it.
        if (t <= at[0]) return spots[0];
        for (int i = 1; i < at.length; i++)
            if (t < at[i])
                return new Vector3f(spots[i - 1]).lerp(spots[i], smooth((t - at[i - 1]) / (at[i] - at[i - 1])));
        return spots[spots.length - 1];
    }

    /** Accelerating 0→1 between {@code t0} and {@code t1}, like a falling object. */
    private static float fall(float t, float t0, float t1) {
        // t1 must exceed t0. Halfway through, the fall has covered a quarter: fall(0.235, 0.16,
        // 0.31) = 0.25.
        float x = Mth.clamp((t - t0) / (t1 - t0), 0F, 1F);
        return x * x;
    }

    /** Fore-grip rearward, then forward, across the pump's stroke. */
    private static float pumped(float since) {
        // The stroke starts 3 after the shot, is fully back at 5.8 and is home at 11.
        return pulse((since - 3F) / 8F);
    }

    /** Closed, to open, to closed across the lever arc (closed at both ends). */
    private static float levered(float since) {
        // The swing starts 3 after the shot, is fully down at 6.15 and is closed at 12.
        return pulse((since - 3F) / 9F);
    }

    /** Rises to the top of its turn, holds, then drops back down. */
    private static float lifted(float since) {
        // The lift is full by a = 0.2 (since 7.2) and starts down at 0.78 (since 16.48). drawn is
        // zero again by then, so the bolt is home before the handle drops.
        float a = (since - 4F) / 16F;
        if (a <= 0F || a >= 1F) return 0F;
        return Mth.clamp(a / 0.2F, 0F, 1F) - Mth.clamp((a - 0.78F) / 0.22F, 0F, 1F);
    }

    /** Draws back after the lift, then pushes home before the handle drops; closed at both ends. */
    private static float drawn(float since) {
        // The draw runs from a = 0.2 to 0.45 (since 7.2 to 11.2) and returns from 0.5 to 0.78
        // (since 12 to 16.48), all inside the lift.
        float a = (since - 4F) / 16F;
        if (a <= 0F || a >= 1F) return 0F;
        return Mth.clamp((a - 0.2F) / 0.25F, 0F, 1F) - Mth.clamp((a - 0.5F) / 0.28F, 0F, 1F);
    }

    /** Rises linearly to 1 at 0.35 and falls back to 0 at 1; 0 outside (0, 1). */
    private static float pulse(float x) {
        // The peak of 1 is at x = 0.35. pulse(0.175) = 0.5 and pulse(0.675) = 0.5.
        if (x <= 0F || x >= 1F) return 0F;
        return x < 0.35F ? x / 0.35F : (1F - x) / 0.65F;
    }

    /** Cubic smooth-step easing (slow, fast, slow). */
    private static float smooth(float a) {
        // The input is clamped first, so anything outside 0 to 1 holds the end values.
        // smooth(0.25) = 0.15625.
        a = Mth.clamp(a, 0F, 1F);
        return a * a * (3F - 2F * a);
    }

    /** Ticks a fired case waits before it is ejected, for actions worked by hand. */
    static int caseDelay(Gun gun) {
        // The delay is a tick count; other actions eject at once.
        return switch (gun.action) {
            case PUMP, LEVER -> 6;
            case TURN_BOLT -> 10;
            default -> 0;
        };
    }

    private GunMotion() {}
}
