// A stand-in for Minecraft's net.minecraft.world.item.BlockItem, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.item;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Item.Properties properties) { super(properties); this.block = block; }
    public Block getBlock() { return block; }
    public String getDescriptionId() { return block.getDescriptionId(); }

    public InteractionResult useOn(UseOnContext context) {
        BlockPlaceContext place = new BlockPlaceContext(context);
        Level level = place.getLevel();
        if (!level.getBlockState(place.getClickedPos()).canBeReplaced()) return InteractionResult.FAIL;
        BlockState state = block.getStateForPlacement(place);
        // Minecraft also requires the state to survive and be unobstructed by entities, then plays
        // the place sound; none of that happens here.
        if (state == null || !level.setBlock(place.getClickedPos(), state, 11)) return InteractionResult.FAIL;
        block.setPlacedBy(level, place.getClickedPos(), state, place.getPlayer(), place.getItemInHand());
        place.getItemInHand().consume(1, place.getPlayer());
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
