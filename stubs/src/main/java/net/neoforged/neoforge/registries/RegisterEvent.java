// A stand-in for NeoForge's net.neoforged.neoforge.registries.RegisterEvent, written for this mod's tests; not NeoForge itself.
package net.neoforged.neoforge.registries;

import net.minecraft.core.Registry;
import net.neoforged.bus.api.Event;

/** Posted on the mod bus once per registry, in the game's order; each DeferredRegister fills its own. */
public class RegisterEvent extends Event {
    private final Registry<?> registry;

    public RegisterEvent(Registry<?> registry) { this.registry = registry; }

    public Registry<?> getRegistry() { return registry; }
}
