// A stand-in for FML's net.neoforged.fml.config.ModConfig, written for this mod's tests; not FML itself.
package net.neoforged.fml.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public class ModConfig {
    public enum Type { COMMON, CLIENT, SERVER, STARTUP }

    private final Type type;
    private final ModConfigSpec spec;

    public ModConfig(Type type, ModConfigSpec spec) { this.type = type; this.spec = spec; }

    public Type getType() { return type; }
    public ModConfigSpec getSpec() { return spec; }
}
