package dev.mito.coastersimmersion.content.spin;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.joml.Vector3d;

/**
 * Velocity-based cart spin for the bearing's world axis. {@link #spin} moves a sub-level's angular
 * velocity component along that axis toward a target, leaves it alone once already there, and leaves
 * all other angular/linear motion untouched.
 */
public final class CartSpinner {

    private CartSpinner() {}

    /** Per-thread scratch {angular, delta, zero} so the per-tick apply allocates nothing. */
    private static final ThreadLocal<Vector3d[]> BUFFERS = ThreadLocal.withInitial(() -> new Vector3d[] {
        new Vector3d(), new Vector3d(), new Vector3d()
    });

    /**
     * Drives every sub-level within {@code radius} of {@code pos} toward {@code targetOmega} (rad/s
     * about the world {@code axis}), changing it by at most {@code rampRpm * dtSeconds} per call.
     * Returns how many were touched.
     */
    public static int spin(ServerLevel level, BlockPos pos, double radius, Vector3d axis,
                           double targetOmega, double rampRpm, double dtSeconds) {
        BoundingBox3d box = new BoundingBox3d(
            pos.getX() + 0.5 - radius, pos.getY() + 0.5 - radius, pos.getZ() + 0.5 - radius,
            pos.getX() + 0.5 + radius, pos.getY() + 0.5 + radius, pos.getZ() + 0.5 + radius);
        int count = 0;
        for (SubLevel subLevel : Sable.HELPER.getAllIntersecting(level, box)) {
            if (!(subLevel instanceof ServerSubLevel ssl)) continue;
            RigidBodyHandle rb = RigidBodyHandle.of(ssl);
            if (rb == null || !rb.isValid()) continue;
            if (apply(rb, axis, targetOmega, rampRpm, dtSeconds)) count++;
        }
        return count;
    }

    private static boolean apply(RigidBodyHandle rb, Vector3d axis,
                                 double targetOmega, double rampRpm, double dtSeconds) {
        Vector3d[] buffers = BUFFERS.get();
        Vector3d angular = buffers[0];
        Vector3d delta = buffers[1];
        Vector3d zeroLinear = buffers[2].zero();

        rb.getAngularVelocity(angular);
        double current = angular.dot(axis);
        double gap = targetOmega - current;
        if (Math.abs(gap) < 1e-4) return false;

        double max = rampRpm * dtSeconds;
        double step = Math.abs(gap) > max ? Math.signum(gap) * max : gap;

        delta.set(axis).mul(step);
        rb.addLinearAndAngularVelocity(zeroLinear, delta);
        return true;
    }
}
