package dev.mito.coastersimmersion.client.camera;

import dev.mito.coastersimmersion.CoastersImmersion;
import dev.mito.coastersimmersion.animation.RiderReaction;
import dev.mito.coastersimmersion.api.CoasterCart;
import dev.mito.coastersimmersion.client.ride.RideScope;
import dev.mito.coastersimmersion.client.ride.RideTelemetry;
import dev.mito.coastersimmersion.config.ImmersionClientConfig;
import dev.mito.coastersimmersion.diag.AllocProbe;
import dev.mito.coastersimmersion.diag.TrackRoughness;
import dev.mito.coastersimmersion.smooth.CameraFilter;
import dev.mito.coastersimmersion.smooth.FrameClock;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

import org.joml.Quaterniond;

/**
 * Procedural camera motion. Banking, G-tilt, shake and bob are smoothed
 * offsets added on top of the player's own look angles rather than replacing them.
 */
@EventBusSubscriber(modid = "coasters_immersion", value = Dist.CLIENT)
public final class CinematicCamera {

    /**
     * Roll offset in degrees added to the camera, eased toward the target computed in updateBank.
     */
    private static final double GRAVITY = 22.0;

    // --- Apparent-banking spring. Target roll = clamp(-lateralG * gain, ±max) × intensity. ---
    private static final double MAX_BANK = 32.0;
    private static double bank;

    // --- G-reactive motion, driven by the measured vertical/lateral acceleration. ---
    private static final double PITCH_PER_G = 2.6;
    private static final double ROLL_PER_G = 4.5;    // banking gain per g of lateral load
    private static final double MAX_G_DEGREES = 9.0;
    private static final double G_RESPONSE = 0.12;

    private static final double NECK_STIFFNESS = 60.0;
    private static final double NECK_DAMPING = 9.0;
    private static final double NECK_GAIN = 5.5;
    private static final double MAX_NECK_DEGREES = 12.0;
    private static final double LAUNCH_THRESHOLD = 0.45;
    private static double neckPitch;
    private static double neckVelocity;
    private static double gPitch;
    private static double gRoll;

    private static double shakeYaw;
    private static double shakePitch;
    private static double bobPitch;

    private static final double LAUNCH_FOV = 9.0;    // FOV added at a full launch pulse

    private static final double RATTLE_FULL_SPEED = 45.0;    // high-speed rattle at full strength
    // Build-up shake: a 0..1 level that rises slowly with sustained speed and falls back faster.
    private static final double BUILDUP_RISE = 6.0;      // seconds (tau) onset
    private static final double BUILDUP_FALL = 0.8;      // seconds (tau) recovery
    private static double buildup;

    private CinematicCamera() {}

    @SubscribeEvent
    public static void onRenderFrame(RenderFrameEvent.Pre event) {
        // end() sits in a finally block so the probe closes even if the frame update throws.
        long probe = AllocProbe.begin();
        try {
            renderFrame();
        } finally {
            AllocProbe.end(probe);
        }
    }

    private static void renderFrame() {
        // Only advance while the game is running; otherwise the rider's
        // pitch/roll/FOV would keep simulating on the pause screen.
        if (Minecraft.getInstance().isPaused()) {
            return;
        }
        SpeedTracker.update();
        Minecraft client = Minecraft.getInstance();
        if (client.player != null) {
            RiderReaction.update(client.player, FrameClock.delta(), FrameClock.current());
        }
        // The filter follows the orientation of the cart being ridden; without one it winds down.
        // With smoothing off it still runs as direct tracking (its own inertia-off branch).
        if (CoasterCart.cartOf(client.player) instanceof SubLevel cart) {
            // Passes a fresh copy of the orientation, so the filter cannot change the cart's pose.
            CameraFilter.apply(new Quaterniond(cart.logicalPose().orientation()));
        } else {
            CameraFilter.noTarget();
        }
        RideTelemetry.update();
        LaunchPulse.update();
    }

    @SubscribeEvent
    public static void onComputeFovLaunch(ViewportEvent.ComputeFov event) {
        // Fires even when dynamic FOV is off — the launch sting is its own option.
        var pulse = LaunchPulse.value();
        // A negligible pulse or inactive camera leaves the FOV untouched.
        if (pulse <= 0.001 || !active()) {
            return;
        }
        // launchPunch is a percentage. Example: pulse 0.5 at 100% adds 0.5 × 9 = 4.5 degrees.
        double punchScale = ImmersionClientConfig.launchPunch() / 100.0;
        event.setFOV(event.getFOV() + pulse * LAUNCH_FOV * punchScale);
    }

    @SubscribeEvent
    public static void onComputeFov(ViewportEvent.ComputeFov event) {
        if (!CoastersImmersion.isActive() || !ImmersionClientConfig.cinematicEnabled()
                || !ImmersionClientConfig.dynamicFov() || !RideScope.local(RideScope.Effect.FOV)) {
            return;
        }
        double intensity = RideTelemetry.visualSpeedIntensity();
        // This adds on top of any launch punch from onComputeFovLaunch, since both handlers add to
        // the same FOV.
        double extra = ImmersionClientConfig.maxFovIncrease() * intensity;
        event.setFOV(event.getFOV() + extra);
    }

    /**
     * Banking plus G roll only; shake and lateral whip are not included.
     */
    public static double viewRoll() {
        return bank + gRoll;
    }

    /**
     * G pitch plus neck pitch only; shake, bob and body travel are not included.
     */
    public static double viewPitch() {
        return gPitch + neckPitch;
    }

    @SubscribeEvent
    public static void onComputeCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        long probe = AllocProbe.begin();
        try {
            computeCameraAngles(event);
        } finally {
            AllocProbe.end(probe);
        }
    }

    private static void computeCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        // While inactive the offsets decay, but nothing is added to this frame's angles.
        if (!active()) {
            decay();
            return;
        }
        double dt = FrameClock.delta();
        // A frame with no elapsed time advances no spring and adds no offset.
        if (dt <= 0) {
            return;
        }
        // A long frame advances the springs by at most 100 ms, so a hitch cannot overshoot them in
        // one jump.
        dt = Math.min(0.1, dt);
        double intensity = RideTelemetry.visualSpeedIntensity();
        double t = SpeedTracker.elapsed();

        updateBank(dt, intensity);
        updateShake(dt, intensity, t);
        updateGResponse(dt);
        updateBob(dt, intensity, t);

        // Body travel and the lateral whip are applied to the rendered camera only.
        BodyTravel.update(dt);
        LateralWhip.update(dt);
        // Roll and yaw combine the banking spring and shake with the lateral whip.
        event.setRoll((float) (event.getRoll() + bank + LateralWhip.roll()));
        event.setYaw((float) (event.getYaw() + shakeYaw + LateralWhip.yaw()));
        event.setPitch((float) (event.getPitch() + shakePitch + bobPitch + gPitch + neckPitch
                + BodyTravel.pitch()));
        // gRoll is added on top of the roll set above, so the final roll is bank + whip roll +
        // gRoll.
        event.setRoll((float) (event.getRoll() + gRoll));
    }

    // ---- Continuous motion springs ------------------------------------------------

    private static void updateBank(double dt, double intensity) {
        double target = 0;
        double factor = ImmersionClientConfig.bankingIntensity();
        if (factor > 0) {
            // Example: 2 g lateral at factor 1 gives -9 degrees before intensity. The ±32 clamp is
            // reached near 7.1 g.
            target = Mth.clamp(-RideTelemetry.lateralG() * ROLL_PER_G * factor,
                    -MAX_BANK, MAX_BANK) * intensity;
        }
        // Exponential approach with tau 0.35 s. At 60 fps about 4.6% of the gap closes per frame.
        bank += (target - bank) * responsiveness(dt, 0.35);
    }

    private static void updateShake(double dt, double intensity, double t) {
        double shake = ImmersionClientConfig.cameraShake();
        // Build-up: rises slowly (tau BUILDUP_RISE) as speed climbs from 18 to 40
        // and falls back faster (tau BUILDUP_FALL).
        double targetBuildup = smoothstep(RideTelemetry.speed(), 18, 40);
        // Asymmetric smoothing. At dt 0.1 the level rises 1.6% of the gap but falls 11.8%.
        double tau = targetBuildup > buildup ? BUILDUP_RISE : BUILDUP_FALL;
        buildup += (targetBuildup - buildup) * (1.0 - Math.exp(-Math.min(dt, 0.1) / tau));
        double jitterYaw = 0, jitterPitch = 0;
        if (shake > 0) {
            double buzz = shake * intensity * 0.9;
            // Sine weights sum to 1, so each jitter axis stays within ±buzz.
            jitterYaw = buzz * (Math.sin(t * 23.3) * 0.6 + Math.sin(t * 37.1) * 0.4);
            jitterPitch = buzz * (Math.sin(t * 19.7) * 0.5 + Math.sin(t * 31.3) * 0.5);
            // High-frequency ride rattle on top of the slow buzz, growing with speed.
            double ride = Math.min(1, RideTelemetry.speed() / RATTLE_FULL_SPEED);
            // Quadratic in speed. At half of RATTLE_FULL_SPEED, rattle is shake × 0.1375.
            double rattle = shake * ride * ride * 0.55;
            // Extra edge at extreme speed.
            rattle *= 1.0 + 0.25 * smoothstep(RideTelemetry.speed(), RATTLE_FULL_SPEED, 100);
            // Rough track (measured jerk) strengthens the rattle.
            double chatter = smoothstep(TrackRoughness.jerk(), 1.5, 9);
            // With the speed edge, full chatter and full build-up together, rattle grows up to
            // 1.25 × 1.7 × 1.35 ≈ 2.87 times.
            rattle *= 1.0 + 0.7 * chatter;
            // Sustained speed adds the build-up share.
            rattle *= 1.0 + 0.35 * buildup;
            jitterYaw += rattle * (Math.sin(t * 121.7) * 0.5 + Math.sin(t * 167.3) * 0.5);
            jitterPitch += rattle * (Math.sin(t * 139.1) * 0.5 + Math.sin(t * 193.7) * 0.5);
        }
        // The 18 ms time constant passes most of the jitter at normal frame rates while softening
        // single-frame jumps.
        shakeYaw += (jitterYaw - shakeYaw) * responsiveness(dt, 0.018);
        shakePitch += (jitterPitch - shakePitch) * responsiveness(dt, 0.018);
    }

    private static void updateBob(double dt, double intensity, double t) {
        double bobTarget = 0;
        if (ImmersionClientConfig.headBob()) {
            // About 1 Hz (6.4 rad/s), ±1.1 degrees at full intensity.
            bobTarget = Math.sin(t * 6.4) * 1.1 * intensity;
        }
        bobPitch += (bobTarget - bobPitch) * responsiveness(dt, 0.15);
    }

    /** Ease the offsets back toward zero while the camera effects are inactive. */
    private static void decay() {
        // Per-call factor, not scaled by dt. After 6 calls an offset is about 38% (0.85^6).
        bank *= 0.85;
        shakeYaw *= 0.85;
        shakePitch *= 0.85;
        buildup *= 0.85;
        LateralWhip.release();
        bobPitch *= 0.85;
    }

    private static void updateGResponse(double dt) {
        double gScale = ImmersionClientConfig.gForceIntensity() / 100.0;
        // With G effects off or no ride, the G offsets ease to zero and the neck is released.
        if (gScale <= 0 || !RideTelemetry.riding()) {
            gPitch += (0 - gPitch) * responsiveness(dt, G_RESPONSE);
            gRoll += (0 - gRoll) * responsiveness(dt, G_RESPONSE);
            NeckModel.release();
            neckPitch = NeckModel.pitch();
            neckVelocity = 0;
            return;
        }
        // 1 g is resting load, so only the excess tilts. Example: 3 g gives 2 × 2.6 = 5.2 degrees
        // at full scale, clamped to ±9.
        double pitchG = RideTelemetry.verticalG() - 1.0;
        double rollG = RideTelemetry.lateralG();
        updateNeck(dt, gScale);
        // The G pitch fades out as the body-travel setting takes over.
        double bodyTravel = ImmersionClientConfig.bodyTravel();
        // At bodyTravel 1 this term is zero.
        double pitchTarget = clampDegrees(pitchG * PITCH_PER_G * gScale * (1.0 - bodyTravel));
        double rollTarget = 0;
        gPitch += (pitchTarget - gPitch) * responsiveness(dt, G_RESPONSE);
        gRoll += (rollTarget - gRoll) * responsiveness(dt, G_RESPONSE);
    }

    private static void updateNeck(double dt, double gScale) {
        NeckModel.update(dt);
        neckPitch = NeckModel.pitch();
        neckVelocity = 0;
    }

    private static double clampDegrees(double value) {
        return Math.max(-MAX_G_DEGREES, Math.min(MAX_G_DEGREES, value));
    }

    /**
     * Fraction of the remaining gap closed in dt, independent of frame rate. dt equal to the time
     * constant closes 63%.
     */
    private static double responsiveness(double dt, double timeConstantSeconds) {
        return 1.0 - Math.exp(-dt / timeConstantSeconds);
    }

    /** Cubic Hermite smoothstep over the normalized interval [edge0, edge1]. */
    private static double smoothstep(double x, double edge0, double edge1) {
        // edge0 and edge1 must differ, or the division by zero yields NaN.
        double t = Math.max(0, Math.min(1, (x - edge0) / (edge1 - edge0)));
        return t * t * (3 - 2 * t);
    }

    /** Active when the mod is active, cinematics are enabled and the ride scope includes the camera. */
    private static boolean active() {
        if (!CoastersImmersion.isActive() || !ImmersionClientConfig.cinematicEnabled()) {
            return false;
        }
        return RideScope.local(RideScope.Effect.CAMERA);
    }
}
