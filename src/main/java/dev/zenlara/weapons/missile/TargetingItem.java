/*
 * Marks a world position for missiles with one item class whose behaviour is chosen by a flag
 * fixed at construction. In radar gun mode, use() picks a block on the server and stores it on the
 * stack as TARGET, and useOn() copies that stored spot into a cruise launcher (X, Y, Z) or a
 * launcher screen (X and Z only). In designator mode, useOn() copies the frequency of the clicked
 * launcher or screen onto the stack as FREQUENCY. use() then only starts a spyglass-style hold,
 * and mark() must run while that hold lasts to call Launchers.strike with the stored frequency.
 * The stack is where both modes keep what they carry between clicks.
 */
package dev.zenlara.weapons.missile;

import dev.zenlara.weapons.core.ModRegistry;
import dev.zenlara.weapons.missile.launcher.CruiseLauncherBlockEntity;
import dev.zenlara.weapons.missile.launcher.LauncherScreenBlockEntity;
import dev.zenlara.weapons.missile.launcher.Launchers;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * Laser Designator And Radar Gun.
 *
 * <p>Both pick a spot in the world to point a missile at; they differ in how they do it and in how
 * far they reach, so they share one class with one flag.
 *
 * <h3>The Radar Gun</h3>
 * One shot: look, right-click, done. The spot is stored on the item; right-click a launcher or
 * panel with it and the target is filled in. Reach is {@link #REACH}.
 *
 * <h3>The Laser Designator</h3>
 * Tuned to a frequency at a launcher or panel, then held in use like a spyglass; while held,
 * {@link #mark} asks the launchers on that frequency to strike the block looked at. Reach is
 * {@link #DESIGNATOR_REACH}.
 */
public class TargetingItem extends Item {

    /** In blocks. The radar gun's reach. */
    private static final double REACH = 200;

    /**
     * In blocks, twice the radar gun's reach; it is used both for the pick in mark() and as the
     * number in its out-of-reach message.
     */
    public static final double DESIGNATOR_REACH = 400;

    /**
     * Every override and mark() branch on this flag, so one class serves both tools.
     */
    private final boolean designator;

    public TargetingItem(boolean designator) {
        // A stack of one keeps the stored target or frequency tied to a single item.
        super(new Properties().stacksTo(1));
        this.designator = designator;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        // Cruise launchers are checked first and screens second; a click on any other block
        // returns PASS, so the block's own handling still runs.
        if (!(level.getBlockEntity(context.getClickedPos()) instanceof CruiseLauncherBlockEntity cruise)) {
            if (level.getBlockEntity(context.getClickedPos()) instanceof LauncherScreenBlockEntity screen) {
                // On the client this only reports success; the stack and screen change on the
                // server alone, and without a player there is no one to message, so nothing
                // changes.
                if (level.isClientSide || context.getPlayer() == null) return InteractionResult.SUCCESS;
                ItemStack stack = context.getItemInHand();
                Player player = context.getPlayer();
                // Screen tier needed, for example a radar gun works on a tier 2 screen, while a
                // designator there is refused with a message asking for 3; cruise launchers have
                // no such check.
                int needs = designator ? 3 : 2;

                if (screen.tier() < needs) {
                    player.displayClientMessage(Component
                            .translatable("targeting.arsenal_of_weapons.panel_tier", needs)
                            .withStyle(ChatFormatting.RED), true);
                    // CONSUME even on refusal so the click does not carry on to other handling.
                    return InteractionResult.CONSUME;
                }

                if (designator) {
                    // Re-tuning overwrites any earlier frequency, and mark() reads only this
                    // value.
                    stack.set(ModRegistry.FREQUENCY.get(), screen.frequency);
                    player.displayClientMessage(Component
                            .translatable("targeting.arsenal_of_weapons.tuned", screen.frequency)
                            .withStyle(ChatFormatting.GREEN), true);
                } else {
                    // Null until use() has stored a spot on this stack.
                    BlockPos read = stack.get(ModRegistry.TARGET.get());
                    if (read == null) {
                        player.displayClientMessage(Component
                                .translatable("targeting.arsenal_of_weapons.nothing_read")
                                .withStyle(ChatFormatting.RED), true);
                    } else {
                        // the panel only takes X and Z
                        screen.set(read.getX(), read.getZ(), screen.frequency);
                        player.displayClientMessage(Component
                                .translatable("targeting.arsenal_of_weapons.aimed", read.getX(),
                                        read.getZ())
                                .withStyle(ChatFormatting.GREEN), true);
                    }
                }
                return InteractionResult.CONSUME;
            }
            return InteractionResult.PASS;
        }
        // The same client and null-player guard as for screens, applied to the cruise launcher
        // branch.
        if (level.isClientSide || context.getPlayer() == null) return InteractionResult.SUCCESS;
        ItemStack stack = context.getItemInHand();
        Player player = context.getPlayer();
        if (designator) {
            stack.set(ModRegistry.FREQUENCY.get(), cruise.frequency);
            player.displayClientMessage(Component
                    .translatable("targeting.arsenal_of_weapons.tuned", cruise.frequency)
                    .withStyle(ChatFormatting.GREEN), true);
        } else {
            BlockPos read = stack.get(ModRegistry.TARGET.get());
            if (read == null) {
                player.displayClientMessage(Component
                        .translatable("targeting.arsenal_of_weapons.nothing_read")
                        .withStyle(ChatFormatting.RED), true);
            } else {
                // setTarget also sets aimedAt and pushes the change to clients; the 20 to 300
                // block range is only checked when the launcher fires, so a spot outside it is
                // accepted here and refused later.
                cruise.setTarget(read.getX(), read.getY(), read.getZ());
                player.displayClientMessage(Component
                        .translatable("targeting.arsenal_of_weapons.aimed_at", read.getX(),
                                read.getY(), read.getZ())
                        .withStyle(ChatFormatting.GREEN), true);
            }
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The designator only starts being held here; the strike itself is requested from mark().
        if (designator) {
            // startUsingItem keeps the item in use for up to getUseDuration ticks, which is the
            // window in which mark() acts.
            player.playSound(SoundEvents.SPYGLASS_USE, 1, 1);
            player.startUsingItem(hand);
            return InteractionResultHolder.consume(stack);
        }

        // The block is picked only on the server, so the client just reports success.
        if (!(level instanceof ServerLevel) || !(player instanceof ServerPlayer)) {
            return InteractionResultHolder.success(stack);
        }
        // The final false makes the ray skip fluids, so a spot under water reads as the block
        // beneath.
        HitResult seen = player.pick(REACH, 1, false);
        // A pick that hits nothing still yields a BlockHitResult of type MISS, so both the class
        // and the type are checked.
        if (!(seen instanceof BlockHitResult block) || seen.getType() != HitResult.Type.BLOCK) {
            player.displayClientMessage(Component
                    .translatable("targeting.arsenal_of_weapons.out_of_reach", (int) REACH)
                    .withStyle(ChatFormatting.RED), true);
            return InteractionResultHolder.fail(stack);
        }
        BlockPos spot = block.getBlockPos();
        // Overwrites any spot read earlier.
        stack.set(ModRegistry.TARGET.get(), spot);
        player.displayClientMessage(Component
                .translatable("targeting.arsenal_of_weapons.read", spot.getX(), spot.getY(),
                        spot.getZ())
                .withStyle(ChatFormatting.AQUA), true);
        // Ten ticks, half a second, before the gun can read again.
        player.getCooldowns().addCooldown(this, 10);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity holder) {
        // 72000 ticks is an hour at 20 ticks a second, so the designator stays in use until the
        // player releases it. The radar gun gets 0, so it is never held in use.
        return designator ? 72000 : 0;
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return designator ? UseAnim.SPYGLASS : UseAnim.NONE;
    }

    @Override
    public void releaseUsing(ItemStack stack, Level level, LivingEntity holder, int left) {
        if (designator) {
            // Releasing only plays the sound; no strike is sent on release.
            holder.playSound(SoundEvents.SPYGLASS_STOP_USING, 1, 1);
        }
    }

    /**
     * While a tuned designator is held in use and not on cooldown, asks the launchers on its
     * frequency to strike the block looked at, then puts the designator on cooldown.
     */
    public static void mark(ServerPlayer player) {
        // getUseItem is only read as a designator after isUsingItem and the type and flag checks
        // pass.
        ItemStack stack = player.getUseItem();
        if (!player.isUsingItem() || !(stack.getItem() instanceof TargetingItem item)
                || !item.designator || player.getCooldowns().isOnCooldown(item)) {
            return;
        }

        Integer frequency = stack.get(ModRegistry.FREQUENCY.get());
        // An untuned designator reports this and sets no cooldown, so the next call tries again.
        if (frequency == null) {
            player.displayClientMessage(Component
                    .translatable("targeting.arsenal_of_weapons.not_tuned")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }

        // Same pick as the radar gun's, at 400 blocks instead of 200.
        HitResult seen = player.pick(DESIGNATOR_REACH, 1, false);
        if (!(seen instanceof BlockHitResult block) || seen.getType() != HitResult.Type.BLOCK) {
            player.displayClientMessage(Component
                    .translatable("targeting.arsenal_of_weapons.out_of_reach",
                            (int) DESIGNATOR_REACH)
                    .withStyle(ChatFormatting.RED), true);
            // Missing the target also sets no cooldown.
            return;
        }

        ServerLevel level = player.serverLevel();

        // The strike is requested with the tuned frequency, the picked block and the player.
        Launchers.strike(level, frequency, block.getBlockPos(), player);

        // Three seconds between requests, whether or not a launcher answered.
        player.getCooldowns().addCooldown(item, 60);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> lines,
                                TooltipFlag flag) {
        // The first tooltip line names the tool by its mode.
        lines.add(Component.translatable(designator ? "tooltip.arsenal_of_weapons.laser_designator"
                        : "tooltip.arsenal_of_weapons.radar_gun")
                .withStyle(ChatFormatting.GRAY));
        // Both values are read, but only the one that fits the mode is shown; a radar gun stack
        // holding a frequency shows none.
        Integer frequency = stack.get(ModRegistry.FREQUENCY.get());
        BlockPos read = stack.get(ModRegistry.TARGET.get());
        if (designator && frequency != null) {
            lines.add(Component.translatable("tooltip.arsenal_of_weapons.frequency", frequency)
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
        if (!designator && read != null) {
            lines.add(Component
                    .translatable("tooltip.arsenal_of_weapons.read", read.getX(), read.getY(),
                            read.getZ())
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
    }
}
