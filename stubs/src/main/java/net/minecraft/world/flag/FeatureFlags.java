// A stand-in for Minecraft's net.minecraft.world.flag.FeatureFlags, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.flag;

import java.util.Set;

public final class FeatureFlags {
    public static final FeatureFlagSet DEFAULT_FLAGS = new FeatureFlagSet(Set.of("vanilla"));

    private FeatureFlags() {}
}
