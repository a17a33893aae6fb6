// Stand-in for Minecraft's Window: the game window. It has no real surface; it is 854x480 pixels at
// GUI scale 2 (427x240 GUI pixels), and, as GLFW does for a real window, it knows which keys are held.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

public final class Window {
    private static final int WIDTH = 854;
    private static final int HEIGHT = 480;
    private static final int GUI_SCALE = 2;
    private static long nextHandle = 1;

    private final long handle = nextHandle++;
    private final Set<Integer> heldKeys = new HashSet<>();

    public Window() {
    }

    /** The window's handle, as GLFW's window pointer is used by the game. */
    public long getWindow() {
        return handle;
    }

    public int getWidth() {
        return WIDTH;
    }

    public int getHeight() {
        return HEIGHT;
    }

    public int getGuiScaledWidth() {
        return WIDTH / GUI_SCALE;
    }

    public int getGuiScaledHeight() {
        return HEIGHT / GUI_SCALE;
    }

    /** Records a key going down or up (the host's typed key commands). */
    public void setKeyDown(int key, boolean down) {
        if (down) heldKeys.add(key);
        else heldKeys.remove(key);
    }

    public boolean isKeyDown(int key) {
        return heldKeys.contains(key);
    }
}
