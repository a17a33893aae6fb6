// Stand-in for Sodium's StatefulOptionBuilder: an option with a value, read and written through its
// binding, a default, and a storage handler, if any, run after the value is written (to save the mod's config).
package net.caffeinemc.mods.sodium.api.config.structure;

import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

public abstract class StatefulOptionBuilder<V, B extends StatefulOptionBuilder<V, B>> extends OptionBuilder<B> {
    V defaultValue;
    Consumer<V> setter;
    Supplier<V> getter;
    Runnable storage;

    StatefulOptionBuilder(ResourceLocation id) {
        super(id);
    }

    public B setDefaultValue(V value) {
        this.defaultValue = value;
        return self();
    }

    public B setBinding(Consumer<V> setter, Supplier<V> getter) {
        this.setter = setter;
        this.getter = getter;
        return self();
    }

    public B setStorageHandler(Runnable storage) {
        this.storage = storage;
        return self();
    }

    void requireState() {
        require(name, "name");
        require(defaultValue, "default value");
        require(setter, "binding");
    }
}
