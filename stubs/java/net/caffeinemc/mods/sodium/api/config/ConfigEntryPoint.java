// Stand-in for Sodium's ConfigEntryPoint: the class a mod names in its mods.toml for Sodium to call with a
// ConfigBuilder once the game is up, to declare its options page.
package net.caffeinemc.mods.sodium.api.config;

import net.caffeinemc.mods.sodium.api.config.structure.ConfigBuilder;

public interface ConfigEntryPoint {
    void registerConfigLate(ConfigBuilder builder);
}
