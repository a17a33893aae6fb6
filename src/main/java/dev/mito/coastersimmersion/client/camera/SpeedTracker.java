package dev.mito.coastersimmersion.client.camera;

import dev.mito.coastersimmersion.smooth.FrameClock;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

/**
 * Tracks how fast the player is moving between rendered frames.
 *
 * <p>Speed is measured from the positional delta across a frame, divided by {@link FrameClock#delta()},
 * and eased toward the raw value with a constant time response ({@link #SMOOTHING}), so the reaction
 * to a change does not depend on the framerate. The same samples also feed an estimate of how fast
 * the horizontal heading is turning.
 */
public final class SpeedTracker {

    /** Time constant of the speed estimate, in seconds; reaction to change is independent of fps. */
    private static final double SMOOTHING = 0.25;

    /** Blocks per second at which {@link #intensity()} reaches 1. */
    public static final double REFERENCE_SPEED = 26.0;

    private static Vec3 previous;
    /** Previous sample for the heading; kept separate from {@link #previous}, set from it each accepted frame. */
    private static Vec3 previousForHeading = Vec3.ZERO;
    private static double smoothed;
    private static Vec3 heading;
    private static double turnRate;
    /** Accumulated seconds of accepted motion samples. */
    private static double elapsed;

    private SpeedTracker() {
    }

    public static void reset() {
        previous = null;
        heading = null;
        smoothed = 0.0;
        turnRate = 0.0;
    }

    public static void update() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.gameRenderer == null || minecraft.level == null) {
            reset();
            return;
        }

        float partial = minecraft.getTimer().getGameTimeDeltaPartialTick(true);
        Vec3 now = minecraft.player.getPosition(partial);
        // The first frame after a reset only stores a sample, since there is nothing to measure
        // against yet.
        if (previous == null) {
            previous = now;
            return;
        }

        // Skip empty or overly long steps (pauses, hitches) and just resync the sample.
        double dt = FrameClock.delta();
        // The 0.25 s cap equals SMOOTHING, so alpha is at most 1 on every accepted frame. The
        // heading is dropped as well, so no turn is measured across the gap.
        if (dt <= 0.0 || dt > 0.25) {
            previous = now;
            heading = null;
            return;
        }

        double distance = now.distanceTo(previous);
        // Must run before previous is overwritten, so updateTurnRate measures this frame's
        // displacement instead of a zero one.
        previousForHeading = previous;
        previous = now;

        // Teleports and respawns would register as absurd speeds; ignore them rather than spike.
        if (distance > 12.0) {
            // After a jump the speed rebuilds from zero instead of carrying over the old value.
            smoothed = 0.0;
            heading = null;
            return;
        }

        double instant = distance / dt;
        // Frame-rate independent (constant time response): a longer frame takes a larger step
        // toward the raw value.
        double alpha = Math.min(1.0, dt / SMOOTHING);
        // At 60 fps dt is about 0.0167, so alpha is about 0.067 and each frame closes roughly 7%
        // of the gap to the raw speed; at dt = 0.25 the estimate jumps straight to it.
        smoothed += (instant - smoothed) * alpha;

        // Counts only frames that passed both the hitch check and the teleport check.
        elapsed += dt;
        updateTurnRate(now, dt, alpha);
    }

    /** Smooth Hermite ramp, used so the heading fades in instead of snapping on. */
    private static double smoothstep(double value, double from, double to) {
        double t = Math.max(0.0, Math.min(1.0, (value - from) / (to - from)));
        return t * t * (3.0 - 2.0 * t);
    }

    /**
     * Estimates how fast the rider is turning, in radians per second around the vertical axis,
     * from the change of the horizontal direction of travel between samples. The reading is weighted
     * by how much of the motion is horizontal and eased with the same {@code alpha} as the speed.
     */
    private static void updateTurnRate(Vec3 now, double dt, double alpha) {
        Vec3 displacement = now.subtract(previousForHeading);

        Vec3 flat = new Vec3(displacement.x, 0.0, displacement.z);
        double total = displacement.length();
        double horizontal = Math.sqrt(flat.lengthSqr());

        // Confidence in the heading grows with the horizontal share of the motion; mostly vertical
        // movement gives no usable heading.
        double fraction = total < 1.0e-9 ? 0.0 : horizontal / total;
        // Zero at or below 0.20 (travel steeper than about 78 degrees from horizontal) and full at
        // 0.45 or more (about 63 degrees), with a smooth blend between.
        double confidence = smoothstep(fraction, 0.20, 0.45);
        if (confidence <= 0.0 || horizontal < 1.0e-5) {
            turnRate += (0.0 - turnRate) * alpha;   // no usable heading: ease toward not turning
            return;
        }

        Vec3 current = flat.normalize();
        // The first usable direction only seeds the heading; the turn rate keeps its current
        // value.
        if (heading == null) {
            heading = current;
            return;
        }

        // Rounding can push the dot product just past ±1, where acos returns NaN.
        double dot = Math.max(-1.0, Math.min(1.0, heading.dot(current)));
        // Signed angle between successive headings, sign taken from the Y component of the cross
        // product (up is +Y).
        double cross = heading.z * current.x - heading.x * current.z;
        double angle = Math.copySign(Math.acos(dot), cross);
        heading = current;

        // Turning 0.01 rad within a 1/60 s frame reads as 0.6 rad/s before the confidence weight.
        double instant = (angle / dt) * confidence;
        turnRate += (instant - turnRate) * alpha;
    }

    /** Signed angular velocity in rad/s around the vertical axis, or 0 when unknown/steady. */
    public static double turnRate() {
        return turnRate;
    }

    /** Accumulated seconds of accepted motion samples. */
    public static double elapsed() {
        return elapsed;
    }

    /** Smoothed speed in blocks per second. */
    public static double speed() {
        return smoothed;
    }

    /**
     * The speed signal mapped onto {@code 0..1} with a smooth ramp, so effects fade in and out
     * rather than popping as someone starts or stops moving.
     */
    public static double intensity() {
        // At 13 blocks per second t is 0.5 and intensity is 0.5; at 6.5 it is about 0.16.
        double t = Math.min(1.0, smoothed / REFERENCE_SPEED);
        // Smoothstep: gentle at both ends of the ramp.
        return t * t * (3.0 - 2.0 * t);
    }
}
