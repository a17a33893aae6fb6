// Stand-in for Sodium's IntegerOptionBuilder: a slider over a range in steps, showing its value through
// the formatter.
package net.caffeinemc.mods.sodium.api.config.structure;

import java.util.function.IntFunction;
import net.caffeinemc.mods.sodium.client.config.ModOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class IntegerOptionBuilder extends StatefulOptionBuilder<Integer, IntegerOptionBuilder> {
    private Integer min;
    private int max;
    private int step;
    private IntFunction<Component> formatter;

    IntegerOptionBuilder(ResourceLocation id) {
        super(id);
    }

    public IntegerOptionBuilder setRange(int min, int max, int step) {
        this.min = min;
        this.max = max;
        this.step = step;
        return this;
    }

    public IntegerOptionBuilder setValueFormatter(IntFunction<Component> formatter) {
        this.formatter = formatter;
        return this;
    }

    @Override
    IntegerOptionBuilder self() {
        return this;
    }

    @Override
    ModOptions.Option build() {
        requireState();
        require(min, "range");
        require(formatter, "value formatter");
        if (step <= 0 || max < min) throw new IllegalStateException("Option " + id + " has a bad range");
        return new ModOptions.IntegerOption(id, name, tooltip, defaultValue, setter, getter, storage,
                min, max, step, formatter);
    }
}
