// Stand-in for Simulated Coasters' CoasterBezierParallelFrame: a rotation-minimising (parallel transport)
// frame along a track curve, sampled about every quarter block: the unit tangent and the up normal at each
// sample. The normal starts as the curve's first end normal and is carried along without twisting; any
// difference to the second end normal (banking) is spread evenly along the curve. Cached per curve.
package dev.silvergold.simulatedcoasters.track;

import com.simibubi.create.content.trains.track.BezierConnection;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaterniond;
import org.joml.Vector3d;

public final class CoasterBezierParallelFrame {
    private static final double STEP = 0.25;

    @SuppressWarnings("rawtypes")
    private static Map CACHE = new HashMap<>();

    private final Vector3d[] tangents;
    private final Vector3d[] normals;

    private CoasterBezierParallelFrame(Vector3d[] tangents, Vector3d[] normals) {
        this.tangents = tangents;
        this.normals = normals;
    }

    @SuppressWarnings("unchecked")
    public static CoasterBezierParallelFrame frameFor(BezierConnection connection) {
        Object cached = CACHE.get(connection);
        if (cached instanceof CoasterBezierParallelFrame frame) return frame;
        CoasterBezierParallelFrame frame = compute(connection);
        CACHE.put(connection, frame);
        return frame;
    }

    /** How many frames are kept, and in what kind of map (for the host's `carts`). */
    public static String cacheSummary() {
        return CACHE.size() + " (" + CACHE.getClass().getSimpleName() + ")";
    }

    private static CoasterBezierParallelFrame compute(BezierConnection connection) {
        int n = Math.max(8, (int) Math.ceil(connection.getLength() / STEP));
        Vector3d chord = vector(connection.starts.getSecond().subtract(connection.starts.getFirst()));
        Vector3d[] tangents = new Vector3d[n + 1];
        Vector3d[] normals = new Vector3d[n + 1];
        for (int i = 0; i <= n; i++) {
            Vector3d tangent = vector(connection.getDerivative((double) i / n));
            tangents[i] = tangent.lengthSquared() < 1.0e-12 ? new Vector3d(chord).normalize() : tangent.normalize();
        }

        normals[0] = perpendicular(vector(connection.normals.getFirst()), tangents[0]);
        for (int i = 1; i <= n; i++) {
            Quaterniond carry = new Quaterniond().rotationTo(tangents[i - 1], tangents[i]);
            normals[i] = perpendicular(carry.transform(new Vector3d(normals[i - 1])), tangents[i]);
        }

        // Spread the twist that is left at the far end over the whole curve.
        Vector3d target = perpendicular(vector(connection.normals.getSecond()), tangents[n]);
        double twist = Math.atan2(new Vector3d(normals[n]).cross(target).dot(tangents[n]), normals[n].dot(target));
        if (Math.abs(twist) > 1.0e-9) {
            for (int i = 1; i <= n; i++) {
                Vector3d axis = tangents[i];
                new Quaterniond().fromAxisAngleRad(axis.x, axis.y, axis.z, twist * i / n).transform(normals[i]);
            }
        }
        return new CoasterBezierParallelFrame(tangents, normals);
    }

    /** The unit tangent (direction of increasing t) at parameter t. */
    public Vec3 tangent(double t) {
        Vector3d tangent = interpolate(tangents, t).normalize();
        return new Vec3(tangent.x, tangent.y, tangent.z);
    }

    /** The unit up normal at parameter t, square to the tangent. */
    public Vec3 normal(double t) {
        Vector3d normal = perpendicular(interpolate(normals, t), interpolate(tangents, t).normalize());
        return new Vec3(normal.x, normal.y, normal.z);
    }

    private static Vector3d interpolate(Vector3d[] samples, double t) {
        int n = samples.length - 1;
        double at = Math.max(0.0, Math.min(1.0, t)) * n;
        int i = Math.min(n - 1, (int) Math.floor(at));
        return new Vector3d(samples[i]).lerp(samples[i + 1], at - i);
    }

    /** The part of v square to the unit vector axis, normalised (some square direction if v has none). */
    private static Vector3d perpendicular(Vector3d v, Vector3d axis) {
        Vector3d result = new Vector3d(v).fma(-v.dot(axis), axis);
        if (result.lengthSquared() < 1.0e-12) {
            Vector3d helper = Math.abs(axis.y) < 0.9 ? new Vector3d(0, 1, 0) : new Vector3d(1, 0, 0);
            result.set(helper).fma(-helper.dot(axis), axis);
        }
        return result.normalize();
    }

    private static Vector3d vector(Vec3 vec) {
        return new Vector3d(vec.x, vec.y, vec.z);
    }
}
