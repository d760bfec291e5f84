// A stand-in for Minecraft's net.minecraft.world.entity.projectile.Arrow, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Arrow extends AbstractArrow {
    public Arrow(EntityType<? extends Arrow> type, Level level) { super(type, level); }
    public Arrow(Level level, double x, double y, double z, ItemStack pickupItem, ItemStack weapon) {
        super(EntityType.ARROW, x, y, z, level, pickupItem, weapon);
    }
}
