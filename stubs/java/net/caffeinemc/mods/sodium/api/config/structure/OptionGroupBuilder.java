// Stand-in for Sodium's OptionGroupBuilder: a titled group of options on a page.
package net.caffeinemc.mods.sodium.api.config.structure;

import java.util.ArrayList;
import java.util.List;
import net.caffeinemc.mods.sodium.client.config.ModOptions;
import net.minecraft.network.chat.Component;

public class OptionGroupBuilder {
    private Component name;
    private final List<OptionBuilder<?>> options = new ArrayList<>();

    OptionGroupBuilder() {
    }

    public OptionGroupBuilder setName(Component name) {
        this.name = name;
        return this;
    }

    public OptionGroupBuilder addOption(OptionBuilder<?> option) {
        options.add(option);
        return this;
    }

    ModOptions.Group build() {
        if (options.isEmpty()) throw new IllegalStateException("An option group has no options");
        return new ModOptions.Group(name, options.stream().map(OptionBuilder::build).toList());
    }
}
