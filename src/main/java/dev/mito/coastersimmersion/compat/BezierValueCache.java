package dev.mito.coastersimmersion.compat;

import com.simibubi.create.content.trains.track.BezierConnection;

import dev.silvergold.simulatedcoasters.track.CoasterPeerCurveHandleLengths;

import java.util.Map;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Caches values derived from a bezier segment's bound data (its world AABB and
 * its local frame), keyed by a signature of that data rather than by segment
 * identity, so a re-laid segment does not read a result computed for its old shape.
 */
public final class BezierValueCache {

    private static final long FNV_PRIME = 0x100000001b3L;

    private static final Map<Long, AABB[]> BOUNDS = BoundedCache.create(2048); // [input, shifted]
    private static final Map<Long, Object> FRAMES = BoundedCache.create(2048);

    private BezierValueCache() {
    }

    private static long mix(long hash, Vec3 vector) {
        // Raw bit patterns are hashed, so any coordinate change, even 0.0 versus -0.0, yields a
        // new signature.
        hash = (hash ^ Double.doubleToLongBits(vector.x)) * FNV_PRIME;
        hash = (hash ^ Double.doubleToLongBits(vector.y)) * FNV_PRIME;
        hash = (hash ^ Double.doubleToLongBits(vector.z)) * FNV_PRIME;
        return hash;
    }

    public static long signature(BezierConnection connection) {
        // FNV-1a 64-bit offset basis; vectors are folded in a fixed order.
        long hash = 0xcbf29ce484222325L;
        hash = mix(hash, connection.starts.getFirst());
        hash = mix(hash, connection.starts.getSecond());
        hash = mix(hash, connection.axes.getFirst());
        hash = mix(hash, connection.axes.getSecond());
        hash = mix(hash, connection.normals.getFirst());
        hash = mix(hash, connection.normals.getSecond());
        // Fold in the handle-length revision so changed handles do not hit old entries.
        return (hash ^ CoasterPeerCurveHandleLengths.revision()) * FNV_PRIME;
    }

    public static AABB boundsHit(BezierConnection connection, AABB input) {
        AABB[] entry = BOUNDS.get(signature(connection));
        // A hit needs both the signature and the exact input box to match; otherwise this returns
        // null and the caller recomputes.
        return (entry != null && entry[0].equals(input)) ? entry[1] : null;
    }

    public static void boundsStore(BezierConnection connection, AABB input, AABB shifted) {
        // Null results are never stored, so a null from the lookups always means a miss and a
        // failed computation is retried.
        if (shifted != null) {
            BOUNDS.put(signature(connection), new AABB[]{input, shifted});
        }
    }

    public static Object frameHit(BezierConnection connection) {
        return FRAMES.get(signature(connection));
    }

    public static void frameStore(BezierConnection connection, Object frame) {
        if (frame != null) {
            FRAMES.put(signature(connection), frame);
        }
    }
}
