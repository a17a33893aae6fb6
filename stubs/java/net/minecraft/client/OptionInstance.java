// Stand-in for Minecraft's OptionInstance: one option's value (the stand-in has no settings screen that changes it).
package net.minecraft.client;

public class OptionInstance<T> {
    /**
     * Final here, unlike Minecraft's OptionInstance, whose value can be set.
     */
    private final T value;

    public OptionInstance(T initialValue) {
        this.value = initialValue;
    }

    public T get() {
        return value;
    }
}
