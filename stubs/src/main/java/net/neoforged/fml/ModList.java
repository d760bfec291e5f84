// A stand-in for FML's net.neoforged.fml.ModList, written for this mod's tests; not FML itself.
package net.neoforged.fml;

import java.util.LinkedHashSet;
import java.util.Set;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> loaded = new LinkedHashSet<>(Set.of("minecraft", "neoforge"));

    public static ModList get() { return INSTANCE; }
    public boolean isLoaded(String modId) { return loaded.contains(modId); }
    /** The start adds each mod it loads. */
    public void add(String modId) { loaded.add(modId); }
}
