package dev.zenlara.weapons.missile.launcher;

import dev.zenlara.weapons.core.Config;
import dev.zenlara.weapons.missile.MissileEntity;
import dev.zenlara.weapons.missile.MissileItem;
import dev.zenlara.weapons.missile.Warhead;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Fires missiles from launcher screens and the pads next to them.
 */
public final class Launchers {

    /** Max range in blocks, by tier 1 to 3. */
    private static final int[] RANGE = { 199, 499, 2000 };

    /**
     * Tiers outside 1 to 3 are clamped, so range(0) gives 199 and range(7) gives 2000.
     */
    public static int range(int tier) {
        return RANGE[Mth.clamp(tier, 1, 3) - 1];
    }

    public static final int RADAR_TIER = 2;

    /**
     * Lowest launcher screen tier that takes part in a remote strike.
     */
    public static final int DESIGNATOR_TIER = 3;

    /** Impact scatter radius, indexed by the best adjacent frame tier. */
    private static final int[] SCATTER = { 30, 15, 7, 1 };
    /** Minimum horizontal distance from the pad to the target. */
    private static final int NEAREST = 10;

    private Launchers() {}

    /**
     * Fires whatever the pad holds at the screen's target and tells the player the outcome.
     */
    public static boolean launch(ServerLevel level, LauncherScreenBlockEntity screen, @Nullable ServerPlayer who) {
        Outcome outcome = fire(level, screen, who, null);
        if (who != null) {
            // The outcome is shown on the action bar.
            who.displayClientMessage(outcome.said, true);
        }
        return outcome.fired;
    }

    /**
     * Answers a radar threat. Only anti-ballistic rounds are fired this way.
     */
    public static boolean intercept(ServerLevel level, LauncherScreenBlockEntity screen, MissileEntity threat) {
        LauncherPadBlockEntity pad = padOf(level, screen);
        if (pad == null || !(pad.missile().getItem() instanceof MissileItem item)
                || item.warhead != Warhead.ANTIBALLISTIC) {
            return false;
        }
        return fire(level, screen, null, threat).fired;
    }

    /**
     * Remote strike: every launcher tuned to the frequency is aimed at the target and fired.
     * Launcher screens below tier 3 do not take part.
     */
    public static void strike(ServerLevel level, int frequency, BlockPos target, ServerPlayer who) {
        int tuned = 0, fired = 0;
        Component trouble = null;
        LauncherSites sites = LauncherSites.of(level);
        for (BlockPos at : sites.tunedTo(frequency)) {
            MissileEntity.holdPad(level, at);
            // Loads the site's chunk before the block entity checks below.
            level.getChunk(at.getX() >> 4, at.getZ() >> 4);
            if (level.getBlockEntity(at) instanceof CruiseLauncherBlockEntity cruise
                    && cruise.frequency == frequency) {
                tuned++;
                cruise.setTarget(target.getX(), target.getY(), target.getZ());
                Component wait = cruise.trouble(level);
                if (wait != null) { trouble = wait; continue; }
                cruise.launch(level, who);
                fired++;
                continue;
            }
            if (level.getBlockEntity(at) instanceof LauncherScreenBlockEntity screen
                    && screen.frequency == frequency) {
                // Screens below tier 3 are not counted as tuned, so a frequency with only such
                // screens reports none_tuned.
                if (screen.tier() < DESIGNATOR_TIER) continue;
                tuned++;
                screen.set(target.getX(), target.getZ(), frequency);
                Outcome outcome = fire(level, screen, who, null);
                if (outcome.fired) fired++;
                else trouble = outcome.said;
                continue;
            }
            // Forget the site unless a launcher screen is still there.
            if (!(level.getBlockEntity(at) instanceof LauncherScreenBlockEntity)) sites.remove(at);
        }
        if (tuned == 0) {
            who.displayClientMessage(Component.translatable(
                    "launcher.arsenal_of_weapons.none_tuned", frequency).withStyle(ChatFormatting.RED), true);
        } else if (fired == 0) {
            // Here trouble is never null: every tuned launcher that did not fire stored its
            // refusal. The last one seen is shown.
            who.displayClientMessage(trouble, true);
        } else {
            who.displayClientMessage(Component.translatable("launcher.arsenal_of_weapons.strike",
                    fired, tuned, target.getX(), target.getZ()).withStyle(ChatFormatting.GREEN), true);
        }
    }

    /**
     * The first pad found in horizontal order wins; both fire and intercept use it.
     */
    private static @Nullable LauncherPadBlockEntity padOf(ServerLevel level, LauncherScreenBlockEntity screen) {
        for (Direction side : Direction.Plane.HORIZONTAL) {
            LauncherPadBlockEntity pad = padAt(level, screen.getBlockPos().relative(side));
            if (pad != null) return pad;
        }
        return null;
    }

    /**
     * Flies the pad's missile. {@code who} is the player who fired, {@code null} when the radar
     * asked; {@code quarry} is the threat hunted by an anti-ballistic round, {@code null} otherwise.
     */
    private static Outcome fire(ServerLevel level, LauncherScreenBlockEntity screen, @Nullable ServerPlayer who,
            @Nullable MissileEntity quarry) {
        if (level.getGameTime() < screen.jammedUntil) {
            // Remaining ticks become whole seconds with one added. 45 ticks left shows 3, and
            // exactly 40 also shows 3.
            return refused("jammed", (screen.jammedUntil - level.getGameTime()) / 20 + 1);
        }
        LauncherPadBlockEntity pad = padOf(level, screen);
        if (pad == null) return refused("no_pad");
        ItemStack stack = pad.missile();
        if (!(stack.getItem() instanceof MissileItem item)) return refused("no_missile");
        if (Config.disabled(item.warhead)) {
            return refused("disabled", stack.getHoverName());
        }
        // The effective tier is the lower of the screen's and the pad's.
        int tier = Math.min(screen.tier(), pad.getBlockState().getBlock() instanceof LauncherBlock block ? block.tier : 1);
        // Warhead tiers above 3 are treated as 3, so a tier-3 launcher can fire any of them.
        if (Math.min(item.warhead.tier, 3) > tier)
            return refused("tier", Math.min(item.warhead.tier, 3));
        BlockPos base = pad.getBlockPos();

        // Anti-ballistic rounds skip the range, distance and scatter checks. Fired from launch()
        // they get no quarry.
        if (item.warhead == Warhead.ANTIBALLISTIC) {
            // Anti-ballistic rounds hunt the quarry instead of flying to a fixed aim.
            MissileEntity.holdPad(level, base);
            level.addFreshEntity(MissileEntity.hunter(level, item.warhead,
                    new Vec3(base.getX() + 0.5, base.getY() + 0.25, base.getZ() + 0.5),
                    new Vec3(0, 1, 0), NEAREST, quarry, who));
            // The pad is emptied only after the missile entity has been added.
            pad.setMissile(ItemStack.EMPTY);
            return new Outcome(true, Component.translatable(
                    "launcher.arsenal_of_weapons.hunting", stack.getHoverName()).withStyle(ChatFormatting.GREEN));
        }

        // Horizontal distance only, measured between block corners. A dx of 30 and dz of 40 gives
        // 50.
        double dx = screen.targetX - base.getX(), dz = screen.targetZ - base.getZ();
        double line = Math.sqrt(dx * dx + dz * dz);
        if (line < NEAREST) return refused("too_near", NEAREST);
        // Uses the effective tier, so a tier-3 screen on a tier-2 pad still stops at 499.
        if (line > range(tier)) return refused("too_far", range(tier));

        // The best adjacent frame tier narrows the scatter.
        int frame = 0;
        // With no adjacent frame, frame stays 0 and the widest scatter of 30 applies.
        for (Direction side : Direction.Plane.HORIZONTAL) {
            BlockPos at = base.relative(side);
            if (level.getBlockState(at).getBlock() instanceof LauncherBlock piece
                    && piece.part == LauncherBlock.Part.FRAME) {
                frame = Math.max(frame, piece.tier);
            }
        }
        // Scatter the impact point around the aim: Gaussian distance, capped at the frame's radius.
        RandomSource random = level.getRandom();
        // The distance is |gaussian| × 0.45 of the radius, capped at the full radius once |g|
        // reaches about 2.22. With no frame (radius 30) and g = 1.0, the impact lands 13.5 blocks
        // off. SCATTER has four entries, so frame tiers must stay within 0 to 3.
        double off = SCATTER[frame] * Math.min(1, Math.abs(random.nextGaussian()) * 0.45);
        double angle = random.nextDouble() * Mth.TWO_PI;
        double cx = screen.targetX + 0.5 + Math.cos(angle) * off;
        double cz = screen.targetZ + 0.5 + Math.sin(angle) * off;
        // >> 4 gives the chunk and & 15 the column inside it, which also holds for negative
        // coordinates: x = -3 is chunk -1, column 13. The aim sits one block above the top
        // motion-blocking block.
        int altitude = level.getChunk(Mth.floor(cx) >> 4, Mth.floor(cz) >> 4).getHeight(
                Heightmap.Types.MOTION_BLOCKING, Mth.floor(cx) & 15, Mth.floor(cz) & 15) + 1;
        Vec3 aim = new Vec3(cx, altitude, cz);

        MissileEntity.holdPad(level, base);

        level.addFreshEntity(new MissileEntity(level, item.warhead,
                new Vec3(base.getX() + 0.5, base.getY() + 0.25, base.getZ() + 0.5), aim, who));
        pad.setMissile(ItemStack.EMPTY);
        return new Outcome(true, Component.translatable("launcher.arsenal_of_weapons.launched",
                stack.getHoverName(), screen.targetX, screen.targetZ, (int) line)
                .withStyle(ChatFormatting.GREEN));
    }

    private record Outcome(boolean fired, Component said) {}

    private static @Nullable LauncherPadBlockEntity padAt(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // Any launcher piece resolves to its owner's position, so a screen beside any part of the
        // pad finds the pad's block entity.
        if (state.getBlock() instanceof LauncherPieceBlock) pos = LauncherPieceBlock.owner(pos, state);
        return level.getBlockEntity(pos) instanceof LauncherPadBlockEntity pad ? pad : null;
    }

    /**
     * why is appended to the key prefix; with fills the translation's arguments.
     */
    private static Outcome refused(String why, Object... with) {
        return new Outcome(false, Component.translatable("launcher.arsenal_of_weapons." + why, with)
                .withStyle(ChatFormatting.RED));
    }
}
