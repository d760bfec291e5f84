// A stand-in for Minecraft's net.minecraft.world.level.Level, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Containers;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * A world held in memory: chunks made on first use (flat ground: bedrock, stone, dirt up to y -1),
 * the entities in it, scheduled block ticks, time and rules. Sounds, particles and game events are
 * only recorded.
 */
public abstract class Level implements LevelReader {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    /**
     * Each record list keeps at most this many entries, dropping the oldest first.
     */
    private static final int LOG = 4096;

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    private final GameRules gameRules = new GameRules();
    private final List<Scheduled> scheduled = new ArrayList<>();
    private long gameTime, dayTime;
    private DamageSources damageSources;
    public final List<Sound> sounds = new ArrayList<>();
    public final List<Particle> particles = new ArrayList<>();
    public final List<GameEvent> gameEvents = new ArrayList<>();

    public record Sound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public record Particle(ParticleOptions kind, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {}
    public record Scheduled(BlockPos pos, Object type, long due) {}

    protected Level(boolean clientSide, ResourceKey<Level> dimension) {
        this.isClientSide = clientSide;
        this.dimension = dimension;
        // The nether has no sky and a lower roof; every other dimension is shaped like the overworld.
        this.dimensionType = dimension.equals(NETHER) ? new DimensionType(false, 0, 256) : new DimensionType(true, -64, 384);
    }

    public boolean isClientSide() { return isClientSide; }
    public RandomSource getRandom() { return random; }
    public ResourceKey<Level> dimension() { return dimension; }
    public DimensionType dimensionType() { return dimensionType; }
    public GameRules getGameRules() { return gameRules; }
    public long getGameTime() { return gameTime; }
    public long getDayTime() { return dayTime; }
    public void setDayTime(long time) { dayTime = time; }
    public void setGameTime(long time) { gameTime = time; }
    public MinecraftServer getServer() { return null; }
    public abstract RegistryAccess registryAccess();
    public abstract RecipeManager getRecipeManager();
    public abstract List<? extends Player> players();
    public DamageSources damageSources() { if (damageSources == null) damageSources = new DamageSources(registryAccess()); return damageSources; }

    // ---- height and chunks

    public int getMinBuildHeight() { return dimensionType.minY(); }
    public int getMaxBuildHeight() { return dimensionType.minY() + dimensionType.height(); }
    public int getMinSection() { return getMinBuildHeight() >> 4; }
    public int getSectionsCount() { return dimensionType.height() >> 4; }
    public boolean isOutsideBuildHeight(int y) { return y < getMinBuildHeight() || y >= getMaxBuildHeight(); }
    public boolean isOutsideBuildHeight(BlockPos pos) { return isOutsideBuildHeight(pos.getY()); }

    /** The flat ground new chunks are made of. */
    public BlockState terrain(int y) {
        return (y == getMinBuildHeight() ? Blocks.BEDROCK : y < -3 ? Blocks.STONE : y < 0 ? Blocks.DIRT : Blocks.AIR).defaultBlockState();
    }

    /** The chunk, made now if it was not yet. */
    public LevelChunk getChunk(int x, int z) { return chunks.computeIfAbsent(ChunkPos.asLong(x, z), k -> new LevelChunk(this, new ChunkPos(x, z))); }
    public LevelChunk getChunkAt(BlockPos pos) { return getChunk(pos.getX() >> 4, pos.getZ() >> 4); }
    public boolean hasChunkInMemory(int x, int z) { return chunks.containsKey(ChunkPos.asLong(x, z)); }
    public boolean hasChunk(int x, int z) { return hasChunkInMemory(x, z); }
    public boolean hasChunkAt(BlockPos pos) { return hasChunk(pos.getX() >> 4, pos.getZ() >> 4); }
    public boolean isLoaded(BlockPos pos) { return !isOutsideBuildHeight(pos) && hasChunkAt(pos); }
    public Iterable<LevelChunk> loadedChunks() { return chunks.values(); }

    // ---- blocks

    @Override
    public BlockState getBlockState(BlockPos pos) { return isOutsideBuildHeight(pos) ? Blocks.AIR.defaultBlockState() : getChunkAt(pos).getBlockState(pos); }
    @Override
    public FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }
    @Override
    public BlockEntity getBlockEntity(BlockPos pos) { return isOutsideBuildHeight(pos) ? null : getChunkAt(pos).getBlockEntity(pos); }
    public void removeBlockEntity(BlockPos pos) { if (!isOutsideBuildHeight(pos)) getChunkAt(pos).removeBlockEntity(pos); }

    /** Flags: 1 tells the neighbours, 2 tells clients, 64 marks a move; the rest are accepted and ignored. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos)) return false;
        BlockState old = getChunkAt(pos).setBlockState(pos, state, (flags & Block.UPDATE_MOVE_BY_PISTON) != 0);
        if (old == null) return false;
        BlockState now = getBlockState(pos);
        if ((flags & Block.UPDATE_CLIENTS) != 0) sendBlockUpdated(pos, old, now, flags);
        if ((flags & Block.UPDATE_NEIGHBORS) != 0) updateNeighborsAt(pos, old.getBlock());
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, Block.UPDATE_ALL); }
    public boolean removeBlock(BlockPos pos, boolean moving) { return setBlock(pos, getFluidState(pos).createLegacyBlock(), Block.UPDATE_ALL | (moving ? Block.UPDATE_MOVE_BY_PISTON : 0)); }
    public boolean destroyBlock(BlockPos pos, boolean drop) { return destroyBlock(pos, drop, null); }

    /** Breaks the block, dropping its own item when asked and it has one. */
    public boolean destroyBlock(BlockPos pos, boolean drop, Entity breaker) {
        // Drops come only from the block's own item, not from its loot table as in Minecraft, and
        // no break particles, sound or game event follow.
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (drop && !isClientSide && state.getBlock().dropsItself()) {
            ItemStack stack = new ItemStack(state.getBlock());
            if (!stack.isEmpty()) Containers.dropItemStack(this, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack);
        }
        return setBlock(pos, state.getFluidState().createLegacyBlock(), Block.UPDATE_ALL);
    }

    /** Tells clients a block (and its block entity) changed; only the server has clients. */
    public void sendBlockUpdated(BlockPos pos, BlockState old, BlockState now, int flags) {}

    public void updateNeighborsAt(BlockPos pos, Block from) { for (Direction d : Direction.values()) neighborChanged(pos.relative(d), from, pos); }
    public void neighborChanged(BlockPos pos, Block from, BlockPos fromPos) { if (!isClientSide) getBlockState(pos).handleNeighborChanged(this, pos, from, fromPos, false); }

    // ---- redstone

    public int getDirectSignal(BlockPos pos, Direction dir) { return getBlockState(pos).getDirectSignal(this, pos, dir); }
    public int getDirectSignalTo(BlockPos pos) {
        int most = 0;
        for (Direction d : Direction.values()) most = Math.max(most, getDirectSignal(pos.relative(d), d));
        return most;
    }

    /** The power a block sends toward dir: its own, or for a solid block what strongly powers it. */
    public int getSignal(BlockPos pos, Direction dir) {
        BlockState state = getBlockState(pos);
        int own = state.getSignal(this, pos, dir);
        return state.isSolidRender(this, pos) ? Math.max(own, getDirectSignalTo(pos)) : own;
    }

    public int getBestNeighborSignal(BlockPos pos) {
        int most = 0;
        for (Direction d : Direction.values()) most = Math.max(most, getSignal(pos.relative(d), d));
        return most;
    }
    public boolean hasNeighborSignal(BlockPos pos) { return getBestNeighborSignal(pos) > 0; }

    // ---- heights and light

    public int getHeight(Heightmap.Types type, int x, int z) { return getChunk(x >> 4, z >> 4).getHeight(type, x, z) + 1; }
    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) { return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ()); }

    /** Sky light: full above the highest light-blocking block. Block light: the brightest source within 15 steps, less one a step. */
    public int getBrightness(LightLayer layer, BlockPos pos) {
        // Sky light is all or nothing here, 15 or 0; Minecraft's light engine also spreads sky
        // light sideways under overhangs, fading a step at a time.
        if (layer == LightLayer.SKY) return dimensionType.hasSkyLight() && pos.getY() >= getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ()) ? 15 : 0;
        // Blocks do not shade this light: opaque blocks between source and position are ignored,
        // unlike Minecraft, where light spreads only through cells that let it pass. Example: lava
        // three steps away gives 15 - 3 = 12 even with stone in between.
        int best = 0;
        for (int cx = (pos.getX() - 14) >> 4; cx <= (pos.getX() + 14) >> 4; cx++)
            for (int cz = (pos.getZ() - 14) >> 4; cz <= (pos.getZ() + 14) >> 4; cz++) {
                if (!hasChunkInMemory(cx, cz)) continue;
                LevelChunk chunk = getChunk(cx, cz);
                for (int sy = Math.max(getMinSection(), (pos.getY() - 14) >> 4); sy <= Math.min(getMinSection() + getSectionsCount() - 1, (pos.getY() + 14) >> 4); sy++) {
                    LevelChunkSection section = chunk.getSection(sy - getMinSection());
                    if (section.hasOnlyAir() || !section.maybeHas(s -> s.getLightEmission() > 0)) continue;
                    for (int i = 0; i < 4096; i++) {
                        int x = (cx << 4) + (i & 15), y = (sy << 4) + (i >> 8), z = (cz << 4) + ((i >> 4) & 15);
                        int light = section.getBlockState(i & 15, i >> 8, (i >> 4) & 15).getLightEmission();
                        if (light > best) best = Math.max(best, light - Math.abs(x - pos.getX()) - Math.abs(y - pos.getY()) - Math.abs(z - pos.getZ()));
                    }
                }
            }
        return best;
    }

    /** How much the sky has dimmed, 0 at noon to 11 at midnight. */
    public int getSkyDarken() {
        // Only the sun's angle counts here; Minecraft also darkens the sky for rain and thunder.
        double sun = Math.cos(2 * Math.PI * ((dayTime % 24000) - 6000) / 24000.0);
        return (int) Math.round(11 * Mth.clamp(0.5 - sun, 0, 1));
    }

    // ---- casting and blasts

    /** Walks the cells along the line and returns the first block or fluid shape it enters. */
    public BlockHitResult clip(ClipContext ctx) {
        Vec3 from = ctx.getFrom(), to = ctx.getTo();
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        int x = Mth.floor(from.x), y = Mth.floor(from.y), z = Mth.floor(from.z);
        int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
        double tx = next(from.x, x, dx), ty = next(from.y, y, dy), tz = next(from.z, z, dz);
        double ex = sx == 0 ? Double.MAX_VALUE : 1 / Math.abs(dx), ey = sy == 0 ? Double.MAX_VALUE : 1 / Math.abs(dy), ez = sz == 0 ? Double.MAX_VALUE : 1 / Math.abs(dz);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        while (true) {
            pos.set(x, y, z);
            if (!isOutsideBuildHeight(y)) {
                BlockPos at = pos.immutable();
                BlockState state = getBlockState(at);
                BlockHitResult block = ctx.getBlockShape(state, this, at).clip(from, to, at);
                BlockHitResult fluid = ctx.getFluidShape(state.getFluidState(), this, at).clip(from, to, at);
                if (block != null || fluid != null)
                    return block == null ? fluid : fluid == null || from.distanceToSqr(block.getLocation()) <= from.distanceToSqr(fluid.getLocation()) ? block : fluid;
            }
            double t = Math.min(tx, Math.min(ty, tz));
            if (t > 1) break;
            if (t == tx) { x += sx; tx += ex; } else if (t == ty) { y += sy; ty += ey; } else { z += sz; tz += ez; }
        }
        return BlockHitResult.miss(to, Direction.getNearest(from.x - to.x, from.y - to.y, from.z - to.z), BlockPos.containing(to));
    }

    private static double next(double start, int cell, double d) { return d > 0 ? (cell + 1 - start) / d : d < 0 ? (start - cell) / -d : Double.MAX_VALUE; }

    public Explosion explode(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) { return explode(source, x, y, z, radius, false, interaction); }

    public Explosion explode(Entity source, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        if (interaction == ExplosionInteraction.MOB && !gameRules.getBoolean(GameRules.RULE_MOBGRIEFING)) interaction = ExplosionInteraction.NONE;
        Explosion blast = new Explosion(this, source, x, y, z, radius, fire, interaction);
        if (!isClientSide) {
            blast.explode();
            playSound(null, x, y, z, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.BLOCKS, 4, 0.7f + random.nextFloat() * 0.3f);
        }
        return blast;
    }

    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT, TRIGGER }

    // ---- entities

    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved()) return false;
        if (entity.level() != this) entity.setLevel(this);
        if (!entities.contains(entity)) { entities.add(entity); entityAdded(entity); }
        return true;
    }

    /** A new entity came in; the server tells its clients. */
    protected void entityAdded(Entity entity) {}

    public Iterable<Entity> getAllEntities() { return List.copyOf(entities); }
    public Entity getEntity(int id) { for (Entity e : entities) if (e.getId() == id && !e.isRemoved()) return e; return null; }
    public List<Entity> getEntities(Entity except, AABB box) { return getEntities(except, box, e -> true); }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> test) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(box) && test.test(e)) out.add(e);
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return getEntitiesOfClass(type, box, e -> true); }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> test) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities) if (type.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(box) && test.test(type.cast(e))) out.add(type.cast(e));
        return out;
    }

    // ---- ticking, for the server and client levels

    protected void tickTime() { gameTime++; if (gameRules.getBoolean(GameRules.RULE_DAYLIGHT)) dayTime++; }

    protected void tickEntities() {
        for (Entity e : new ArrayList<>(entities)) if (!e.isRemoved() && e.level() == this) tickEntity(e);
        entities.removeIf(e -> e.isRemoved() || e.level() != this);
    }

    /** One entity's tick, inside its tick events (and a player's). */
    protected void tickEntity(Entity e) {
        if (NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(e)).isCanceled()) return;
        if (e instanceof Player p) NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(p));
        e.setOldPosAndRot();
        e.tickCount++;
        e.tick();
        if (e instanceof Player p) NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(p));
        NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(e));
    }

    /** Runs the ticker each block entity's block hands out, on this side. */
    protected void tickBlockEntities() {
        for (LevelChunk chunk : new ArrayList<>(chunks.values()))
            for (BlockEntity be : new ArrayList<>(chunk.getBlockEntities().values()))
                if (!be.isRemoved() && be.getBlockState().getBlock() instanceof EntityBlock block) tickOne(block, be);
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickOne(EntityBlock block, T be) {
        BlockEntityTicker<T> ticker = block.getTicker(this, be.getBlockState(), (BlockEntityType<T>) be.getType());
        if (ticker != null) ticker.tick(this, be.getBlockPos(), be.getBlockState(), be);
    }

    public void scheduleTick(BlockPos pos, Block block, int delay) { schedule(pos, block, delay); }
    public void scheduleTick(BlockPos pos, Fluid fluid, int delay) { schedule(pos, fluid, delay); }

    private void schedule(BlockPos pos, Object type, int delay) {
        for (Scheduled s : scheduled) if (s.pos().equals(pos) && s.type() == type) return;
        scheduled.add(new Scheduled(pos.immutable(), type, gameTime + delay));
    }

    /** Runs the block ticks that are due, earliest first; fluids do not flow here, so their ticks just lapse. */
    protected void runScheduledTicks(ServerLevel level) {
        List<Scheduled> due = scheduled.stream().filter(s -> s.due() <= gameTime).sorted(Comparator.comparingLong(Scheduled::due)).toList();
        scheduled.removeAll(due);
        for (Scheduled s : due) {
            BlockState state = getBlockState(s.pos());
            if (s.type() instanceof Block block && state.is(block)) state.tick(level, s.pos(), random);
        }
    }

    /** Three random cells of each section that may hold a randomly ticking block, in every loaded chunk. */
    protected void randomTicks(ServerLevel level) {
        for (LevelChunk chunk : new ArrayList<>(chunks.values())) {
            if (!hasChunk(chunk.getPos().x, chunk.getPos().z)) continue;
            for (int i = 0; i < chunk.getSections().length; i++) {
                LevelChunkSection section = chunk.getSections()[i];
                if (section.hasOnlyAir() || !section.maybeHas(BlockState::isRandomlyTicking)) continue;
                // Always three picks per section; Minecraft takes the count from the
                // randomTickSpeed rule, which this stub does not read.
                for (int n = 0; n < 3; n++) {
                    int x = random.nextInt(16), y = random.nextInt(16), z = random.nextInt(16);
                    BlockState state = section.getBlockState(x, y, z);
                    if (state.isRandomlyTicking()) state.randomTick(level, new BlockPos(chunk.getPos().getMinBlockX() + x, (chunk.getSectionYFromSectionIndex(i) << 4) + y, chunk.getPos().getMinBlockZ() + z), random);
                }
            }
        }
    }

    // ---- what is only recorded

    protected static <T> void log(List<T> list, T item) { if (list.size() >= LOG) list.remove(0); list.add(item); }

    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        log(sounds, new Sound(except, x, y, z, sound, source, volume, pitch));
    }
    public void addParticle(ParticleOptions kind, double x, double y, double z, double dx, double dy, double dz) { log(particles, new Particle(kind, x, y, z, 1, dx, dy, dz, 0)); }
    public void addAlwaysVisibleParticle(ParticleOptions kind, boolean always, double x, double y, double z, double dx, double dy, double dz) { addParticle(kind, x, y, z, dx, dy, dz); }
    /**
     * No listener, such as a sculk sensor, hears the event here; only the event itself is kept,
     * without its cause or position.
     */
    public void gameEvent(Entity cause, GameEvent event, Vec3 at) { log(gameEvents, event); }

    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, C context) {
        // Null where there is no block entity; NeoForge's lookup also asks providers registered
        // for blocks that have none.
        BlockEntity be = getBlockEntity(pos);
        return be == null ? null : capability.getCapability(be, context);
    }
}
