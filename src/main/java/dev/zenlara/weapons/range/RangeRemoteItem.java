/*
 * Lets a player pick a range station by clicking it, storing the station's dimension and position
 * on the stack, and then wire other blocks to that station with further clicks on the server.
 * useOn tries its cases in a fixed order: station, course gate, crouched scoreboard wipe, then
 * targets, scoreboards and tracks. The first case that matches consumes the click. The remembered
 * course section is a second stack component that is cleared whenever a new station is picked.
 * picked turns the stored position back into a loaded station, and holdsFor lets other code ask
 * whether a player holds a remote aimed at a given station. Results are reported through tell, and
 * refusals use the low 0.6 pitch.
 */
package dev.zenlara.weapons.range;

import dev.zenlara.weapons.core.ModRegistry;
import dev.zenlara.weapons.net.Net;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * The station remote.
 *
 * Right-click a range station to pick it. With a station picked, right-click targets, a
 * scoreboard or a target track to link them to it; on a course station, gates add sections.
 * Crouch-right-click a scoreboard to wipe it. Crouch-use in the air opens a picked course's
 * panel, or forgets any other pick.
 */
public class RangeRemoteItem extends Item {
  /** How far from the picked station the remote works, in blocks. */
  private static final double REACH = RangeStationBlockEntity.REACH;

  public RangeRemoteItem(Properties properties) {
    super(properties);
  }

  @Override
  public InteractionResult useOn(UseOnContext ctx) {
    Level level = ctx.getLevel();
    Player player = ctx.getPlayer();
    // Without a player there is no one to message and no crouch state to read, so the click
    // passes.
    if (player == null)
      return InteractionResult.PASS;
    // The client only reports success; the components and links below are changed on the server
    // alone.
    if (level.isClientSide)
      return InteractionResult.SUCCESS;

    ServerLevel sl = (ServerLevel) level;
    BlockPos pos = ctx.getClickedPos();
    ItemStack remote = ctx.getItemInHand();
    BlockEntity blockEntity = level.getBlockEntity(pos);

    if (blockEntity instanceof RangeStationBlockEntity station) {
      // A new pick replaces the old one, and the remembered section is dropped so that a gate from
      // the previous course does not carry over.
      remote.set(ModRegistry.REMOTE_STATION.get(), GlobalPos.of(level.dimension(), pos));
      remote.remove(ModRegistry.REMOTE_SECTION.get());
      // Course stations report their start-area count and section count; other stations report how
      // many targets they link.
      if (station instanceof CourseStationBlockEntity course)
        tell(player, Component.translatable("message.arsenal_of_weapons.range.course_picked",
          course.startArea(), course.sections.size()), 1.6f);
      else
        tell(player, Component.translatable("message.arsenal_of_weapons.range.picked",
          station.linked()), 1.6f);
      return InteractionResult.CONSUME;
    }

    // A clicked gate becomes a section of the picked course and is remembered as the current
    // section.
    boolean overGate = level.getBlockState(pos).getBlock() instanceof CourseGateBlock;
    // Gates are checked before the target and scoreboard cases, so a gate click never falls
    // through to linking.
    if (overGate) {
      RangeStationBlockEntity station = picked(sl, remote);
      if (station instanceof CourseStationBlockEntity course) {
        // A gate forms a section only with a partner gate found by CourseGateBlock.partner; a lone
        // gate is refused, and the message shows CourseGateBlock.SPAN.
        if (CourseGateBlock.partner(level, pos) == null) {
          tell(player, Component.translatable("message.arsenal_of_weapons.range.gate_alone",
            CourseGateBlock.SPAN), 0.6f);
          return InteractionResult.CONSUME;
        }
        // addSection gives the section's 0-based index, or a negative value when the course is
        // full; the message shows index + 1, so index 0 reads as section 1.
        int placed = course.addSection(pos);
        if (placed < 0) {
          tell(player, Component.translatable("message.arsenal_of_weapons.range.course_full",
            CourseStationBlockEntity.MOST_SECTIONS), 0.6f);
          return InteractionResult.CONSUME;
        }
        // From now on, target clicks go into this section until another gate or station is
        // clicked.
        remote.set(ModRegistry.REMOTE_SECTION.get(), pos.immutable());
        tell(player, Component.translatable("message.arsenal_of_weapons.range.section",
          placed + 1, course.sections.get(placed).targets.size()), 1.5f);
        return InteractionResult.CONSUME;
      }
      // Reached when nothing is picked or the pick is not a course station.
      tell(player, Component.translatable("message.arsenal_of_weapons.range.gate_needs_course"), 0.6f);
      return InteractionResult.CONSUME;
    }

    // Crouching wipes a scoreboard without needing a pick; a plain click falls through and links
    // it as the station's board.
    if (blockEntity instanceof RangeScoreboardBlockEntity scoreboard && player.isShiftKeyDown()) {
      scoreboard.clear();
      tell(player, Component.translatable("message.arsenal_of_weapons.range.wiped"), 0.8f);
      return InteractionResult.CONSUME;
    }

    boolean overTrack = level.getBlockState(pos).getBlock() instanceof TargetTrackBlock;
    if (blockEntity instanceof TargetBlockEntity || blockEntity instanceof RangeScoreboardBlockEntity
        || overTrack) {
      RangeStationBlockEntity station = picked(sl, remote);
      if (station == null) {
        tell(player, Component.translatable("message.arsenal_of_weapons.range.none_picked"), 0.6f);
        return InteractionResult.CONSUME;
      }
      // The distance is measured between the station and the clicked block, not the player, and
      // closerThan is strict, so a block exactly REACH away is refused.
      if (!station.getBlockPos().closerThan(pos, REACH)) {
        tell(player, Component.translatable("message.arsenal_of_weapons.range.too_far",
          (int) REACH), 0.6f);
        return InteractionResult.CONSUME;
      }
      if (overTrack) {
        // A null run refuses the link and shows the track_across message; otherwise the linked
        // run's length is reported.
        TargetTrackBlock.Run run = station.setTrack(sl, pos);
        if (run == null)
          tell(player, Component.translatable("message.arsenal_of_weapons.range.track_across"), 0.6f);
        else
          tell(player, Component.translatable("message.arsenal_of_weapons.range.track_linked",
            run.length()), 1.4f);
      } else if (blockEntity instanceof TargetBlockEntity target
          && station instanceof CourseStationBlockEntity course) {
        // With a section remembered, the target is toggled in that section; otherwise in the
        // course's start area.
        BlockPos armed = remote.get(ModRegistry.REMOTE_SECTION.get());
        // A negative sectionOf means the remembered gate is no longer a section of this course.
        if (armed != null && course.sectionOf(armed) < 0)
          armed = null; // the section is gone; use the start area
        boolean in = course.toggleTarget(sl, pos, target, armed);
        // into is -1 for the start area, so the message index into + 1 is 0 there. For example, a
        // remembered gate at section index 2 makes into 2, and the message shows section 3 with
        // that section's target count.
        int into = armed == null ? -1 : course.sectionOf(armed);
        int count = into < 0 ? course.startArea() : course.sections.get(into).targets.size();
        tell(player, Component.translatable(
          in ? into < 0 ? "message.arsenal_of_weapons.range.in_start" : "message.arsenal_of_weapons.range.in_section"
             : "message.arsenal_of_weapons.range.out_of_course",
          into + 1, count), in ? 1.4f : 1.0f);
      } else if (blockEntity instanceof TargetBlockEntity target) {
        // toggle returns false both when it unlinks and when it refuses. A refusal is told apart
        // by the station being at MOST_TARGETS with this position still unlinked: clicking a new
        // target on a full station gives false with links(pos) false, which is reported as full.
        boolean linked = station.toggle(sl, pos, target);
        boolean refused = !linked && station.linked() >= RangeStationBlockEntity.MOST_TARGETS && !station.links(pos);
        if (refused)
          tell(player, Component.translatable("message.arsenal_of_weapons.range.full", RangeStationBlockEntity.MOST_TARGETS), 0.6f);
        else
          tell(player, Component.translatable(linked ? "message.arsenal_of_weapons.range.linked" : "message.arsenal_of_weapons.range.unlinked",
            station.linked()), linked ? 1.4f : 1.0f);
      } else {
        // Targets and tracks are handled above, so the only case left is an uncrouched scoreboard.
        station.setBoard(pos);
        tell(player, Component.translatable("message.arsenal_of_weapons.range.board"), 1.4f);
      }
      return InteractionResult.CONSUME;
    }

    return InteractionResult.PASS;
  }

  /** Crouch-use with a picked course opens its panel; with any other pick it forgets the
      station. Without crouching or a pick, nothing happens. */
  @Override
  public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
    ItemStack remote = player.getItemInHand(hand);
    // Both crouching and a stored station are needed; otherwise the use passes.
    if (!player.isShiftKeyDown() || !remote.has(ModRegistry.REMOTE_STATION.get()))
      return InteractionResultHolder.pass(remote);
    // Only the server can open the panel; on the client this test fails, and the method ends with
    // a client-side success without changing the stack.
    if (level instanceof ServerLevel sl
        && picked(sl, remote) instanceof CourseStationBlockEntity course
        && player instanceof ServerPlayer sp) {
      Net.openMachine(sp, course.getBlockPos());
      return InteractionResultHolder.consume(remote);
    }
    // The pick is forgotten when it is unloaded, in another dimension, no longer a station, or a
    // station that is not a course.
    if (!level.isClientSide) {
      remote.remove(ModRegistry.REMOTE_STATION.get());
      tell(player, Component.translatable("message.arsenal_of_weapons.range.forgot"), 0.8f);
    }
    return InteractionResultHolder.sidedSuccess(remote, level.isClientSide);
  }

  /** True if either of this player's hands holds the remote with {@code pos} picked,
      same dimension and within {@link #REACH}. */
  public static boolean holdsFor(Player player, BlockPos pos) {
    // The reach test uses the block's center and the player's position and is strict; it runs
    // before either hand is inspected.
    if (!pos.closerToCenterThan(player.position(), REACH))
      return false;
    for (ItemStack stack : new ItemStack[] { player.getMainHandItem(), player.getOffhandItem() }) {
      GlobalPos at = stack.get(ModRegistry.REMOTE_STATION.get());
      if (stack.getItem() instanceof RangeRemoteItem && at != null
        && at.dimension() == player.level().dimension() && at.pos().equals(pos))
        return true;
    }
    return false;
  }

  /** The picked station, or null if none, another dimension's, unloaded, or no longer a
      station. Never touches an unloaded chunk. */
  static RangeStationBlockEntity picked(ServerLevel level, ItemStack remote) {
    GlobalPos at = remote.get(ModRegistry.REMOTE_STATION.get());
    if (at == null || at.dimension() != level.dimension() || !level.isLoaded(at.pos()))
      return null;
    return level.getBlockEntity(at.pos()) instanceof RangeStationBlockEntity station ? station : null;
  }

  /**
   * Shows the message on the action bar and plays a hi-hat note at volume 0.6; the null player
   * passes no one to exclude from the sound.
   */
  private static void tell(Player player, Component message, float pitch) {
    player.displayClientMessage(message, true);
    player.level().playSound(null, player.blockPosition(), SoundEvents.NOTE_BLOCK_HAT.value(),
      SoundSource.PLAYERS, 0.6f, pitch);
  }

  @Override
  public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
    // Only the coordinates are shown, not the dimension.
    GlobalPos at = stack.get(ModRegistry.REMOTE_STATION.get());
    if (at != null) {
      BlockPos p = at.pos();
      tooltip.add(Component.translatable("tooltip.arsenal_of_weapons.range_remote.station", p.getX(), p.getY(), p.getZ())
        .withStyle(ChatFormatting.GRAY));
    }
    tooltip.add(Component.translatable("tooltip.arsenal_of_weapons.range_remote.use").withStyle(ChatFormatting.DARK_GRAY));
  }
}
