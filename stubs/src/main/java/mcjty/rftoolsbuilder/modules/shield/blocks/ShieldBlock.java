// A stand-in for RFTools Builder's shield block, written for this mod's tests; not RFTools Builder itself.
package mcjty.rftoolsbuilder.modules.shield.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** One cell of a composed shield, a full solid cell whose block entity knows its projector. */
public class ShieldBlock extends Block implements EntityBlock {
    /** The one registered shield block, which projectors place. */
    public static ShieldBlock BLOCK;

    public ShieldBlock(Properties properties) { super(properties); BLOCK = this; }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new Cell(pos, state); }

    public static class Cell extends BlockEntity {
        public static BlockEntityType<Cell> TYPE;
        private BlockPos projector;

        public Cell(BlockPos pos, BlockState state) { super(TYPE, pos, state); }

        public BlockPos getShieldProjector() { return projector; }
        public void setShieldProjector(BlockPos pos) { projector = pos.immutable(); setChanged(); }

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
}
