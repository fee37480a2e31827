// Stand-in for NeoForge 21.1's net.neoforged.fml.config.IConfigSpec (only the members CityGuard's stand-in host uses).
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.CommentedConfig;

public interface IConfigSpec {
    /** Replaces missing, mistyped or out-of-range values by their defaults, drops unknown keys, sets comments. */
    void correct(CommentedConfig config);

    /** Makes the values of the (corrected) config visible through the spec's values; null unloads. */
    void acceptConfig(ILoadedConfig config);

    interface ILoadedConfig {
        CommentedConfig config();
    }
}
