package dev.mito.coastersimmersion.client.camera;

import dev.mito.coastersimmersion.animation.RiderForces;
import dev.mito.coastersimmersion.client.preview.PreviewRide;
import dev.mito.coastersimmersion.client.ride.RideTelemetry;
import dev.mito.coastersimmersion.config.ImmersionClientConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

/**
 * Head inertia on the travel axis (pitch), composed from two lanes.
 *
 * Lane A — travel acceleration. The measured travel G is slew-limited and
 * smoothed; braking swings the head forward, acceleration pushes it back.
 * The spring is underdamped, so the head overshoots.
 *
 * Lane B — body weight. Vertical G above 1 sinks the head, below 1 lifts it,
 * reduced while inverted.
 *
 * The heading (x, z) the head swings along is kept for other consumers.
 */
public final class NeckModel {
    /** Clamp on the measured travel G. */
    private static final double MAX_G = 2.5;
    /** G/s — slew limit on the travel signal. */
    private static final double MAX_SLEW = 14.0;

    // --- Lane A: travel acceleration ---
    private static final double SIGNAL_TAU = 0.05;
    /** Dead band: below this the signal is treated as noise. */
    private static final double KNEE_FROM = 0.06;
    /**
     * At 0.3 g and above the dead band passes the signal unchanged.
     */
    private static final double KNEE_TO = 0.3;
    /** Braking: the head swings forward. */
    private static final double FORWARD_GAIN = 12.0;
    private static final double FORWARD_MAX = 14.0;
    /** Acceleration: the head is pushed back. */
    private static final double BACK_GAIN = 8.0;
    private static final double BACK_MAX = 8.0;
    /**
     * 11 rad/s natural frequency, about 1.75 Hz.
     */
    private static final double OMEGA = 11.0;
    private static final double DAMPING = 0.58;       // underdamped: the overshoot is the point

    // --- Lane B: body weight ---
    /** Extra vertical load: the head sinks. */
    private static final double SINK_GAIN = 5.0;
    private static final double SINK_MAX = 11.0;
    /** Reduced vertical load: the head floats up. */
    private static final double FLOAT_GAIN = 3.5;
    private static final double FLOAT_MAX = 5.5;
    private static final double WEIGHT_OMEGA = 8.5;
    private static final double WEIGHT_DAMPING = 0.4;
    private static final double WEIGHT_TAU = 0.04;    // fast: weight transitions snap
    /** Dead band for |g-1|: near-1 g is not treated as a weight change. */
    private static final double WEIGHT_KNEE_FROM = 0.1;
    private static final double WEIGHT_KNEE_TO = 0.45;
    /** Neck length used to turn the pitch into a head translation. */
    private static final double NECK_LENGTH = 0.26;
    /** Extra translation per degree of pitch. */
    private static final double SLACK_FORWARD = 0.008;
    private static final double SLACK_DOWN = 0.003;

    private static double signal;
    private static double smoothed;
    private static double theta;
    private static double velocity;

    private static double weightSignal;
    private static double weightTheta;
    private static double weightVelocity;

    /** Heading unit vector (x, z) the head swings along. */
    private static double headingX;
    /**
     * Points along +z until a heading is first read. reset() does not touch the heading.
     */
    private static double headingZ = 1;

    private NeckModel() {}

    /** Clears all lane state. */
    public static void reset() {
        signal = smoothed = theta = velocity = 0;
        weightSignal = weightTheta = weightVelocity = 0;
    }

    /** Combined head pitch of both lanes in degrees. */
    private static double total() {
        return theta + weightTheta;
    }

    public static double pitch() {
        return total();
    }

    /** Forward head translation for the current pitch. */
    public static double forward() {
        double deg = total();
        // Example at 10 degrees: 0.26 × 0.174 + 0.08 ≈ 0.125.
        return NECK_LENGTH * Math.sin(Math.toRadians(deg)) + SLACK_FORWARD * deg;
    }

    /** Downward head translation for the current pitch. */
    public static double down() {
        double deg = total();
        // The cosine term is the same for either sign, and the slack term only applies for
        // positive (downward) pitch. At 10 degrees the total is ≈ 0.034.
        return NECK_LENGTH * (1 - Math.cos(Math.toRadians(deg))) + SLACK_DOWN * Math.max(0.0, deg);
    }

    public static double headingX() { return headingX; }
    public static double headingZ() { return headingZ; }

    /** Eases all lane state toward zero. */
    public static void release() {
        // Per-call factor, not scaled by dt.
        signal *= 0.85;
        smoothed *= 0.85;
        theta *= 0.85;
        velocity *= 0.85;
        weightSignal *= 0.85;
        weightTheta *= 0.85;
        weightVelocity *= 0.85;
    }

    public static void update(double dt) {
        double inertia = ImmersionClientConfig.neckInertia();
        double weightSway = ImmersionClientConfig.neckWeight();
        double h = Math.min(dt, 0.05);           // same visual-step clamp as every spring here
        // Both lanes off or no elapsed time: state eases toward zero instead of integrating.
        if ((inertia <= 0 && weightSway <= 0) || h <= 0) {
            release();
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        Player player = mc.player;
        if (player == null) {
            release();
            return;
        }
        if (PreviewRide.active()) {
            // Preview: the heading follows the player's yaw.
            double t = Math.toRadians(player.getYRot());
            headingX = -Math.sin(t);
            headingZ = Math.cos(t);
        } else {
            if (!RideTelemetry.riding()) {
                release();
                return;
            }
            var forces = RiderForces.peek(player);
            if (forces == null || !forces.hasHeading) {
                release();
                return;
            }
            headingX = forces.headingX;
            headingZ = forces.headingZ;
        }

        // With lane A off the target is 0, but the spring still rings down from its current state.
        double target = inertia > 0 ? advanceTarget(h, inertia) : relax(h);
        double weightTarget = weightSway > 0 ? weightTarget(h, weightSway) : 0;
        // Integrate both springs in substeps of at most 4 ms.
        int steps = Math.max(1, (int) Math.ceil(h / 0.004));
        double hs = h / steps;
        for (int i = 0; i < steps; i++) {
            // Damped spring: theta'' = ω²(target − θ) − 2ζω θ'. Velocity is updated before
            // position.
            double accel = OMEGA * OMEGA * (target - theta) - 2 * DAMPING * OMEGA * velocity;
            velocity += accel * hs;
            theta += velocity * hs;
            double weightAccel = WEIGHT_OMEGA * WEIGHT_OMEGA * (weightTarget - weightTheta)
                    - 2 * WEIGHT_DAMPING * WEIGHT_OMEGA * weightVelocity;
            weightVelocity += weightAccel * hs;
            weightTheta += weightVelocity * hs;
        }
    }

    private static double relax(double h) {
        // Lane A off: let the travel signal decay.
        signal *= Math.exp(-h / SIGNAL_TAU);
        smoothed *= Math.exp(-h / SIGNAL_TAU);
        return 0;
    }

    private static double advanceTarget(double h, double inertia) {
        // Slew-limited, smoothed travel acceleration.
        double raw = Math.max(-MAX_G, Math.min(MAX_G, RideTelemetry.travelG()));
        double maxStep = MAX_SLEW * h;
        // At 60 fps the signal moves at most about 0.23 g per frame. A jump from 0 to 2.5 g takes
        // about 0.18 s.
        double step = Math.max(-maxStep, Math.min(maxStep, raw - signal));
        signal += step;
        smoothed += (signal - smoothed) * (1 - Math.exp(-h / SIGNAL_TAU));
        // |smoothed| below 0.06 gives 0; above 0.3 passes in full.
        double shaped = smoothed * smooth(Math.abs(smoothed), KNEE_FROM, KNEE_TO);
        if (shaped < 0) {
            // Braking gives positive pitch. tanh soft-limits toward 14 × inertia. Example: −0.5 at
            // inertia 1 gives ≈ 5.7 degrees.
            return FORWARD_MAX * inertia * Math.tanh(-shaped * FORWARD_GAIN / FORWARD_MAX);
        }
        // Example: +0.5 at inertia 1 gives ≈ −3.7 degrees, with a limit of −8.
        return -BACK_MAX * inertia * Math.tanh(shaped * BACK_GAIN / BACK_MAX);
    }

    private static double weightTarget(double h, double weightSway) {
        // Load relative to 1 g, limited to −1.5 .. +3.
        double load = Math.max(-1.5, Math.min(3.0, RideTelemetry.verticalG() - 1));
        weightSignal += (load - weightSignal) * (1 - Math.exp(-h / WEIGHT_TAU));
        double shaped = weightSignal * smooth(Math.abs(weightSignal), WEIGHT_KNEE_FROM, WEIGHT_KNEE_TO);
        // Inverted riders get a reduced share of this lane.
        double inverted = 1 - 0.8 * RideTelemetry.inversion();
        if (shaped > 0) {                         // extra load: head sinks
            // Example: shaped 1 at full sway gives ≈ 4.7 degrees, with a limit of 11.
            return SINK_MAX * weightSway * inverted * Math.tanh(shaped * SINK_GAIN / SINK_MAX);
        }
        return -FLOAT_MAX * weightSway * inverted * Math.tanh(-shaped * FLOAT_GAIN / FLOAT_MAX);
    }

    /** Linear 0→1 over [a,b], smoothstepped — the dead band that keeps small signals quiet. */
    private static double smooth(double x, double a, double b) {
        double t = Math.max(0.0, Math.min(1.0, (x - a) / (b - a)));
        return t * t * (3 - 2 * t);
    }

}
