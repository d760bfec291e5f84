// A stand-in for Minecraft's com.mojang.blaze3d.platform.Lighting, written for this mod's tests; not Minecraft itself.
package com.mojang.blaze3d.platform;

/** Remembers which light setup was chosen last; there are no shader lights to set. */
public class Lighting {
    public static String setup = "level";

    public static void setupForEntityInInventory() { setup = "entity_in_inventory"; }
    public static void setupFor3DItems() { setup = "3d_items"; }
}
