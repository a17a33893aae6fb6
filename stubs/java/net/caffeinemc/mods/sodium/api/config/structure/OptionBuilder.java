// Stand-in for Sodium's OptionBuilder: what every option has, an id, a name and a tooltip.
package net.caffeinemc.mods.sodium.api.config.structure;

import net.caffeinemc.mods.sodium.client.config.ModOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public abstract class OptionBuilder<B extends OptionBuilder<B>> {
    final ResourceLocation id;
    Component name;
    Component tooltip;

    OptionBuilder(ResourceLocation id) {
        this.id = id;
    }

    public B setName(Component name) {
        this.name = name;
        return self();
    }

    public B setTooltip(Component tooltip) {
        this.tooltip = tooltip;
        return self();
    }

    abstract B self();

    abstract ModOptions.Option build();

    void require(Object value, String what) {
        if (value == null) throw new IllegalStateException("Option " + id + " has no " + what);
    }
}
