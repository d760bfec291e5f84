package dev.zenlara.weapons.missile;

import dev.zenlara.weapons.core.ModRegistry;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.Villager;

/**
 * A harmful effect that hurts every two seconds, spreads to those nearby while it has
 * time left, and turns weakened villagers into zombie villagers.
 */
public class Contagion extends MobEffect {

    public Contagion() {
        super(MobEffectCategory.HARMFUL, 0x4fa63a);
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        // This fires only when the remaining duration is a multiple of 40 ticks, so damage lands
        // every two seconds at 20 ticks per second.
        return duration % 40 == 0;
    }

    @Override
    public boolean applyEffectTick(LivingEntity sick, int amplifier) {
        // Returning true keeps the effect running on the client, which does nothing here.
        if (!(sick.level() instanceof ServerLevel level)) return true;

        sick.hurt(level.damageSources().magic(), 1f);

        MobEffectInstance mine = sick.getEffect(ModRegistry.CONTAGION);
        int left = mine == null ? 0 : mine.getDuration();
        // Each hop passes on half the time left, so a chain dies out once a copy has 100 ticks or
        // less, e.g. 600, 300, 150, then 75, which doesn't spread.
        if (left > 100) {
            // Pass it on to anyone close who isn't infected yet, for half the time left.
            for (LivingEntity near : level.getEntitiesOfClass(LivingEntity.class,
                    sick.getBoundingBox().inflate(3), other ->
                            other != sick && !other.hasEffect(ModRegistry.CONTAGION))) {
                // The new copy is always amplifier 0, whatever this one's amplifier is.
                near.addEffect(new MobEffectInstance(ModRegistry.CONTAGION, left / 2, 0));
            }
        }

        // A villager near death turns into a zombie villager.
        if (sick instanceof Villager villager && villager.getHealth() <= 4) {
            villager.convertTo(EntityType.ZOMBIE_VILLAGER, false);
        }
        return true;
    }
}
