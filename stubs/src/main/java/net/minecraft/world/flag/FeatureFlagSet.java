// A stand-in for Minecraft's net.minecraft.world.flag.FeatureFlagSet, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.flag;

import java.util.Set;

public record FeatureFlagSet(Set<String> flags) {}
