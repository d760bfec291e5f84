// A stand-in for Minecraft's net.minecraft.world.entity.decoration.HangingEntity, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.entity.decoration;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public abstract class HangingEntity extends Entity {
    protected BlockPos pos;
    protected Direction direction = Direction.SOUTH;

    protected HangingEntity(EntityType<? extends HangingEntity> type, Level level) { super(type, level); }
    protected HangingEntity(EntityType<? extends HangingEntity> type, Level level, BlockPos pos) { this(type, level); this.pos = pos; }

    protected abstract AABB calculateBoundingBox(BlockPos pos, Direction facing);
    public abstract void dropItem(Entity breaker);
    public abstract void playPlacementSound();

    public BlockPos getPos() { return pos; }
    public Direction getDirection() { return direction; }
    protected void setDirection(Direction facing) {
        direction = facing;
        setYRot(facing.get2DDataValue() * 90);
        yRotO = getYRot();
        recalculateBoundingBox();
    }
    protected void recalculateBoundingBox() {
        if (pos == null) return;
        AABB box = calculateBoundingBox(pos, direction);
        setPosRaw((box.minX + box.maxX) / 2, box.minY, (box.minZ + box.maxZ) / 2);
        setBoundingBox(box);
    }
    protected AABB makeBoundingBox() { return pos == null ? super.makeBoundingBox() : calculateBoundingBox(pos, direction); }
    public void setPos(double x, double y, double z) { pos = BlockPos.containing(x, y, z); recalculateBoundingBox(); }

    /**
     * Checks only the one block behind the position, not the full width of a larger hanging
     * entity, and not whether its own space is free of blocks, as Minecraft does.
     */
    public boolean survives() {
        BlockPos wall = pos.relative(direction.getOpposite());
        if (level().getBlockState(wall).getCollisionShape(level(), wall).isEmpty()) return false;
        return level().getEntities(this, getBoundingBox(), e -> e instanceof HangingEntity).isEmpty();
    }

    public void tick() {
        super.tick();
        if (!level().isClientSide && tickCount % 100 == 0 && !isRemoved() && !survives()) { discard(); dropItem(null); }
    }
    public boolean isPickable() { return true; }
    public boolean hurt(DamageSource source, float amount) {
        if (isRemoved() || level().isClientSide) return false;
        kill();
        dropItem(source.getEntity());
        return true;
    }

    protected void addAdditionalSaveData(CompoundTag tag) { tag.putInt("TileX", pos.getX()); tag.putInt("TileY", pos.getY()); tag.putInt("TileZ", pos.getZ()); }
    protected void readAdditionalSaveData(CompoundTag tag) { pos = new BlockPos(tag.getInt("TileX"), tag.getInt("TileY"), tag.getInt("TileZ")); }
}
