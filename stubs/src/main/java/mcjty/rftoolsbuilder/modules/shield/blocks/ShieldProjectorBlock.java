// A stand-in for RFTools Builder's shield projector block, written for this mod's tests; not RFTools Builder itself.
package mcjty.rftoolsbuilder.modules.shield.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** The shield projector's block; its block entity ticks on the server. */
public class ShieldProjectorBlock extends Block implements EntityBlock {
    public ShieldProjectorBlock(Properties properties) { super(properties); }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new ShieldProjectorTileEntity(pos, state); }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        return level.isClientSide ? null : (l, pos, st, entity) -> { if (entity instanceof ShieldProjectorTileEntity projector) projector.tickServer(); };
    }
}
