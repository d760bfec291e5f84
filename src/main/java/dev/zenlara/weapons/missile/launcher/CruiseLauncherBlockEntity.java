package dev.zenlara.weapons.missile.launcher;

import dev.zenlara.weapons.core.Config;
import dev.zenlara.weapons.core.ModRegistry;
import dev.zenlara.weapons.missile.MissileEntity;
import dev.zenlara.weapons.missile.MissileItem;
import dev.zenlara.weapons.missile.Warhead;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * The Cruise Launcher.
 *
 * <ul>
 *   <li>{@link #tick} turns the turret toward its firing solution and fires a pending launch once
 *       it is lined up.</li>
 *   <li>{@link #launch} checks the launcher and fires, or starts waiting for the turret.</li>
 *   <li>{@link #intercept} fires an antiballistic missile at another missile.</li>
 * </ul>
 */
public class CruiseLauncherBlockEntity extends BlockEntity implements Machine {
    /** Allowed horizontal distance to the target, in blocks. */
    public static final int NEAREST = 20;
    /**
     * The horizontal maximum, in blocks. Both limits ignore Y.
     */
    public static final int FURTHEST = 300;

    /** Degrees per tick the turret turns and tips. */
    private static final float TURN = 4.5F, TIP = 3F;
    /**
     * Handed to a straight-flying missile at launch.
     */
    private static final double SPEED = 2.6;
    /** Warm-up ticks handed to the missile. */
    private static final int WARM = 8;
    /** Height of the swivel above the block floor, and of the missile's seat above the swivel. */
    public static final float AXLE = 1.12F, SEAT = 0.26F;

    /**
     * In degrees. An interceptor tips to this pitch whether or not a target is set.
     */
    private static final float HUNTING_PITCH = 70;

    private ItemStack missile = ItemStack.EMPTY;
    /**
     * Read as the target only once aimedAt is true. Before that they stay 0.
     */
    public int targetX, targetY, targetZ;
    public int frequency;
    /** False until a target has been set. */
    public boolean aimedAt;

    /**
     * In degrees. Yaw 0 faces +Z and 90 faces +X, matching heading(); positive pitch points up.
     * The O fields hold the previous tick's values.
     */
    public float yaw, pitch, yawO, pitchO;
    boolean powered;

    /**
     * Ticks left for a pending launch. 0 means none is pending.
     */
    private int waiting;
    /**
     * The player is stored by UUID and looked up at firing time. If they are offline, the launch
     * still happens without a message.
     */
    @Nullable private UUID firer;

    /**
     * Set only by intercept() and cleared after every firing, so a launch() firing hands the
     * hunter no prey.
     */
    @Nullable private UUID quarry;

    /** Game time until which the launcher refuses to fire. */
    public long jammedUntil;

    public CruiseLauncherBlockEntity(BlockPos pos, BlockState state) {
        super(ModRegistry.CRUISE_LAUNCHER_ENTITY.get(), pos, state);
    }

    // The whole inventory, as a missile launcher has exactly one thing in it.
    public ItemStack missile() {
        return missile;
    }

    public void setMissile(ItemStack stack) {
        missile = stack;
        changed();
    }

    @Nullable private Warhead warhead() {
        return missile.getItem() instanceof MissileItem item ? item.warhead : null;
    }

    public void setTarget(int x, int y, int z) {
        targetX = x;
        targetY = y;
        targetZ = z;
        aimedAt = true;
        changed();
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
        changed();
        // The frequency is registered with the level's launcher sites on the server only.
        if (level instanceof ServerLevel server) {
            LauncherSites.of(server).put(worldPosition, frequency);
        }
    }

    // ---- Aiming, the part that runs every tick --------------------------------------------

    /** Where the swivel is, in the level. */
    public Vec3 axle() {
        return new Vec3(worldPosition.getX() + 0.5, worldPosition.getY() + AXLE, worldPosition.getZ() + 0.5);
    }

    /** Where the barrel wants to point. */
    private float[] wanted() {
        Vec3 from = axle();
        float toward =
                aimedAt ? (float) (Mth.atan2(targetX + 0.5 - from.x, targetZ + 0.5 - from.z) * Mth.RAD_TO_DEG) : yaw;

        // Checked before aimedAt so an interceptor tips up even with no target.
        if (warhead() == Warhead.ANTIBALLISTIC) return new float[] {toward, HUNTING_PITCH};
        if (!aimedAt) return new float[] {yaw, pitch};

        double dx = targetX + 0.5 - from.x, dy = targetY + 0.5 - from.y, dz = targetZ + 0.5 - from.z;
        // Elevation to the target block's centre. A target 20 blocks below at 20 blocks across
        // gives -45°.
        return new float[] {toward, (float) (Mth.atan2(dy, Math.sqrt(dx * dx + dz * dz)) * Mth.RAD_TO_DEG)};
    }

    /** True when the barrel is within half a degree of where it wants to point. */
    public boolean pointed() {
        float[] want = wanted();
        // Yaw is compared wrapped, so 359° and 1° are 2° apart. Pitch is not wrapped.
        return Math.abs(Mth.wrapDegrees(want[0] - yaw)) < 0.5f && Math.abs(want[1] - pitch) < 0.5f;
    }

    /** The direction the barrel points, as the missile will leave it. */
    public Vec3 heading() {
        float y = yaw * Mth.DEG_TO_RAD, p = pitch * Mth.DEG_TO_RAD;
        return new Vec3(Mth.sin(y) * Mth.cos(p), Mth.sin(p), Mth.cos(y) * Mth.cos(p));
    }

    public static void tick(Level level, BlockPos pos, BlockState state, CruiseLauncherBlockEntity launcher) {
        launcher.yawO = launcher.yaw;
        launcher.pitchO = launcher.pitch;

        float[] want = launcher.wanted();
        // The turret moves at most 4.5° per tick of yaw by the shorter way, so a 180° turn takes
        // 40 ticks. Pitch moves at most 3° per tick.
        launcher.yaw += Mth.clamp(Mth.wrapDegrees(want[0] - launcher.yaw), -TURN, TURN);
        launcher.pitch += Mth.clamp(want[1] - launcher.pitch, -TIP, TIP);

        // A pending launch fires as soon as the turret lines up, or lapses when waiting runs out.
        if (level instanceof ServerLevel server && launcher.waiting > 0) {
            // Decremented first. If the turret has not lined up when this reaches 0, the launch
            // lapses without a message.
            launcher.waiting--;
            if (launcher.pointed()) {
                launcher.waiting = 0;
                ServerPlayer who =
                        launcher.firer == null ? null : server.getServer().getPlayerList().getPlayer(launcher.firer);

                // fire() checks again, so a missile removed or a jam set during the wait is
                // refused and reported.
                Component said = launcher.fire(server, who).said;
                if (who != null) who.displayClientMessage(said, true);
            }
        }
    }

    // ---- Launching -------------------------------------------------------------------------

    /** Checks the launcher and fires, or starts waiting for the turret if it isn't lined up yet. */
    public Component launch(ServerLevel level, @Nullable ServerPlayer who) {
        Component trouble = check(level);
        if (trouble != null) return trouble;
        if (!pointed()) {
            // Wait up to 100 ticks for the turret to line up; tick() fires then.
            waiting = 100;
            // A later launch() replaces the player who will get the message.
            firer = who == null ? null : who.getUUID();
            return Component.translatable("launcher.arsenal_of_weapons.turning").withStyle(ChatFormatting.YELLOW);
        }
        return fire(level, who).said;
    }

    /**
     * Fires an antiballistic missile at the given missile at once, without waiting for the turret
     * to line up.
     */
    public boolean intercept(ServerLevel level, MissileEntity target) {
        // The turret is not waited for here. The missile leaves along whatever heading the barrel
        // has.
        if (warhead() != Warhead.ANTIBALLISTIC || check(level) != null) return false;
        quarry = target.getUUID();
        return fire(level, null).fired;
    }

    private record Outcome(boolean fired, Component said) {}

    /** Package access to {@link #check}. */
    @Nullable Component trouble(ServerLevel level) {
        return check(level);
    }

    /** Everything that can refuse a firing, one reason each. */
    @Nullable private Component check(ServerLevel level) {
        if (level.getGameTime() < jammedUntil) {
            // Whole seconds, rounded up past exact multiples: 25 ticks left shows 2, 20 shows 2, 1
            // shows 1.
            return refused("jammed", (jammedUntil - level.getGameTime()) / 20 + 1);
        }

        Warhead warhead = warhead();
        if (warhead == null) return refused("no_missile");
        if (Config.disabled(warhead)) return refused("disabled", missile.getHoverName());
        // Tier 4 is refused. The message gives 3 as the highest tier allowed.
        if (warhead.tier > 3) return refused("tier", 3);

        // An interceptor needs no target and no range.
        if (warhead == Warhead.ANTIBALLISTIC) return null;
        if (!aimedAt) return refused("no_target");

        // Measured from the block's corner to the target's corner in X and Z only. An offset of
        // (12, 16) is 20, which is accepted.
        double far = Math.sqrt(Mth.square(targetX - worldPosition.getX())
                + Mth.square(targetZ - worldPosition.getZ()));

        if (far < NEAREST) return refused("too_near", NEAREST);
        if (far > FURTHEST) return refused("too_far", FURTHEST);
        return null;
    }

    /** The firing itself: spawn the missile and empty the launcher. */
    private Outcome fire(ServerLevel level, @Nullable Entity who) {
        // Checked again because tick() calls this up to 100 ticks after launch() checked.
        Component trouble = check(level);
        if (trouble != null) return new Outcome(false, trouble);

        Warhead warhead = warhead();
        Vec3 way = heading();
        Vec3 middle = axle().add(0, SEAT, 0);
        // The missile is centred on the seat, so its tail sits half its length back along the
        // heading. Tier 3 puts it 2.15 blocks back.
        Vec3 tail = middle.subtract(way.scale(warhead.length() * 0.5));

        MissileEntity.holdPad(level, worldPosition);

        MissileEntity flying;
        if (warhead == Warhead.ANTIBALLISTIC) {
            // Null when the missile named by quarry is gone or is no longer a missile.
            MissileEntity prey = quarry != null && level.getEntity(quarry) instanceof MissileEntity m ? m : null;

            flying = MissileEntity.hunter(level, warhead, tail, way, WARM, prey, who);
        } else {
            flying = MissileEntity.straight(level, warhead, tail, way, SPEED,
                    new Vec3(targetX + 0.5, targetY + 0.5, targetZ + 0.5), 0, WARM, who);
        }

        level.addFreshEntity(flying);
        // Kept so the message can name the missile after the launcher is emptied.
        ItemStack gone = missile;
        quarry = null;
        setMissile(ItemStack.EMPTY);

        return new Outcome(
                true,
                Component.translatable(
                                "launcher.arsenal_of_weapons.cruise_launched",
                                gone.getHoverName(),
                                targetX,
                                targetY,
                                targetZ)
                        .withStyle(ChatFormatting.GREEN));
    }

    private static Component refused(String why, Object... with) {
        return Component.translatable("launcher.arsenal_of_weapons." + why, with)
                .withStyle(ChatFormatting.RED);
    }

    // ---- Machine ------------------------------------------------------------------------

    @Override
    public void apply(
            ServerPlayer player, CompoundTag settings, int action) {
        setTarget(settings.getInt("X"), settings.getInt("Y"), settings.getInt("Z"));
        // A negative frequency is stored as 0. Missing X, Y and Z read as 0 and still mark the
        // launcher as aimed.
        setFrequency(Math.max(0, settings.getInt("Frequency")));
        // ACT launches after the new settings are applied. Any other value only stores them.
        if (action == ACT && level instanceof ServerLevel server) {
            player.displayClientMessage(launch(server, player), true);
        }
    }

    private void changed() {
        setChanged();
        // UPDATE_CLIENTS sends the change to clients, which redraw from the update tag.
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (level instanceof ServerLevel server) {
            LauncherSites.of(server).put(worldPosition, frequency);
        }
    }

    // ---- Saving ---------------------------------------------------------------------------

    @Override
    protected void saveAdditional(
            CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("Missile", missile.saveOptional(registries));
        tag.putInt("TargetX", targetX);
        tag.putInt("TargetY", targetY);
        tag.putInt("TargetZ", targetZ);
        tag.putBoolean("Aimed", aimedAt);
        tag.putInt("Frequency", frequency);
        tag.putBoolean("Powered", powered);
        tag.putFloat("Yaw", yaw);
        tag.putFloat("Pitch", pitch);
        tag.putLong("JammedUntil", jammedUntil);
    }

    @Override
    protected void loadAdditional(
            CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A save without the key loads an empty launcher.
        missile = tag.contains("Missile") ? ItemStack.parseOptional(registries, tag.getCompound("Missile")) : ItemStack.EMPTY;
        targetX = tag.getInt("TargetX");
        targetY = tag.getInt("TargetY");
        targetZ = tag.getInt("TargetZ");
        aimedAt = tag.getBoolean("Aimed");
        frequency = tag.getInt("Frequency");
        powered = tag.getBoolean("Powered");
        jammedUntil = tag.getLong("JammedUntil");

        // Re-registers on every server-side load, since the frequency may have changed.
        if (level instanceof ServerLevel server) LauncherSites.of(server).put(worldPosition, frequency);

        // On the client the pose is only taken while still unset; after that the turret turns
        // by itself instead of snapping to each update.
        if (level == null || !level.isClientSide || yaw == 0 && pitch == 0) {
            yaw = yawO = tag.getFloat("Yaw");
            pitch = pitchO = tag.getFloat("Pitch");
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The full state, including the missile, target and pose, goes to the client.
        return saveWithoutMetadata(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
