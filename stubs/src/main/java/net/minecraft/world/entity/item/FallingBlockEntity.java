// A stand-in for Minecraft's net.minecraft.world.entity.item.FallingBlockEntity, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class FallingBlockEntity extends Entity {
    private BlockState state;
    private boolean hurtEntities;
    private float damagePerBlock;
    private int maxDamage;

    public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) { super(type, level); }

    public static FallingBlockEntity fall(Level level, BlockPos pos, BlockState state) {
        FallingBlockEntity falling = new FallingBlockEntity(EntityType.FALLING_BLOCK, level);
        falling.state = state;
        falling.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 0, 0);
        level.removeBlock(pos, false);
        level.addFreshEntity(falling);
        return falling;
    }

    public void setHurtsEntities(float damagePerBlock, int maxDamage) { hurtEntities = true; this.damagePerBlock = damagePerBlock; this.maxDamage = maxDamage; }

    public void tick() {
        super.tick();
        if (state == null || state.isAir()) { discard(); return; }
        if (!isNoGravity()) setDeltaMovement(getDeltaMovement().add(0, -0.04, 0));
        move(getDeltaMovement());
        setDeltaMovement(getDeltaMovement().scale(0.98));
        if (level().isClientSide) return;
        if (onGround()) {
            if (hurtEntities && fallDistance > 1) {
                float damage = Math.min(maxDamage, (float) Math.ceil(fallDistance - 1) * damagePerBlock);
                for (LivingEntity hit : level().getEntitiesOfClass(LivingEntity.class, getBoundingBox()))
                    hit.hurt(level().damageSources().fallingBlock(this), damage);
            }
            BlockPos at = blockPosition();
            // A block that cannot be placed here is simply lost; Minecraft drops it as an item
            // when entity drops are on.
            if (level().getBlockState(at).canBeReplaced()) level().setBlock(at, state, 3);
            discard();
        } else if (tickCount > 600) discard();
    }
}
