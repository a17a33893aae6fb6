/*
 * Keeps one shared camera offset in static fields: set stores all three parts, clear zeroes them,
 * and the getters and vec return whatever was last stored.
 */
package dev.mito.coastersimmersion.client.camera;

import net.minecraft.world.phys.Vec3;

public final class CameraOffset {
    private static double x;
    private static double y;
    private static double z;

    private CameraOffset() {}

    public static void set(double ox, double oy, double oz) {
        x = ox;
        y = oy;
        z = oz;
    }

    public static void clear() {
        x = 0.0;
        y = 0.0;
        z = 0.0;
    }

    public static double x() { return x; }

    public static double y() { return y; }

    public static double z() { return z; }

    /**
     * Builds a new Vec3 from the current fields on each call.
     */
    public static Vec3 vec() {
        return new Vec3(x, y, z);
    }
}
