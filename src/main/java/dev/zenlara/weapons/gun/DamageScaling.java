package dev.zenlara.weapons.gun;

import dev.zenlara.weapons.core.Config;

import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.neoforged.neoforge.entity.PartEntity;

/** The damage rules, read from config at the moment each bullet lands. */
public final class DamageScaling {
    /** One table, parsed once, re-parsed only when the config list changes. */
    private static final class CachedRules {
        private List<? extends String> previous = List.of();
        private Map<String, Float> parsed = Map.of();

        /**
         * Synchronized so that previous and parsed always change together for concurrent callers.
         */
        synchronized Map<String, Float> get(List<? extends String> rules) {
            // The comparison is by content, and the stored copy is immutable, so a later edit of
            // the config list still counts as a change.
            if (!previous.equals(rules)) {
                parsed = DamageRules.parse(rules);
                previous = List.copyOf(rules);
            }
            return parsed;
        }
    }

    private static final CachedRules GUNS = new CachedRules();
    private static final CachedRules TARGETS = new CachedRules();

    /** The damage of a bullet out of {@code gun}, scaled by the global and per-gun multipliers — unchanged until the spec loads. */
    public static float gun(Gun gun, float damage) {
        // Until the config spec is loaded, damage passes through unscaled.
        if (!Config.SPEC.isLoaded()) {
            return damage;
        }
        // Only exact "arsenal_of_weapons:<id>" keys match here; a #tag entry in the gun list never
        // applies. For example, global 1.5 with a gun rule of 2 turns 10 damage into 30.
        return damage * Config.GUN_DAMAGE.get().floatValue()
                * GUNS.get(Config.GUN_MULTIPLIERS.get()).getOrDefault("arsenal_of_weapons:" + gun.id, 1.0F);
    }

    /** The damage of a hit ON {@code target}: its own rule first, then the first tag rule it matches. */
    public static float target(Entity target, float damage) {
        if (!Config.SPEC.isLoaded()) {
            return damage;
        }
        // A part entity answers for the entity it belongs to.
        while (target instanceof PartEntity<?> part && part.getParent() != target) {
            target = part.getParent();
        }
        EntityType<?> type = target.getType();
        String id = BuiltInRegistries.ENTITY_TYPE.getKey(type).toString();
        return damage * DamageRules.target(
                TARGETS.get(Config.TARGET_MULTIPLIERS.get()),
                id,
                tag -> type.is(TagKey.create(Registries.ENTITY_TYPE, ResourceLocation.parse(tag))));
    }

    private DamageScaling() {}
}
