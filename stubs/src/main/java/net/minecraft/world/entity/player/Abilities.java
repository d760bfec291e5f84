// A stand-in for Minecraft's net.minecraft.world.entity.player.Abilities, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean invulnerable, flying, instabuild;
    public boolean mayBuild = true;
}
