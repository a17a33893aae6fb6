// Stand-in for Brigadier's CommandContext: the arguments parsed for the command being run or completed.
package com.mojang.brigadier.context;

import java.util.Map;

/**
 * Unlike Brigadier, getArgument does not widen a primitive class, so asking for double.class
 * throws.
 */
public class CommandContext<S> {
    private final Map<String, Object> arguments;

    public CommandContext(Map<String, Object> arguments) {
        this.arguments = Map.copyOf(arguments);
    }

    public <V> V getArgument(String name, Class<V> clazz) {
        Object value = arguments.get(name);
        if (value == null)
            throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        if (!clazz.isInstance(value))
            throw new IllegalArgumentException("Argument '" + name + "' is defined as "
                    + value.getClass().getSimpleName() + ", not " + clazz.getSimpleName());
        return clazz.cast(value);
    }
}
