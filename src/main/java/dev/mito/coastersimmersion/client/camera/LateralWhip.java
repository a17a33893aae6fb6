/*
 * Turns changes in the ride's lateral reading into a springy camera roll, and derives yaw as a
 * fixed share of that roll. Callers run update once per frame with the elapsed time. All state is
 * static and shared. After release or reset, the next riding update only records a baseline.
 */
package dev.mito.coastersimmersion.client.camera;

import dev.mito.coastersimmersion.client.ride.RideTelemetry;
import dev.mito.coastersimmersion.config.ImmersionClientConfig;

/** Differentiated lateral acceleration: sustained turns recenter, changes in lateral load whip. */
public final class LateralWhip {
    /** Time constant of the rate smoothing. */
    private static final double RATE_TAU = 0.06;
    private static final double ROLL_PER_RATE = 1.35;
    private static final double MAX_ROLL = 7;
    /** Damped second-order spring: whip and settle. */
    private static final double OMEGA = 9.5;
    private static final double DAMPING = 0.72;
    private static final double YAW_SHARE = 0.35;

    private static double lastLateral;
    private static double rate;
    private static double roll;
    private static double velocity;
    private static boolean primed;

    private LateralWhip() {}

    /**
     * Cuts roll and velocity by 15% instead of zeroing them.
     */
    public static void release() {
        roll *= 0.85;
        velocity *= 0.85;
        primed = false;
    }

    public static void reset() {
        primed = false;
        rate = 0;
        roll = 0;
        velocity = 0;
    }

    public static double roll() { return roll; }
    public static double yaw() { return roll * YAW_SHARE; }

    public static void update(double dt) {
        // Caps the step at 0.05 so a long frame cannot blow up the derivative or the spring.
        double h = Math.min(dt, 0.05);
        double factor = ImmersionClientConfig.bankingIntensity();
        if (factor <= 0 || !RideTelemetry.riding()) {
            settle(h, 0);
            primed = false;
            return;
        }
        double lateral = RideTelemetry.lateralG();
        // A stale lastLateral would turn the first sample into a spike.
        if (!primed) {
            primed = true;
            lastLateral = lateral;
            return;
        }
        double instantRate = (lateral - lastLateral) / Math.max(0.0001, h);
        lastLateral = lateral;
        // At h = 0.05 the blend weight is 1 - exp(-0.05/0.06) ≈ 0.57.
        rate += (instantRate - rate) * (1.0 - Math.exp(-h / RATE_TAU));
        // For example, rate 2 with factor 1 gives -2.7.
        double target = -rate * ROLL_PER_RATE * factor;
        if (target > MAX_ROLL) target = MAX_ROLL;
        else if (target < -MAX_ROLL) target = -MAX_ROLL;
        settle(h, target);
    }

    private static void settle(double h, double target) {
        double accel = OMEGA * OMEGA * (target - roll) - 2 * DAMPING * OMEGA * velocity;
        // Velocity is updated first, so roll uses the new velocity (semi-implicit Euler).
        velocity += accel * h;
        roll += velocity * h;
    }
}
