// A stand-in for Minecraft's net.minecraft.server.level.ServerLevel, written for this mod's tests; not Minecraft itself.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;

/**
 * The server's level. Its one client is the client's level of the same dimension: block changes
 * and block entity update packets go there for chunks a player sees, and each entity gets a
 * tracker that shows it to the player.
 */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final PoiManager poiManager = new PoiManager();
    private final Map<Entity, ServerEntity> tracked = new IdentityHashMap<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) { super(false, dimension); this.server = server; }

    @Override public MinecraftServer getServer() { return server; }
    @Override public RegistryAccess registryAccess() { return RegistryAccess.ALL; }
    @Override public RecipeManager getRecipeManager() { return standin.Game.recipes; }
    public ServerChunkCache getChunkSource() { return chunkSource; }
    public DimensionDataStorage getDataStorage() { return dataStorage; }
    public PoiManager getPoiManager() { return poiManager; }
    @Override public boolean hasChunk(int x, int z) { return chunkSource.hasChunk(x, z); }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof ServerPlayer p && !p.isRemoved()) out.add(p);
        return out;
    }

    public List<ServerPlayer> getPlayers(Predicate<? super ServerPlayer> test) { return players().stream().filter(test).toList(); }
    public Entity getEntity(UUID id) { for (Entity e : entities) if (id.equals(e.getUUID()) && !e.isRemoved()) return e; return null; }

    /** Ticks time, scheduled and random block ticks, entities and block entities, then tells the client. */
    public void tick(BooleanSupplier haveTime) {
        // haveTime is ignored here; the game passes it on to its chunk source's tick.
        tickTime();
        chunkSource.tick();
        runScheduledTicks(this);
        randomTicks(this);
        tickEntities();
        tickBlockEntities();
        chunkSource.getLightEngine().tryScheduleUpdate();
        for (Map.Entry<Entity, ServerEntity> e : new ArrayList<>(tracked.entrySet())) {
            if (e.getKey().isRemoved() || e.getKey().level() != this) {
                tracked.remove(e.getKey());
                for (ServerPlayer p : players()) e.getValue().removePairing(p);
            } else e.getValue().sendChanges();
        }
        ClientLevel client = client();
        if (client != null) { client.setGameTime(getGameTime()); client.setDayTime(getDayTime()); }
    }

    @Override
    protected void entityAdded(Entity entity) {
        // Every player in the level is paired with the new entity at once, with no tracking range,
        // unlike the game, whose chunk map pairs only players within the entity type's tracking
        // range.
        ServerEntity tracker = new ServerEntity(entity);
        tracked.put(entity, tracker);
        for (ServerPlayer p : players()) tracker.addPairing(p);
        if (entity instanceof ServerPlayer player) tracked.values().forEach(t -> t.addPairing(player));
    }

    /** The client's level of this dimension, while a player is here to see it. */
    private ClientLevel client() {
        Minecraft mc = Minecraft.getInstance();
        return mc != null && mc.level != null && mc.level.dimension() == dimension() && !players().isEmpty() ? mc.level : null;
    }

    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState old, BlockState now, int flags) {
        List<ServerPlayer> seeing = chunkSource.chunkMap.getPlayers(new ChunkPos(pos), false);
        if (seeing.isEmpty()) return;
        ClientLevel client = client();
        if (client != null) client.setBlock(pos, getBlockState(pos), 0);
        BlockEntity be = getBlockEntity(pos);
        Packet<?> packet = be == null ? null : be.getUpdatePacket();
        if (packet != null) for (ServerPlayer p : seeing) p.connection.send(packet);
    }

    public <T extends ParticleOptions> int sendParticles(T kind, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        log(particles, new Particle(kind, x, y, z, count, dx, dy, dz, speed));
        // Returns the count of all players in the level, with no distance check, unlike the game,
        // which counts only the players the particles were actually sent to within range.
        return players().size();
    }

    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer to, T kind, boolean force, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        // A forced send has no distance limit here, unlike the game, which still caps a forced
        // send at 512 blocks.
        if (to.level() != this || (!force && to.distanceToSqr(x, y, z) > 32 * 32)) return false;
        log(particles, new Particle(kind, x, y, z, count, dx, dy, dz, speed));
        return true;
    }
}
