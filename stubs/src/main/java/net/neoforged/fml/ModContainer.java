// A stand-in for FML's net.neoforged.fml.ModContainer, written for this mod's tests; not FML itself.
package net.neoforged.fml;

import java.util.EnumMap;
import java.util.Map;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final String modId;
    private final Map<ModConfig.Type, ModConfig> configs = new EnumMap<>(ModConfig.Type.class);

    public ModContainer(String modId) { this.modId = modId; }

    public String getModId() { return modId; }
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        if (configs.putIfAbsent(type, new ModConfig(spec)) != null) throw new IllegalStateException("Config " + type + " already registered for " + modId);
    }
    public ModConfig getConfig(ModConfig.Type type) { return configs.get(type); }
}
