// A stand-in for Minecraft's net.minecraft.world.entity.projectile.AbstractArrow, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

public abstract class AbstractArrow extends Projectile {
    public Pickup pickup = Pickup.ALLOWED;
    private double baseDamage = 2;
    protected boolean inGround;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) { super(type, level); }
    /**
     * The pickup item and the weapon are ignored here, while Minecraft keeps the pickup item to
     * hand back and reads the weapon's enchantments.
     */
    protected AbstractArrow(EntityType<? extends AbstractArrow> type, double x, double y, double z, Level level, ItemStack pickupItem, ItemStack weapon) {
        super(type, level);
        setPos(x, y, z);
    }

    public void setBaseDamage(double damage) { baseDamage = damage; }

    public void tick() {
        super.tick();
        // tickCount counts from spawn, while Minecraft counts the 1200 despawn ticks only from
        // landing.
        if (inGround) { if (tickCount > 1200) discard(); return; }
        HitResult hit = ProjectileUtil.getHitResultOnMoveVector(this, this::canHitEntity);
        if (hit.getType() != HitResult.Type.MISS) onHit(hit);
        if (isRemoved() || inGround) return;
        setPos(position().add(getDeltaMovement()));
        setDeltaMovement(getDeltaMovement().scale(0.99).add(0, isNoGravity() ? 0 : -0.05, 0));
    }

    protected void onHitEntity(EntityHitResult hit) {
        Entity target = hit.getEntity();
        float damage = (float) Math.ceil(Math.max(0, getDeltaMovement().length() * baseDamage));
        Entity owner = getOwner();
        if (target.hurt(level().damageSources().arrow(this, owner == null ? this : owner), damage)) discard();
        else setDeltaMovement(getDeltaMovement().scale(-0.1));
    }

    protected void onHitBlock(BlockHitResult hit) {
        setPos(hit.getLocation());
        setDeltaMovement(0, 0, 0);
        inGround = true;
    }

    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putDouble("damage", baseDamage);
        tag.putByte("pickup", (byte) pickup.ordinal());
        tag.putBoolean("inGround", inGround);
    }
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        baseDamage = tag.getDouble("damage");
        pickup = Pickup.values()[tag.getByte("pickup")];
        inGround = tag.getBoolean("inGround");
    }

    public enum Pickup { DISALLOWED, ALLOWED, CREATIVE_ONLY }
}
