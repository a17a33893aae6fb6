package dev.mito.coastersimmersion.smooth;

import org.joml.Quaterniond;
import org.joml.Quaterniondc;
import org.joml.Vector3d;

/**
 * Second order rotational inertia for the camera ("head"): the view follows the target as a damped
 * torsional spring with momentum, so it lags slightly behind a turn and settles smoothly afterwards.
 *
 * State is the head quaternion plus its angular velocity (rotation vector, rad/s). Each call is split
 * into sub steps of at most MAX_STEP seconds; each sub step measures the error rotation to the target
 * and integrates acceleration omega^2 * e - 2 * omega * damping * velocity.
 */
public final class HeadInertia {
    // longest sub step, in seconds
    private static final double MAX_STEP = 1.0 / 250.0;
    // extra damping factor reached at DAMPING_SPEED, so damping rises with angular speed
    private static final double EXTRA_DAMPING = 1.3;
    // errors beyond this snap straight to the target
    private static final double SNAP = Math.toRadians(150.0);
    // angular speed (rad/s) at which the extra damping is fully applied
    private static final double DAMPING_SPEED = 2.2;

    private HeadInertia() {
    }

    /**
     * Advance the spring by dt seconds toward target, mutating head and velocity in place.
     * @param tau
     *            time constant in seconds, 1 / omega
     * @return true if the error was too large and the head snapped to the target
     */
    public static boolean step(Quaterniond head, Vector3d velocity, Quaterniondc target, double dt, double tau) {
        return step(head, velocity, target, dt, tau, null);
    }

    /** Lag in degrees of the spring behind a steady turn at the given rate, with the damping that step uses at that speed. */
    public static double steadyLagDegrees(double tau, double turnRateDegreesPerSecond) {
        // In steady state velocity equals the turn rate and acceleration is zero, so e = 2 * tau *
        // damping * rate. For tau 0.1 at 90 deg/s, damping is about 1.93, giving a lag of about
        // 34.7 degrees. Feed forward is ignored.
        double damping = 1.0 + EXTRA_DAMPING * Math.min(1.0, Math.toRadians(Math.abs(turnRateDegreesPerSecond)) / DAMPING_SPEED);
        return 2.0 * tau * turnRateDegreesPerSecond * damping;
    }
    private static final Quaterniond IDENTITY = new Quaterniond();
    // per thread scratch objects so a step allocates nothing

    // feedForward, when given, is added to the step while it points along the error
    public static boolean step(Quaterniond head, Vector3d velocity, Quaterniondc target, double dt, double tau, Vector3d feedForward) {
        double omega = 1.0 / tau;
        // For example, dt 0.021 gives 6 sub steps of 0.0035 s. dt 0 still runs one step with h 0.
        int steps = Math.max(1, (int) Math.ceil(dt / MAX_STEP));
        double h = dt / steps;
        Scratch sc = SCRATCH.get();
        Quaterniond error = sc.error;
        Vector3d e = sc.errorVector;
        Vector3d feed = sc.increment;
        for (int i = 0; i < steps; i++) {
            // This is the error rotation in the head's local frame, since head * error = target.
            error.set(head).conjugate().mul(target);
            Quat.align(IDENTITY, error);
            Quat.log(error, e).mul(2.0);
            // A snap returns immediately and skips the remaining sub steps.
            if (e.length() > SNAP) {
                head.set(target);
                velocity.zero();
                return true;
            }

            double speed = Math.sqrt(velocity.x * velocity.x + velocity.y * velocity.y + velocity.z * velocity.z);
            // Damping uses the speed from before this sub step's velocity update.
            double damping = 1.0 + EXTRA_DAMPING * Math.min(1.0, speed / DAMPING_SPEED);
            double coeff = 2.0 * omega * damping;
            velocity.x += (omega * omega * e.x - coeff * velocity.x) * h;
            velocity.y += (omega * omega * e.y - coeff * velocity.y) * h;
            velocity.z += (omega * omega * e.z - coeff * velocity.z) * h;
            feed.set(velocity);
            // Feed forward is skipped when it opposes the error, so it never pushes the head away
            // from the target. Zero error still admits it.
            if (feedForward != null && feedForward.dot(e) >= 0.0) {
                feed.add(feedForward);
            }
            // Halved because a unit quaternion built from vector v turns by 2|v|. The head
            // therefore turns by velocity * h.
            feed.mul(h * 0.5);
            // Normalizing each sub step stops drift from repeated multiplication. error is reused
            // as the output, since it is recomputed at the next sub step.
            head.mul(Quat.exp(feed, error)).normalize();
        }
        return false;
    }

    private static final class Scratch {
        final Quaterniond error = new Quaterniond();
        final Vector3d errorVector = new Vector3d();
        final Vector3d increment = new Vector3d();
    }
    /**
     * One scratch set per thread, so calls on different threads do not share buffers.
     */
    private static final ThreadLocal<Scratch> SCRATCH = ThreadLocal.withInitial(Scratch::new);

}
