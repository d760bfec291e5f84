/*
 * Keeps a leaderboard with at most one best run per player name, plus a newest-first list of
 * recent runs, and both are capped at 50. submit files each run into both lists and returns the
 * player's rank. Every change goes through sync, which marks the entity dirty and pushes a block
 * update. The client copy is the full saved data, sent via getUpdateTag and the data packet. The
 * display mode is stored and cycled alongside the lists.
 */
package dev.zenlara.weapons.range;

import dev.zenlara.weapons.core.ModRegistry;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The range's score board: each player's best run and the most recent runs.
 */
public class RangeScoreboardBlockEntity extends BlockEntity {
  /**
   * best is set by submit on the copy placed in the recent list, marking runs that beat the
   * player's earlier best.
   */
  public record Entry(String name, int points, int knockdowns, int criticals, int targets, long ticks,
                      int fouls, int misses, boolean best) {
    CompoundTag save() {
      CompoundTag tag = new CompoundTag();
      tag.putString("Name", name);
      tag.putInt("Points", points);
      tag.putInt("Knockdowns", knockdowns);
      tag.putInt("Criticals", criticals);
      tag.putInt("Targets", targets);
      tag.putLong("Ticks", ticks);
      tag.putInt("Fouls", fouls);
      tag.putInt("Misses", misses);
      tag.putBoolean("Best", best);
      return tag;
    }

    static Entry load(CompoundTag tag) {
      return new Entry(tag.getString("Name"), tag.getInt("Points"), tag.getInt("Knockdowns"),
        tag.getInt("Criticals"), tag.getInt("Targets"), tag.getLong("Ticks"),
        tag.getInt("Fouls"), tag.getInt("Misses"), tag.getBoolean("Best"));
    }

    /**
     * Copies the entry with only the best flag changed.
     */
    Entry marked(boolean best) {
      return new Entry(name, points, knockdowns, criticals, targets, ticks, fouls, misses, best);
    }
  }

  /** How many top places count as ranked; anything below reports rank 0. */
  public static final int SHOWN = 8;

  /**
   * Constant order is the cycle order used by nextShow.
   */
  public enum Show { BEST, LAST, BOTH }

  /** More points first, then fewer ticks. */
  private static final Comparator<Entry> BETTER =
    Comparator.<Entry>comparingInt(Entry::points).reversed().thenComparingLong(Entry::ticks);

  /**
   * Sorted by BETTER and holding one entry per name, because submit removes the player's old best
   * before adding a new one.
   */
  private final List<Entry> entries = new ArrayList<>();
  /** Newest first. */
  private final List<Entry> last = new ArrayList<>();
  private Show show = Show.BEST;

  public RangeScoreboardBlockEntity(BlockPos pos, BlockState state) {
    super(ModRegistry.SCOREBOARD_ENTITY.get(), pos, state);
  }

  public List<Entry> entries() { return entries; }

  public List<Entry> last() { return last; }

  public Show show() { return show; }

  /** Switches to the next display mode. */
  public Show nextShow() {
    // Cycles BEST to LAST to BOTH and back to BEST.
    show = Show.values()[(show.ordinal() + 1) % Show.values().length];
    sync();
    return show;
  }

  /** Always enters the last list; enters the best list only when it beats the player's own
      previous best. Returns the player's 1-based rank, or 0 outside the top {@link #SHOWN}. */
  int submit(Entry run) {
    // Players are matched by exact, case-sensitive name.
    Entry before = entries.stream().filter(e -> e.name().equals(run.name())).findFirst().orElse(null);
    // A tie on both points and ticks compares as 0, so it does not replace the earlier best.
    boolean best = before == null || BETTER.compare(run, before) < 0;
    last.add(0, run.marked(best));
    // Beyond 50 recent runs, the oldest is dropped from the end.
    while (last.size() > 50)
      last.remove(last.size() - 1);
    // A run that is not a new best leaves the leaderboard untouched and reports the rank of the
    // earlier best.
    if (!best) {
      sync();
      return rank(before);
    }
    if (before != null)
      entries.remove(before);
    entries.add(run);
    entries.sort(BETTER);
    while (entries.size() > 50) entries.remove(entries.size() - 1);
    sync();
    return rank(run);
  }

  /** 1-based place in the top {@link #SHOWN}, or 0. */
  private int rank(Entry mine) {
    // indexOf uses record equality; index 0 gives rank 1, and index 8 or more gives 0.
    int at = entries.indexOf(mine);
    return at >= 0 && at < SHOWN ? at + 1 : 0;
  }

  public void clear() {
    entries.clear();
    last.clear();
    sync();
  }

  private void sync() {
    setChanged();
    if (level != null)
      level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
  }

  @Override
  protected void saveAdditional(CompoundTag tag, HolderLookup.Provider lookup) {
    super.saveAdditional(tag, lookup);
    ListTag list = new ListTag();
    for (Entry entry : entries) list.add(entry.save());
    tag.put("Runs", list);
    ListTag recent = new ListTag();
    for (Entry entry : last) recent.add(entry.save());
    tag.put("Last", recent);
    tag.putString("Show", show.name());
  }

  @Override
  protected void loadAdditional(CompoundTag tag, HolderLookup.Provider lookup) {
    super.loadAdditional(tag, lookup);
    entries.clear();
    // The best list is re-sorted after loading; the recent list keeps its stored order.
    for (Tag entry : tag.getList("Runs", Tag.TAG_COMPOUND))
      entries.add(Entry.load((CompoundTag) entry));
    entries.sort(BETTER);
    // Recent runs keep their stored order, newest first.
    last.clear();
    for (Tag entry : tag.getList("Last", Tag.TAG_COMPOUND))
      last.add(Entry.load((CompoundTag) entry));
    // A missing or unknown mode name falls back to BEST.
    try { show = Show.valueOf(tag.getString("Show")); }
    catch (IllegalArgumentException e) { show = Show.BEST; }
  }

  @Override
  public CompoundTag getUpdateTag(HolderLookup.Provider lookup) {
    // Clients receive both lists and the mode in full.
    return saveWithoutMetadata(lookup);
  }
  
  /**
   * The packet carries the tag from getUpdateTag.
   */
  @Override
  public Packet<ClientGamePacketListener> getUpdatePacket() { return ClientboundBlockEntityDataPacket.create(this); }
}
