package dev.zenlara.weapons.range;

import dev.zenlara.weapons.core.ModRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** The brain of a shooting range the player sets up.
 * It owns the list of linked targets, the scoreboard it reports to, the run
 * clock, and the paper carrier riding the track in front of it. */
public class RangeStationBlockEntity extends BlockEntity {
    public static final int MOST_TARGETS = 64;
    public static final double REACH = 160.0;

    protected final List<BlockPos> targets = new ArrayList<>();
    @Nullable
    private BlockPos board;
    @Nullable
    private UUID carrier;
    protected boolean running;
    private long startedAt;
    private int knockdowns;
    private int criticals;
    protected int total;
    // Fouls during the run; each costs three points.
    private int fouls;
    protected String shooter = "";
    // Results of the last finished run; lastTicks is -1 before any.
    private long lastTicks = -1L;
    private int lastKnockdowns;
    private int lastCriticals;
    private int lastTotal;
    // Where the last run landed on the board.
    private int lastRank;
    private int lastFouls;
    private String lastShooter = "";
    // The track piece this station's carrier rides, and how far downrange the
    // carrier goes out, in blocks (0 rides the whole run).
    @Nullable
    private BlockPos track;
    private int distance;
    // Sheet height above the station, in tenths of a block; 0 (never set)
    // means the default.
    private int height;

    public RangeStationBlockEntity(BlockPos pos, BlockState state) {
        this(ModRegistry.STATION_ENTITY.get(), pos, state);
    }

    protected RangeStationBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    // The targets that make up the range; subclasses may widen it.
    protected List<BlockPos> everyTarget() {
        return targets;
    }

    // Raises every loaded linked target at the start of a run.
    protected void raiseAtStart(ServerLevel level) {
        for (BlockPos pos : targets) {
            if (level.isLoaded(pos)) {
                RangeTargetBlock.raise(level, pos);
            }
        }
    }

    // The run ends once no shootable target is left standing; no-shoot
    // markers don't count.
    protected boolean allDown(ServerLevel level) {
        return !standing(level, everyTarget());
    }

    // Targets missed in the run; none for a plain range.
    protected int missed(ServerLevel level) {
        return 0;
    }

    // Whether any loaded, shootable target among these is still raised.
    protected static boolean standing(ServerLevel level, List<BlockPos> among) {
        for (BlockPos pos : among) {
            if (!level.isLoaded(pos)) {
                continue;
            }
            BlockState seen = level.getBlockState(pos);
            if (seen.getBlock() instanceof RangeTargetBlock
                    && !((RangeTargetBlock) seen.getBlock()).kind.noShoot
                    && seen.getValue(RangeTargetBlock.RAISED)) {
                return true;
            }
        }
        return false;
    }

    // Which way this range shoots: away from the station's facing by default,
    // or along the marked track toward its farther end.
    public net.minecraft.core.Direction downrange() {
        net.minecraft.core.Direction ahead =
                getBlockState().getValue(RangeStationBlock.FACING).getOpposite();
        if (track == null || level == null) {
            return ahead;
        }
        BlockState piece = level.getBlockState(track);
        if (!(piece.getBlock() instanceof TargetTrackBlock)) {
            return ahead;
        }
        // Measure along the track's axis which end lies farther from the station.
        net.minecraft.core.Direction plus = net.minecraft.core.Direction.fromAxisAndDirection(
                piece.getValue(TargetTrackBlock.AXIS),
                net.minecraft.core.Direction.AxisDirection.POSITIVE);
        TargetTrackBlock.Run run = TargetTrackBlock.through(level, track, plus);
        if (run == null) {
            return ahead;
        }
        net.minecraft.core.Direction.Axis axis = plus.getAxis();
        int at = worldPosition.get(axis);
        int toFirst = Math.abs(run.first().get(axis) - at);
        int toLast = Math.abs(run.last().get(axis) - at);
        // A tie keeps the facing only when it lies on the track's axis; otherwise a tie resolves
        // to the positive direction through the >= below.
        if (toFirst == toLast && ahead.getAxis() == axis) {
            return ahead; // equidistant: keep the station's own facing
        }
        return toLast >= toFirst ? plus : plus.getOpposite();
    }

    public boolean links(BlockPos target) {
        return everyTarget().contains(target);
    }

    public int linked() {
        return everyTarget().size();
    }

    public boolean hasBoard() {
        return board != null;
    }

    // A range with no linked targets, only a carrier track.
    public boolean paperOnly(Level level) {
        return linked() == 0 && track(level) != null;
    }

    // Whether there is anything to start a run with.
    protected boolean ready() {
        return !everyTarget().isEmpty();
    }

    // Every block this range links, for unlinking on removal.
    protected List<BlockPos> allLinked() {
        return everyTarget();
    }

    /** Link the target block at pos, or unlink it if already linked. Returns true if linked. */
    public boolean toggle(ServerLevel level, BlockPos pos, TargetBlockEntity target) {
        // Removing first makes a second click on a linked target unlink it; the cap only limits
        // adding.
        if (targets.remove(pos)) {
            target.setStation(null);
            // A running range knocks the unlinked target down. One still standing leaves the
            // total, and the run ends when it was the last.
            if (running) {
                if (RangeTargetBlock.knockDown(level, pos) && !noShoot(level, pos)) {
                    total--;
                }
                if (allDown(level)) {
                    finish(level);
                }
            }
            sync();
            return false;
        }
        if (targets.size() >= MOST_TARGETS) {
            return false;
        }

        // A target belongs to one station at a time, so any other station's entry for it is
        // dropped before it is linked here.
        BlockPos before = target.station();
        if (before != null && level.isLoaded(before)
                && level.getBlockEntity(before) instanceof RangeStationBlockEntity other
                && other != this) {
            other.drop(pos);
        }

        // Stored immutable so a mutable position passed in cannot change the list afterward.
        targets.add(pos.immutable());
        target.setStation(worldPosition);
        sync();
        return true;
    }

    protected void drop(BlockPos pos) {
        // Syncing only on an actual removal avoids needless block updates.
        if (targets.remove(pos)) {
            sync();
        }
    }

    public void setBoard(@Nullable BlockPos board) {
        this.board = board == null ? null : board.immutable();
        sync();
    }

    // ----- scoring -----

    public boolean running() {
        return running;
    }

    /** Seconds elapsed: live while running, final once stopped, -1 before the first run. */
    public double seconds(float partial) {
        if (running && level != null) {
            if (startedAt < 0L) {
                return 0.0; // clock not started yet
            }
            return (level.getGameTime() - startedAt + partial) / 20.0;
        }
        return lastTicks < 0L ? -1.0 : lastTicks / 20.0;
    }

    public int knockdowns() {
        return running ? knockdowns : lastKnockdowns;
    }

    public int criticals() {
        return running ? criticals : lastCriticals;
    }

    public int total() {
        return running ? total : lastTotal;
    }

    public int fouls() {
        return running ? fouls : lastFouls;
    }

    // A point per knockdown and per critical, minus three per foul.
    public int points() {
        return knockdowns() + criticals() - TargetKind.PENALTY * fouls();
    }

    // True for no-shoot target blocks.
    protected static boolean noShoot(ServerLevel level, BlockPos pos) {
        return level.getBlockState(pos).getBlock() instanceof RangeTargetBlock actual
                && actual.kind.noShoot;
    }

    public String shooter() {
        return running ? shooter : lastShooter;
    }

    /** The board position of the last run this range submitted, 0 if unranked. */
    public int lastRank() {
        // The rank only describes a finished run, so it reads 0 while one is running.
        return running ? 0 : lastRank;
    }

    public boolean finished() {
        return !running && lastTicks >= 0L;
    }

    // Whether the run clock waits for startClock instead of starting at once.
    protected boolean clockWaits() {
        return false;
    }

    public boolean clockWaiting() {
        return running && startedAt < 0L;
    }

    protected void startClock(ServerLevel level) {
        if (!running || startedAt >= 0L) {
            return;
        }
        startedAt = level.getGameTime();
        level.playSound(null, worldPosition, SoundEvents.NOTE_BLOCK_BIT.value(),
                SoundSource.BLOCKS, 1.5f, 1.8f);
        sync();
    }

    /** Begin a run; false if there are no targets left to shoot. */
    public boolean start(ServerLevel level, String who) {
        // Drop entries whose target blocks were broken since they were added.
        targets.removeIf(pos -> level.isLoaded(pos)
                && !(level.getBlockState(pos).getBlock() instanceof RangeTargetBlock));
        if (!ready()) {
            sync(); // save the pruned list
            return false;
        }

        // Knocking every target down before raising means each run starts from the same state,
        // whatever the last run left standing.
        for (BlockPos pos : everyTarget()) {
            if (level.isLoaded(pos)) {
                // Reset every target: knock it down, then raise for the run.
                RangeTargetBlock.knockDown(level, pos);
            }
        }
        raiseAtStart(level);
        running = true;
        // -1 marks a clock waiting for startClock; seconds() reports 0 and finish() records 0
        // ticks until it starts.
        startedAt = clockWaits() ? -1L : level.getGameTime();
        fouls = 0;
        criticals = 0;
        knockdowns = 0;
        // Unloaded targets count toward the total because their kind cannot be read; loaded
        // no-shoot markers do not.
        total = (int) everyTarget().stream()
                .filter(pos -> !level.isLoaded(pos) || !noShoot(level, pos)).count();
        shooter = who;
        level.playSound(null, worldPosition, SoundEvents.NOTE_BLOCK_BIT.value(),
                SoundSource.BLOCKS, 1.5f, 1.4f);
        sync();
        return true;
    }

    /** Stop manually, without recording a result. */
    public void stop() {
        if (!running) {
            return;
        }
        running = false;
        sync();
    }

    /** A critical hit during the run. */
    void critical(ServerPlayer shooter) {
        if (!running) {
            return;
        }
        criticals++;
        sync();
    }

    /** A foul on a linked target during the run. */
    void foul(BlockPos pos) {
        // Fouls on targets another station owns are ignored.
        if (!running || !everyTarget().contains(pos)) {
            return;
        }
        fouls++;
        if (level != null) {
            level.playSound(null, worldPosition, SoundEvents.NOTE_BLOCK_DIDGERIDOO.value(),
                    SoundSource.BLOCKS, 1.5f, 0.5f);
        }
        sync();
    }

    /** A target went down. Completes the run when the last one falls. */
    void knockedDown(BlockPos pos) {
        if (!running || !everyTarget().contains(pos) || !(level instanceof ServerLevel server)) {
            return;
        }
        knockdowns++;
        if (allDown(server)) {
            finish(server);
        } else {
            sync();
        }
    }

    protected void finish(ServerLevel level) {
        // Misses are read while the run still counts as running, for overrides that depend on it.
        int misses = missed(level);
        running = false;
        long elapsed = startedAt < 0L ? 0L : level.getGameTime() - startedAt;
        lastTicks = elapsed;
        lastKnockdowns = knockdowns;
        lastCriticals = criticals;
        lastTotal = total;
        lastFouls = fouls;
        lastShooter = shooter;
        lastRank = 0;
        // For example, 8 knockdowns, 2 criticals and 1 foul give 7 points; the total can go
        // negative.
        int points = knockdowns + criticals - TargetKind.PENALTY * fouls;
        // No-shoot markers go down with the end of the run.
        for (BlockPos pos : everyTarget()) {
            if (level.isLoaded(pos) && noShoot(level, pos)) {
                RangeTargetBlock.knockDown(level, pos);
            }
        }
        if (board != null && level.isLoaded(board)
                && level.getBlockEntity(board) instanceof RangeScoreboardBlockEntity board) {
            lastRank = board.submit(new RangeScoreboardBlockEntity.Entry(
                    shooter, points, knockdowns, criticals, total, elapsed, fouls, misses, false));
        }

        // Tell the shooter how the run went.
        level.playSound(null, worldPosition, SoundEvents.NOTE_BLOCK_BELL.value(),
                SoundSource.BLOCKS, 1.5f, 1.2f);
        // The shooter is matched by display name. If no online player carries it, the result is
        // still recorded but no message is sent.
        net.minecraft.world.entity.player.Player player = level.getPlayers(found ->
                found.getName().getString().equals(shooter)).stream().findFirst().orElse(null);
        if (player != null) {
            var key = lastRank > 0
                    ? "message.arsenal_of_weapons.range.run_ranked"
                    : "message.arsenal_of_weapons.range.run";
            var msg = net.minecraft.network.chat.Component.translatable(key,
                    String.format(java.util.Locale.ROOT, "%.2f", elapsed / 20.0),
                    points, knockdowns, criticals, lastRank);
            if (fouls > 0) {
                msg = msg.copy().append(net.minecraft.network.chat.Component.translatable(
                        "message.arsenal_of_weapons.range.fouls", fouls, TargetKind.PENALTY * fouls));
            }
            if (misses > 0) {
                msg = msg.copy().append(net.minecraft.network.chat.Component.translatable(
                        "message.arsenal_of_weapons.range.misses", misses));
            }
            player.displayClientMessage(msg, true);
        }
        sync();
    }

    // ----- the paper carrier -----
    // One paper carrier per station rides the track in front of it; every send
    // re-lays it from the station's settings.

    @Nullable
    public TargetCarrier carrier(ServerLevel level) {
        return carrier != null && level.getEntity(carrier) instanceof TargetCarrier carried
                && !carried.isRemoved() ? carried : null;
    }

    public boolean owns(TargetCarrier carried) {
        return carried.getUUID().equals(carrier);
    }

    // Lays the carrier along the current track, spawning it if needed. With no
    // track the carrier breaks loose and this returns null.
    @Nullable
    private TargetCarrier laid(ServerLevel level) {
        net.minecraft.core.Direction way = downrange();
        TargetTrackBlock.Run run = track(level);
        TargetCarrier carried = carrier(level);
        if (run == null) {
            if (carried != null) {
                carried.breakLoose();
            }
            return null;
        }
        double rail = rail(run);
        double middle = worldPosition.getY() + sheetHeight(run);
        // The carrier rides 0.45 below the sheet's middle, and railOffset below carries the rail's
        // offset from that middle.
        double y = middle - TargetCarrier.HALF;
        Vec3 home = new Vec3(run.first().getX() + 0.5, y, run.first().getZ() + 0.5);
        Vec3 end = new Vec3(run.last().getX() + 0.5, y, run.last().getZ() + 0.5);
        // Distance is clamped into the run, then measured from its first piece: with reach {3,
        // 12}, distance 8 puts the end 5 blocks past home, 20 gives 9 (the whole run), and 1 gives
        // 0 (end at home).
        if (distance > 0) {
            double[] reach = reach(run);
            double along = net.minecraft.util.Mth.clamp(distance, reach[0], reach[1]) - reach[0];
            end = home.add(Vec3.atLowerCornerOf(way.getNormal())
                    .scale(along));
        }
        // The rail's offset from the sheet's middle, for hanging the carrier.
        float railOffset = (float) (rail - middle);
        if (carried == null) {
            // The UUID is saved at once so a later call finds this carrier instead of spawning
            // another.
            carried = TargetCarrier.make(level, worldPosition, home, end, way, railOffset);
            carrier = carried.getUUID();
            setChanged();
        } else {
            carried.lay(worldPosition, home, end, way, railOffset);
        }
        return carried;
    }

    /** Send the laid carrier downrange, or bring it back. False with no track. */
    public boolean send(ServerLevel level, boolean out) {
        TargetCarrier carried = laid(level);
        if (carried == null) {
            return false;
        }
        carried.go(out);
        return true;
    }

    /** Clip one of the sheet onto the carrier; only while it is home and empty. */
    public boolean clip(ServerLevel level, ItemStack sheet) {
        TargetCarrier carried = laid(level);
        // The 0.05 tolerance lets a carrier count as home when it is not exactly on its start
        // point.
        if (carried == null || !carried.home(0.05) || !carried.paper().isEmpty()) {
            return false;
        }
        // Exactly one item is clipped; the passed stack itself is not changed here.
        carried.setPaper(sheet.copyWithCount(1));
        return true;
    }

    // The rail's world height for this run's half.
    private static double rail(TargetTrackBlock.Run run) {
        return run.first().getY() + (run.half() == net.minecraft.world.level.block.state.properties.Half.TOP
                ? 0.75 : 0.1875);
    }

    // The sheet's allowed heights relative to this station's Y: below a
    // top-half track, or above a bottom-half one.
    public double[] heights(TargetTrackBlock.Run run) {
        double rail = rail(run) - worldPosition.getY();
        return run.half() == net.minecraft.world.level.block.state.properties.Half.TOP
                ? new double[]{Math.min(0.5, rail - 0.62), rail - 0.62}
                : new double[]{rail + 0.62, Math.max(3.0, rail + 0.62)};
    }

    // The configured height, or 1.5 blocks by default, clamped to the run's range.
    public double sheetHeight(TargetTrackBlock.Run run) {
        double[] range = heights(run);
        // The stored tenths become blocks: 25 gives 2.5, while 0 falls back to 1.5. Either value
        // is then held inside the track's allowed range.
        double wanted = height > 0 ? height / 10.0 : 1.5;
        return net.minecraft.util.Mth.clamp(wanted, range[0], range[1]);
    }

    public void setHeight(ServerLevel level, int tenths) {
        // Stored as 0 to 100 tenths, that is up to ten blocks; 0 restores the default.
        height = net.minecraft.util.Mth.clamp(tenths, 0, 100);
        sync();
        if (carrier(level) != null) {
            laid(level); // re-lay at the new height
        }
    }

    public int distance() {
        return distance;
    }

    // Where the run's first and last pieces lie along the downrange vector,
    // measured from the station.
    public double[] reach(TargetTrackBlock.Run run) {
        net.minecraft.core.Direction way = downrange();
        Vec3 from = Vec3.atCenterOf(worldPosition);
        Vec3 first = Vec3.atCenterOf(run.first());
        Vec3 last = Vec3.atCenterOf(run.last());
        Vec3 step = Vec3.atLowerCornerOf(way.getNormal());
        return new double[]{first.subtract(from).dot(step), last.subtract(from).dot(step)};
    }

    /** Set how far out the carrier goes; an out carrier moves there at once. */
    public void setDistance(ServerLevel level, int blocks) {
        // Negative values become 0, which rides the whole run; a carrier at home keeps its lay
        // until the next send.
        distance = Math.max(0, blocks);
        sync();
        TargetCarrier carried = carrier(level);
        if (carried != null && carried.out()) {
            laid(level);
        }
    }

    // The marked track if it still runs downrange, else the track straight
    // ahead; null if there is none.
    @Nullable
    public TargetTrackBlock.Run track(Level level) {
        if (track != null) {
            TargetTrackBlock.Run given = TargetTrackBlock.through(level, track, downrange());
            if (given != null) {
                return given;
            }
        }
        return TargetTrackBlock.from(level, worldPosition, downrange());
    }

    /** Mark a piece of track as this station's lane. Fails on anything that is
     *  not a piece of track running out this way from here. */
    @Nullable
    public TargetTrackBlock.Run setTrack(ServerLevel level, BlockPos piece) {
        if (!(level.getBlockState(piece).getBlock() instanceof TargetTrackBlock)) {
            return null;
        }
        // The new piece must be stored before tracing, because downrange() reads track to choose
        // the direction; on failure the old piece is put back so a bad click changes nothing.
        BlockPos was = track;
        track = piece.immutable();
        TargetTrackBlock.Run run = TargetTrackBlock.through(level, piece, downrange());
        if (run == null) {
            track = was;
            return null;
        }
        if (carrier(level) != null) {
            laid(level); // re-lay on the new track
        }
        sync();
        return run;
    }

    // The reason a clip just failed, so the player is not guessing.
    public net.minecraft.network.chat.Component whyNoClip(ServerLevel level) {
        TargetTrackBlock.Run run = track(level);
        if (run == null) {
            boolean backwards = TargetTrackBlock.from(level, worldPosition,
                    downrange().getOpposite()) != null;
            return net.minecraft.network.chat.Component.translatable(backwards
                    ? "message.arsenal_of_weapons.range.station_backwards"
                    : "message.arsenal_of_weapons.range.no_track_here", TargetTrackBlock.HIGHEST);
        }
        TargetCarrier carried = carrier(level);
        if (carried != null && !carried.home(0.05)) {
            return net.minecraft.network.chat.Component.translatable(
                    "message.arsenal_of_weapons.range.carrier_out");
        }
        return net.minecraft.network.chat.Component.translatable(
                "message.arsenal_of_weapons.range.carrier_full");
    }

    /** Take the sheet off the carrier; only while it is home. */
    public ItemStack unclip(ServerLevel level) {
        TargetCarrier carried = carrier(level);
        if (carried == null || !carried.home(0.05) || carried.paper().isEmpty()) {
            return ItemStack.EMPTY;
        }
        // The copy is taken before clearing, so the sheet returned is the one that was on the
        // carrier.
        ItemStack sheet = carried.paper().copy();
        carried.setPaper(ItemStack.EMPTY);
        return sheet;
    }

    /** The station is breaking: free the carrier and unlink the targets. */
    void removed(ServerLevel level) {
        TargetCarrier carried = carrier(level);
        if (carried != null) {
            carried.breakLoose();
        }
        for (BlockPos pos : allLinked()) {
            if (level.isLoaded(pos)
                    && level.getBlockEntity(pos) instanceof TargetBlockEntity target
                    && worldPosition.equals(target.station())) {
                target.setStation(null);
            }
        }
    }

    // ----- sync & persistence -----

    protected void sync() {
        setChanged();
        if (level != null) {
            // UPDATE_CLIENTS sends the change to clients, who rebuild the display from
            // getUpdateTag's full save.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putLongArray("Targets", targets.stream().mapToLong(BlockPos::asLong).toArray());
        if (board != null) {
            tag.put("Board", NbtUtils.writeBlockPos(board));
        }
        if (track != null) {
            tag.put("Track", NbtUtils.writeBlockPos(track));
        }
        tag.putInt("Distance", distance);
        tag.putInt("Height", height);
        if (carrier != null) {
            tag.putUUID("Carrier", carrier);
        }

        tag.putBoolean("Running", running);
        tag.putLong("StartedAt", startedAt);
        tag.putInt("Knockdowns", knockdowns);
        tag.putInt("Criticals", criticals);
        tag.putInt("Fouls", fouls);
        tag.putInt("LastFouls", lastFouls);
        tag.putInt("Total", total);
        tag.putString("Shooter", shooter);

        tag.putLong("LastTicks", lastTicks);
        tag.putInt("LastKnockdowns", lastKnockdowns);
        tag.putInt("LastCriticals", lastCriticals);
        tag.putInt("LastTotal", lastTotal);
        tag.putInt("LastRank", lastRank);
        tag.putString("LastShooter", lastShooter);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Clearing first keeps a repeated load from doubling the list.
        targets.clear();
        for (long l : tag.getLongArray("Targets")) {
            targets.add(BlockPos.of(l));
        }
        board = NbtUtils.readBlockPos(tag, "Board").orElse(null);
        track = NbtUtils.readBlockPos(tag, "Track").orElse(null);
        distance = tag.getInt("Distance");
        height = tag.getInt("Height");
        carrier = tag.hasUUID("Carrier") ? tag.getUUID("Carrier") : null;

        running = tag.getBoolean("Running");
        startedAt = tag.getLong("StartedAt");
        knockdowns = tag.getInt("Knockdowns");
        criticals = tag.getInt("Criticals");
        fouls = tag.getInt("Fouls");
        lastFouls = tag.getInt("LastFouls");
        total = tag.getInt("Total");
        shooter = tag.getString("Shooter");

        // A missing key must stay -1 so the station reads as never having run; other missing
        // counters read as 0.
        lastTicks = tag.contains("LastTicks") ? tag.getLong("LastTicks") : -1L;
        lastKnockdowns = tag.getInt("LastKnockdowns");
        lastCriticals = tag.getInt("LastCriticals");
        lastTotal = tag.getInt("LastTotal");
        lastRank = tag.getInt("LastRank");
        lastShooter = tag.getString("LastShooter");
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveWithoutMetadata(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
