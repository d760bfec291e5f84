package dev.zenlara.weapons.missile;

import dev.zenlara.weapons.compat.Shields;
import dev.zenlara.weapons.core.Config;
import dev.zenlara.weapons.core.ModRegistry;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

/**
 * A thrown fragment that explodes where it hits.
 */
public class Fragment extends ThrowableItemProjectile {

    public Fragment(EntityType<? extends Fragment> type, Level level) {
        super(type, level);
    }

    public Fragment(Level level, double x, double y, double z) {
        super(ModRegistry.FRAGMENT.get(), x, y, z, level);
    }

    @Override
    protected Item getDefaultItem() {
        // Shown as an iron nugget in flight.
        return Items.IRON_NUGGET;
    }

    @Override
    protected void onHit(HitResult hit) {
        super.onHit(hit);
        // The client still gets the base hit handling above, but no blast.
        if (level().isClientSide) return;

        // Only the server sets off the blast, then the fragment is gone.
        Shields.explosion(() -> level().explode(getOwner(), getX(), getY(), getZ(), 2.5f,
                Config.blasting()));
        // It's removed after every server-side hit, whether or not the blast broke anything.
        discard();
    }
}
