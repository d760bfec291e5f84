// A stand-in for Minecraft's net.minecraft.world.entity.monster.Creeper, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.entity.monster;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/**
 * No fuse, ignition or explosion here, unlike Minecraft's creeper.
 */
public class Creeper extends Mob {
    private boolean powered;

    public Creeper(EntityType<? extends Creeper> type, Level level) { super(type, level); }
    public boolean isPowered() { return powered; }

    protected void addAdditionalSaveData(CompoundTag tag) { super.addAdditionalSaveData(tag); tag.putBoolean("powered", powered); }
    protected void readAdditionalSaveData(CompoundTag tag) { super.readAdditionalSaveData(tag); powered = tag.getBoolean("powered"); }
}
