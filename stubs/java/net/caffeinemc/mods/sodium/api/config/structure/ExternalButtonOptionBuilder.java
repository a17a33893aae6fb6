// Stand-in for Sodium's ExternalButtonOptionBuilder: a button on the page that opens a screen of the mod's,
// given the screen it is opened from.
package net.caffeinemc.mods.sodium.api.config.structure;

import java.util.function.Consumer;
import net.caffeinemc.mods.sodium.client.config.ModOptions;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.ResourceLocation;

public class ExternalButtonOptionBuilder extends OptionBuilder<ExternalButtonOptionBuilder> {
    private Consumer<Screen> screenConsumer;

    ExternalButtonOptionBuilder(ResourceLocation id) {
        super(id);
    }

    public ExternalButtonOptionBuilder setScreenConsumer(Consumer<Screen> screenConsumer) {
        this.screenConsumer = screenConsumer;
        return this;
    }

    @Override
    ExternalButtonOptionBuilder self() {
        return this;
    }

    @Override
    ModOptions.Option build() {
        require(name, "name");
        require(screenConsumer, "screen consumer");
        return new ModOptions.ExternalButtonOption(id, name, tooltip, screenConsumer);
    }
}
