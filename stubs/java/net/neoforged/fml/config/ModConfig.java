// Stand-in for FML's ModConfig: one config spec registered by a mod, with its type and file name.
package net.neoforged.fml.config;

import java.util.Locale;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class ModConfig {
    public enum Type {
        COMMON,
        CLIENT,
        SERVER,
        STARTUP
    }

    private final Type type;
    private final ModConfigSpec spec;
    private final String fileName;

    public ModConfig(Type type, ModConfigSpec spec, String modId) {
        this.type = type;
        this.spec = spec;
        this.fileName = modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml";
    }

    public Type getType() {
        return type;
    }

    public ModConfigSpec getSpec() {
        return spec;
    }

    /** File name relative to the config directory. */
    public String getFileName() {
        return fileName;
    }
}
