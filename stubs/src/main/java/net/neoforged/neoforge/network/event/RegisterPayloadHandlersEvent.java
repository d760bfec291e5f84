// A stand-in for NeoForge's net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent, written for this mod's tests; not NeoForge itself.
package net.neoforged.neoforge.network.event;

import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class RegisterPayloadHandlersEvent extends Event {
    // One server and one client of the same build: the version has no other side to agree with.
    public PayloadRegistrar registrar(String version) { return new PayloadRegistrar(); }
}
