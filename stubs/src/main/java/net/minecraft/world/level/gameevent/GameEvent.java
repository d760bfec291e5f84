// A stand-in for Minecraft's net.minecraft.world.level.gameevent.GameEvent, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.level.gameevent;

public record GameEvent(String name) {
    public static final GameEvent ENTITY_PLACE = new GameEvent("entity_place");
}
