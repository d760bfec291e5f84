package dev.zenlara.weapons.gun;

import dev.zenlara.weapons.core.ModRegistry;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * A gun as it's at this moment — its base data with the current fit folded over
 * it, attachment penalties included.
 */
public final class Stats {

    public final Gun gun;
    /** The fit it was folded from. */
    public final Fitted fitted;
    public final int magazine;
    public final int reload;
    public final int range;
    public final float zoom;
    public final Attachment.Sight sight;
    public final float loudness;
    public final float handling;
    public final float weight;
    public final boolean flash;
    /** Set when any accepted attachment carries a laser. */
    public final boolean laser;
    public final boolean light;

    /** Spread and kick before any brace is applied. */
    private final float hip;
    private final float aim;
    private final float kick;

    private final boolean steady;

    /**
     * Effects multiply in list order and weight adds. An attachment the gun doesn't accept is
     * skipped without notice.
     */
    private Stats(Gun gun, Fitted fitted, boolean beam) {
        this.gun = gun;
        this.fitted = fitted;
        float hip = gun.hipSpread;
        float aim = gun.aimSpread;
        float kick = gun.kick;
        float range = gun.range;
        float reload = gun.reload;
        float loudness = gun.loudness();
        float handling = 1f;
        float weight = (float) gun.weight();
        float zoom = gun.zoom;
        Attachment.Sight sight = Attachment.Sight.IRONS;
        boolean flash = true;
        boolean steady = false;
        boolean laser = false;
        boolean light = false;
        int magazine = gun.magazine;

        for (Attachment a : fitted.list()) {
            if (!gun.accepts(a)) continue;

            Attachment.Effect e = a.effect;
            // A laser only tightens hipfire while its beam is on.
            if (!e.laser || beam) hip *= e.hip;
            aim *= e.aim;
            kick *= e.kick;
            range *= e.range;
            reload *= e.reload;
            loudness *= e.loudness;
            handling *= e.handling;
            weight += e.weight;
            if (e.zoom > 0f) {
                // A rifle scope on a pistol gets a fixed, lower zoom.
                zoom = gun.pistol() && a == Attachment.RIFLE_SCOPE ? Attachment.HANDGUN_ZOOM : e.zoom;
                sight = e.sight;
            }
            // A single flash-hiding attachment turns the flash off for good; later ones can't turn
            // it back on.
            flash &= !e.hideFlash;
            steady |= e.steady;
            laser |= e.laser;
            light |= e.light;
            // The size of a larger magazine comes from the gun's own fit.
            if (a == Attachment.EXTENDED_MAG) magazine = gun.fit().extended();
            if (a == Attachment.DRUM_MAG) magazine = gun.fit().drum();
        }

        this.hip = hip;
        this.aim = aim;
        this.kick = kick;
        this.range = Math.round(range);
        // The reload is at least 1 after rounding, so a reload cut to 0.4 becomes 1, not 0.
        this.reload = Math.max(1, Math.round(reload));

        this.loudness = loudness;
        this.handling = handling;
        this.weight = weight;
        this.zoom = zoom;
        this.sight = sight;
        this.flash = flash;
        this.steady = steady;
        this.laser = laser;
        this.light = light;
        this.magazine = magazine;
    }

    public static Stats of(Gun gun, Fitted fitted) {
        // Without a stack to read, a laser counts as having its beam on.
        return new Stats(gun, fitted, true);
    }

    /**
     * The fully fitted stats for an actual gun in hand, or nothing if it isn't one.
     *
     * <p>A laser counts as lit when the stack's beam is on and its mode includes bit 2.
     */
    public static Stats of(ItemStack stack) {
        // The default mode 3 has bit 2 set, so a stack with its beam on but no mode stored counts
        // as lit.
        return stack.getItem() instanceof GunItem item
                ? new Stats(item.gun, Fitted.of(stack),
                        stack.getOrDefault(ModRegistry.BEAM.get(), false)
                                && (stack.getOrDefault(ModRegistry.BEAM_MODE.get(), Flashlight.BOTH) & Flashlight.LASER) != 0)
                : null;
    }

    /**
     * Whether a brace is doing anything right now: the gun has one and its holder is crouching.
     */
    public boolean braced(Player holder) {
        // A null holder is never braced.
        return steady && holder != null && holder.isCrouching();
    }

    /** The spread this shot's about to fly with, given whether it's aimed and whose hands it's in. */
    public float spread(boolean aiming, Player holder) {
        float spread = aiming ? aim : hip;
        // Bracing scales aimed spread by 0.4 and hip spread by 0.5, e.g. an aimed spread of 2.0
        // becomes 0.8.
        return braced(holder) ? spread * (aiming ? 0.4f : 0.5f) : spread;
    }

    /** The rise in pitch, reduced while braced. */
    public float kick(Player holder) {
        return braced(holder) ? kick * 0.3f : kick;
    }
}
