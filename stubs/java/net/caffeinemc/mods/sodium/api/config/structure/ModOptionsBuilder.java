// Stand-in for Sodium's ModOptionsBuilder: a mod's entry in Sodium's options (name, version, icon, pages).
package net.caffeinemc.mods.sodium.api.config.structure;

import java.util.ArrayList;
import java.util.List;
import net.caffeinemc.mods.sodium.client.config.ModOptions;
import net.minecraft.resources.ResourceLocation;

public class ModOptionsBuilder {
    private final String modId;
    private String name;
    private String version;
    private ResourceLocation icon;
    private final List<OptionPageBuilder> pages = new ArrayList<>();

    ModOptionsBuilder(String modId, String name, String version) {
        this.modId = modId;
        this.name = name;
        this.version = version;
    }

    public ModOptionsBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public ModOptionsBuilder setVersion(String version) {
        this.version = version;
        return this;
    }

    /** The icon drawn in its own colours (not tinted with the theme). */
    public ModOptionsBuilder setNonTintedIcon(ResourceLocation texture) {
        this.icon = texture;
        return this;
    }

    public ModOptionsBuilder addPage(OptionPageBuilder page) {
        pages.add(page);
        return this;
    }

    public ModOptions build() {
        if (pages.isEmpty()) throw new IllegalStateException("Mod options of " + modId + " have no pages");
        return new ModOptions(modId, name, version, icon, pages.stream().map(OptionPageBuilder::build).toList());
    }
}
