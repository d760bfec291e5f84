// A stand-in for FML's net.neoforged.fml.config.ModConfig, written for this mod's tests; not FML itself.
package net.neoforged.fml.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public class ModConfig {
    public enum Type { SERVER }

    private final ModConfigSpec spec;

    public ModConfig(ModConfigSpec spec) { this.spec = spec; }

    public ModConfigSpec getSpec() { return spec; }
}
