package dev.zenlara.weapons.missile;

/**
 * All the kinds of warhead available.
 *
 * <h3>Tiers</h3>
 * Each warhead has a tier from 1 to 4; the tier sets the missile's length.
 *
 * <h3>Items</h3>
 * Each warhead is its own item, named by {@link #item()}.
 */
public enum Warhead {
    /**
     * byOrdinal depends on this order, and it is not tier order. Inserting a constant moves every
     * later ordinal.
     */
    CONVENTIONAL("conventional", 1),
    SHRAPNEL("shrapnel", 1),
    INCENDIARY("incendiary", 1),
    ANVIL("anvil", 1),
    REPULSIVE("repulsive", 1),
    ATTRACTIVE("attractive", 1),

    BREACHING("breaching", 2),
    THERMOBARIC("thermobaric", 2),

    NUCLEAR("nuclear", 3),
    ANTIMATTER("antimatter", 4),

    DEBILITATION("debilitation", 1),
    CHEMICAL("chemical", 1),
    FRAGMENTATION("fragmentation", 2),
    CONTAGIOUS("contagious", 2),
    SONIC("sonic", 2),

    EMP("emp", 3),
    EXOTHERMIC("exothermic", 3),
    ENDOTHERMIC("endothermic", 3),
    ANTIGRAVITY("antigravity", 3),
    ENDER("ender", 3),

    REDMATTER("redmatter", 4),

    /** Hunts another missile instead of flying to a coordinate. */
    ANTIBALLISTIC("antiballistic", 2);

    /** Short name, used in the item path. */
    public final String id;

    /**
     * From 1 to 4. The cruise launcher refuses tier 4.
     */
    public final int tier;

    Warhead(String id, int tier) {
        this.id = id;
        this.tier = tier;
    }

    /** The registered item path. */
    public String item() {
        return "missile_" + id;
    }

    /** Length of the missile in blocks, by tier. */
    public double length() {
        // Any tier other than 2, 3 or 4 gets the 3.0 block length.
        switch (tier) {
            case 4:
                return 4.7;
            case 3:
                return 4.3;
            case 2:
                return 3.6;
            default:
                return 3.0;
        }
    }

    /** Blocks above the target at which the warhead bursts; 0 for the rest. */
    public int burstHeight() {
        switch (this) {
            case SHRAPNEL:
                return 9;
            case ANVIL:
                return 14;
            case FRAGMENTATION:
                return 12;
            case SONIC:
                return 3;
            case EMP:
                return 20;
            default:
                return 0;
        }
    }

    /** By ordinal, wrapped. Plain modulo is negative at {@code -1}. */
    public static Warhead byOrdinal(int ordinal) {
        Warhead[] all = values();
        // There are 22 constants, so -1 gives ANTIBALLISTIC and 22 wraps to CONVENTIONAL.
        return all[Math.floorMod(ordinal, all.length)];
    }

    /** By id. Defaults to {@link #CONVENTIONAL} if unknown. */
    public static Warhead byId(String id) {
        for (Warhead warhead : values()) {
            if (warhead.id.equals(id)) return warhead;
        }
        // A null or unknown id never matches and falls through to here.
        return CONVENTIONAL;
    }
}
