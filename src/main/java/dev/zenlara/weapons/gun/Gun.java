/*
 * Gun holds a fixed table of weapon stats, one constant each, and derives the rest of each
 * weapon's behaviour from which constant it is, its ammo or its action. The reload timing
 * fractions, drill() and cue() together turn a reload tick into a sound key. closes() picks a
 * closing sound from the action. Attachment rules sit in a per-weapon Fit, built into a static
 * EnumMap on the first fit() call and read by accepts().
 */
package dev.zenlara.weapons.gun;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What a weapon is: its stock feeding, rate, recoil, its fitting, and the beat of its actions, kept apart from
 * what it looks like.
 */
public enum Gun {

    /**
     * Arguments follow the constructor's order: id, ammo, magazine, damage, interval, auto,
     * pellets, hip spread, aim spread, range, kick, reload, load, action, zoom and sound key. Here
     * M1911 holds 7 rounds, deals 6.0 damage, fires one pellet and has a reload of 34.
     */
    M1911("m1911", Ammo.PISTOL, 7, 6.0F, 4, false, 1, 2.2F, 0.5F, 60, 2.2F, 34, Gun.Load.MAGAZINE, Gun.Action.SLIDE, 1.25F, "fire_pistol"),
    BERETTA92("beretta92", Ammo.PISTOL, 15, 5.0F, 3, false, 1, 2.2F, 0.5F, 60, 1.6F, 34, Gun.Load.MAGAZINE, Gun.Action.SLIDE, 1.25F, "fire_pistol"),
    DEAGLE("deagle", Ammo.MAGNUM, 7, 13.0F, 7, false, 1, 2.6F, 0.5F, 80, 4.5F, 40, Gun.Load.MAGAZINE, Gun.Action.SLIDE, 1.25F, "fire_magnum"),
    MAGNUM("magnum", Ammo.MAGNUM, 6, 9.0F, 9, false, 1, 2.4F, 0.4F, 80, 5.0F, 56, Gun.Load.MAGAZINE, Gun.Action.CYLINDER, 1.25F, "fire_magnum"),
    VECTOR("vector", Ammo.PISTOL, 25, 6.0F, 1, true, 1, 3.2F, 1.0F, 50, 0.9F, 40, Gun.Load.MAGAZINE, Gun.Action.NONE, 1.3F, "fire_smg"),
    P90("p90", Ammo.PISTOL, 50, 6.0F, 2, true, 1, 3.0F, 0.9F, 55, 0.7F, 46, Gun.Load.MAGAZINE, Gun.Action.NONE, 1.3F, "fire_smg"),
    AR15("ar15", Ammo.RIFLE, 30, 14.0F, 3, false, 1, 2.4F, 0.25F, 120, 1.6F, 44, Gun.Load.MAGAZINE, Gun.Action.NONE, 1.6F, "fire_rifle"),
    AK47("ak47", Ammo.RIFLE, 30, 12.0F, 2, true, 1, 3.0F, 0.5F, 110, 2.2F, 48, Gun.Load.MAGAZINE, Gun.Action.BOLT, 1.5F, "fire_rifle"),
    MARLIN1895("marlin1895", Ammo.MAGNUM, 4, 10.0F, 16, false, 1, 2.0F, 0.25F, 110, 5.0F, 14, Gun.Load.ROUNDS, Gun.Action.LEVER, 1.6F, "fire_magnum"),
    /**
     * The shotgun rows are the only ones with more than one pellet, 8 each, and they pair that
     * with the widest aim spread of 4.0 or 3.8.
     */
    REMINGTON870("remington870", Ammo.SHELL, 4, 1.5F, 14, false, 8, 5.5F, 4.0F, 28, 6.0F, 12, Gun.Load.ROUNDS, Gun.Action.PUMP, 1.2F, "fire_shotgun"),
    MOSSBERG590("mossberg590", Ammo.SHELL, 8, 2.0F, 14, false, 8, 5.5F, 4.0F, 28, 6.0F, 12, Gun.Load.ROUNDS, Gun.Action.PUMP, 1.2F, "fire_shotgun"),
    A300("a300", Ammo.SHELL, 7, 2.0F, 6, false, 8, 5.5F, 4.0F, 28, 5.0F, 12, Gun.Load.ROUNDS, Gun.Action.BOLT, 1.2F, "fire_shotgun"),
    BARRETT_M82("barrett_m82", Ammo.FIFTY, 10, 35.0F, 14, false, 1, 4.0F, 0.09F, 300, 9.0F, 60, Gun.Load.MAGAZINE, Gun.Action.BOLT, 1.6F, "fire_fifty"),
    REMINGTON700("remington700", Ammo.RIFLE, 5, 28.0F, 26, false, 1, 3.0F, 0.09F, 250, 6.0F, 16, Gun.Load.ROUNDS, Gun.Action.TURN_BOLT, 1.6F, "fire_sniper"),
    MINIGUN("minigun", Ammo.RIFLE, 200, 8.0F, 1, true, 1, 3.0F, 2.2F, 90, 0.5F, 100, Gun.Load.MAGAZINE, Gun.Action.BARRELS, 1.15F, "fire_minigun"),
    UMP45("ump45", Ammo.PISTOL, 25, 7.0F, 2, true, 1, 2.8F, 0.7F, 65, 1.3F, 56, Gun.Load.MAGAZINE, Gun.Action.BOLT, 1.3F, "fire_ump45"),
    HK416("hk416", Ammo.RIFLE, 30, 10.0F, 2, true, 1, 2.5F, 0.35F, 130, 1.6F, 52, Gun.Load.MAGAZINE, Gun.Action.BOLT, 1.6F, "fire_hk416"),
    AWM("awm", Ammo.LAPUA, 5, 32.0F, 28, false, 1, 3.5F, 0.07F, 280, 7.0F, 72, Gun.Load.MAGAZINE, Gun.Action.TURN_BOLT, 1.6F, "fire_awm"),
    RPG7("rpg7", Ammo.ROCKET, 1, 80.0F, 20, false, 1, 2.8F, 0.6F, 220, 7.0F, 74, Gun.Load.MAGAZINE, Gun.Action.NONE, 1.35F, "fire_rpg7"),
    M320("m320", Ammo.GRENADE, 1, 32.0F, 16, false, 1, 4.0F, 1.2F, 90, 4.5F, 62, Gun.Load.MAGAZINE, Gun.Action.NONE, 1.3F, "fire_m320"),
    MP5("mp5", Ammo.PISTOL, 30, 5.0F, 2, true, 1, 2.6F, 0.6F, 60, 1.0F, 44, Gun.Load.MAGAZINE, Gun.Action.NONE, 1.3F, "fire_smg"),
    M249("m249", Ammo.RIFLE, 100, 10.0F, 2, true, 1, 3.6F, 1.0F, 120, 1.3F, 96, Gun.Load.MAGAZINE, Gun.Action.NONE, 1.4F, "fire_rifle"),
    SCAR_H("scar_h", Ammo.NATO, 20, 16.0F, 3, true, 1, 2.6F, 0.3F, 150, 2.8F, 48, Gun.Load.MAGAZINE, Gun.Action.BOLT, 1.6F, "fire_rifle"),
    SVD("svd", Ammo.X54R, 10, 24.0F, 6, false, 1, 3.0F, 0.12F, 230, 4.5F, 50, Gun.Load.MAGAZINE, Gun.Action.BOLT, 1.6F, "fire_sniper"),
    AA12("aa12", Ammo.SHELL, 8, 1.8F, 4, true, 8, 5.5F, 3.8F, 28, 3.5F, 46, Gun.Load.MAGAZINE, Gun.Action.NONE, 1.2F, "fire_shotgun"),
    RAY_GUN("ray_gun", Ammo.RAY, 20, 40.0F, 7, false, 1, 1.2F, 0.3F, 80, 2.0F, 60, Gun.Load.MAGAZINE, Gun.Action.NONE, 1.3F, "fire_ray"),
    /**
     * THUNDER_CANNON is the only row with zero hip and aim spread, and it is also the only weapon
     * for which sights() is false and emptyFirst() is true.
     */
    THUNDER_CANNON("thunder_cannon", Ammo.THUNDER, 2, 80.0F, 24, false, 1, 0.0F, 0.0F, 14, 9.0F, 70, Gun.Load.MAGAZINE, Gun.Action.NONE, 1.0F, "fire_thunder");

    /** The point of the reload at which the magazine comes out. */
    public static final float OUT = 0.16F;
    /** The point of the reload at which the magazine goes in. */
    public static final float IN = 0.60F;
    /** The point of the reload at which the weapon is charged. */
    public static final float CHARGE = 0.80F;
    public final String id;
    public final Ammo ammo;
    /**
     * Rounds held when full. Fit.extended and Fit.drum hold separate figures, and accepts() reads
     * those only as zero or nonzero.
     */
    public final int magazine;
    public final float damage;
    public final int interval;
    public final boolean auto;
    public final int pellets;
    public final float hipSpread;
    public final float aimSpread;
    public final int range;
    public final float kick;
    /**
     * Base reload length. cue() takes its length as its own argument instead of reading this
     * field, so the OUT, IN and CHARGE fractions scale whatever length the caller passes.
     */
    public final int reload;
    public final Gun.Load load;
    /** The cycle between rounds. */
    public final Gun.Action action;
    /** The magnification.
     */
    public final float zoom;
    /** The pack key the report serves.
     */
    public final String sound;
    /**
     * Stays null until the first fit() call fills it from fits(); every constant gets an entry
     * there, so the lookup in fit() never returns null.
     */
    private static Map<Gun, Fit> fits;

    /**
     * The kinds of thing a weapon is.
     */
    public enum Kind {

        BULLET, RAY, BLAST
    }

    /**
     * The cycle between rounds.
     */
    public enum Action {

        NONE, SLIDE, BOLT, TURN_BOLT, PUMP, LEVER, CYLINDER, BARRELS
    }

    /** The two ways in which a weapon is loaded. */
    public enum Load {

        /** Loaded a magazine at a time. */
        MAGAZINE,
        /** Loaded a round at a time. */
        ROUNDS
    }

    /**
     * The shape of the reload, which picks its sound cues.
     */
    public enum Drill {

        PISTOL, RIFLE, TOP, BOX, REVOLVER, CELL, CANISTER,
        TUBE, GATE, BREECH
    }

    Gun(String id, Ammo ammo, int magazine, float damage, int interval, boolean auto, int pellets, float hipSpread, float aimSpread, int range, float kick, int reload, Gun.Load load, Gun.Action action, float zoom, String sound) {
        this.id = id;
        this.ammo = ammo;
        this.magazine = magazine;
        this.damage = damage;
        this.interval = interval;
        this.auto = auto;

        this.pellets = pellets;
        this.hipSpread = hipSpread;

        this.aimSpread = aimSpread;

        this.range = range;
        this.kick = kick;
        this.reload = reload;
        this.load = load;
        this.action = action;
        this.zoom = zoom;
        this.sound = sound;
    }

    /**
     * The two launchers get their own reload timings in cue(), separate from every magazine
     * weapon.
     */
    public boolean launcher() {

        return this == RPG7 || this == M320;
    }


    /**
     * True for the launchers and for UMP45, HK416 and AWM, the same three weapons that cue() times
     * with their own fractions.
     */
    public boolean expansion() {

        return launcher() || this == UMP45 || this == HK416 || this == AWM;
    }

    public Gun.Kind kind() {

        return this == RAY_GUN ? Kind.RAY : this == THUNDER_CANNON ? Kind.BLAST : Kind.BULLET;
    }

    public boolean sights() {

        return this != THUNDER_CANNON;
    }

    public boolean emptyFirst() {

        return this == THUNDER_CANNON;
    }

    /**
     * The default arm covers thirteen weapons, among them VECTOR, AR15, AK47, the bolt rifles, the
     * launchers, MP5, SCAR_H, SVD and AA12, which all take the RIFLE cues.
     */
    public Drill drill() {

        return switch (this) {
            case M1911, BERETTA92, DEAGLE -> Drill.PISTOL;
            case MAGNUM -> Drill.REVOLVER;
            case P90 -> Drill.TOP;
            case MINIGUN, M249 -> Drill.BOX;
            case MARLIN1895 -> Drill.GATE;
            case REMINGTON870, MOSSBERG590, A300 -> Drill.TUBE;
            case REMINGTON700 -> Drill.BREECH;
            case RAY_GUN -> Drill.CELL;
            case THUNDER_CANNON -> Drill.CANISTER;
            default -> Drill.RIFLE;
        };
    }

    /**
     * SLIDE covers M1911, BERETTA92 and DEAGLE, and the three named weapons are added one by one.
     */
    public boolean locksOpen() {

        return action == Action.SLIDE || this == A300 || this == UMP45 || this == HK416;
    }

    /**
     * Returns the key to play when tick equals one of the rounded timing points, or null. Each
     * point is Math.round(fraction * reload), and the checks run in order, so if a short reload
     * rounds two points to the same tick, only the first one fires. With reload 1, OUT gives 0,
     * while IN and CHARGE both give 1, so tick 1 yields the IN cue.
     */
    public String cue(int tick, boolean dry, int reload) {

        if (launcher()) {

            // For RPG7 with reload 74, this point is round(11.84) = 12, and the method returns
            // null there without trying the later points. M320 with reload 62 plays bolt_open at
            // tick 10.
            if (tick == Math.round(OUT * reload)) {

                return this == M320 ? "bolt_open" : null;
            }

            // RPG7 with reload 74 plays round_in at round(50.32) = 50, and M320 with reload 62 at
            // round(40.3) = 40.
            if (tick == Math.round((this == M320 ? 0.65F : 0.68F) * reload)) {

                return "round_in";
            }

            // RPG7 racks at round(60.68) = 61, and M320 closes its bolt at round(52.7) = 53.
            if (tick == Math.round((this == M320 ? 0.85F : 0.82F) * reload)) {

                return this == M320 ? "bolt_close" : "rack";
            }

            return null;
        }

        // This branch covers every weapon except the launchers, which already returned, and AWM,
        // UMP45 and HK416. For M1911 with reload 34, the points fall at ticks 5, 20 and 27.
        if (this != AWM && this != UMP45 && this != HK416) {

            if (tick == Math.round(OUT * reload)) {

                return "mag_out";
            }

            if (tick == Math.round(IN * reload)) {

                // A revolver hears round_in at the IN point and mag_in only at the CHARGE point,
                // the reverse of the others.
                return drill() == Drill.REVOLVER ? "round_in" : "mag_in";
            }

            if (tick != Math.round(CHARGE * reload)) {return null;}

            // BOX and CANISTER rack at the charge point whether or not the weapon was dry, CELL
            // plays charge, and every other drill racks only when dry.
            return switch (drill()) {
                case REVOLVER -> "mag_in";
                case BOX, CANISTER -> "rack";
                case CELL -> "charge";
                default -> dry ? "rack" : null;
            };
        }

        // AWM, UMP45 and HK416 seat the magazine at 0.65 instead of IN. AWM with reload 72 gives
        // mag_out at 12 and mag_in at round(46.8) = 47.
        if (tick == Math.round(OUT * reload)) {

            return "mag_out";
        }

        if (tick == Math.round(0.65F * reload)) {

            return "mag_in";
        }

        // Only a dry AWM plays bolt_open, at round(0.79 * 72) = 57 for a reload of 72.
        if (dry && this == AWM && tick == Math.round(0.79F * reload)) {

            return "bolt_open";
        }

        // A dry AWM closes the bolt at round(68.4) = 68. A dry UMP45 with reload 56 racks at
        // round(45.92) = 46, and HK416 with reload 52 at 43.
        if (dry && tick == Math.round((this == AWM ? 0.95F : 0.82F) * reload)) {

            return this == AWM ? "bolt_close" : "rack";
        }

        return null;
    }

    /**
     * TURN_BOLT weapons, REMINGTON700 and AWM, play bolt_close even when not dry. The pump
     * shotguns and MARLIN1895 sound only when dry, and every other action stays silent.
     */
    public String closes(boolean dry) {

        return switch (action) {
            case TURN_BOLT -> "bolt_close";
            case PUMP -> dry ? "pump" : null;
            case LEVER -> dry ? "lever" : null;
            default -> null;
        };
    }

    /**
     * Where the attachments of a weapon can go, and which ones.
     */
    public record Fit(Set<Mount> mounts, Set<Mount> railed, int extended, int drum,
                      boolean coupler, Set<Attachment> barred, Fitted standard, float bore, boolean under) {

        /**
         * mounts is swapped for a trimmed copy instead of edited in place, because fits() passes
         * one set, such as pistol or all, to several Fits. Removing RAIL from a shared set would
         * change every weapon holding it. copyOf gets a set known to hold RAIL here, so it is
         * never empty.
         */
        public Fit {
            // The rail mount is only offered when some railed mount lacks a built-in rail.
            boolean needsKit = mounts.stream().anyMatch(mount -> mount.railed() && !railed.contains(mount));
            if (!needsKit && mounts.contains(Mount.RAIL)) {
                var without = EnumSet.copyOf(mounts);
                without.remove(Mount.RAIL);
                mounts = without;
            }
        }

        /**
         * A mount must be listed first. Mounts whose railed() is false are then always open, and
         * railed ones open when the weapon has a built-in rail there or something is fitted at
         * RAIL.
         */
        public boolean open(Mount mount, Fitted fitted) {

            if (!mounts.contains(mount)) {

                return false;
            }

            return !mount.railed() || railed.contains(mount) || fitted.get(Mount.RAIL) != null;
        }
    }

    /**
     * fits() runs on the first call, and later calls reuse the cached map.
     */
    public Gun.Fit fit() {

        if (fits == null) {
            fits = fits();
        }

        return fits.get(this);
    }

    /**
     * A mount check and a bar list come first; then a few attachments need more. An extended mag
     * needs a nonzero extended, so MAGNUM with 0 refuses it. SPEED_LOADER suits only MAGNUM, the
     * sole REVOLVER drill. SHELL_CARRIER suits MARLIN1895, the three ROUNDS shotguns and
     * REMINGTON700.
     */
    public boolean accepts(Attachment attachment) {

        Fit fit = fit();

        if (!fit.mounts.contains(attachment.mount) || fit.barred.contains(attachment)) {

            return false;
        }

        return switch (attachment) {
            case EXTENDED_MAG -> fit.extended > 0;
            case DRUM_MAG -> fit.drum > 0;
            case MAG_COUPLER -> fit.coupler;
            case SPEED_LOADER -> drill() == Drill.REVOLVER;
            case SHELL_CARRIER -> load == Gun.Load.ROUNDS && drill() != Drill.REVOLVER;
            // This is the same test the Fit constructor uses to keep RAIL: some railed mount lacks
            // a built-in rail. AK47, with no built-in rails, passes; P90, whose listed railed
            // mounts all carry built-in rails if any are railed, can't.
            case RAIL_KIT -> !fit.railed.containsAll(fit.mounts.stream().filter(Mount::railed).toList());
            default -> true;
        };
    }

    /**
     * All 27 constants get an entry. The helper sets are shared between several entries, which is
     * why the Fit constructor copies mounts before changing them.
     */
    private static Map<Gun, Fit> fits() {

        var all = EnumSet.allOf(Mount.class);
        var none = EnumSet.noneOf(Mount.class);
        var noBars = EnumSet.noneOf(Attachment.class);
        var pistol = EnumSet.of(Mount.OPTIC, Mount.MUZZLE, Mount.LIGHT, Mount.MAGAZINE, Mount.RAIL);
        var pistolBars = EnumSet.of(Attachment.HOLOGRAPHIC, Attachment.PRISM,
                Attachment.RIFLE_SCOPE, Attachment.MUZZLE_BRAKE, Attachment.FLASH_HIDER);
        var smgBars = EnumSet.of(Attachment.RIFLE_SCOPE, Attachment.BIPOD);
        var shotgun = EnumSet.of(Mount.OPTIC, Mount.MUZZLE, Mount.BARREL, Mount.LIGHT, Mount.MAGAZINE, Mount.RAIL);
        var shotgunBars = EnumSet.of(Attachment.RIFLE_SCOPE, Attachment.FLASH_HIDER);
        var scope = new Fitted(List.of(Attachment.RIFLE_SCOPE));
        var scopeAndBipod = new Fitted(List.of(Attachment.RIFLE_SCOPE, Attachment.BIPOD));
        var map = new EnumMap<Gun, Fit>(Gun.class);

        map.put(M1911, new Fit(pistol, none, 10, 0, false, pistolBars, Fitted.NONE, 0.7F, true));
        map.put(BERETTA92, new Fit(pistol, none, 20, 0, false, pistolBars, Fitted.NONE, 0.7F, true));
        map.put(DEAGLE, new Fit(pistol, none, 10, 0, false,
                EnumSet.of(Attachment.HOLOGRAPHIC, Attachment.PRISM, Attachment.FLASH_HIDER, Attachment.SUPPRESSOR), Fitted.NONE, 0.85F, true));
        map.put(MAGNUM, new Fit(EnumSet.of(Mount.OPTIC, Mount.MAGAZINE, Mount.RAIL), none, 0, 0, false,
                EnumSet.of(Attachment.HOLOGRAPHIC, Attachment.PRISM), Fitted.NONE, 0.8F, true));
        map.put(VECTOR, new Fit(all, EnumSet.of(Mount.OPTIC, Mount.GRIP, Mount.LIGHT), 33, 50, false,
                smgBars, Fitted.NONE, 0.75F, false));
        map.put(P90, new Fit(EnumSet.of(Mount.OPTIC, Mount.MUZZLE, Mount.LIGHT),
                EnumSet.of(Mount.OPTIC, Mount.LIGHT), 0, 0, false, smgBars, Fitted.NONE, 0.75F, false));
        map.put(AR15, new Fit(all, EnumSet.of(Mount.OPTIC, Mount.GRIP, Mount.LIGHT), 40, 60, true,
                noBars, Fitted.NONE, 1.0F, false));
        map.put(AK47, new Fit(all, none, 40, 75, true, noBars, Fitted.NONE, 1.0F, false));
        map.put(MARLIN1895, new Fit(EnumSet.of(Mount.OPTIC, Mount.MUZZLE, Mount.BARREL, Mount.LIGHT, Mount.MAGAZINE, Mount.RAIL), none, 0, 0, false,
                EnumSet.of(Attachment.FLASH_HIDER), Fitted.NONE, 1.1F, false));
        map.put(REMINGTON870, new Fit(shotgun, none, 7, 0, false, shotgunBars, Fitted.NONE, 1.25F, false));
        map.put(MOSSBERG590, new Fit(shotgun, none, 0, 0, false, shotgunBars, Fitted.NONE, 1.25F, false));
        map.put(A300, new Fit(shotgun, EnumSet.of(Mount.OPTIC), 0, 0, false, shotgunBars, Fitted.NONE, 1.25F, false));
        map.put(BARRETT_M82, new Fit(EnumSet.of(Mount.OPTIC, Mount.MUZZLE, Mount.GRIP, Mount.LIGHT),
                EnumSet.of(Mount.OPTIC, Mount.GRIP, Mount.LIGHT), 0, 0, false,
                EnumSet.of(Attachment.VERTICAL_GRIP, Attachment.ANGLED_GRIP), scopeAndBipod, 1.5F, false));
        map.put(REMINGTON700, new Fit(EnumSet.of(Mount.OPTIC, Mount.MUZZLE, Mount.BARREL, Mount.GRIP, Mount.MAGAZINE),
                EnumSet.of(Mount.OPTIC, Mount.GRIP), 0, 0, false,
                EnumSet.of(Attachment.VERTICAL_GRIP, Attachment.ANGLED_GRIP), scope, 1.0F, false));
        // An empty mount set makes accepts() refuse every attachment for these three weapons,
        // since no attachment's mount can be found in it.
        for (var gun : new Gun[]{MINIGUN, RAY_GUN, THUNDER_CANNON}) {
            map.put(gun, new Fit(none, none, 0, 0, false, noBars, Fitted.NONE, 1.0F, false));
        }
        map.put(UMP45, new Fit(all, EnumSet.of(Mount.OPTIC, Mount.GRIP, Mount.LIGHT), 32, 50, true,
                smgBars, Fitted.NONE, 0.8F, false));
        map.put(HK416, new Fit(all, EnumSet.of(Mount.OPTIC, Mount.GRIP, Mount.LIGHT), 40, 60, true,
                noBars, Fitted.NONE, 1.0F, false));
        map.put(AWM, new Fit(EnumSet.of(Mount.OPTIC, Mount.MUZZLE, Mount.GRIP, Mount.LIGHT),
                EnumSet.of(Mount.OPTIC, Mount.GRIP, Mount.LIGHT), 0, 0, false,
                EnumSet.of(Attachment.VERTICAL_GRIP, Attachment.ANGLED_GRIP), scopeAndBipod, 1.15F, false));
        map.put(RPG7, new Fit(none, none, 0, 0, false, noBars, Fitted.NONE, 1.0F, false));
        map.put(M320, new Fit(EnumSet.of(Mount.LIGHT), EnumSet.of(Mount.LIGHT), 0, 0, false,
                smgBars, Fitted.NONE, 1.0F, false));
        map.put(MP5, new Fit(all, none, 40, 50, true, smgBars, Fitted.NONE, 0.75F, false));
        map.put(M249, new Fit(EnumSet.of(Mount.OPTIC, Mount.MUZZLE, Mount.GRIP, Mount.LIGHT, Mount.MAGAZINE),
                EnumSet.of(Mount.OPTIC, Mount.GRIP, Mount.LIGHT), 200, 0, false, noBars,
                new Fitted(List.of(Attachment.BIPOD)), 1.0F, false));
        map.put(SCAR_H, new Fit(all, EnumSet.of(Mount.OPTIC, Mount.GRIP, Mount.LIGHT), 30, 50, true,
                noBars, Fitted.NONE, 1.1F, false));
        // SVD has no built-in rails, and its standard kit already carries RAIL_KIT alongside the
        // rifle scope.
        map.put(SVD, new Fit(EnumSet.of(Mount.OPTIC, Mount.MUZZLE, Mount.GRIP, Mount.LIGHT, Mount.MAGAZINE, Mount.RAIL), none, 20, 0, false, noBars,
                new Fitted(List.of(Attachment.RAIL_KIT, Attachment.RIFLE_SCOPE)), 1.05F, false));
        map.put(AA12, new Fit(EnumSet.of(Mount.OPTIC, Mount.MUZZLE, Mount.LIGHT, Mount.MAGAZINE),
                EnumSet.of(Mount.OPTIC, Mount.LIGHT), 0, 20, false, shotgunBars, Fitted.NONE, 1.25f, false));

        return map;
    }

    /**
     * Whether the weapon is held as a pistol.
     */
    public boolean pistol() {

        return this == M1911 || this == BERETTA92 || this == DEAGLE
                || this == MAGNUM || this == RAY_GUN;
    }

    /**
     * The rounds fired per shot.
     */
    public int burst() {

        // MINIGUN is the only weapon that fires two rounds per shot; all others fire one.
        return this == MINIGUN ? 2 : 1;
    }

    /**
     * The ticks the barrels spin before the first shot.
     */
    public int spinUp() {

        return this == MINIGUN ? 12 : 0;
    }

    /** How much carrying the weapon weighs down its holder. */
    public double weight() {

        // Only MINIGUN, at 0.4, and M249, at 0.15, weigh anything; every other weapon gives 0.0.
        return this == MINIGUN ? 0.4 : this == M249 ? 0.15 : 0.0;
    }

    /**
     * Whether the weapon hangs from the holder rather than being shouldered.
     */
    public boolean hung() {

        return this == MINIGUN;
    }

    public float loudness() {

        // Set by ammo type, not by weapon, so DEAGLE, firing MAGNUM, falls to the default 4.0.
        return switch (ammo) {
            case PISTOL, RAY -> 3.0F;
            case FIFTY, THUNDER -> 6.0F;
            default -> 4.0F;
        };
    }

    public float tracer() {

        // Also set by ammo type. RAY rounds get the largest value, 2.4, and MINIGUN, firing RIFLE,
        // takes the default 1.0.
        return switch (ammo) {
            case RAY -> 2.4F;
            case FIFTY -> 1.6F;
            case SHELL -> 0.5F;
            case PISTOL -> 0.7F;
            default -> 1.0F;
        };
    }
}
