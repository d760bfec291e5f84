// A stand-in for MFFS's dev.su5ed.mffs.blockentity.ProjectorBlockEntity, written for this mod's tests; not MFFS itself.
package dev.su5ed.mffs.blockentity;

import dev.su5ed.mffs.block.ForceFieldBlock;
import java.util.HashSet;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A projector that, while switched on and fed with fortron, holds a cube shell of force field around itself. */
public class ProjectorBlockEntity extends BlockEntity {
    public static BlockEntityType<ProjectorBlockEntity> TYPE;

    /** Fortron held; its cost is paid every tick the field stands. */
    public static class FortronStorage {
        private int stored;
        private final int capacity;
        FortronStorage(int capacity) { this.capacity = capacity; }
        public int getStoredFortron() { return stored; }
        public int getFortronCapacity() { return capacity; }
        public int receiveFortron(int amount, boolean simulate) { int in = Math.min(amount, capacity - stored); if (!simulate) stored += in; return in; }
        public int extractFortron(int amount, boolean simulate) { int out = Math.min(amount, stored); if (!simulate) stored -= out; return out; }
    }

    private final FortronStorage fortronStorage = new FortronStorage(10_000);
    private boolean active;
    /** Half the side of the field's cube. */
    public int radius = 3;
    private final Set<BlockPos> projected = new HashSet<>();

    public ProjectorBlockEntity(BlockPos pos, BlockState state) { super(TYPE, pos, state); }

    public boolean isActive() { return active; }
    public void setActive(boolean on) { active = on; setChanged(); }
    public FortronStorage fortron() { return fortronStorage; }

    /** Fortron per tick: one, plus one for every 50 cells of field. */
    public int getFortronCost() { return 1 + shell().size() / 50; }

    public Set<BlockPos> shell() {
        Set<BlockPos> out = new HashSet<>();
        for (int x = -radius; x <= radius; x++) for (int y = -radius; y <= radius; y++) for (int z = -radius; z <= radius; z++)
            if (Math.max(Math.abs(x), Math.max(Math.abs(y), Math.abs(z))) == radius) out.add(worldPosition.offset(x, y, z));
        return out;
    }

    public void tickServer() {
        int cost = getFortronCost();
        if (active && fortronStorage.extractFortron(cost, true) == cost) {
            fortronStorage.extractFortron(cost, false);
            // Projected once when it comes up; a cell taken out later stays out until projected again.
            if (projected.isEmpty()) projectField();
        } else if (!projected.isEmpty()) destroyField();
    }

    /** Fills every free cell of the shell with field that knows this projector. */
    public void projectField() {
        for (BlockPos at : shell()) {
            BlockState there = level.getBlockState(at);
            if (there.isAir()) level.setBlock(at, ForceFieldBlock.BLOCK.defaultBlockState(), 3);
            else if (!there.is(ForceFieldBlock.BLOCK)) continue;
            if (level.getBlockEntity(at) instanceof ForceFieldBlockEntity field) field.setProjector(worldPosition);
            projected.add(at);
        }
    }

    public void destroyField() {
        for (BlockPos at : projected) if (level.getBlockState(at).is(ForceFieldBlock.BLOCK)) level.removeBlock(at, false);
        projected.clear();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putBoolean("Active", active);
        tag.putInt("Fortron", fortronStorage.stored);
        tag.putInt("Radius", radius);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        active = tag.getBoolean("Active");
        fortronStorage.stored = tag.getInt("Fortron");
        radius = tag.contains("Radius") ? tag.getInt("Radius") : 3;
    }
}
