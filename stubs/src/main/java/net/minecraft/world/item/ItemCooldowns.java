// A stand-in for Minecraft's net.minecraft.world.item.ItemCooldowns, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    private final Map<Item, int[]> cooldowns = new HashMap<>();
    private int tick;

    public boolean isOnCooldown(Item item) { return getCooldownPercent(item, 0) > 0; }
    public float getCooldownPercent(Item item, float partial) {
        int[] c = cooldowns.get(item);
        if (c == null) return 0;
        float left = c[1] - (tick + partial);
        return Math.max(0, Math.min(1, left / (c[1] - c[0])));
    }
    public void addCooldown(Item item, int ticks) {
        cooldowns.put(item, new int[] {tick, tick + ticks});
        onCooldownStarted(item, ticks);
    }
    public void removeCooldown(Item item) {
        cooldowns.remove(item);
        onCooldownEnded(item);
    }
    public void tick() {
        tick++;
        cooldowns.entrySet().removeIf(e -> {
            if (e.getValue()[1] > tick) return false;
            onCooldownEnded(e.getKey());
            return true;
        });
    }
    /** Told of each cooldown that starts and ends; the server's player hands them to its client. */
    protected void onCooldownStarted(Item item, int ticks) {}
    protected void onCooldownEnded(Item item) {}
}
