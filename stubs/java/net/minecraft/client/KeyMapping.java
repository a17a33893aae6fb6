// Stand-in for Minecraft's KeyMapping: a named action bound to a key (its category is only
// for the controls screen, which the stand-in does not have). Pressing the key counts a click that
// the game consumes on its tick; holding it keeps the mapping down.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeyMapping {
    private static final Map<InputConstants.Key, List<KeyMapping>> BY_KEY = new HashMap<>();

    private final String name;
    private final InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.key = type.getOrCreate(keyCode);
        BY_KEY.computeIfAbsent(key, k -> new ArrayList<>()).add(this);
    }

    /** A press of the key: every mapping bound to it counts one click. */
    public static void click(InputConstants.Key key) {
        for (KeyMapping mapping : BY_KEY.getOrDefault(key, List.of())) mapping.clickCount++;
    }

    /** The key went down or up: every mapping bound to it follows. */
    public static void set(InputConstants.Key key, boolean down) {
        for (KeyMapping mapping : BY_KEY.getOrDefault(key, List.of())) mapping.setDown(down);
    }

    /** The mappings bound to a key. */
    public static List<KeyMapping> boundTo(InputConstants.Key key) {
        return List.copyOf(BY_KEY.getOrDefault(key, List.of()));
    }

    /** Takes one pending click, if there is one. */
    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean isDown() {
        return isDown;
    }

    public void setDown(boolean down) {
        this.isDown = down;
    }

    public InputConstants.Key getKey() {
        return key;
    }

    public String getName() {
        return name;
    }
}
