// A stand-in for Minecraft's net.minecraft.world.effect.MobEffect, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.effect;

import java.util.Set;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.common.EffectCure;

public class MobEffect {
    protected MobEffect(MobEffectCategory category, int color) {}
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) { return false; }
    public boolean applyEffectTick(LivingEntity entity, int amplifier) { return true; }
    public void fillEffectCures(Set<EffectCure> cures, MobEffectInstance instance) {}
}
