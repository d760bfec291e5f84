// A stand-in for Minecraft's net.minecraft.world.entity.monster.EnderMan, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class EnderMan extends Mob {
    public EnderMan(EntityType<? extends EnderMan> type, Level level) { super(type, level); }
}
