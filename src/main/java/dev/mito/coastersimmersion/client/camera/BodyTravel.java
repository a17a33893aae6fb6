package dev.mito.coastersimmersion.client.camera;

import dev.mito.coastersimmersion.client.ride.RideTelemetry;
import dev.mito.coastersimmersion.config.ImmersionClientConfig;

/**
 * The rider's body moving in the seat under vertical G: it lifts when the
 * vertical load drops below 1 g (and when hanging inverted) and sinks under
 * extra load. The offset is signed and driven by a damped spring that
 * accelerates toward the current target, clamped to {@link #MAX_UP} and
 * {@link #MAX_DOWN}.
 */
public final class BodyTravel {
    private BodyTravel() {}

    /** Most the body can lift out of the seat. */
    private static final double MAX_UP = 0.16;
    /** Most the body can sink into the seat. */
    private static final double MAX_DOWN = 0.07;
    /** Offset per g of vertical deviation from 1 g. */
    private static final double PER_G = 0.085;

    /** Spring frequency and damping ratio. */
    private static final double OMEGA = 11.0;
    private static final double DAMPING = 0.85;

    /** Pitch in degrees per block of offset. */
    private static final double PITCH_PER_BLOCK = 26.0;

    private static double offset;
    private static double velocity;

    public static void reset() {
        offset = 0;
        velocity = 0;
    }

    /** Current offset in blocks. */
    public static double offset() { return offset; }

    /** Pitch in degrees derived from the offset. */
    public static double pitch() { return offset * PITCH_PER_BLOCK; }

    public static void update(double dt) {
        double factor = ImmersionClientConfig.bodyTravel();
        double target = 0;
        if (factor > 0 && RideTelemetry.riding()) {
            double deficit = 1.0 - RideTelemetry.verticalG();      // + = unweighting
            // Unweighting counts up to one g; below 1 g load the body sinks (negative).
            double up = Math.min(deficit, 1.0);
            // Beyond free fall, or while inverted, the body hangs in the restraint.
            double down = Math.max(Math.max(0.0, deficit - 1.0), RideTelemetry.inversion())
                    * ImmersionClientConfig.invertedHang();
            target = (up + down) * PER_G * factor;
        }
        step(dt, target);
    }

    private static void step(double dt, double target) {
        double h = Math.min(dt, 0.05);          // same visual-step clamp as every spring here
        double accel = OMEGA * OMEGA * (target - offset) - 2.0 * DAMPING * OMEGA * velocity;
        velocity += accel * h;
        offset += velocity * h;
        // Hard stops at both ends of the travel.
        if (offset > MAX_UP) { offset = MAX_UP; velocity = Math.min(velocity, 0); }
        else if (offset < -MAX_DOWN) { offset = -MAX_DOWN; velocity = Math.max(velocity, 0); }
    }
}
