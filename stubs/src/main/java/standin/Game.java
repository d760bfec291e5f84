// The start of the host stand-in: does what Minecraft and NeoForge do at start-up, for this mod's tests; not Minecraft itself.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.*;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/** Starts the game once (mods, registries, config, data, a server with one level and player, a client) and ticks it. */
public final class Game {
    public static IEventBus modBus;
    public static final List<ModContainer> mods = new ArrayList<>();
    public static final RecipeManager recipes = new RecipeManager();
    public static MinecraftServer server;
    public static ServerLevel level;
    public static ServerPlayer player;
    public static Minecraft client;
    private static boolean started;
    private static RuntimeException failure;

    private Game() {}

    public static synchronized void start() {
        if (failure != null) throw failure;
        if (started) return;
        started = true;
        try {
            startOnce();
        } catch (RuntimeException | Error e) {
            failure = new IllegalStateException("The start failed", e);
            throw e;
        }
    }

    private static void startOnce() {
        FMLEnvironment.dist = Dist.CLIENT;
        modBus = BusBuilder.builder().build();
        constructMods();
        for (Registry<?> r : registryOrder()) modBus.post(new RegisterEvent(r));
        OtherMods.register();
        modBus.post(new RegisterPayloadHandlersEvent());
        for (ModContainer c : mods) {
            ModConfig config = c.getConfig(ModConfig.Type.SERVER);
            // Each server config is loaded from an empty map, so every value keeps its default;
            // NeoForge reads these from the world's serverconfig file when a server starts.
            if (config != null) config.getSpec().load(Map.of());
        }
        loadData(new ResourceManager("data"));
        server = new MinecraftServer();
        level = new ServerLevel(server, Level.OVERWORLD);
        player = new ServerPlayer(server, level, "Player");
        level.addFreshEntity(player);
        server.getPlayerList().getPlayers().add(player);
        startClient();
    }

    /** Finds the @Mod classes of the jars or folders holding a mods.toml; common ones first, then client ones. */
    private static void constructMods() {
        List<Class<?>> found = new ArrayList<>();
        try {
            for (URL toml : Collections.list(Game.class.getClassLoader().getResources("META-INF/neoforge.mods.toml"))) {
                URI uri = toml.toURI();
                if (uri.getScheme().equals("jar")) {
                    try (FileSystem fs = FileSystems.newFileSystem(uri, Map.of())) { scanClasses(fs.getPath("/"), found); }
                } else scanClasses(Path.of(uri).getParent().getParent(), found);
            }
            found.sort(Comparator.comparing((Class<?> c) -> c.getAnnotation(Mod.class).dist().length == 1).thenComparing(Class::getName));
            for (Class<?> type : found) {
                Mod mod = type.getAnnotation(Mod.class);
                if (!Arrays.asList(mod.dist()).contains(FMLEnvironment.dist)) continue;
                ModContainer container = mods.stream().filter(c -> c.getModId().equals(mod.value())).findFirst().orElse(null);
                if (container == null) {
                    mods.add(container = new ModContainer(mod.value()));
                    ModList.get().add(mod.value());
                }
                construct(type, container);
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot construct the mods", e);
        }
    }

    private static void scanClasses(Path root, List<Class<?>> found) throws Exception {
        try (Stream<Path> files = Files.walk(root)) {
            for (Path f : files.filter(p -> p.toString().endsWith(".class")).toList()) {
                String name = root.relativize(f).toString().replace('\\', '/').replace('/', '.').replaceAll("\\.class$", "");
                if (name.startsWith(".")) name = name.substring(1);
                Class<?> type = Class.forName(name, false, Game.class.getClassLoader());
                if (type.isAnnotationPresent(Mod.class)) found.add(type);
            }
        }
    }

    private static void construct(Class<?> type, ModContainer container) throws Exception {
        // Takes the first public constructor and passes null for any parameter that is not the
        // bus, the container or the dist; FML instead looks for a constructor whose parameters it
        // can all supply and fails the mod if none fits.
        Constructor<?> ctor = type.getConstructors()[0];
        Object[] args = Arrays.stream(ctor.getParameterTypes()).map(p -> p == IEventBus.class ? modBus
                : p == ModContainer.class ? container : p == Dist.class ? FMLEnvironment.dist : null).toArray();
        ctor.newInstance(args);
    }

    /** Components, sounds and effects first; blocks before items and block entity types, as the game does. */
    private static List<Registry<?>> registryOrder() {
        List<Registry<?>> order = new ArrayList<>(List.of(BuiltInRegistries.DATA_COMPONENT_TYPE, BuiltInRegistries.SOUND_EVENT,
                BuiltInRegistries.MOB_EFFECT, BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM, BuiltInRegistries.ENTITY_TYPE,
                BuiltInRegistries.BLOCK_ENTITY_TYPE, BuiltInRegistries.MENU, BuiltInRegistries.RECIPE_TYPE, BuiltInRegistries.RECIPE_SERIALIZER));
        for (Registry<?> r : BuiltInRegistries.all()) if (!order.contains(r) && r != BuiltInRegistries.CREATIVE_MODE_TAB) order.add(r);
        order.add(BuiltInRegistries.CREATIVE_MODE_TAB);
        return order;
    }

    /** Tags of every registry, damage types and recipes, from data/ on the classpath. */
    private static void loadData(ResourceManager data) {
        Registry<DamageType> damage = RegistryAccess.ALL.registryOrThrow(Registries.DAMAGE_TYPE);
        data.listResources("damage_type", id -> id.getPath().endsWith(".json")).forEach((id, res) ->
                damage.add(strip(id, "damage_type/"), DamageType.CODEC.parse(read(res)).getOrThrow()));
        for (Registry<?> r : BuiltInRegistries.all()) loadTags(data, r);
        // The game's own block tags, for the vanilla blocks the stand-in has.
        BuiltInRegistries.BLOCK.bindTag(ResourceLocation.withDefaultNamespace("dirt"), List.of(net.minecraft.world.level.block.Blocks.DIRT));
        BuiltInRegistries.BLOCK.bindTag(ResourceLocation.withDefaultNamespace("sand"), List.of(net.minecraft.world.level.block.Blocks.SAND));
        BuiltInRegistries.BLOCK.bindTag(ResourceLocation.withDefaultNamespace("base_stone_overworld"), List.of(net.minecraft.world.level.block.Blocks.STONE));
        BuiltInRegistries.BLOCK.bindTag(ResourceLocation.withDefaultNamespace("ice"), List.of(net.minecraft.world.level.block.Blocks.ICE, net.minecraft.world.level.block.Blocks.PACKED_ICE));
        BuiltInRegistries.BLOCK.bindTag(ResourceLocation.withDefaultNamespace("snow"), List.of(net.minecraft.world.level.block.Blocks.SNOW, net.minecraft.world.level.block.Blocks.SNOW_BLOCK));
        // Its undead entity type tag, for the undead the stand-in has.
        BuiltInRegistries.ENTITY_TYPE.bindTag(ResourceLocation.withDefaultNamespace("undead"),
                List.<net.minecraft.world.entity.EntityType<?>>of(net.minecraft.world.entity.EntityType.ZOMBIE_VILLAGER, net.minecraft.world.entity.EntityType.ZOMBIFIED_PIGLIN));
        // As the game does, a recipe that fails to decode is reported and left out.
        data.listResources("recipe", id -> id.getPath().endsWith(".json")).forEach((id, res) -> {
            try { recipes.load(strip(id, "recipe/"), read(res).getAsJsonObject()); }
            catch (RuntimeException e) { System.err.println("Skipped recipe " + id + ": " + e.getMessage()); }
        });
    }

    private static <T> void loadTags(ResourceManager data, Registry<T> registry) {
        String dir = "tags/" + registry.key().location().getPath() + "/";
        Map<ResourceLocation, JsonObject> files = new HashMap<>();
        data.listResources(dir.substring(0, dir.length() - 1), id -> id.getPath().endsWith(".json"))
                .forEach((id, res) -> files.put(strip(id, dir), read(res).getAsJsonObject()));
        for (ResourceLocation tag : files.keySet()) registry.bindTag(tag, resolve(registry, files, tag, new HashSet<>()));
    }

    private static <T> Set<T> resolve(Registry<T> registry, Map<ResourceLocation, JsonObject> files, ResourceLocation tag, Set<ResourceLocation> seen) {
        Set<T> out = new LinkedHashSet<>();
        if (!seen.add(tag) || !files.containsKey(tag)) return out;
        for (JsonElement e : files.get(tag).getAsJsonArray("values")) {
            String id = e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString();
            if (id.startsWith("#")) out.addAll(resolve(registry, files, ResourceLocation.parse(id.substring(1)), seen));
            else {
                // An id the registry lacks is skipped without error, and a "required" field on an
                // entry is not read; the game instead fails to load a tag when a required entry is
                // missing.
                T value = registry.get(ResourceLocation.parse(id));
                if (value != null) out.add(value);
            }
        }
        return out;
    }

    private static ResourceLocation strip(ResourceLocation id, String dir) {
        return ResourceLocation.fromNamespaceAndPath(id.getNamespace(), id.getPath().substring(dir.length(), id.getPath().length() - 5));
    }

    private static JsonElement read(Resource res) {
        try (Reader in = new InputStreamReader(res.open(), StandardCharsets.UTF_8)) { return JsonParser.parseReader(in); }
        catch (Exception e) { throw new IllegalStateException("Cannot read data file", e); }
    }

    /** The client side: its registration events, its level and player, and the creative tabs. */
    private static void startClient() {
        modBus.post(new RegisterKeyMappingsEvent());
        modBus.post(new RegisterGuiLayersEvent());
        modBus.post(new RegisterMenuScreensEvent());
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
        modBus.post(new RegisterClientReloadListenersEvent());
        modBus.post(new RegisterClientExtensionsEvent());
        client = Minecraft.getInstance();
        client.level = new ClientLevel(Level.OVERWORLD);
        client.player = new LocalPlayer(client.level);
        client.level.addEntity(client.player);
        client.reloadResourcePacks();
        var parameters = new CreativeModeTab.ItemDisplayParameters(FeatureFlags.DEFAULT_FLAGS, false, RegistryAccess.ALL);
        // Tab contents are built once here, with operator-only items left out by the false
        // argument; the game rebuilds them when the creative inventory opens and the enabled flags
        // or the player's permissions have changed.
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) tab.buildContents(parameters);
    }

    /** One server tick: tick events around the level's tick (entities, block entities, scheduled ticks), then queued tasks. */
    public static void tick() {
        start();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre());
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(level));
        level.tick(() -> true);
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(level));
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post());
        server.runTasks();
    }

    /** One client tick: Minecraft's own tick, which posts the client tick events and ticks the client level. */
    public static void clientTick() {
        start();
        client.tick();
    }
}
