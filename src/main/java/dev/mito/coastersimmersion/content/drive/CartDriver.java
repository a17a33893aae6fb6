package dev.mito.coastersimmersion.content.drive;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;

/**
 * Drives coasters that are within range of a {@link CoasterDriveBlockEntity}.
 *
 * <p>Carts are found as rigid-body sub-levels inside a box around the driver.
 * When a non-empty {@link List} of track runs is passed, only carts whose
 * position lies within {@link #TRACK_TOLERANCE} of that track are driven.
 * Passing {@code null} or an empty list disables this gate and treats every
 * cart in the box as a rider.</p>
 *
 * <p>The push is applied as a change of the body's linear velocity along the
 * chosen direction.</p>
 */
public final class CartDriver {

    /**
     * At or below this speed a cart counts as stationary: its velocity gives no
     * direction, and a pushing mode gives it at least {@link #KICK}.
     */
    private static final double MIN_SPEED = 0.05;

    /** Smallest velocity change a pushing mode gives a stationary cart. */
    private static final double KICK = 0.35;

    /** Per-thread scratch vectors (velocity, push, zero angular velocity). */
    private static final ThreadLocal<Vector3d[]> BUFFERS =
            ThreadLocal.withInitial(() -> new Vector3d[]{new Vector3d(), new Vector3d(), new Vector3d()});

    /** How far, in blocks, a coaster may sit from the track and still count as on it. */
    private static final double TRACK_TOLERANCE = 2.5;

    private CartDriver() {}

    /**
     * Pushes every coaster within {@code range} blocks of {@code center} toward
     * the speed the given mode asks for.
     *
     * @param forward  unit vector along the track — used as the push direction when
     *                 the cart has no usable speed, and as the axis for fixed directions
     * @param seconds  the time step the rate is applied over
     * @param minTrigger carts slower than this are left alone
     * @param maxTrigger carts faster than this are left alone
     * @param loop     the track the driver acts on, or {@code null}/empty to skip the gate
     * @return how many coasters were moved
     */
    public static int drive(ServerLevel level, BlockPos center, double range, DriveMode mode,
                            double targetSpeed, double rate, Vector3d forward, double seconds,
                            DriveDirection direction, double minTrigger, double maxTrigger,
                            List<TrackCurves.Run> loop) {
        // Cube of half side range around the block centre; range 3 spans 6 blocks per axis, giving
        // no rail test of its own.
        BoundingBox3d box = new BoundingBox3d(
                center.getX() + 0.5 - range, center.getY() + 0.5 - range, center.getZ() + 0.5 - range,
                center.getX() + 0.5 + range, center.getY() + 0.5 + range, center.getZ() + 0.5 + range
        );

        int moved = 0;
        // Every sub-level touching the box is a candidate; the track gate and trigger window
        // filter them further.
        for (SubLevel subLevel : Sable.HELPER.getAllIntersecting(level, box)) {
            // RigidBodyHandle.of is only given a ServerSubLevel, so any other sub-level is
            // skipped.
            if (!(subLevel instanceof ServerSubLevel serverSubLevel)) continue;
            RigidBodyHandle body = RigidBodyHandle.of(serverSubLevel);
            if (body == null || !body.isValid()) continue;
            // A cart close to the driver but off the track is not driven.
            if (loop != null && !loop.isEmpty() && !onTrack(loop, serverSubLevel)) continue;
            // Counts only carts whose velocity was changed, plus stopped carts that STOP keeps
            // holding.
            if (apply(body, mode, targetSpeed, rate, forward, seconds, direction, minTrigger, maxTrigger)) moved++;
        }
        return moved;
    }

    /** Whether the coaster's position lies within {@link #TRACK_TOLERANCE} of {@code loop}. */
    private static boolean onTrack(List<TrackCurves.Run> loop, ServerSubLevel coaster) {
        Pose3d pose = coaster.logicalPose();
        Vec3 point = new Vec3(pose.position().x(), pose.position().y(), pose.position().z());
        return TrackCurves.distanceTo(loop, point) <= TRACK_TOLERANCE;
    }

    /**
     * Brakes/launches one coaster. Without a fixed axis its direction of travel is
     * taken from its own velocity; with too little motion to call a direction, or
     * with a fixed axis, {@code forward} is used instead.
     *
     * @return whether a velocity change was applied
     */
    private static boolean apply(RigidBodyHandle body, DriveMode mode, double targetSpeed, double rate,
                                 Vector3d forward, double seconds, DriveDirection direction,
                                 double minTrigger, double maxTrigger) {
        // Scratch vectors are reused per thread, so no vectors are allocated per cart; every use
        // overwrites them first.
        Vector3d[] buffers = BUFFERS.get();
        Vector3d velocity = buffers[0];
        Vector3d push = buffers[1];
        // Zero angular part so the call below changes linear velocity only and leaves rotation
        // alone.
        Vector3d omega = buffers[2].zero();

        body.getLinearVelocity(velocity);
        double speed = velocity.length();
        // Outside the trigger window the cart is left alone.
        if (speed < minTrigger || speed > maxTrigger) return false;

        // A fixed direction (or reverse mode) pushes along the signed placed axis;
        // otherwise the cart's own direction of travel is used.
        boolean fixedAxis = direction.fixed() || mode == DriveMode.REVERSE;
        // At or below MIN_SPEED the velocity direction is noise, so forward is used even without a
        // fixed axis.
        push.set(!fixedAxis && speed > MIN_SPEED ? velocity : forward);
        if (fixedAxis) push.mul(direction.sign());
        // A zero forward or a zero sign leaves nothing to normalize; normalizing a zero vector
        // would fill it with NaN.
        if (push.lengthSquared() < 1e-9) return false;
        push.normalize();

        // Signed speed along the push axis; it equals speed when the axis came from the velocity
        // itself.
        double along = velocity.dot(push);

        // The speed this mode wants, then the change needed to reach it.
        double wanted = desiredSpeed(mode, along, targetSpeed);
        // Positive delta speeds the cart up along the axis, negative slows it or drives it
        // backward.
        double delta = wanted - along;
        // A cart already stopped by STOP is still held by it.
        if (Math.abs(delta) < 1e-4) return mode == DriveMode.STOP;

        // Largest change allowed this step; rate 14 over 0.05 s gives 0.7 per call.
        double maxImpulse = rate * seconds;
        // Clamps the change to the step limit and keeps its sign; delta -2 with limit 0.7 gives
        // -0.7.
        double impulse = Math.abs(delta) > maxImpulse ? Math.signum(delta) * maxImpulse : delta;

        // A stationary cart in a pushing mode gets at least a minimum kick.
        if (speed <= MIN_SPEED && mode.pushes()) {
            if (Math.abs(impulse) < KICK) {
                // The kick follows the impulse sign; 0.2 becomes 0.35, -0.1 becomes -0.35, and a
                // zero impulse kicks forward.
                impulse = Math.signum(impulse == 0 ? 1 : impulse) * KICK;
            }
        }

        push.mul(impulse);
        body.addLinearAndAngularVelocity(push, omega);
        return true;
    }

    /**
     * The along-track speed each mode aims for.
     *
     * <ul>
     *   <li>{@code LAUNCH} — never slower than the target: pushes up to it, leaves a faster cart alone</li>
     *   <li>{@code TRIM} — never faster than the target: only ever removes speed</li>
     *   <li>{@code HOLD} — pins the speed to the target whatever the cart was doing</li>
     *   <li>{@code STOP} — commands zero along-track speed</li>
     *   <li>{@code REVERSE} — commands the target speed along the opposite signed axis</li>
     * </ul>
     */
    private static double desiredSpeed(DriveMode mode, double along, double targetSpeed) {
        // The switch covers every mode, so a new DriveMode needs a case here before this compiles.
        return switch (mode) {
            // A cart already faster than the target gives delta 0, so apply reports no change for
            // it.
            case LAUNCH -> Math.max(along, targetSpeed);
            case TRIM -> Math.min(along, targetSpeed);
            case HOLD -> targetSpeed;
            case STOP -> 0;
            case REVERSE -> -targetSpeed;
        };
    }
}
