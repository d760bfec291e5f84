/*
 * Runs Game.start and, if it returns normally, prints how many entries under the mod's namespace
 * the block, item, block entity, entity and menu registries hold, then the mod's network payloads
 * and its config values. A start that throws a RuntimeException or Error prints the trace and
 * exits with status 1, so the counts appear only after a successful start.
 */
package dev.zenlara.weapons.example;

import dev.zenlara.weapons.ArsenalOfWeapons;
import dev.zenlara.weapons.core.Config;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import standin.Game;

/** Starts the mod on the host stand-in and prints what it registered; exits non-zero when the start fails. */
public final class StartExample {

    public static void main(String[] args) {
        try {
            Game.start();
        } catch (RuntimeException | Error e) {
            e.printStackTrace();
            System.exit(1);
        }
        System.out.println("blocks             " + count(BuiltInRegistries.BLOCK));
        System.out.println("items              " + count(BuiltInRegistries.ITEM));
        System.out.println("block entity types " + count(BuiltInRegistries.BLOCK_ENTITY_TYPE));
        System.out.println("entity types       " + count(BuiltInRegistries.ENTITY_TYPE));
        System.out.println("menu types         " + count(BuiltInRegistries.MENU));
        System.out.println("payloads           " + PayloadRegistrar.REGISTERED.keySet().stream()
                .filter(id -> id.getNamespace().equals(ArsenalOfWeapons.MODID)).count());
        System.out.println("config values      " + Config.SPEC.getValues().size());
    }

    /**
     * Counts only keys whose namespace equals MODID, so vanilla and other mods' entries are left
     * out; a registry without any gives 0.
     */
    private static long count(Registry<?> registry) {
        return registry.keySet().stream().filter(id -> id.getNamespace().equals(ArsenalOfWeapons.MODID)).count();
    }
}
