/*
 * Mod entry point: the loader builds this class, passing the mod's event bus and container. The
 * constructor registers the registries, a server-side config and network setup on the mod bus. It
 * then adds per-tick, logout, server-stopped and explosion listeners to the game-wide NeoForge
 * bus.
 */
package dev.zenlara.weapons;

import com.mojang.logging.LogUtils;

import dev.zenlara.weapons.compat.Shields;
import dev.zenlara.weapons.core.Config;
import dev.zenlara.weapons.core.ModRegistry;
import dev.zenlara.weapons.gun.Flashlight;
import dev.zenlara.weapons.gun.Shooting;
import dev.zenlara.weapons.missile.Blasts;
import dev.zenlara.weapons.missile.Radiation;
import dev.zenlara.weapons.net.Net;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

@Mod(ArsenalOfWeapons.MODID)
public final class ArsenalOfWeapons {

    public static final String MODID = "arsenal_of_weapons";
    public static final Logger LOG = LogUtils.getLogger();

    /**
     * Builds a ResourceLocation in this mod's namespace, so id("gun_bench") gives
     * arsenal_of_weapons:gun_bench.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MODID, path);
    }

    public ArsenalOfWeapons(IEventBus modBus, ModContainer container) {
        ModRegistry.register(modBus);
        container.registerConfig(ModConfig.Type.SERVER, Config.SPEC);

        // Network setup is a mod lifecycle event, so it goes on the mod bus; the listeners below
        // go on the game bus, where tick and explosion events fire.
        modBus.addListener(Net::register);

        NeoForge.EVENT_BUS.addListener(Shooting::onPlayerTick);
        NeoForge.EVENT_BUS.addListener(Shooting::onLogout);
        NeoForge.EVENT_BUS.addListener(Flashlight::onPlayerTick);
        NeoForge.EVENT_BUS.addListener(Blasts::onServerTick);
        NeoForge.EVENT_BUS.addListener(Blasts::onServerStopped);
        NeoForge.EVENT_BUS.addListener(Radiation::onLevelTick);
        NeoForge.EVENT_BUS.addListener(Shields::onLevelTick);
        NeoForge.EVENT_BUS.addListener(Shields::onExplosion);
        NeoForge.EVENT_BUS.addListener(Shields::onEntityTick);
    }
}
