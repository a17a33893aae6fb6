package dev.mito.coastersimmersion.smooth;

import dev.mito.coastersimmersion.client.gui.DiagnosticsHud;
import dev.mito.coastersimmersion.config.ImmersionClientConfig;
import dev.mito.coastersimmersion.diag.JitterLog;
import dev.mito.coastersimmersion.diag.JitterMonitor;

import org.joml.Quaterniond;
import org.joml.Quaterniondc;
import org.joml.Vector3d;

/**
 * The camera orientation filter for riders.
 *
 * The raw target is first stabilized (Stabilizer), then its rate is eased (CurveSmoother), and the
 * camera "head" follows the result through a damped spring with momentum (HeadInertia). The turn
 * softener (TurnSoftener) scales the spring's time constant and supplies a feed forward rate. The
 * solve runs at most once per render frame and is cached for further calls in the same frame.
 */
public final class CameraFilter {
    private static final double RELEASE_SECONDS = 0.25;
    /**
     * Frame gaps longer than this, such as after a pause, snap to the target instead of
     * integrating a huge step.
     */
    private static final double MAX_FRAME_SECONDS = 0.5;
    // cap on how fast the head may turn, in degrees per second
    private static final double MAX_RATE = 1200.0;

    private static final Quaterniond lastRaw = new Quaterniond();
    private static final Quaterniond previous = new Quaterniond();

    private static final Quaterniond head = new Quaterniond();
    private static final Vector3d velocity = new Vector3d();
    private static final Vector3d feedForward = new Vector3d();
    private static final Quaterniond cached = new Quaterniond();
    private static final TurnSoftener softener = new TurnSoftener();
    private static final CurveSmoother curves = new CurveSmoother();
    // per stage diagnostics in degrees, only updated while the jitter log or diagnostics HUD is active
    public static double stageStabilizer;
    public static double stageCurve;
    public static double stageSoftening = 1.0;
    public static double stageSpring;
    private static final Quaterniond beforeCurves = new Quaterniond();
    private static double lastTargetSeconds;
    private static long cachedFrame = Long.MIN_VALUE;
    private static boolean primed;

    // the unfiltered target of the most recent apply; cleared by reset()
    private static boolean hasRaw;
    private static double rawSeconds;
    private static final double RAW_VALID_SECONDS = 0.25;
    /**
     * Below 2.5 ms the solve is skipped and the elapsed time carries over into pendingTime for the
     * next frame.
     */
    private static final double MIN_FRAME_SECONDS = 0.0025;

    public static Quaterniond rawOrientation() {
        // Returns the internal instance, not a copy, so callers must not modify it.
        return hasRaw ? lastRaw : null;
    }
    
    // rawOrientation but bounded in age
    public static Quaterniond freshOrientation() {
        // Null once the last apply is more than 0.25 s old, so stale targets are not used after
        // riding stops.
        return (!hasRaw || FrameClock.seconds() - rawSeconds > RAW_VALID_SECONDS) ? null : lastRaw;
    }

    private static double pendingTime;
    private static long accountedFrame = Long.MIN_VALUE;

    private static final Vector3d pitchScratch = new Vector3d();
    private static double pitchOf(Quaterniondc q) {
        Vector3d forward = q.transform(pitchScratch.set(0.0, 0.0, 1.0));
        return Math.toDegrees(Math.asin(Math.max(-1.0, Math.min(1.0, forward.y))));
    }
    private static double angleBetween(Quaterniondc a, Quaterniondc b) {
        // Uses the absolute value because q and -q are the same rotation. The clamp keeps rounding
        // above 1 from making acos return NaN.
        double dot = Math.abs(a.x() * b.x() + a.y() * b.y() + a.z() * b.z() + a.w() * b.w());
        return Math.toDegrees(2.0 * Math.acos(Math.min(1.0, dot)));
    }
    public static double rawPitch;
    public static double outPitch;

    // a target change larger than this between solves is treated as a teleport, not a turn
    private static final double JUMP_DEGREES = 90.0;
    private static final Quaterniond lastTarget = new Quaterniond();
    private static boolean hasLastTarget;

    private CameraFilter() {
    }

    public static void reset() {
        // clear the whole pipeline so the next apply starts fresh from the live target
        hasRaw = false;
        primed = false;
        velocity.zero();
        cachedFrame = Long.MIN_VALUE;
        pendingTime = 0.0;
        accountedFrame = Long.MIN_VALUE;
        hasLastTarget = false;
        softener.reset();
        curves.reset();
        Stabilizer.reset();
    }

    public static void noTarget() {
        // no target this frame: drop the pipeline after a short grace period
        if (primed && FrameClock.seconds() - lastTargetSeconds > RELEASE_SECONDS) {
            reset();
        }
    }

    public static void apply(Quaterniond target) {
        double now = FrameClock.seconds();
        lastTargetSeconds = now;
        lastRaw.set(target);
        hasRaw = true;
        rawSeconds = now;
        // Stabilizer changes target in place, and lastRaw keeps the unstabilized copy for
        // comparison.
        Stabilizer.apply(target, ImmersionClientConfig.rollStabilization(), ImmersionClientConfig.pitchStabilization());
        boolean measure = JitterLog.recording()
                || DiagnosticsHud.visible();
        if (measure) { stageStabilizer = angleBetween(lastRaw, target); rawPitch = pitchOf(lastRaw); }
        double tau = ImmersionClientConfig.headInertiaSeconds();
        if (tau <= 0.0) {
            RotationProbe.sample(lastRaw, target, false);
            JitterMonitor.sample(lastRaw, target, false);
            reset();
            // reset() clears hasRaw, so it is set again here.
            hasRaw = true; // the raw target of this apply stays readable
            return; // inertia off: leave the stabilized target as is
        }
        // one solve per render frame; later calls in the same frame reuse the cached result
        long frame = FrameClock.current();
        boolean sameFrame = primed && frame == cachedFrame;
        if (sameFrame) { target.set(cached); RotationProbe.sample(lastRaw, target, true); JitterMonitor.cached(); return; }
        // Frame delta is added once per frame, even if apply runs several times or a solve is
        // skipped.
        if (frame != accountedFrame) { accountedFrame = frame; pendingTime += FrameClock.delta(); }
        // With dt 0 the first call always takes the snap branch below and primes the filter.
        double dt = primed ? pendingTime : 0.0;

        // too little time has passed: keep the last result and let the time accumulate
        if (primed && dt < MIN_FRAME_SECONDS) { target.set(cached); return; }
        pendingTime = 0.0;
        // a large jump is a teleport: snap to it instead of swinging the spring through the gap
        boolean jumped = hasLastTarget && angleBetween(lastTarget, target) > JUMP_DEGREES;
        lastTarget.set(target);
        hasLastTarget = true;
        if (primed && jumped) {
            head.set(target);
            velocity.zero();
            cached.set(head); cachedFrame = frame;
            RotationProbe.sample(lastRaw, target, true); JitterMonitor.sample(lastRaw, target, true); return;
        }

        if (!primed || dt <= 0.0 || dt > MAX_FRAME_SECONDS) {
            // first frame, no elapsed time or a long gap: snap straight to the target and reseed
            head.set(target);
            velocity.zero();
            softener.reset();
            curves.reset();
            primed = true;
        } else {
            if (measure) beforeCurves.set(target);
            curves.apply(target, dt, ImmersionClientConfig.curveSmoothing());
            if (measure) stageCurve = angleBetween(beforeCurves, target);
            // the softener scales the spring's time constant during turns
            softener.setStrength(ImmersionClientConfig.turnSoftening());
            double softened = tau * softener.update(target, dt, tau);
            // Updated on every solve, even when not measuring.
            stageSoftening = softened / tau;
            softener.feedForward(feedForward);
            previous.set(head);
            HeadInertia.step(head, velocity, target, dt, softened, feedForward);
            // limit the step to MAX_RATE, scaling the velocity down by the same factor
            double turned = angleBetween(previous, head), allowed = MAX_RATE * dt;
            // For example, at dt 0.01 s, 12 degrees are allowed. A 24 degree step is slerped by
            // 0.5 and velocity halved, so momentum matches the clamped motion.
            if (turned > allowed && turned > 1e-6) { head.set(previous.slerp(head, allowed / turned)); velocity.mul(allowed / turned); }
        }
        if (measure) stageSpring = angleBetween(target, head);
        if (measure) outPitch = pitchOf(head);
        cached.set(head); cachedFrame = frame;
        target.set(head);
        RotationProbe.sample(lastRaw, target, true); JitterMonitor.sample(lastRaw, target, true);
    }

}
