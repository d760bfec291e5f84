// A stand-in for NeoForge's net.neoforged.neoforge.client.event.RenderPlayerEvent, written for this mod's tests; not NeoForge itself.
package net.neoforged.neoforge.client.event;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;

/** Posted before (Pre) and after (Post) a player is drawn. */
public abstract class RenderPlayerEvent extends Event {
    private final Player player;
    private final float partialTick;

    protected RenderPlayerEvent(Player player, float partialTick) { this.player = player; this.partialTick = partialTick; }

    public Player getEntity() { return player; }
    public float getPartialTick() { return partialTick; }

    public static class Pre extends RenderPlayerEvent {
        public Pre(Player player, float partialTick) { super(player, partialTick); }
    }

    public static class Post extends RenderPlayerEvent {
        public Post(Player player, float partialTick) { super(player, partialTick); }
    }
}
