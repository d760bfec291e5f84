// A stand-in for Minecraft's net.minecraft.world.entity.ai.navigation.PathNavigation, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.entity.ai.navigation;

/** A mob's path. No path finding and nothing sets a path here, so there is never a path to stop. */
public class PathNavigation {
    public void stop() {}
}
