// Stand-in for NeoForge 21.1's net.neoforged.fml.ModContainer (only the members CityGuard and the stand-in host call).
package net.neoforged.fml;

import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;

public class ModContainer {
    private final String modId;

    public ModContainer(String modId) {
        this.modId = modId;
    }

    public String getModId() {
        return modId;
    }

    public void registerConfig(ModConfig.Type type, IConfigSpec configSpec) {
        registerConfig(type, configSpec, ConfigTracker.defaultConfigName(type, modId));
    }

    public void registerConfig(ModConfig.Type type, IConfigSpec configSpec, String fileName) {
        ConfigTracker.INSTANCE.registerConfig(type, configSpec, this, fileName);
    }
}
