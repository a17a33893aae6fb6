// Stand-in for FML's ModContainer: one loaded mod, its info and the configs it registered.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforgespi.language.IModInfo;

public class ModContainer {
    private final IModInfo info;
    private final List<ModConfig> configs = new ArrayList<>();

    public ModContainer(IModInfo info) {
        this.info = info;
    }

    public String getModId() {
        return info.getModId();
    }

    public IModInfo getModInfo() {
        return info;
    }

    /** Registers a config; the loader loads it from config/<modid>-<type>.toml. */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        for (ModConfig existing : configs) {
            if (existing.getType() == type) {
                throw new IllegalStateException(getModId() + " already registered a " + type + " config");
            }
        }
        configs.add(new ModConfig(type, spec, getModId()));
    }

    /** The configs registered so far, in registration order. */
    public List<ModConfig> getConfigs() {
        return Collections.unmodifiableList(configs);
    }
}
