// Stand-in for Sodium's ConfigBuilder: what a config entry point is handed to declare its mod's options:
// builders for options, groups and pages, and the mod's own entry (named after the mod by default).
package net.caffeinemc.mods.sodium.api.config.structure;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceLocation;

public class ConfigBuilder {
    private final String modId;
    private final String defaultName;
    private final String defaultVersion;
    private final List<ModOptionsBuilder> registered = new ArrayList<>();

    public ConfigBuilder(String modId, String defaultName, String defaultVersion) {
        this.modId = modId;
        this.defaultName = defaultName;
        this.defaultVersion = defaultVersion;
    }

    public ModOptionsBuilder registerOwnModOptions() {
        ModOptionsBuilder mod = new ModOptionsBuilder(modId, defaultName, defaultVersion);
        registered.add(mod);
        return mod;
    }

    public OptionPageBuilder createOptionPage() {
        return new OptionPageBuilder();
    }

    public OptionGroupBuilder createOptionGroup() {
        return new OptionGroupBuilder();
    }

    public BooleanOptionBuilder createBooleanOption(ResourceLocation id) {
        return new BooleanOptionBuilder(id);
    }

    public IntegerOptionBuilder createIntegerOption(ResourceLocation id) {
        return new IntegerOptionBuilder(id);
    }

    public ExternalButtonOptionBuilder createExternalButtonOption(ResourceLocation id) {
        return new ExternalButtonOptionBuilder(id);
    }

    /** The mod entries declared through this builder (what Sodium reads back once the entry point ran). */
    public List<ModOptionsBuilder> registered() {
        return registered;
    }
}
