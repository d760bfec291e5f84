/*
 * Defines a harmful mob effect whose periodic work grows with the amplifier. At 0 it only adds
 * food exhaustion for players. At 1 it adds radiation-typed damage of 1 and a short weakness. At 2
 * it deals 2 damage and adds slowness, with a chance of nausea. The engine asks
 * shouldApplyEffectTickThisTick each tick and runs applyEffectTick only when it returns true. No
 * cures are registered.
 */
package dev.zenlara.weapons.missile;

import dev.zenlara.weapons.ArsenalOfWeapons;

import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.EffectCure;

/**
 * Acute radiation sickness.
 * <ul>
 *   <li><b>I</b> — hunger exhaustion for players.</li>
 *   <li><b>II</b> — also weakness and steady radiation damage.</li>
 *   <li><b>III</b> — ticks twice as often, hits harder, adds slowness and sometimes brief nausea.</li>
 * </ul>
 */
public class RadiationSickness extends MobEffect {

    /**
     * The key must resolve in the level's damage type registry, or getHolderOrThrow fails when
     * damage is dealt.
     */
    public static final ResourceKey<DamageType> DAMAGE =
            ResourceKey.create(Registries.DAMAGE_TYPE, ArsenalOfWeapons.id("radiation"));

    public RadiationSickness() {
        super(MobEffectCategory.HARMFUL, 0x9BE03A);
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        // Amplifiers 0 and 1 act every 40 ticks of remaining duration, and amplifier 2 every 20; a
        // 120-tick low-level effect acts at 120, 80 and 40.
        return duration % (amplifier >= 2 ? 20 : 40) == 0;
    }

    @Override
    public boolean applyEffectTick(LivingEntity entity, int amplifier) {
        // Returning true on the client keeps the effect; all work happens on the server.
        if (entity.level().isClientSide()) return true;

        // Exhaustion is 1.5 per level, so amplifier 2 gives 4.5.
        if (entity instanceof Player player) player.causeFoodExhaustion(1.5F * (amplifier + 1));

        if (amplifier >= 1) {
            entity.hurt(new DamageSource(entity.level().registryAccess()
                    .registryOrThrow(Registries.DAMAGE_TYPE)
                    .getHolderOrThrow(DAMAGE)), amplifier >= 2 ? 2 : 1);
            // Weakness lasts 60 ticks and is reapplied on each active tick, with ambient and
            // visible set to false.
            entity.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 60, 0, false, false));
        }

        if (amplifier >= 2) {
            entity.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 0, false, false));
            // There is a 15% chance per active tick of 140 ticks of nausea.
            if (entity.getRandom().nextFloat() < 0.15F) {
                entity.addEffect(new MobEffectInstance(MobEffects.CONFUSION, 140, 0, false, false));
            }
        }
        return true;
    }

    /** Nothing cures it, milk included. */
    @Override
    public void fillEffectCures(Set<EffectCure> cures, MobEffectInstance instance) {
    }
}
