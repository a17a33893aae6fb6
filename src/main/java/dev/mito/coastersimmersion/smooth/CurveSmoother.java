package dev.mito.coastersimmersion.smooth;

import org.joml.Quaterniond;
import org.joml.Vector3d;

/**
 * Eases the angular velocity of a stream of orientations: the rate between consecutive targets is
 * measured in the body frame, passed through an exponential low pass, and integrated back into an
 * output orientation that is slowly pulled toward the real target. A strength of 0 passes through.
 */
public final class CurveSmoother {
    // time constant of the rate filter at full strength
    private static final double MAX_TAU = 0.28;
    // time constant of the pull of the integrated output back toward the real target, so it cannot drift
    private static final double CORRECTION_TAU = 0.5;

    private final Quaterniond previous = new Quaterniond();
    private final Quaterniond output = new Quaterniond();
    private final Quaterniond delta = new Quaterniond();
    private final Quaterniond step = new Quaterniond();
    private final Vector3d rate = new Vector3d();
    private static final Quaterniond IDENTITY = new Quaterniond();
    private final Vector3d smoothRate = new Vector3d();
    private final Vector3d scratch = new Vector3d();
    private final Quaterniond aligned = new Quaterniond();
    private boolean primed;
    private double harshness;

    public void reset() {
        primed = false;
        harshness = 0.0;
        smoothRate.zero();
    }

    // delta rotation between consecutive targets -> body rate -> eased rate -> integrated output
    public void apply(Quaterniond target, double dt, double strength) {
        if (strength <= 0.0 || dt <= 0.0) {
            previous.set(target); output.set(target); smoothRate.zero(); primed = true; return;
        }
        if (!primed) { previous.set(target); output.set(target); smoothRate.zero(); primed = true; return; }
        delta.set(previous).conjugate().mul(target);
        // take the shortest way around the quaternion double cover
        Quat.align(IDENTITY, delta);
        previous.set(target);
        Quat.log(delta, rate).mul(2.0 / dt);
        double tau = MAX_TAU * strength;
        smoothRate.lerp(rate, 1.0 - Math.exp(-dt / tau));
        // difference between the raw and the eased rate, in degrees per second
        harshness = Math.toDegrees(scratch.set(rate).sub(smoothRate).length());
        Quat.exp(scratch.set(smoothRate).mul(dt * 0.5), step);
        output.mul(step).normalize();
        // pull the integrated output toward the current target to cancel drift
        aligned.set(target);
        Quat.align(output, aligned);
        output.slerp(aligned, 1.0 - Math.exp(-dt / CORRECTION_TAU)).normalize();
        target.set(output);
    }

    public double harshness() { return harshness; }
    // magnitude of the eased rate, in degrees per second
    public double rateDegrees() { return Math.toDegrees(smoothRate.length()); }
}
