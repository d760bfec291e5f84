// A stand-in for Minecraft's net.minecraft.world.level.GameRules, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

public class GameRules {
    public static final Key<BooleanValue> RULE_DAYLIGHT = new Key<>("doDaylightCycle", true);
    public static final Key<BooleanValue> RULE_DOENTITYDROPS = new Key<>("doEntityDrops", true);
    public static final Key<BooleanValue> RULE_MOBGRIEFING = new Key<>("mobGriefing", true);

    private final Map<Key<?>, BooleanValue> rules = new HashMap<>();

    public BooleanValue getRule(Key<BooleanValue> key) { return rules.computeIfAbsent(key, k -> new BooleanValue(k.initial)); }
    public boolean getBoolean(Key<BooleanValue> key) { return getRule(key).get(); }

    public static final class Key<T> {
        private final String id;
        private final boolean initial;

        Key(String id, boolean initial) { this.id = id; this.initial = initial; }
        @Override public String toString() { return id; }
    }

    /**
     * No setter here, unlike Minecraft's boolean rules, so every rule keeps its initial value.
     */
    public static final class BooleanValue {
        private boolean value;

        BooleanValue(boolean value) { this.value = value; }
        public boolean get() { return value; }
    }
}
