// A stand-in for Minecraft's net.minecraft.client.multiplayer.MultiPlayerGameMode, written for this mod's tests; not Minecraft itself.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
import standin.Game;

/** The client's side of menu clicks: each goes to the server player's open menu when its container id matches. */
public class MultiPlayerGameMode {
    /** How often the attack and use keys acted without a listener stopping them, and how often the hand swung. */
    public int attacks, uses, swings;

    private static ServerPlayer open(int containerId) {
        ServerPlayer p = Game.player;
        return p != null && p.containerMenu != null && p.containerMenu.containerId == containerId ? p : null;
    }

    public void handleInventoryButtonClick(int containerId, int buttonId) {
        ServerPlayer p = open(containerId);
        if (p != null) p.containerMenu.clickMenuButton(p, buttonId);
    }

    /** Clicks the client's menu at once, as the game predicts, and the server's. */
    public void handleInventoryMouseClick(int containerId, int slotId, int button, ClickType type, Player player) {
        if (player.containerMenu != null && player.containerMenu.containerId == containerId) player.containerMenu.clicked(slotId, button, type, player);
        ServerPlayer p = open(containerId);
        if (p != null) p.containerMenu.clicked(slotId, button, type, p);
    }

    public void interacted(boolean attack, boolean cancelled, boolean swing) {
        if (swing) swings++;
        if (!cancelled && attack) attacks++;
        else if (!cancelled) uses++;
    }
}
