package dev.zenlara.weapons.gun;

import dev.zenlara.weapons.core.ModRegistry;

import java.util.List;

import net.minecraft.world.item.Item;

/**
 * The ammunition families. A family with kinds comes in every {@link Round}; the others (rockets,
 * grenades, ray cells and thunder canisters) only ever exist as their {@link Round#STANDARD standard}
 * round.
 */
public enum Ammo {
    PISTOL("pistol_rounds", true),
    MAGNUM("magnum_rounds", true),
    RIFLE("rifle_rounds", true),
    FIFTY("fifty_rounds", true),
    SHELL("shotgun_shells", true),
    LAPUA("lapua_rounds", true),
    NATO("nato_rounds", true),
    X54R("x54r_rounds", true),
    ROCKET("rpg_rockets", false),
    GRENADE("grenade_40mm", false),
    RAY("ray_cells", false),
    THUNDER("thunder_canisters", false);

    /** The standard-only list, as one constant rather than one per call site. */
    private static final List<Round> ONE = List.of(Round.STANDARD);
    /**
     * ALL lists every round in the enum's declaration order, so a family with kinds offers them in
     * that order. Both lists are immutable and shared by every caller.
     */
    private static final List<Round> ALL = List.of(Round.values());

    public final String id;
    /** Whether the family comes in every round kind; the others are standard only. */
    private final boolean kinds;

    Ammo(String id, boolean kinds) {
        this.id = id;
        this.kinds = kinds;
    }

    /** The rounds this family offers: every kind for a family with kinds, standard alone otherwise. */
    public List<Round> rounds() {
        return kinds ? ALL : ONE;
    }

    /**
     * The family's standard item.
     */
    public Item item() {
        return item(Round.STANDARD);
    }

    /**
     * The {@link Round}'s item. A family without the kinds collapses every round to its standard item.
     */
    public Item item(Round round) {
        // A family without kinds only ever asks its table for STANDARD, so any other round it is
        // passed still gives the standard item.
        return ModRegistry.AMMUNITION
                .get(this)
                .get(kinds ? round : Round.STANDARD)
                .get();
    }
}
