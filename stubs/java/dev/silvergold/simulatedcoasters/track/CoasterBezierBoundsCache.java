// Stand-in for Simulated Coasters' CoasterBezierBoundsCache: a curve's bounds moved up to where the carts
// riding it are and grown to hold them, cached per curve and input box.
package dev.silvergold.simulatedcoasters.track;

import com.simibubi.create.content.trains.track.BezierConnection;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class CoasterBezierBoundsCache {
    /** How far above the rail a cart's centre rides, along the track's up normal. */
    public static final double RIDE_HEIGHT = 1.0;
    /** Room around the riding cart. */
    private static final double MARGIN = 1.0;

    @SuppressWarnings("rawtypes")
    private static Map SHIFTED_BOUNDS = new HashMap<>();

    private CoasterBezierBoundsCache() {
    }

    /** How many boxes are kept, and in what kind of map (for the host's `carts`). */
    public static String cacheSummary() {
        return SHIFTED_BOUNDS.size() + " (" + SHIFTED_BOUNDS.getClass().getSimpleName() + ")";
    }

    private record Key(BezierConnection connection, AABB bounds, int revision) {
    }

    /** The box in which carts riding the curve lie, given the curve's own bounds. */
    @SuppressWarnings("unchecked")
    public static AABB shiftCoasterBounds(BezierConnection connection, AABB bounds) {
        Key key = new Key(connection, bounds, CoasterPeerCurveHandleLengths.revision());
        Object cached = SHIFTED_BOUNDS.get(key);
        if (cached instanceof AABB hit) return hit;
        Vec3 up = connection.normals.getFirst().add(connection.normals.getSecond());
        up = up.lengthSqr() < 1.0e-9 ? new Vec3(0, 1, 0) : up.normalize();
        Vec3 lift = up.scale(RIDE_HEIGHT);
        AABB shifted = bounds.move(lift.x, lift.y, lift.z).minmax(bounds).inflate(MARGIN);
        SHIFTED_BOUNDS.put(key, shifted);
        return shifted;
    }
}
