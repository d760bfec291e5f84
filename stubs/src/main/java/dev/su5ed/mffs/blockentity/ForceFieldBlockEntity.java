// A stand-in for MFFS's force field block entity, written for this mod's tests; not MFFS itself.
package dev.su5ed.mffs.blockentity;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** One cell of force field; it remembers the projector that holds it up. */
public class ForceFieldBlockEntity extends BlockEntity {
    public static BlockEntityType<ForceFieldBlockEntity> TYPE;
    private BlockPos projector;

    public ForceFieldBlockEntity(BlockPos pos, BlockState state) { super(TYPE, pos, state); }

    public void setProjector(BlockPos pos) { projector = pos.immutable(); setChanged(); }

    public Optional<ProjectorBlockEntity> getProjector() {
        return level != null && projector != null && level.getBlockEntity(projector) instanceof ProjectorBlockEntity found
                ? Optional.of(found) : Optional.empty();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (projector != null) tag.putLong("Projector", projector.asLong());
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        projector = tag.contains("Projector") ? BlockPos.of(tag.getLong("Projector")) : null;
    }
}
