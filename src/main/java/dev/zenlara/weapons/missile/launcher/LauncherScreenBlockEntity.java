package dev.zenlara.weapons.missile.launcher;

import dev.zenlara.weapons.core.ModRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/// Block entity of the launcher's screen part: the target, the frequency it is tuned to, and
/// the jam an EMP leaves on it. It enters itself in `LauncherSites` so that strikes and radars on
/// its frequency find it.
public class LauncherScreenBlockEntity extends BlockEntity {
    /** The target column; the height is taken from the ground there at launch. */
    public int targetX, targetZ;
    public int frequency;
    /** Game time until which the screen refuses to launch. */
    public long jammedUntil;
    /** Last redstone state, for edge detection in LauncherBlock. */
    public boolean powered;

    public LauncherScreenBlockEntity(BlockPos pos, BlockState state) {
        super(ModRegistry.LAUNCHER_SCREEN.get(), pos, state);
    }

    /** The tier of the screen block this belongs to. */
    public int tier() {
        return getBlockState().getBlock() instanceof LauncherBlock block ? block.tier : 1;
    }

    public void set(int x, int z, int frequency) {
        targetX = x;
        targetZ = z;
        // A negative frequency is stored as 0, as on the cruise launcher.
        this.frequency = Math.max(0, frequency);
        setChanged();
        if (level instanceof ServerLevel server) LauncherSites.of(server).put(worldPosition, this.frequency);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (level instanceof ServerLevel server) LauncherSites.of(server).put(worldPosition, frequency);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("TargetX", targetX);
        tag.putInt("TargetZ", targetZ);
        tag.putInt("Frequency", frequency);
        tag.putLong("JammedUntil", jammedUntil);
        tag.putBoolean("Powered", powered);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        targetX = tag.getInt("TargetX");
        targetZ = tag.getInt("TargetZ");
        frequency = tag.getInt("Frequency");
        jammedUntil = tag.getLong("JammedUntil");
        powered = tag.getBoolean("Powered");
        // Re-registers on every server-side load, since the frequency may have changed.
        if (level instanceof ServerLevel server) LauncherSites.of(server).put(worldPosition, frequency);
    }
}
