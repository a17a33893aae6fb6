// Stand-in for Sodium's BooleanOptionBuilder: an on/off option.
package net.caffeinemc.mods.sodium.api.config.structure;

import net.caffeinemc.mods.sodium.client.config.ModOptions;
import net.minecraft.resources.ResourceLocation;

public class BooleanOptionBuilder extends StatefulOptionBuilder<Boolean, BooleanOptionBuilder> {
    BooleanOptionBuilder(ResourceLocation id) {
        super(id);
    }

    @Override
    BooleanOptionBuilder self() {
        return this;
    }

    @Override
    ModOptions.Option build() {
        requireState();
        return new ModOptions.BooleanOption(id, name, tooltip, defaultValue, setter, getter, storage);
    }
}
