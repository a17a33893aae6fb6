package dev.mito.coastersimmersion.client;

import dev.mito.coastersimmersion.animation.PassengerPoseController;
import dev.mito.coastersimmersion.config.ImmersionClientConfig;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;

/** Swings the view behind the body while an emote plays so the pose is comfortably visible. */
public final class EmoteCamera {
    private static CameraType restore;
    private static boolean moved;

    private EmoteCamera() {}

    public static void tick(Minecraft minecraft) {
        if (minecraft.player == null || minecraft.options == null) {
            return;
        }
        boolean posing = ImmersionClientConfig.emoteThirdPerson()
                && PassengerPoseController.currentPoseId(minecraft.player.getUUID()) != null;
        if (posing && !moved) {
            if (minecraft.options.getCameraType() == CameraType.FIRST_PERSON) {
                restore = CameraType.FIRST_PERSON;
                minecraft.options.setCameraType(CameraType.THIRD_PERSON_BACK);
                moved = true;
            }
        } else if (!posing && moved) {
            // Only restore when we are still the ones holding a back view (the player has not
            // changed F5 by hand in the meantime).
            if (minecraft.options.getCameraType() == CameraType.THIRD_PERSON_BACK && restore != null) {
                minecraft.options.setCameraType(restore);
            }
            restore = null;
            moved = false;
        }
    }
}
