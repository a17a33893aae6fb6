// Stand-in for Minecraft's Options: the client settings the game and the mod read (perspective, hidden HUD,
// field of view, render distance) and the key mappings. Nothing is saved to options.txt.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import org.lwjgl.glfw.GLFW;

public class Options {
    public boolean hideGui;
    public final KeyMapping keyTogglePerspective = new KeyMapping("key.togglePerspective",
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_F5, "key.categories.misc");
    public final KeyMapping keyShift = new KeyMapping("key.sneak",
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_LEFT_SHIFT, "key.categories.movement");
    /** Every key mapping the controls screen lists: vanilla's, then those mods register. */
    public KeyMapping[] keyMappings = {keyTogglePerspective, keyShift};

    private final OptionInstance<Integer> fov = new OptionInstance<>(70);
    /**
     * Fixed at 12 in this stub; in the game the render distance is an option the player can
     * change.
     */
    private final int renderDistance = 12;
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public Options() {
    }

    public OptionInstance<Integer> fov() {
        return fov;
    }

    /** The render distance in chunks (the game's default; the stand-in has no server limit to apply). */
    public int getEffectiveRenderDistance() {
        return renderDistance;
    }

    public CameraType getCameraType() {
        return cameraType;
    }

    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }
}
