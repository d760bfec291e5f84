// A stand-in for NeoForge's net.neoforged.neoforge.event.tick.ServerTickEvent, written for this mod's tests; not NeoForge itself.
package net.neoforged.neoforge.event.tick;

import net.neoforged.bus.api.Event;

public abstract class ServerTickEvent extends Event {
    public static class Pre extends ServerTickEvent {}
    public static class Post extends ServerTickEvent {}
}
