package dev.zenlara.weapons.range;

import dev.zenlara.weapons.core.ModRegistry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;

/**
 * A paper target that is hung on a wall as a {@link HangingTarget}.
 *
 * <p>The holes are a data component on the stack, so every path that moves the stack moves
 * them.
 */
public class PaperTargetItem extends Item {
  public final PaperFace face;

  public PaperTargetItem(PaperFace face, Properties properties) {
    super(properties);
    this.face = face;
  }

  /**
   * A stack with no holes component reads as an empty list, never null.
   */
  public static List<PaperFace.Hole> holes(ItemStack stack) {
    return stack.getOrDefault(ModRegistry.HOLES.get(), List.of());
  }

  /** Adds a hole to the card, dropping the oldest ones once it holds more than
      {@link PaperFace#MOST_HOLES}. */
  public static void punch(ItemStack stack, PaperFace.Hole hole) {
    // The stored list is immutable, so it is copied before it is changed.
    List<PaperFace.Hole> list = new ArrayList<>(holes(stack));
    list.add(hole);
    // Trims from the front, the oldest end. At 400 holes a new punch makes 401, and one removal
    // brings it back to 400.
    while (list.size() > PaperFace.MOST_HOLES)
      list.remove(0);
    // Stores an immutable copy, so later changes to the local list never reach the stack.
    stack.set(ModRegistry.HOLES.get(), List.copyOf(list));
  }

  @Override
  public InteractionResult useOn(UseOnContext ctx) {
    Direction side = ctx.getClickedFace();
    // Only walls take paper, not ceilings or floors.
    if (!side.getAxis().isHorizontal())
      return InteractionResult.PASS;

    Player player = ctx.getPlayer();
    // The card goes in the block space in front of the clicked face, not into the clicked block.
    BlockPos pos = ctx.getClickedPos().relative(side);
    ItemStack stack = ctx.getItemInHand();
    // Without a player there is no permission check.
    if (player != null && !player.mayUseItemAt(pos, side, stack))
      return InteractionResult.FAIL;

    Level level = ctx.getLevel();
    // The entity gets a one-card copy, so it carries this card's holes.
    HangingTarget hanging = new HangingTarget(level, pos, side, stack.copyWithCount(1));
    // Neither side spends the card when it can't hang here.
    if (!hanging.survives())
      return InteractionResult.CONSUME;

    if (!level.isClientSide) {
      hanging.playPlacementSound();
      level.gameEvent(player, GameEvent.ENTITY_PLACE, hanging.position());
      level.addFreshEntity(hanging);
    }
    // Runs on both sides, so the client's count drops at once and the server's count stays
    // authoritative.
    stack.consume(1, player);
    return InteractionResult.sidedSuccess(level.isClientSide);
  }

  @Override
  public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
    int holes = holes(stack).size();
    tooltip.add((holes == 0
      ? Component.translatable("tooltip.arsenal_of_weapons.paper_target.fresh")
      : Component.translatable("tooltip.arsenal_of_weapons.paper_target.holes", holes))
      .withStyle(ChatFormatting.GRAY));
    tooltip.add(Component.translatable("tooltip.arsenal_of_weapons.paper_target.use")
      .withStyle(ChatFormatting.DARK_GRAY));
  }
}
