package dev.mito.coastersimmersion.client.ride;

import dev.mito.coastersimmersion.client.camera.CameraOffset;
import dev.mito.coastersimmersion.client.preview.PreviewRide;
import dev.mito.coastersimmersion.diag.TrackRoughness;
import dev.mito.coastersimmersion.smooth.CameraFilter;
import dev.mito.coastersimmersion.smooth.FrameClock;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.joml.Vector3f;

/**
 * Client-side, per-frame telemetry for a ride. Derives speed and g-forces from
 * render-time finite differences of the local camera position, or takes them from
 * the preview ride while one is active.
 */
public final class RideTelemetry {
    private static final double GRAVITY = 32.0; // blocks/s^2 (Minecraft gravity)
    private static final double AIRTIME_G = 0.2;
    private static final double SPEED_SMOOTHING = 0.18;
    private static final double G_SMOOTHING = 0.10;
    private static boolean havePosition;
    private static double px;
    private static double py;
    private static double pz;
    private static boolean haveRaw;
    private static double rvx;
    private static double rvy;
    private static double rvz;
    private static final double MAX_ACCELERATION = 300.0;
    private static double pvx;
    private static double pvy;
    private static double pvz;
    private static boolean riding;
    private static final double INVERSION_START = 0.34;
    private static final double INVERSION_FULL = 0.97;
    private static double speed;
    private static double verticalG = 1.0;
    private static double maxSpeed;
    private static double maxG;
    private static double minG = 1.0;
    private static double airtimeSeconds;
    private static double rideSeconds;
    private static double maxHeight;
    private static final double VELOCITY_SMOOTHING = 0.09;
    private static boolean haveSmooth;
    private static double svx;
    private static double svy;
    private static double svz;
    private static boolean havePrevPrev;
    private static double ppx;
    private static double ppy;
    private static double ppz;
    /**
     * A scratch vector shared across calls to avoid allocating one per frame. Calls must not
     * overlap.
     */
    private static final Vector3d AXIS = new Vector3d();
    private static double inversion;
    private static double lateralG;
    private static double longitudinalG;
    private static double travelG;
    private static double maxLateralG;

    private RideTelemetry() {
    }

    /** Clears transient acceleration/engagement so a new/stopped ride starts calm. */
    public static void reset() {
        havePrevPrev = haveSmooth = false;
        lateralG = longitudinalG = travelG = maxLateralG = 0.0;
        havePosition = haveRaw = false;
        pvx = pvy = pvz = 0.0;
        speed = 0.0;
        verticalG = 1.0;
        inversion = 0.0;
        TrackRoughness.reset();
    }

    /** Clears the per-ride scoreboard maxima as well as live acceleration state. */
    public static void startRun() {
        maxSpeed = 0.0;
        maxG = 1.0;
        minG = 1.0;
        airtimeSeconds = 0.0;
        rideSeconds = 0.0;
        // Starts at negative infinity so the first measured height always wins.
        maxHeight = Double.NEGATIVE_INFINITY;
        reset();
    }

    /**
     * Samples the local (camera-compensated) position and updates live speed and
     * g-forces. Camera compensation subtracts the ride camera's offsets so camera
     * motion does not read as car acceleration. The g block is in {@link #updateG}.
     */
    public static void update() {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null || client.level == null || client.gameRenderer == null) {
            riding = false;
            reset();
            return;
        }
        // This is the state from before this frame. A false-to-true change starts a new run.
        boolean was = riding;

        // The preview supplies every value directly. No position is sampled, and ride time,
        // airtime and maxHeight are not accumulated.
        if (PreviewRide.active()) {
            riding = true;
            if (!was) startRun();
            PreviewRide.Sample sample = PreviewRide.sample();
            speed = sample.speed();
            verticalG = sample.vertical();
            lateralG = sample.lateral();
            longitudinalG = sample.longitudinal();
            travelG = sample.longitudinal();
            inversion = sample.inversion();
            maxSpeed = Math.max(maxSpeed, speed);
            maxG = Math.max(maxG, verticalG);
            minG = Math.min(minG, verticalG);
            return;
        }
        riding = RideScope.anyEffect(client.player);
        if (!riding) {
            reset();
            return;
        }
        if (!was) startRun();

        // Camera-compensated position, so the cart motion itself is what we measure.
        Vec3 cam = client.gameRenderer.getMainCamera().getPosition();
        double cx = cam.x - CameraOffset.x();
        double cy = cam.y - CameraOffset.y();
        double cz = cam.z - CameraOffset.z();

        // The first sample has nothing to difference against, so it only sets the baseline.
        if (!havePosition) {
            px = cx;
            py = cy;
            pz = cz;
            havePosition = true;
            return;
        }

        double dt = FrameClock.delta();
        // Frames longer than 0.25 s would turn a stall into a false velocity, so only the baseline
        // moves.
        if (dt <= 0.0 || dt > 0.25) {
            // No usable frame time (stall or clock jump): rebaseline only.
            px = cx;
            py = cy;
            pz = cz;
            return;
        }

        double vx = (cx - px) / dt;
        double vy = (cy - py) / dt;
        double vz = (cz - pz) / dt;
        px = cx;
        py = cy;
        pz = cz;

        // An implausible jump (teleport or corrupted sample) is skipped and the
        // velocity history is held at the smoothed velocity instead of feeding the derivatives.
        double rawSpeed = Math.sqrt(vx * vx + vy * vy + vz * vz);
        // Above 400 blocks/s the frame is dropped. The position was already rebaselined above, so
        // the next frame measures from here. Both velocity histories are pinned to the smoothed
        // velocity, so the next acceleration difference reads zero instead of a spike. rvx..rvz
        // stay untouched.
        if (rawSpeed > 400.0) {
            ppx = pvx = svx;
            ppy = pvy = svy;
            ppz = pvz = svz;
            return;
        }
        // Bound the raw finite-difference acceleration before it reaches the speed
        // and velocity smoothing and the derived g-forces.
        if (haveRaw) {
            double dax = vx - rvx, day = vy - rvy, daz = vz - rvz;
            double accel = Math.sqrt(dax * dax + day * day + daz * daz);
            // Caps the change in raw velocity at 300 blocks/s² times dt, keeping its direction.
            // For example, at dt = 0.05 the velocity may change by at most 15 blocks/s in one
            // frame.
            double max = MAX_ACCELERATION * dt;
            if (accel > max) {
                double s = max / accel;
                vx = rvx + dax * s;
                vy = rvy + day * s;
                vz = rvz + daz * s;
            }
        }
        rvx = vx;
        rvy = vy;
        rvz = vz;
        haveRaw = true;

        // Exponential smoothing with a time constant, so the response does not depend on frame
        // rate. For example, dt = 0.05 with 0.18 s gives rate ≈ 0.24.
        double rate = 1.0 - Math.exp(-dt / SPEED_SMOOTHING);
        speed += (Math.sqrt(vx * vx + vy * vy + vz * vz) - speed) * rate;
        double velRate = 1.0 - Math.exp(-dt / VELOCITY_SMOOTHING);
        if (!haveSmooth) {
            // First drivable frame: seed at full velocity so entry does not lag the cart.
            svx = vx;
            svy = vy;
            svz = vz;
            haveSmooth = true;
        } else {
            svx += (vx - svx) * velRate;
            svy += (vy - svy) * velRate;
            svz += (vz - svz) * velRate;
        }
        updateG(client, dt);
        rideSeconds += dt;
        maxSpeed = Math.max(maxSpeed, speed);
        maxHeight = Math.max(maxHeight, cy);

        pvx = svx;
        pvy = svy;
        pvz = svz;
    }

    private static void updateG(Minecraft client, double dt) {
        // Acceleration from the smoothed velocity: a central difference over two frames
        // once available, otherwise a one-frame difference.
        double ax;
        double ay;
        double az;
        // ppx..ppz hold the smoothed velocity from two frames back and pvx..pvz from one frame
        // back. This only works because update() copies svx into pvx after this call, never before
        // it.
        if (!havePrevPrev) {
            ax = (svx - pvx) / dt;
            ay = (svy - pvy) / dt;
            az = (svz - pvz) / dt;
        } else {
            double span = 2.0 * dt;
            ax = (svx - ppx) / span;
            ay = (svy - ppy) / span;
            az = (svz - ppz) / span;
        }
        // Shift the history only after both differences have read it.
        ppx = pvx;
        ppy = pvy;
        ppz = pvz;
        havePrevPrev = true;

        // Prefer the track orientation from CameraFilter; fall back to the camera
        // basis when no fresh orientation exists.
        double ux;
        double uy;
        double uz;
        double rux;
        double ruy;
        double ruz;
        double nfx;
        double nfy;
        double nfz;
        Quaterniond trackOrientation = CameraFilter.freshOrientation();
        if (trackOrientation != null) {
            AXIS.set(0, 1, 0).rotate(trackOrientation);
            ux = AXIS.x;
            uy = AXIS.y;
            uz = AXIS.z;
            AXIS.set(1, 0, 0).rotate(trackOrientation);
            rux = AXIS.x;
            ruy = AXIS.y;
            ruz = AXIS.z;
            AXIS.set(0, 0, -1).rotate(trackOrientation);
            nfx = AXIS.x;
            nfy = AXIS.y;
            nfz = AXIS.z;
        } else {
            // Fallback: camera basis (right = -left, forward = up x right).
            Vector3f up = client.gameRenderer.getMainCamera().getUpVector();
            ux = up.x();
            uy = up.y();
            uz = up.z();
            Vector3f leftBasis = client.gameRenderer.getMainCamera().getLeftVector();
            rux = -leftBasis.x();
            ruy = -leftBasis.y();
            ruz = -leftBasis.z();
            // Forward is up × right. With up (0, 1, 0) and right (1, 0, 0) this gives (0, 0, -1),
            // the same -Z forward as the track branch.
            nfx = uy * ruz - uz * ruy;
            nfy = uz * rux - ux * ruz;
            nfz = ux * ruy - uy * rux;
        }

        // Vertical g: +up reads ~1 g at rest, ~0 in freefall, ~-1 while inverted.
        double rawVg = (ax * ux + (ay + GRAVITY) * uy + az * uz) / GRAVITY;
        double latG = (ax * rux + (ay + GRAVITY) * ruy + az * ruz) / GRAVITY;
        double lonG = (ax * nfx + (ay + GRAVITY) * nfy + az * nfz) / GRAVITY;
        // Discard physically absurd readings.
        if (Math.abs(rawVg) > 12.0 || Math.abs(latG) > 12.0) return;
        TrackRoughness.sample(client.player.position(), rawVg, latG, lonG, dt);
        // -uy goes from 0 when level to 1 when the up axis points straight down. Inversion stays 0
        // until -uy reaches 0.34 and is full from 0.97.
        double rawInversion = smoothstep(-uy, INVERSION_START, INVERSION_FULL);
        double exposureRate = 1.0 - Math.exp(-dt / G_SMOOTHING);
        inversion += (rawInversion - inversion) * exposureRate;
        verticalG += (rawVg - verticalG) * exposureRate;
        lateralG += (latG - lateralG) * exposureRate;
        longitudinalG += (lonG - longitudinalG) * exposureRate;
        // Travel-direction g: felt acceleration projected on the full 3D velocity.
        double cartSpeed = Math.sqrt(svx * svx + svy * svy + svz * svz);
        double rawTravelG = 0.0;
        // Below 2 blocks/s the direction of travel is too noisy to divide by. Raw travel g is 0
        // there, so travelG decays toward 0.
        if (cartSpeed > 2.0) {
            rawTravelG = (ax * svx + (ay + GRAVITY) * svy + az * svz) / (cartSpeed * GRAVITY);
            rawTravelG = Math.max(-12.0, Math.min(12.0, rawTravelG));
        }
        travelG += (rawTravelG - travelG) * exposureRate;
        maxG = Math.max(maxG, verticalG);
        minG = Math.min(minG, verticalG);
        maxLateralG = Math.max(maxLateralG, Math.abs(lateralG));
        // Airtime is counted from the smoothed vertical g, matching airtime().
        if (verticalG < AIRTIME_G) airtimeSeconds += dt;
    }

    /** Current smoothed inversion amount, 0 upright to 1 fully inverted. */
    public static double inversion() {
        return inversion;
    }

    /**
     * Clamps t to [0, 1] and applies 3t² - 2t³. high must differ from low.
     */
    private static double smoothstep(double value, double low, double high) {
        double t = Math.max(0.0, Math.min(1.0, (value - low) / (high - low)));
        return t * t * (3.0 - 2.0 * t);
    }

    /** Smoothed side g along the right axis; ~0 on a straight. */
    public static double lateralG() {
        return lateralG;
    }

    /** Smoothed speed-changing g  (v·a)/(|v|g). */
    public static double travelG() {
        return travelG;
    }

    /** Smoothed g along the forward axis. */
    public static double longitudinalG() {
        return longitudinalG;
    }

    /** Peak |lateral g| since the last reset. */
    public static double maxLateralG() {
        return maxLateralG;
    }

    /** Whether the local player is currently riding with ride effects, or in a preview. */
    public static boolean riding() {
        return riding;
    }

    /** Smoothed ride speed in blocks/second. */
    public static double speed() {
        return speed;
    }

    /** Smoothed local velocity vector in blocks/second. */
    public static Vec3 velocity() {
        return haveSmooth ? new Vec3(svx, svy, svz) : Vec3.ZERO;
    }

    /**
     * Speed-effect intensity: eases in up to cruise speed and keeps building
     * gently through extreme speed.
     */
    public static double visualSpeedIntensity() {
        // For example, 13 blocks/s gives 0.82 × 0.5 = 0.41, 26 gives 0.82 and 90 or more gives
        // 1.0.
        double cruise = smoothstep(speed, 0.0, 26.0);
        double extreme = smoothstep(speed, 26.0, 90.0);
        return 0.82 * cruise + 0.18 * extreme;
    }

    /** Second-stage intensity for very high speeds. */
    public static double extremeSpeedIntensity() {
        return smoothstep(speed, 38.0, 90.0);
    }

    /** Smoothed ride speed in km/h. */
    public static double speedKmh() {
        // Treats one block as one metre. 1 m/s is 3.6 km/h.
        return speed * 3.6;
    }

    /** Current vertical g; below {@value AIRTIME_G} is airtime. */
    public static double verticalG() {
        return verticalG;
    }

    /** Whether the current vertical g indicates airtime. */
    public static boolean airtime() {
        return riding && verticalG < AIRTIME_G;
    }

    /** Peak smoothed ride speed since {@link #startRun()}, in km/h. */
    public static double maxSpeedKmh() {
        return maxSpeed * 3.6;
    }

    /** Peak vertical g since {@link #startRun()}. */
    public static double maxG() {
        return maxG;
    }

    /** Minimum vertical g since {@link #startRun()}. */
    public static double minG() {
        return minG;
    }

    /** Estimated airtime in seconds from below-threshold vertical g. */
    public static double airtimeSeconds() {
        return airtimeSeconds;
    }

    /** Estimated ride time in seconds since {@link #startRun()}. */
    public static double rideSeconds() {
        return rideSeconds;
    }

    /** Current camera height in blocks. */
    public static double height() {
        Minecraft client = Minecraft.getInstance();
        return client.gameRenderer == null ? 0.0 : client.gameRenderer.getMainCamera().getPosition().y;
    }
}
