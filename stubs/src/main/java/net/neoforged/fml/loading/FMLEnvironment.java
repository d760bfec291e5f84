// A stand-in for FML's net.neoforged.fml.loading.FMLEnvironment, written for this mod's tests; not FML itself.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    /** The stand-in runs a client with its integrated server. */
    public static Dist dist = Dist.CLIENT;

    private FMLEnvironment() {}
}
