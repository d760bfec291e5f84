// A stand-in for Minecraft's net.minecraft.world.entity.Mob, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    private final PathNavigation navigation = new PathNavigation();

    protected Mob(EntityType<? extends Mob> type, Level level) { super(type, level); }
    public PathNavigation getNavigation() { return navigation; }

    public <T extends Mob> T convertTo(EntityType<T> type, boolean keepEquipment) {
        if (isRemoved()) return null;
        T mob = type.create(level());
        if (mob == null) return null;
        mob.moveTo(getX(), getY(), getZ(), getYRot(), getXRot());
        // Health keeps its share of max (10/20 becomes 15/30); Minecraft's convertTo does not copy
        // health.
        mob.setHealth(mob.getMaxHealth() * getHealth() / getMaxHealth());
        if (keepEquipment) for (net.minecraft.world.InteractionHand hand : net.minecraft.world.InteractionHand.values()) mob.setItemInHand(hand, getItemInHand(hand).copy());
        level().addFreshEntity(mob);
        discard();
        return mob;
    }
}
