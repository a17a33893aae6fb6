// Stand-in for Sodium's ConfigManager: finds the mods that declare Sodium options, the way Sodium does on
// NeoForge: the mod's properties in META-INF/neoforge.mods.toml, a [modproperties.<modId>] table whose
// "sodium:config_api_user" names a ConfigEntryPoint class. Each is made and called with a ConfigBuilder,
// and the built pages are kept. This happens the first time the options are asked for (Sodium does it
// once the game has started), so the mods' configs are loaded by then.
package net.caffeinemc.mods.sodium.client.config;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.caffeinemc.mods.sodium.api.config.ConfigEntryPoint;
import net.caffeinemc.mods.sodium.api.config.structure.ConfigBuilder;
import net.caffeinemc.mods.sodium.api.config.structure.ModOptionsBuilder;

public final class ConfigManager {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static List<ModOptions> modOptions;

    private ConfigManager() {
    }

    public static List<ModOptions> modOptions() {
        if (modOptions == null) modOptions = load();
        return modOptions;
    }

    private static List<ModOptions> load() {
        ClassLoader loader = ConfigManager.class.getClassLoader();
        List<ModOptions> loaded = new ArrayList<>();
        Set<String> entryPoints = new LinkedHashSet<>();
        try {
            Enumeration<URL> tomls = loader.getResources(MODS_TOML);
            while (tomls.hasMoreElements()) {
                Config toml;
                try (Reader reader = new InputStreamReader(tomls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    toml = new TomlParser().parse(reader);
                }
                List<Config> mods = toml.getOrElse("mods", List.of());
                for (Config mod : mods) {
                    String modId = mod.get("modId");
                    Object className = toml.get(List.of("modproperties", modId, "sodium:config_api_user"));
                    if (!(className instanceof String name) || !entryPoints.add(name)) continue;
                    ConfigBuilder builder = new ConfigBuilder(modId, mod.getOrElse("displayName", modId),
                            mod.getOrElse("version", "1"));
                    entryPoint(name, loader).registerConfigLate(builder);
                    for (ModOptionsBuilder options : builder.registered()) loaded.add(options.build());
                }
            }
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
        return loaded;
    }

    private static ConfigEntryPoint entryPoint(String className, ClassLoader loader) {
        try {
            Object made = Class.forName(className, true, loader).getDeclaredConstructor().newInstance();
            if (!(made instanceof ConfigEntryPoint entryPoint)) {
                throw new IllegalStateException(className + " is not a Sodium ConfigEntryPoint");
            }
            return entryPoint;
        } catch (ReflectiveOperationException error) {
            throw new IllegalStateException("Cannot make Sodium config entry point " + className, error);
        }
    }
}
