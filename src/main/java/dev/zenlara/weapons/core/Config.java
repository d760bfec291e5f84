/*
 * Declares the mod's settings as a NeoForge config spec, built once in the static initializer.
 * Each group of values is defined between a push and a pop, so a key's path is its section plus
 * its name, such as missiles.radiation. Sections come in this order: missiles, guns, range,
 * orbitalStrike. SPEC is built only after every section is closed. The static helpers read values
 * for the rest of the mod. The orbital ones return defaults until the spec is loaded, while breaks
 * and disabled call get directly.
 */
package dev.zenlara.weapons.core;

import dev.zenlara.weapons.gun.DamageRules;
import dev.zenlara.weapons.missile.Warhead;

import java.util.List;

import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.ModConfigSpec;

/** The mod's settings. */
public final class Config {

    /**
     * Used only during static initialization. The order of its push, define and pop calls sets the
     * layout of the config file.
     */
    private static final ModConfigSpec.Builder B = new ModConfigSpec.Builder();

    public static final ModConfigSpec.BooleanValue MISSILES_BREAK_BLOCKS;
    public static final ModConfigSpec.BooleanValue RADIATION;
    /**
     * Warhead names that disabled() compares against each Warhead's id.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> DISABLED_WARHEADS;
    public static final ModConfigSpec.DoubleValue GUN_DAMAGE;
    /**
     * Entries must pass DamageRules.valid with false; the target list below uses true instead.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> GUN_MULTIPLIERS;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> TARGET_MULTIPLIERS;
    public static final ModConfigSpec.DoubleValue TARGET_TOUGHNESS;
    public static final ModConfigSpec.BooleanValue ORBITAL_ENABLED;
    public static final ModConfigSpec.IntValue ORBITAL_RADIUS;
    public static final ModConfigSpec.BooleanValue ORBITAL_BREAKS_BLOCKS;
    public static final ModConfigSpec.DoubleValue ORBITAL_SHIELD_DRAIN;
    /**
     * Assigned last in the static block, once every value has been defined.
     */
    public static final ModConfigSpec SPEC;

    static {
        // Opens the missiles section; the pop further down closes it before the guns section
        // opens.
        B.comment("Missiles").push("missiles");
        MISSILES_BREAK_BLOCKS = B.comment(
                "Missiles change the world: craters, fires, holes, red matter eating the ground, ground turned to ice or netherrack.",
                "Off: every warhead still hurts, throws, poisons and drains what it reaches, but no block is broken, placed or changed.")
                .define("missilesBreakBlocks", true);
        RADIATION = B.comment(
                "A nuclear missile leaves radiation in the air and radioactive ground round its crater. Off: neither.")
                .define("radiation", true);
        // The list defaults to empty, and new entries start as an empty string. The validator
        // accepts any String, so a name that matches no warhead id is kept and disables nothing.
        DISABLED_WARHEADS = B.comment(
                "Warheads no launcher will fire here, by name. For example: [\"antimatter\", \"redmatter\", \"nuclear\"]",
                "Names: conventional, shrapnel, incendiary, anvil, repulsive, attractive, breaching, thermobaric, nuclear, antimatter, debilitation,",
                "chemical, fragmentation, contagious, sonic, emp, exothermic, endothermic, antigravity, ender, redmatter")
                .defineListAllowEmpty("disabledWarheads", List.of(), () -> "", item -> item instanceof String);
        B.pop();

        B.comment("Guns").push("guns");
        // Allowed range 0 to 10, default 1.0; at 0, gun damage becomes zero.
        GUN_DAMAGE = B.comment(
                "Every gun's damage is multiplied by this. 0.5 halves it, 2 doubles it.")
                .defineInRange("gunDamage", 1.0, 0.0, 10.0);
        GUN_MULTIPLIERS = B.comment(
                "Optional per-gun multipliers, multiplied by gunDamage. Empty keeps the mod balance.",
                "Example: [\"arsenal_of_weapons:ak47=0.75\", \"arsenal_of_weapons:minigun=0.5\"]. Values: 0 to 10.",
                "Affects bullets, shotgun pellets, explosive splash, Ray Gun hits/splash and Thunder Gun damage; not missiles.")
                .defineListAllowEmpty("gunDamageMultipliers", List.of(), () -> "arsenal_of_weapons:m1911=1.0",
                        value -> DamageRules.valid(value, false));
        TARGET_MULTIPLIERS = B.comment(
                "Optional entity IDs or #entity_type_tags and damage multipliers. Empty changes no targets.",
                "Example: [\"minecraft:wither=0.4\", \"#survival_warzone:arsenal_bosses=0.3\"]. Values: 0 to 10.",
                "Exact entity IDs override tags; otherwise the first matching tag wins. Multipliers do not stack.",
                "Multipart hits use the parent entity. Applies once to each direct or splash victim; not missiles or burning damage.")
                .defineListAllowEmpty("targetDamageMultipliers", List.of(), () -> "minecraft:wither=1.0",
                        value -> DamageRules.valid(value, true));
        B.pop();

        B.comment("The shooting range").push("range");
        // Allowed range 0.05 to 20, default 1.0. For example, 0.5 makes a zombie target fall after
        // 10 damage instead of 20.
        TARGET_TOUGHNESS = B.comment(
                "How much a pop-up target takes before it falls, times its own (a zombie's 20, a pillager's 24, the steel plate's 6).",
                "0.5: they fall twice as fast. A head shot does what it does to a mob: 1.75 times the damage.")
                .defineInRange("targetToughness", 1.0, 0.05, 20.0);
        B.pop();

        B.comment("The orbital strike").push("orbitalStrike");
        ORBITAL_ENABLED = B.comment(
                "Whether an Orbital Strike Uplink can be used at all. Off: it says so, and is not used up.")
                .define("enabled", true);
        // Allowed range 8 to 256 blocks, default 140.
        ORBITAL_RADIUS = B.comment(
                "How far out from where it lands the strike takes everything, in blocks. Bedrock is always left.")
                .defineInRange("radius", 140, 8, 256);
        ORBITAL_BREAKS_BLOCKS = B.comment(
                "The strike takes the ground with it. Off: it kills what is in it and leaves the ground.")
                .define("breaksBlocks", true);
        // Allowed range 0.05 to 600 seconds, default 2.0.
        ORBITAL_SHIELD_DRAIN = B.comment(
                "A force field (MFFS or RFTools Builder) holds the strike off what is under it, at a cost: its generator's whole store in this many",
                "seconds while the beam bears on it. Power fed in from outside buys more time. If it gives way, the share of the strike still to come",
                "gets through. The beam burns for six seconds.")
                .defineInRange("shieldDrainSeconds", 2.0, 0.05, 600.0);
        B.pop();
        // Runs after the last pop, so every section is closed before the spec is built.
        SPEC = B.build();
    }

    /** TNT-style block damage when missiles may break blocks, none otherwise. */
    public static Level.ExplosionInteraction blasting() {
        // For example, when missilesBreakBlocks is true, explosions use TNT-style block damage.
        return breaks() ? Level.ExplosionInteraction.TNT : Level.ExplosionInteraction.NONE;
    }

    public static boolean breaks() {
        // Reads the live value directly, with none of the pre-load fallback the orbital helpers
        // use.
        return MISSILES_BREAK_BLOCKS.get();
    }

    public static boolean disabled(Warhead w) {
        // List.contains uses String.equals, so a listed name matches only if it equals the
        // warhead's id exactly, case included.
        return DISABLED_WARHEADS.get().contains(w.id);
    }

    public static boolean orbitalEnabled() {
        // Falls back to the default until the config is loaded.
        return SPEC.isLoaded() ? ORBITAL_ENABLED.get() : ORBITAL_ENABLED.getDefault();
    }

    public static int orbitalRadius() {
        // Before loading, this returns the default radius of 140.
        return SPEC.isLoaded() ? ORBITAL_RADIUS.get() : ORBITAL_RADIUS.getDefault();
    }

    /**
     * Only static members are used, so no instance is ever created.
     */
    private Config() {}
}
