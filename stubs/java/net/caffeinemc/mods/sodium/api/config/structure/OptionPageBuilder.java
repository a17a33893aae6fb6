// Stand-in for Sodium's OptionPageBuilder: one page of a mod's options, made of groups.
package net.caffeinemc.mods.sodium.api.config.structure;

import java.util.ArrayList;
import java.util.List;
import net.caffeinemc.mods.sodium.client.config.ModOptions;
import net.minecraft.network.chat.Component;

public class OptionPageBuilder {
    private Component name;
    private final List<OptionGroupBuilder> groups = new ArrayList<>();

    OptionPageBuilder() {
    }

    public OptionPageBuilder setName(Component name) {
        this.name = name;
        return this;
    }

    public OptionPageBuilder addOptionGroup(OptionGroupBuilder group) {
        groups.add(group);
        return this;
    }

    ModOptions.Page build() {
        if (name == null) throw new IllegalStateException("An option page has no name");
        return new ModOptions.Page(name, groups.stream().map(OptionGroupBuilder::build).toList());
    }
}
