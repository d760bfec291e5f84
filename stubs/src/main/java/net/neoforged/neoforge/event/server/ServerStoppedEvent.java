// A stand-in for NeoForge's net.neoforged.neoforge.event.server.ServerStoppedEvent, written for this mod's tests; not NeoForge itself.
package net.neoforged.neoforge.event.server;

import net.neoforged.bus.api.Event;

public class ServerStoppedEvent extends Event {}
