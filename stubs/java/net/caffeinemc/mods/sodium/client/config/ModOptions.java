// Stand-in for Sodium's built options of one mod: its pages, groups and options, as the options screen
// shows them. Setting a value goes through the option's binding and then its storage handler, as Sodium
// does when the changes are applied.
package net.caffeinemc.mods.sodium.client.config;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.IntFunction;
import java.util.function.Supplier;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public record ModOptions(String modId, String name, String version, ResourceLocation icon, List<Page> pages) {
    public record Page(Component name, List<Group> groups) {
    }

    public record Group(Component name, List<Option> options) {
    }

    public abstract static class Option {
        private final ResourceLocation id;
        private final Component name;
        private final Component tooltip;

        Option(ResourceLocation id, Component name, Component tooltip) {
            this.id = id;
            this.name = name;
            this.tooltip = tooltip;
        }

        public ResourceLocation id() {
            return id;
        }

        public Component name() {
            return name;
        }

        public Component tooltip() {
            return tooltip;
        }
    }

    /** An option with a value of type V. */
    public abstract static class StatefulOption<V> extends Option {
        private final V defaultValue;
        private final Consumer<V> setter;
        private final Supplier<V> getter;
        private final Runnable storage;

        StatefulOption(ResourceLocation id, Component name, Component tooltip, V defaultValue, Consumer<V> setter,
                       Supplier<V> getter, Runnable storage) {
            super(id, name, tooltip);
            this.defaultValue = defaultValue;
            this.setter = setter;
            this.getter = getter;
            this.storage = storage;
        }

        public V defaultValue() {
            return defaultValue;
        }

        public V value() {
            return getter.get();
        }

        /** Writes the value through the binding, then lets the mod store it. */
        public void set(V value) {
            setter.accept(value);
            if (storage != null) storage.run();
        }

        /** How the value reads on the page. */
        public abstract Component format(V value);
    }

    public static final class BooleanOption extends StatefulOption<Boolean> {
        public BooleanOption(ResourceLocation id, Component name, Component tooltip, Boolean defaultValue,
                             Consumer<Boolean> setter, Supplier<Boolean> getter, Runnable storage) {
            super(id, name, tooltip, defaultValue, setter, getter, storage);
        }

        @Override
        public Component format(Boolean value) {
            return Component.translatable(value ? "options.on" : "options.off");
        }
    }

    public static final class IntegerOption extends StatefulOption<Integer> {
        private final int min;
        private final int max;
        private final int step;
        private final IntFunction<Component> formatter;

        public IntegerOption(ResourceLocation id, Component name, Component tooltip, Integer defaultValue,
                             Consumer<Integer> setter, Supplier<Integer> getter, Runnable storage,
                             int min, int max, int step, IntFunction<Component> formatter) {
            super(id, name, tooltip, defaultValue, setter, getter, storage);
            this.min = min;
            this.max = max;
            this.step = step;
            this.formatter = formatter;
        }

        public int min() {
            return min;
        }

        public int max() {
            return max;
        }

        public int step() {
            return step;
        }

        /** Whether the slider can stop at the value: in the range, a whole number of steps from the minimum. */
        public boolean allows(int value) {
            return value >= min && value <= max && (value - min) % step == 0;
        }

        @Override
        public Component format(Integer value) {
            return formatter.apply(value);
        }
    }

    /** A button that opens a screen of the mod's over the options screen. */
    public static final class ExternalButtonOption extends Option {
        private final Consumer<Screen> screenConsumer;

        public ExternalButtonOption(ResourceLocation id, Component name, Component tooltip,
                                    Consumer<Screen> screenConsumer) {
            super(id, name, tooltip);
            this.screenConsumer = screenConsumer;
        }

        public void press(Screen current) {
            screenConsumer.accept(current);
        }
    }
}
