package dev.zenlara.weapons.gun;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import dev.zenlara.weapons.core.ModRegistry;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.Item;

/**
 * A piece that fits onto a gun at one {@link Mount mount}, carrying an {@link Effect effect} — a share to
 * scale a feature by, or a plain flag for a feature the piece adds.
 */
public enum Attachment {
    // ===== SIGHTS =====
    RED_DOT("red_dot_sight", Mount.OPTIC, 2,
            new Effect().sight(Sight.DOT, 1.4F).aim(0.9F)),
    HOLOGRAPHIC("holographic_sight", Mount.OPTIC, 3,
            new Effect().sight(Sight.HOLO, 1.4F).aim(0.85F).handling(1.15F)),
    PRISM("prism_scope", Mount.OPTIC, 3, new Effect().sight(Sight.PRISM, 4).aim(0.6F).handling(0.85F)),
    RIFLE_SCOPE("rifle_scope", Mount.OPTIC, 4, new Effect().sight(Sight.SCOPE, 6).aim(0.35F).handling(0.7F)),

    // ===== MUZZLE =====
    SUPPRESSOR("suppressor", Mount.MUZZLE, 3,
            new Effect().loudness(0.3F).hideFlash().kick(0.9F).range(1.05F).handling(0.95F)),
    COMPENSATOR("compensator", Mount.MUZZLE, 2, new Effect().kick(0.7F)),
    MUZZLE_BRAKE("muzzle_brake", Mount.MUZZLE, 2, new Effect().kick(0.55F).loudness(1.3F)),
    FLASH_HIDER("flash_hider", Mount.MUZZLE, 1, new Effect().hideFlash().kick(0.92F)),

    // ===== BARREL =====
    EXTENDED_BARREL("extended_barrel", Mount.BARREL, 2,
            new Effect().range(1.35F).aim(0.8F).handling(0.9F)),
    HEAVY_BARREL("heavy_barrel", Mount.BARREL, 3,
            new Effect().aim(0.7F).hip(0.85F).kick(0.85F).handling(0.85F).weight(0.03F)),

    // ===== GRIP =====
    VERTICAL_GRIP("vertical_foregrip", Mount.GRIP, 1,
            new Effect().kick(0.8F).hip(0.85F)),
    ANGLED_GRIP("angled_foregrip", Mount.GRIP, 2, new Effect().kick(0.88F).handling(1.25F)),
    BIPOD("bipod", Mount.GRIP, 2, new Effect().handling(0.9F).steady()),

    // ===== LIGHT - lasers, flashlights and the combo piece =====
    LASER_SIGHT("laser_sight", Mount.LIGHT, 2, new Effect().hip(0.55F).laser()),
    TACTICAL_LIGHT("tactical_light", Mount.LIGHT, 1, new Effect().light()),
    LASER_LIGHT("laser_light_combo", Mount.LIGHT, 3, new Effect().hip(0.6F).laser().light()),

    // ===== MAGAZINE - extended/drum replace the mag (count + reload), couplers speed the load =====
    EXTENDED_MAG("extended_magazine", Mount.MAGAZINE, 2, new Effect().reload(1.1F).handling(0.95F)),
    DRUM_MAG("drum_magazine", Mount.MAGAZINE, 3, new Effect().reload(1.5F).handling(0.85F).weight(0.05F)),
    MAG_COUPLER("magazine_coupler", Mount.MAGAZINE, 2, new Effect().reload(0.6F)),
    SPEED_LOADER("speed_loader", Mount.MAGAZINE, 1, new Effect().reload(0.55F)),
    SHELL_CARRIER("shell_carrier", Mount.MAGAZINE, 1, new Effect().reload(0.7F)),

    // ===== RAIL =====
    RAIL_KIT("rail_mount_kit", Mount.RAIL, 1, new Effect()),
    /**
     * The network codec sends ordinals, so both sides need the same constants in the same order.
     * The saved form uses id, so reordering does not affect it.
     */
    ;

    /** The zoom used for handguns. */
    public static final float HANDGUN_ZOOM = 2.5F;

    /**
     * The id is the saved form (CODEC) and part of the pistol tooltip key, so renaming one breaks
     * existing saves and that tooltip.
     */
    public final String id;
    public final Mount mount;
    public final int tier;
    /**
     * Each constant builds its Effect once, and its fields stay writable inside the package. A
     * change to them shows everywhere the piece is read, including the tooltip.
     */
    final Effect effect;

    /** Saved by id; an unknown id is an error. */
    public static final Codec<Attachment> CODEC = Codec.STRING.comapFlatMap(id -> {
        // An unknown id becomes a DataResult error rather than a null piece.
        Attachment found = named(id);
        return found == null ? DataResult.error(() -> "no attachment " + id) : DataResult.success(found);
    }, attachment -> attachment.id);
    /** Sent by ordinal, wrapped into range. */
    public static final StreamCodec<ByteBuf, Attachment> STREAM_CODEC = ByteBufCodecs.VAR_INT.map(
            i -> values()[Math.floorMod(i, values().length)], Enum::ordinal);

    /** Whether the piece has a pistol version, described in its tooltip. */
    public boolean pistolVersion() {
        // Every piece answering true here needs a "tooltip.arsenal_of_weapons.pistol.<id>"
        // translation, because AttachmentItem prints that key for it.
        return switch (this) {
            case RED_DOT, RIFLE_SCOPE, SUPPRESSOR, COMPENSATOR, MUZZLE_BRAKE, LASER_SIGHT, TACTICAL_LIGHT,
                    LASER_LIGHT -> true;
            default -> false;
        };
    }

    public enum Sight {
        IRONS,
        DOT,
        HOLO,
        PRISM,
        SCOPE;

        /**
         * Only PRISM and SCOPE magnify. DOT and HOLO still carry a zoom of 1.4 in their effect.
         */
        public boolean magnifies() {
            return this == PRISM || this == SCOPE;
        }
    }

    /**
     * What a piece multiplies, as shares of one rather than percentages, plus the handful of things it only
     * enables.
     */
    public static final class Effect {
        /**
         * Shares default to 1, meaning no change, and the tooltip skips them at exactly 1. Weight
         * and zoom default to 0 and are only printed when above 0.
         */
        float hip = 1, aim = 1, kick = 1, range = 1, reload = 1, loudness = 1, handling = 1, weight;
        float zoom;
        Sight sight = Sight.IRONS;
        boolean hideFlash, steady, laser, light;

        Effect hip(float v) {
            hip = v;
            return this;
        }

        Effect aim(float v) {
            aim = v;
            return this;
        }

        Effect kick(float v) {
            kick = v;
            return this;
        }

        Effect range(float v) {
            range = v;
            return this;
        }

        Effect reload(float v) {
            reload = v;
            return this;
        }

        Effect loudness(float v) {
            loudness = v;
            return this;
        }

        Effect handling(float v) {
            handling = v;
            return this;
        }

        Effect weight(float v) {
            weight = v;
            return this;
        }

        /**
         * Kind and zoom are set together, so a piece that never calls this keeps IRONS with a zoom
         * of 0.
         */
        Effect sight(Sight kind, float magnifyBy) {
            sight = kind;
            zoom = magnifyBy;
            return this;
        }

        Effect hideFlash() {
            hideFlash = true;
            return this;
        }

        Effect steady() {
            steady = true;
            return this;
        }

        Effect laser() {
            laser = true;
            return this;
        }

        Effect light() {
            light = true;
            return this;
        }
    }

    Attachment(String id, Mount mount, int tier, Effect effect) {
        this.id = id;
        this.mount = mount;
        this.tier = tier;
        this.effect = effect;
    }

    public Item item() {
        return ModRegistry.ATTACHMENT_ITEMS.get(this).get();
    }

    /** The kind of sight this piece gives. */
    public Sight sight() {
        return effect.sight;
    }

    /** Whether this piece brings a laser. */
    public boolean laser() {
        return effect.laser;
    }

    /** Whether this piece brings a flashlight. */
    public boolean light() {
        return effect.light;
    }

    /** Whether this piece is an extended or drum magazine. */
    public boolean replacesMagazine() {
        // This is the same pair AttachmentItem checks by name for its capacity line, so keep the
        // two in step.
        return this == EXTENDED_MAG || this == DRUM_MAG;
    }

    /**
     * The model part this piece adds to the gun: empty for the speed loader, null for pieces without one.
     */
    public String part() {
        // Callers must tell the two empties apart: "" is the speed loader's part, and null means
        // no part. Any piece not listed, including a newly added one, falls to null.
        return switch (this) {
            case EXTENDED_MAG -> "mag_ext";
            case DRUM_MAG -> "mag_drum";
            case MAG_COUPLER -> "mag_coupler";
            case SPEED_LOADER -> "";
            case RAIL_KIT -> "rail_kit";
            default -> null;
        };
    }

    private static Attachment named(String id) {
        for (Attachment attachment : values()) {
            if (attachment.id.equals(id)) {
                return attachment;
            }
        }
        return null;
    }
}
