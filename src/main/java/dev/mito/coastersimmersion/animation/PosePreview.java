/*
 * Holds one static pose id and a fixed tick between begin and end. evaluate looks that pose up and
 * fills the destination at full weight, never touching the per-player map.
 */
package dev.mito.coastersimmersion.animation;

import net.minecraft.resources.ResourceLocation;

/** Evalua una pose en un tick fijo para previsualizarla, sin tocar el estado de los jugadores. */
public final class PosePreview {
    private static ResourceLocation active;
    private static float ticks;

    private PosePreview() {}

    public static void begin(ResourceLocation poseId, float animationTicks) {
        active = poseId;
        ticks = animationTicks;
    }

    public static void end() {
        active = null;
    }

    public static boolean isPreviewing() {
        return active != null;
    }

    public static boolean evaluate(AppliedPose dest) {
        if (active == null) return false;
        PassengerPose pose = PoseLibrary.get(active);
        // Returns false if the id is not in the library, even while previewing.
        if (pose == null) return false;

        pose.evaluate(ticks, dest);
        dest.weight = 1.0f;
        return true;
    }
}
