// A stand-in for MFFS's force field block, written for this mod's tests; not MFFS itself.
package dev.su5ed.mffs.block;

import dev.su5ed.mffs.blockentity.ForceFieldBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** The field a projector puts up, a full solid cell. */
public class ForceFieldBlock extends Block implements EntityBlock {
    /** The one registered field block, which projectors place. */
    public static ForceFieldBlock BLOCK;

    public ForceFieldBlock(Properties properties) { super(properties); BLOCK = this; }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new ForceFieldBlockEntity(pos, state); }
}
