package dev.zenlara.weapons.gun;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Pattern;

/**
 * The damage rules' mechanics, independent of the server: a rule must be valid to be used, an entry for
 * the exact id wins over any tag, and anything no rule names is untouched.
 */
public final class DamageRules {
    /**
     * An id is a lower-case namespace:path, with '/' allowed only in the path, so
     * "Minecraft:Zombie" is rejected.
     */
    private static final Pattern ID = Pattern.compile("[a-z0-9_.-]+:[a-z0-9/._-]+");

    /**
     * One rule, and a rule is an {@code id=multiplier} string with a multiplier from 0 to 10; a
     * {@code #tag} id only where tags are allowed.
     */
    public static boolean valid(Object rule, boolean allowTag) {
        if (!(rule instanceof String text)) {
            return false;
        }
        int at = text.indexOf('=');
        // There must be exactly one '=' and at least one character before it, so "=2" and
        // "a:b=1=2" are both invalid.
        if (at < 1 || at != text.lastIndexOf('=')) {
            return false;
        }
        String id = text.substring(0, at).trim();
        if (id.startsWith("#")) {
            if (!allowTag) {
                return false;
            }
            id = id.substring(1);
        }
        if (!ID.matcher(id).matches()) {
            return false;
        }
        try {
            double multiplier = Double.parseDouble(text.substring(at + 1).trim());
            // Both bounds are inclusive: 0 removes the damage and 10 is the largest. NaN and
            // infinities are refused.
            return Double.isFinite(multiplier) && multiplier >= 0 && multiplier <= 10.0;
        } catch (NumberFormatException nan) {
            return false;
        }
    }

    /** The usable rules, id (or {@code #tag}) to multiplier — bad entries dropped, in the config's order. */
    public static Map<String, Float> parse(List<? extends String> raw) {
        Map<String, Float> rules = new LinkedHashMap<>();
        for (String entry : raw) {
            if (valid(entry, true)) {
                int at = entry.indexOf('=');
                // The key keeps its '#', which is how target() tells tags from ids. For a repeated
                // key the later value wins, but the entry stays in its first position.
                rules.put(entry.substring(0, at).trim(), Float.parseFloat(entry.substring(at + 1).trim()));
            }
        }
        return rules;
    }

    /**
     * The multiplier for an id: its exact entry if any rule names it, else the first rule whose tag it
     * {@linkplain Predicate#test answers}, else 1.0. The caller decides what the tags match against.
     */
    public static float target(Map<String, Float> rules, String id, Predicate<String> hasTag) {
        // An exact id wins even over a tag listed earlier in the config.
        Float exact = rules.get(id);
        if (exact != null) {
            return exact;
        }
        for (Map.Entry<String, Float> rule : rules.entrySet()) {
            // Tags are tried in config order, so the first matching tag decides, and keys without
            // '#' are never tested as tags.
            if (rule.getKey().startsWith("#") && hasTag.test(rule.getKey().substring(1))) {
                return rule.getValue();
            }
        }
        return 1.0F;
    }

    private DamageRules() {}
}
