// A stand-in for NeoForge's net.neoforged.neoforge.client.settings.KeyConflictContext, written for this mod's tests; not NeoForge itself.
package net.neoforged.neoforge.client.settings;

import net.minecraft.client.Minecraft;

public enum KeyConflictContext {
    UNIVERSAL, IN_GAME;

    /** In-game keys act only while no screen is open. */
    public boolean isActive() { return this != IN_GAME || Minecraft.getInstance().screen == null; }
}
