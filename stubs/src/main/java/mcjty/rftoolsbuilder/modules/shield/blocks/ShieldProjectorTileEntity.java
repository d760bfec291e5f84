// A stand-in for RFTools Builder's mcjty.rftoolsbuilder.modules.shield.blocks.ShieldProjectorTileEntity, written for this mod's tests; not RFTools Builder itself.
package mcjty.rftoolsbuilder.modules.shield.blocks;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A shield projector: switched on and fed with energy, it composes a cube shell of shield around itself. */
public class ShieldProjectorTileEntity extends BlockEntity {
    public static BlockEntityType<ShieldProjectorTileEntity> TYPE;
    /** Ticks a projector stays down after running out of energy. */
    public static final int TIMEOUT = 100;

    /** Energy held; the cost is paid every tick the shield stands. */
    public static class Energy {
        private long energy;
        private final long capacity;
        Energy(long capacity) { this.capacity = capacity; }
        public int getEnergyStored() { return (int) Math.min(Integer.MAX_VALUE, energy); }
        public long getCapacity() { return capacity; }
        public long getEnergy() { return energy; }
        public void setEnergy(long energy) { this.energy = Math.max(0, Math.min(capacity, energy)); }
    }

    private final Energy energy = new Energy(100_000);
    private boolean shieldActive;
    private int powerTimeout;
    private boolean composed;
    /** Half the side of the shield's cube. */
    public int radius = 3;
    private final Set<BlockPos> shield = new HashSet<>();

    public ShieldProjectorTileEntity(BlockPos pos, BlockState state) { super(TYPE, pos, state); }

    public boolean isShieldActive() { return shieldActive; }
    public void setShieldActive(boolean on) { shieldActive = on; updateShield(); markDirtyClient(); }
    public Energy getEnergyStorage() { return energy; }

    /** Energy per tick: one, plus one for every 25 cells of shield. */
    public int getRfPerTick() { return 1 + shell().size() / 25; }

    public Set<BlockPos> shell() {
        Set<BlockPos> out = new HashSet<>();
        for (int x = -radius; x <= radius; x++) for (int y = -radius; y <= radius; y++) for (int z = -radius; z <= radius; z++)
            if (Math.max(Math.abs(x), Math.max(Math.abs(y), Math.abs(z))) == radius) out.add(worldPosition.offset(x, y, z));
        return out;
    }

    public void tickServer() {
        if (powerTimeout > 0) { powerTimeout--; return; }
        if (!shieldActive) return;
        if (energy.energy < getRfPerTick()) {
            // Out of energy: down for a while.
            powerTimeout = TIMEOUT;
            updateShield();
            markDirtyClient();
            return;
        }
        energy.energy -= getRfPerTick();
        if (!composed) updateShield();
    }

    /** Composes the shield when it should stand and is not up, takes it down in the other case. */
    public void updateShield() {
        boolean up = shieldActive && powerTimeout == 0;
        if (up && !composed) {
            for (BlockPos at : shell()) {
                BlockState there = level.getBlockState(at);
                if (there.isAir()) level.setBlock(at, ShieldBlock.BLOCK.defaultBlockState(), 3);
                else if (!there.is(ShieldBlock.BLOCK)) continue;
                if (level.getBlockEntity(at) instanceof ShieldBlock.Cell cell) cell.setShieldProjector(worldPosition);
                shield.add(at);
            }
        } else if (!up && composed) {
            for (BlockPos at : shield) if (level.getBlockState(at).is(ShieldBlock.BLOCK)) level.removeBlock(at, false);
            shield.clear();
        }
        composed = up;
    }

    public void markDirtyClient() {
        setChanged();
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putBoolean("Active", shieldActive);
        tag.putInt("Timeout", powerTimeout);
        tag.putLong("Energy", energy.energy);
        tag.putInt("Radius", radius);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        shieldActive = tag.getBoolean("Active");
        powerTimeout = tag.getInt("Timeout");
        energy.energy = tag.getLong("Energy");
        radius = tag.contains("Radius") ? tag.getInt("Radius") : 3;
    }
}
