// Stand-in for Minecraft's InputConstants: keys as the game names them, and whether a key is held,
// answered from the stand-in window's held keys instead of GLFW.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Minecraft;

public final class InputConstants {
    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);

    private InputConstants() {
    }

    /** The key for a keyboard key code (the scan code is only used by keys without a code). */
    public static Key getKey(int keyCode, int scanCode) {
        return Type.KEYSYM.getOrCreate(keyCode);
    }

    /** Whether the key is held in the given window. */
    public static boolean isKeyDown(long window, int key) {
        Window current = Minecraft.getInstance().getWindow();
        return current.getWindow() == window && current.isKeyDown(key);
    }

    public enum Type {
        KEYSYM,
        MOUSE;

        private final Map<Integer, Key> keys = new HashMap<>();

        public Key getOrCreate(int value) {
            return keys.computeIfAbsent(value, code -> new Key(this, code));
        }
    }

    public static final class Key {
        private final Type type;
        private final int value;

        private Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }
    }
}
