// Part of the Simulated Coasters stand-in: keeps every cart on its track, once per server tick after the
// physics step. The cart goes to the nearest point of the curves whose cart bounds hold it, its velocity
// is turned along the track (same speed, same sense) and its orientation is taken from the curve's parallel
// frame. A cart that runs off the free end of a curve stops there.
package dev.silvergold.simulatedcoasters.track.cart;

import com.simibubi.create.content.trains.track.BezierConnection;
import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.system.SubLevelPhysicsSystem;
import dev.silvergold.simulatedcoasters.track.CoasterBezierBoundsCache;
import dev.silvergold.simulatedcoasters.track.CoasterBezierParallelFrame;
import dev.silvergold.simulatedcoasters.track.anchor.CoasterAnchorpointBlockEntity;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;
import org.joml.AxisAngle4d;
import org.joml.Matrix3d;
import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public final class CoasterTrackFollower {
    /** Spacing of the first, coarse search along a curve, in blocks. */
    private static final double SEARCH_STEP = 0.25;
    /** How close to t = 0 or 1 counts as the end of a curve. */
    private static final double END = 1.0e-4;
    /** How close two curve ends must be to join. */
    private static final double JOIN = 0.05;

    private CoasterTrackFollower() {
    }

    /** A point on a curve: its parameter, position (raised by the ride height), frame and distance. */
    public record TrackPoint(BezierConnection curve, double t, Vec3 point, Vec3 tangent, Vec3 normal,
            double distanceSqr) {
    }

    public static void tick(ServerLevel level) {
        List<CoasterCarts.Cart> carts = CoasterCarts.all(level);
        if (carts.isEmpty()) return;
        List<BezierConnection> curves = curves(level);
        for (CoasterCarts.Cart cart : carts) follow(cart, curves);
    }

    /** Every curve between the level's anchors, once each. */
    public static List<BezierConnection> curves(Level level) {
        List<BezierConnection> curves = new ArrayList<>();
        Set<List<BlockPos>> seen = new HashSet<>();
        for (LevelChunk chunk : new ArrayList<>(level.getChunkSource().loaded())) {
            for (BlockEntity blockEntity : chunk.getBlockEntities().values()) {
                if (!(blockEntity instanceof CoasterAnchorpointBlockEntity anchor)) continue;
                for (Map.Entry<BlockPos, BezierConnection> entry : anchor.getAnchorPeerCurvesView().entrySet()) {
                    BlockPos here = anchor.getBlockPos();
                    BlockPos peer = entry.getKey();
                    List<BlockPos> pair = here.compareTo(peer) < 0 ? List.of(here, peer) : List.of(peer, here);
                    if (seen.add(pair)) curves.add(entry.getValue());
                }
            }
        }
        return curves;
    }

    private static void follow(CoasterCarts.Cart cart, List<BezierConnection> curves) {
        Pose3d pose = cart.subLevel().logicalPose();
        Vec3 at = new Vec3(pose.position().x, pose.position().y, pose.position().z);
        TrackPoint best = null;
        for (BezierConnection curve : curves) {
            if (!CoasterBezierBoundsCache.shiftCoasterBounds(curve, curve.getBounds()).contains(at)) continue;
            TrackPoint point = nearest(curve, CoasterBezierParallelFrame.frameFor(curve), at,
                    CoasterBezierBoundsCache.RIDE_HEIGHT);
            if (best == null || point.distanceSqr() < best.distanceSqr()) best = point;
        }
        if (best == null) return; // off the track: left to physics

        RigidBodyHandle body = RigidBodyHandle.of(cart.subLevel());
        Vector3d velocity = body.getLinearVelocity(new Vector3d());
        Vector3d omega = body.getAngularVelocity(new Vector3d());
        Vector3d tangent = new Vector3d(best.tangent().x, best.tangent().y, best.tangent().z);
        double along = velocity.dot(tangent);

        Vector3d newVelocity = new Vector3d();
        boolean leavingStart = best.t() <= END && along < 0;
        boolean leavingEnd = best.t() >= 1.0 - END && along > 0;
        Vec3 end = leavingEnd ? best.curve().starts.getSecond() : best.curve().starts.getFirst();
        if (!((leavingStart || leavingEnd) && !continues(curves, best.curve(), end))) {
            newVelocity.set(tangent).mul(Math.signum(along) * velocity.length());
        }

        pose.position().set(best.point().x, best.point().y, best.point().z);
        if (cart.forward.dot(tangent) < 0) tangent.negate();
        cart.forward.set(tangent);
        Quaterniond previous = new Quaterniond(pose.orientation());
        pose.orientation().set(orientation(tangent, best.normal()));
        Vector3d newOmega = turnRate(previous, pose.orientation());

        Vector3d linearChange = newVelocity.sub(velocity);
        Vector3d angularChange = newOmega.sub(omega);
        if (linearChange.lengthSquared() > 1.0e-18 || angularChange.lengthSquared() > 1.0e-18) {
            body.addLinearAndAngularVelocity(linearChange, angularChange);
        }
    }

    private static boolean continues(List<BezierConnection> curves, BezierConnection from, Vec3 end) {
        for (BezierConnection curve : curves) {
            if (curve == from) continue;
            if (curve.starts.getFirst().distanceTo(end) < JOIN || curve.starts.getSecond().distanceTo(end) < JOIN) {
                return true;
            }
        }
        return false;
    }

    /**
     * The point of the curve, raised by {@code height} along the frame's normal, nearest to {@code target}:
     * a coarse search over the curve, then a golden-section search around the best sample.
     */
    public static TrackPoint nearest(BezierConnection curve, CoasterBezierParallelFrame frame, Vec3 target,
            double height) {
        int samples = Math.max(16, (int) Math.ceil(curve.getLength() / SEARCH_STEP));
        int bestIndex = 0;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i <= samples; i++) {
            double distance = raised(curve, frame, (double) i / samples, height).distanceToSqr(target);
            if (distance < bestDistance) {
                bestDistance = distance;
                bestIndex = i;
            }
        }
        double low = Math.max(0, bestIndex - 1) / (double) samples;
        double high = Math.min(samples, bestIndex + 1) / (double) samples;
        double ratio = (Math.sqrt(5) - 1) / 2;
        for (int i = 0; i < 40; i++) {
            double a = high - ratio * (high - low);
            double b = low + ratio * (high - low);
            if (raised(curve, frame, a, height).distanceToSqr(target) <= raised(curve, frame, b, height).distanceToSqr(target)) {
                high = b;
            } else {
                low = a;
            }
        }
        double t = (low + high) / 2;
        if (t < END) t = 0;
        if (t > 1 - END) t = 1;
        Vec3 point = raised(curve, frame, t, height);
        return new TrackPoint(curve, t, point, frame.tangent(t), frame.normal(t), point.distanceToSqr(target));
    }

    private static Vec3 raised(BezierConnection curve, CoasterBezierParallelFrame frame, double t, double height) {
        Vec3 point = curve.getPosition(t);
        return height == 0 ? point : point.add(frame.normal(t).scale(height));
    }

    /** The rotation that takes the cart's local +Z to {@code forward} and +Y to {@code up}. */
    public static Quaterniond orientation(Vector3dc forward, Vec3 up) {
        Vector3d z = new Vector3d(forward).normalize();
        Vector3d y = new Vector3d(up.x, up.y, up.z);
        y.fma(-y.dot(z), z).normalize();
        Vector3d x = new Vector3d(y).cross(z).normalize();
        return new Quaterniond().setFromNormalized(new Matrix3d(x, y, z)).normalize();
    }

    /** The world angular velocity that turns {@code from} into {@code to} in one tick. */
    private static Vector3d turnRate(Quaterniond from, Quaterniond to) {
        Quaterniond delta = new Quaterniond(to).mul(new Quaterniond(from).conjugate());
        if (delta.w < 0) delta.set(-delta.x, -delta.y, -delta.z, -delta.w);
        AxisAngle4d turn = new AxisAngle4d().set(delta);
        if (Math.abs(turn.angle) < 1.0e-12) return new Vector3d();
        return new Vector3d(turn.x, turn.y, turn.z).normalize().mul(turn.angle / SubLevelPhysicsSystem.TIME_STEP);
    }
}
