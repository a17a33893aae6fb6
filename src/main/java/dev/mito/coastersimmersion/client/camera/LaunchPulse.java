package dev.mito.coastersimmersion.client.camera;

/**
 * Transient launch pulse (0..1) read by the FOV launch sting.
 * No launch detection is wired in, so the pulse currently stays at zero.
 */
public final class LaunchPulse {
    private LaunchPulse() {}

    /** Called each frame after SpeedTracker/RideTelemetry. */
    public static void update() {
        value = 0;
    }

    public static void reset() { value = 0; }

    /** 0..1 transient pulse (0 = quiet). */
    public static double value() { return value; }

    private static double value;
}
