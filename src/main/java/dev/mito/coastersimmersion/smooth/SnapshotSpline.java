/*
 * Pulls a pose toward a smoothed curve through four consecutive snapshot poses, starting from
 * whatever position and orientation dest already holds. For position, the two middle points are
 * first nudged toward their neighbours' midpoint, then a Catmull-Rom curve is evaluated at t and
 * dest moves toward it by the clamped strength. For orientation, the middle pair and the outer
 * pair are each slerped at t, the middle result is bent toward the outer one, and dest slerps
 * toward that. Per-thread scratch objects hold every intermediate value.
 */
package dev.mito.coastersimmersion.smooth;

import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.companion.math.Pose3dc;

import org.joml.Quaterniond;
import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public final class SnapshotSpline {
    private SnapshotSpline() {
    }

    /**
     * Each thread reuses one set of scratch vectors and quaternions, so a call allocates nothing.
     */
    private static final ThreadLocal<Scratch> SCRATCH = ThreadLocal.withInitial(() -> new Scratch(new Vector3d(),
            new Vector3d(), new Vector3d(), new Vector3d(), new Vector3d(), new Vector3d(), new Quaterniond(),
            new Quaterniond(), new Quaterniond()));

    public static long applied;
    public static long stretched;
    public static long fallbacks;

    public static void sample(final Pose3dc before, final Pose3dc current, final Pose3dc next,
                              final Pose3dc after, final double t, final Pose3d dest,
                              final double strength) {
        final double smoothing = Math.max(0.0, Math.min(1.0, strength));
        // A strength of zero or less leaves dest unchanged.
        if (smoothing <= 0.0) return;
        final double u = Math.max(0.0, Math.min(1.0, t));

        final Scratch s = SCRATCH.get();
        s.p0().set(before.position());
        s.p1().set(current.position());
        s.p2().set(next.position());
        s.p3().set(after.position());
        // raw keeps the unsmoothed current position, because the next line overwrites p1 and p2's
        // smoothing must use the original neighbour.
        s.raw().set(s.p1());
        smoothControlPoint(s.p1(), s.p0(), s.p2(), smoothing);
        smoothControlPoint(s.p2(), s.raw(), s.p3(), smoothing);
        dest.position().lerp(s.curve().set(catmullRom(s.p0().x, s.p1().x, s.p2().x, s.p3().x, u),
                catmullRom(s.p0().y, s.p1().y, s.p2().y, s.p3().y, u),
                catmullRom(s.p0().z, s.p1().z, s.p2().z, s.p3().z, u)), smoothing);

        final Quaterniond inner = s.inner();
        final Quaterniond outer = s.outer();
        final Quaterniond temp = s.temp();
        inner.set(current.orientation());
        align(inner, next.orientation(), temp);
        inner.slerp(temp, u);
        outer.set(before.orientation());
        align(outer, after.orientation(), temp);
        outer.slerp(temp, u);

        // Blend the middle segment toward the outer arc; the weight vanishes at the
        // control poses, so the exact snapshots are still reached.
        final double weight = 2.0 * u * (1.0 - u);
        align(inner, outer, temp);
        // At u = 0.5 the weight is 0.5, so the middle rotation moves a quarter of the way toward
        // the outer arc.
        inner.slerp(temp, weight * 0.5);

        align(dest.orientation(), inner, temp);
        dest.orientation().slerp(temp, smoothing).normalize();
        // The rotation point and scale are copied from current, not interpolated.
        dest.rotationPoint().set(current.rotationPoint());
        dest.scale().set(current.scale());
    }

    private static void smoothControlPoint(final Vector3d point, final Vector3dc before,
                                           final Vector3dc after, final double strength) {
        // Example: point 0 with neighbours 0 and 4 at strength 1 gives midpoint 2 and factor 0.5,
        // so the point moves to 1.
        final double factor = strength * 0.5;
        point.set(point.x + (0.5 * (before.x() + after.x()) - point.x) * factor,
                point.y + (0.5 * (before.y() + after.y()) - point.y) * factor,
                point.z + (0.5 * (before.z() + after.z()) - point.z) * factor);
    }

    /**
     * q and -q give the same rotation, so flipping source onto the same hemisphere as reference
     * makes a later slerp take the shorter arc.
     */
    private static void align(final Quaterniond reference, final Quaterniondc source,
                              final Quaterniond dest) {
        dest.set(source);
        if (reference.dot(dest) < 0) {
            dest.set(-dest.x, -dest.y, -dest.z, -dest.w);
        }
    }

    private static double catmullRom(final double p0, final double p1, final double p2,
                                     final double p3, final double t) {
        final double t2 = t * t;
        final double t3 = t2 * t;
        // Returns p1 at t = 0 and p2 at t = 1; p0 and p3 only shape the tangents.
        return 0.5 * ((2.0 * p1)
                + (-p0 + p2) * t
                + (2.0 * p0 - 5.0 * p1 + 4.0 * p2 - p3) * t2
                + (-p0 + 3.0 * p1 - 3.0 * p2 + p3) * t3);
    }

    private record Scratch(Vector3d p0, Vector3d p1, Vector3d p2, Vector3d p3, Vector3d raw,
                           Vector3d curve, Quaterniond inner, Quaterniond outer,
                           Quaterniond temp) {
    }
}
