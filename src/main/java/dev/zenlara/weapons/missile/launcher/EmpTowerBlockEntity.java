package dev.zenlara.weapons.missile.launcher;

import dev.zenlara.weapons.core.ModRegistry;
import dev.zenlara.weapons.missile.Blasts;
import dev.zenlara.weapons.missile.MissileEntity;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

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
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/// An EMP tower: it charges over time and, once full, fires a pulse of its radius against
/// missiles, machines or both. In the modes that reach missiles it also fires on its own when an
/// incoming missile comes within the radius of its aerial.
public class EmpTowerBlockEntity extends BlockEntity implements Machine {
    /// Server-side towers currently loaded; weak so a missed removal cannot keep one alive.
    static final Set<EmpTowerBlockEntity> LOADED = Collections.newSetFromMap(new WeakHashMap<>());

    /// What the emitter pulses against.
    public enum Mode { MISSILES, MACHINES, BOTH }

    /**
     * Radii from settings and from save data are clamped to LEAST..MOST, so chargeTicks() stays
     * between 130 and 550.
     */
    public static final int LEAST = 10;   // smallest radius
    public static final int MOST = 150;   // largest radius
    public static final double TOP = 1.8; // the aerial stands this far above the tower's feet

    /**
     * Default radius, also used when loaded data has no "Radius" entry: it charges in 100 + 60 * 3
     * = 280 ticks.
     */
    public int radius = 60;
    public int frequency;
    public Mode mode = Mode.MISSILES;

    /// 0..1: a tower pulses only from a full charge.
    public float charge;
    /// Last redstone state, for edge detection.
    boolean powered;

    /// Client-only: render angles for the spinning aerial.
    public float spin, spinO;

    public EmpTowerBlockEntity(BlockPos pos, BlockState state) {
        super(ModRegistry.EMP_TOWER_ENTITY.get(), pos, state);
    }

    /// Ticks to charge fully; grows with the radius.
    public int chargeTicks() { return 100 + radius * 3; }

    /// Where the pulse comes from: the aerial's tip, `TOP` above the block. Distances are
    /// measured from here.
    public Vec3 top() { return new Vec3(worldPosition.getX() + 0.5, worldPosition.getY() + TOP, worldPosition.getZ() + 0.5); }

    public static void tick(Level level, BlockPos pos, BlockState state, EmpTowerBlockEntity tower) {
        // Read before charging, so the sound plays only on the one tick the charge first reaches
        // full, not on every tick while it stays full.
        boolean was = tower.charge >= 1f;
        // Both sides charge on their own, and the client uses its copy to drive the spin. The
        // server's value reaches clients through changed().
        tower.charge = Math.min(1f, tower.charge + 1f / tower.chargeTicks());
        if (level.isClientSide) {
            tower.spinO = tower.spin;
            // the aerial spins up with the charge
            tower.spin += tower.charge * tower.charge * 18f;
            return;
        }
        if (!was && tower.charge >= 1f)
            level.playSound(null, pos, SoundEvents.BEACON_POWER_SELECT, SoundSource.BLOCKS, 1.5f, 0.6f);
    }

    /// Fires automatically when a fully charged tower that reaches missiles sees one of the
    /// incoming missiles within its radius.
    void alert(List<MissileEntity> coming) {
        // MACHINES mode never fires on its own. The pattern variable shadows the field with the
        // server level.
        if (!(level instanceof ServerLevel level) || charge < 1f || mode == Mode.MACHINES) return;
        Vec3 from = top();
        for (MissileEntity missile : coming)
            if (missile.middle().distanceTo(from) <= radius) { fire(level); return; }
    }

    /// Pulse now. Returns the message for the player: the charge level if not yet full,
    /// otherwise the fired radius.
    public Component fire(ServerLevel level) {
        if (charge < 1f)
            return Component.translatable("launcher.arsenal_of_weapons.emp_charging", Math.round(charge * 100f))
                .withStyle(ChatFormatting.YELLOW);
        // MISSILES reaches only missiles, MACHINES only machines, and BOTH passes true for both.
        Blasts.emp(level, top(), radius, mode != Mode.MACHINES, mode != Mode.MISSILES);
        // The reset is sent to clients so their charge, and the aerial's spin, drop to zero as
        // well.
        charge = 0;
        changed();
        return Component.translatable("launcher.arsenal_of_weapons.emp_fired", radius).withStyle(ChatFormatting.GREEN);
    }

    @Override
    public void apply(ServerPlayer player, CompoundTag settings, int action) {
        int was = radius;
        radius = Mth.clamp(settings.getInt("Radius"), LEAST, MOST);
        // turning the radius up keeps the ticks already charged, not the fraction
        if (radius > was) charge = Math.min(charge, charge * chargeTicksOf(was) / chargeTicks());
        // The index is clamped, so an out-of-range value from the settings cannot throw.
        mode = Mode.values()[Mth.clamp(settings.getInt("Mode"), 0, Mode.values().length - 1)];
        // Negative frequencies become 0.
        frequency = Math.max(0, settings.getInt("Frequency"));
        changed();
        // ACT fires after the new settings are applied, so the pulse uses the new radius and
        // mode. The result goes to the action bar.
        if (action == ACT && level instanceof ServerLevel level) // "fire now"
            player.displayClientMessage(fire(level), true);
    }

    /// Ticks a given radius takes to charge fully.
    private static int chargeTicksOf(int radius) { return 100 + radius * 3; }

    private void changed() {
        setChanged();
        // UPDATE_CLIENTS sends the getUpdatePacket data, so clients see the new radius, mode and
        // charge.
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    /**
     * Only server-side towers are registered. Client copies never enter LOADED.
     */
    @Override public void onLoad() { super.onLoad(); if (level instanceof ServerLevel) LOADED.add(this); }
    @Override public void setRemoved() { super.setRemoved(); LOADED.remove(this); }
    @Override public void onChunkUnloaded() { super.onChunkUnloaded(); LOADED.remove(this); }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("Radius", radius);
        tag.putInt("Mode", mode.ordinal());
        tag.putInt("Frequency", frequency);
        tag.putFloat("Charge", charge);
        tag.putBoolean("Powered", powered);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing radius falls back to 60, not to the clamp of 0 (which would be 10). A missing
        // mode reads as 0, MISSILES.
        radius = tag.contains("Radius") ? Mth.clamp(tag.getInt("Radius"), LEAST, MOST) : 60;
        mode = Mode.values()[Mth.clamp(tag.getInt("Mode"), 0, Mode.values().length - 1)];
        frequency = tag.getInt("Frequency");
        charge = tag.getFloat("Charge");
        powered = tag.getBoolean("Powered");
    }

    /**
     * Clients receive the full saved fields, charge and powered included.
     */
    @Override public CompoundTag getUpdateTag(HolderLookup.Provider registries) { return saveWithoutMetadata(registries); }
    @Override public Packet<ClientGamePacketListener> getUpdatePacket() { return ClientboundBlockEntityDataPacket.create(this); }
}
