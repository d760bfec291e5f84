/*
 * Defines the launcher's use handler, which does its work only on the server. It finds ammunition,
 * then either detonates at once when something lies within the missile's length or spawns a
 * missile entity. Ammo is taken from the offhand before the main inventory, and only missile items
 * of tier at most 2 whose warhead the config has not disabled are accepted. Anti-ballistic
 * warheads skip the close-range check and spawn a hunter aimed at the best-aligned flying missile;
 * other warheads fly straight. A fired or detonated round is used up unless the player has
 * instabuild, and the 30-tick cooldown is applied.
 */
package dev.zenlara.weapons.missile;

import dev.zenlara.weapons.core.ModRegistry;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A rocket launcher. It fires missiles of tier two or below taken from the offhand or the inventory; an
 * anti-ballistic round hunts the missile the player aims at.
 */
public class RocketLauncherItem extends Item {

    /**
     * Both values go to MissileEntity.straight for non-hunting rounds.
     */
    private static final double SPEED = 3.0, TRAVEL = 260.0;
    /**
     * Thirty ticks is a cooldown of 1.5 seconds.
     */
    private static final int COOLDOWN = 30;

    public RocketLauncherItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack launcher = player.getItemInHand(hand);
        // The client only returns consume; ammo, firing and cooldown are decided on the server.
        if (!(level instanceof ServerLevel server)) return InteractionResultHolder.consume(launcher);

        ItemStack ammo = ammo(player);
        // A null result means no acceptable round anywhere. The message goes to the action bar,
        // and the use fails without a cooldown.
        if (ammo == null) {
            player.displayClientMessage(Component.translatable("launcher.arsenal_of_weapons.rocket_empty").withStyle(ChatFormatting.RED), true);
            return InteractionResultHolder.fail(launcher);
        }
        // This cast holds because fits accepted only MissileItem stacks.
        Warhead warhead = ((MissileItem) ammo.getItem()).warhead;

        Vec3 look = player.getLookAngle();
        // The side vector is look crossed with up: looking along +z gives (-1, 0, 0). Looking
        // straight up or down gives almost zero, so +x is used instead.
        Vec3 right = look.cross(new Vec3(0, 1, 0));
        right = right.lengthSqr() < 1.0E-6 ? new Vec3(1, 0, 0) : right.normalize();

        Vec3 eye = player.getEyePosition();
        // The tail starts 0.3 to the right, 0.15 down and 0.8 forward of the eye.
        Vec3 tail = eye.add(right.scale(0.3)).add(0, -0.15, 0).add(look.scale(0.8));

        // A block or entity within the missile's length goes off at once instead of launching.
        if (warhead != Warhead.ANTIBALLISTIC) {
            Vec3 nose = tail.add(look.scale(warhead.length()));
            // The ray starts at the eye, not the tail, so blocks between the eye and the tail also
            // count. Fluids are ignored.
            HitResult hit = level.clip(new net.minecraft.world.level.ClipContext(eye, nose,
                    net.minecraft.world.level.ClipContext.Block.COLLIDER,
                    net.minecraft.world.level.ClipContext.Fluid.NONE, player));
            Vec3 end = hit.getType() == HitResult.Type.MISS ? nose : hit.getLocation();
            // Entities are searched along the eye-to-end segment in a box grown by 1, excluding
            // the player, spectators and anything not pickable.
            EntityHitResult struck = net.minecraft.world.entity.projectile.ProjectileUtil
                    .getEntityHitResult(level, player, eye, end, new AABB(eye, end).inflate(1.0),
                            other -> other.isPickable() && !other.isSpectator() && other != player);

            if (struck != null || hit.getType() != HitResult.Type.MISS) {
                // An entity hit takes precedence over the block point.
                Blasts.detonate(server, warhead, struck != null ? struck.getLocation() : end, look, player);
                // ammo is the live inventory stack, so shrinking it removes the round directly.
                if (!player.getAbilities().instabuild) ammo.shrink(1);
                player.getCooldowns().addCooldown(this, COOLDOWN);
                return InteractionResultHolder.consume(launcher);
            }
        }

        // quarry may return null when no missile qualifies, and that null is passed straight to
        // the hunter.
        MissileEntity missile = warhead == Warhead.ANTIBALLISTIC
                ? MissileEntity.hunter(level, warhead, tail, look, 0, quarry(server, player, look), player)
                : MissileEntity.straight(level, warhead, tail, look, SPEED, null, TRAVEL, 0, player);

        level.addFreshEntity(missile);

        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                ModRegistry.sound("fire_rpg7"), SoundSource.PLAYERS, 3.0f, 0.8f);

        if (!player.getAbilities().instabuild) ammo.shrink(1);
        player.getCooldowns().addCooldown(this, COOLDOWN);
        return InteractionResultHolder.consume(launcher);
    }

    /** Offhand first, then the inventory. */
    private static @Nullable ItemStack ammo(Player player) {
        Inventory pack = player.getInventory();

        ItemStack other = player.getOffhandItem();
        if (fits(other)) return other;
        // Slots are checked in index order, and the first matching stack wins.
        for (int slot = 0; slot < pack.items.size(); slot++) {
            if (fits(pack.items.get(slot))) return pack.items.get(slot);
        }
        return null;
    }

    /** A missile of tier two or below whose warhead is not turned off in the config. */
    private static boolean fits(ItemStack stack) {
        return stack.getItem() instanceof MissileItem item && item.warhead.tier <= 2 && !dev.zenlara.weapons.core.Config.disabled(item.warhead);
    }

    /** The flying, not yet hunted missile nearest the line of sight, within 30 degrees of it. */
    private static @Nullable MissileEntity quarry(ServerLevel level, Player player, Vec3 look) {
        MissileEntity best = null;
        // cos 30° ≈ 0.866. A candidate must beat the best dot product so far, so the result is the
        // missile at the smallest angle from the view.
        double closest = Math.cos(Math.toRadians(30.0));

        // The search area is a cube reaching 250 blocks from the player's box.
        for (MissileEntity missile : level.getEntitiesOfClass(MissileEntity.class, player.getBoundingBox().inflate(250.0))) {
            // Missiles where flying() is false or hunting() is true are skipped.
            if (!missile.flying() || missile.hunting()) continue;
            Vec3 to = missile.middle().subtract(player.getEyePosition());
            // A missile 20° off the view gives a dot of about 0.94, above 0.866, so it qualifies.
            double along = to.normalize().dot(look);
            if (along > closest) {
                closest = along;
                best = missile;
            }
        }
        return best;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, java.util.List<Component> lines, net.minecraft.world.item.TooltipFlag flag) {
        lines.add(Component.translatable("tooltip.arsenal_of_weapons.rocket_launcher").withStyle(ChatFormatting.GRAY));
    }
}
