package dev.zenlara.weapons.missile.launcher;

import dev.zenlara.weapons.core.ModRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/// Block entity of the launcher's frame part; it holds no state of its own.
public class LauncherFrameBlockEntity extends BlockEntity {
    /**
     * Every frame part gets one through LauncherBlock.newBlockEntity.
     */
    public LauncherFrameBlockEntity(BlockPos pos, BlockState state) {
        super(ModRegistry.LAUNCHER_FRAME.get(), pos, state);
    }
}
