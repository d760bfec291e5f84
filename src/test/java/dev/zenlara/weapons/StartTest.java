/*
 * Starts the game once for every test with @BeforeAll, then inspects ModRegistry and Net by
 * reflection instead of naming their members, so a new register or payload is checked without
 * editing the test. The tests only read registries, options and tab contents, so their order does
 * not matter.
 */
package dev.zenlara.weapons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zenlara.weapons.client.WeaponsClient;
import dev.zenlara.weapons.core.ModRegistry;
import dev.zenlara.weapons.net.Net;

import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Game;

/** The start: every register filled, every payload and key registered, the creative tab complete. */
class StartTest {

    @BeforeAll
    static void start() {
        Game.start();
    }

    @Test
    void everyRegisterFillsItsRegistry() throws Exception {
        int registers = 0;
        for (var field : ModRegistry.class.getFields()) {
            // Only static fields whose value is a DeferredRegister are counted; every other
            // ModRegistry field is skipped.
            if (!Modifier.isStatic(field.getModifiers()) || !(field.get(null) instanceof DeferredRegister<?> register)) continue;
            registers++;
            assertFalse(register.getEntries().isEmpty(), field.getName());
            for (DeferredHolder<?, ?> holder : register.getEntries()) {
                Object value = holder.get();
                // The value must be the very instance stored under the holder's id in some
                // built-in registry, because the comparison uses ==, not equals.
                assertTrue(BuiltInRegistries.all().stream().anyMatch(r -> r.get(holder.getId()) == value),
                        holder.getId() + " is not in its registry");
            }
        }
        // Pins the number of registers, so adding or removing a DeferredRegister field in
        // ModRegistry means changing this number too.
        assertEquals(12, registers);
    }

    @Test
    void everyPayloadIsRegistered() throws Exception {
        int payloads = 0;
        for (Class<?> type : Net.class.getDeclaredClasses()) {
            // Nested classes that are not payloads are skipped. Each payload class must have a
            // public static TYPE field, or getField throws and the test fails.
            if (!CustomPacketPayload.class.isAssignableFrom(type)) continue;
            payloads++;
            var id = ((CustomPacketPayload.Type<?>) type.getField("TYPE").get(null)).id();
            assertTrue(PayloadRegistrar.REGISTERED.containsKey(id), id + " is not registered");
        }
        // The reverse check: the number of registered ids in the mod's namespace must equal the
        // number of payload classes, so a registered id with no matching class fails.
        assertEquals(payloads, PayloadRegistrar.REGISTERED.keySet().stream()
                .filter(id -> id.getNamespace().equals(ArsenalOfWeapons.MODID)).count());
    }

    @Test
    void theGunKeysAreInTheControls() {
        assertTrue(Minecraft.getInstance().options.keyMappings.containsAll(
                List.of(WeaponsClient.RELOAD, WeaponsClient.CHANGE, WeaponsClient.FIT, WeaponsClient.BEAM)));
    }

    @Test
    void creativeTabListsEveryItemOnce() {
        Map<Item, Integer> seen = new HashMap<>();
        // Counts the shown stacks for each item, so an item listed twice counts 2 instead of being
        // hidden the way a set would hide it.
        for (ItemStack stack : ModRegistry.TAB.get().getDisplayItems()) seen.merge(stack.getItem(), 1, Integer::sum);
        for (var item : ModRegistry.ITEMS.getEntries()) {
            assertEquals(1, seen.getOrDefault(item.get(), 0), item.getId().toString());
        }
        // Each entry was already seen exactly once, so equal sizes mean the tab shows no item from
        // outside ITEMS.
        assertEquals(ModRegistry.ITEMS.getEntries().size(), seen.size());
    }
}
