// A stand-in for Minecraft's net.minecraft.world.item.context.BlockPlaceContext, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;

public class BlockPlaceContext extends UseOnContext {
    private final boolean replaceClicked;

    public BlockPlaceContext(UseOnContext context) {
        super(context.getLevel(), context.getPlayer(), context.getHand(), context.getItemInHand(), context.getHitResult());
        // Uses the context-free replaceable test; Minecraft passes this context to canBeReplaced.
        replaceClicked = getLevel().getBlockState(super.getClickedPos()).canBeReplaced();
    }
    public BlockPos getClickedPos() { return replaceClicked ? super.getClickedPos() : super.getClickedPos().relative(getClickedFace()); }
}
