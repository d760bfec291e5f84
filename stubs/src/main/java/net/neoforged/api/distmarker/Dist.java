// A stand-in for NeoForge's net.neoforged.api.distmarker.Dist, written for this mod's tests; not NeoForge itself.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER;

}
