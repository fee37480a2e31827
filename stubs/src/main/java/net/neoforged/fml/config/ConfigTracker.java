// Stand-in for NeoForge 21.1's net.neoforged.fml.config.ConfigTracker (only the members CityGuard and the stand-in host call).
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.io.ParsingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.neoforged.fml.ModContainer;

public class ConfigTracker {
    public static final ConfigTracker INSTANCE = new ConfigTracker();

    // Keyed by file name: registering the same file again (a second start in one JVM) replaces the entry.
    private final Map<String, ModConfig> configs = new LinkedHashMap<>();

    private ConfigTracker() {
    }

    public static String defaultConfigName(ModConfig.Type type, String modId) {
        return modId + "-" + type.extension() + ".toml";
    }

    public synchronized ModConfig registerConfig(ModConfig.Type type, IConfigSpec spec, ModContainer container, String fileName) {
        ModConfig config = new ModConfig(type, spec, container, fileName);
        configs.put(fileName, config);
        return config;
    }

    /** Reads (or creates) every registered config of this type below configDir, corrects it and writes it back. */
    public void loadConfigs(ModConfig.Type type, Path configDir) {
        List<ModConfig> toLoad;
        synchronized (this) {
            toLoad = new ArrayList<>(configs.values());
        }
        for (ModConfig modConfig : toLoad) {
            if (modConfig.getType() == type) {
                load(modConfig, configDir.resolve(modConfig.getFileName()));
            }
        }
    }

    private static void load(ModConfig modConfig, Path file) {
        CommentedConfig config = TomlFormat.newConfig(LinkedHashMap::new);
        try {
            if (Files.exists(file)) {
                try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                    TomlFormat.instance().createParser().parse(reader, config, ParsingMode.REPLACE);
                }
            }
            modConfig.getSpec().correct(config);
            Files.createDirectories(file.toAbsolutePath().getParent());
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                TomlFormat.instance().createWriter().write(config, writer);
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Failed to load config " + file, e);
        }
        // No ModConfigEvent.Loading is posted here and the file is not watched for later edits,
        // whereas NeoForge sends that event to the mod after loading.
        modConfig.getSpec().acceptConfig(() -> config);
    }
}
