package dev.mito.coastersimmersion.content.drive;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Locates the rail nearest to a position.
 *
 * <p>Track curve points are preferred; when none are found, the nearest track
 * block within {@link #RADIUS} is used instead.</p>
 */
public final class TrackFinder {

    /** Half side of the search cube around the origin. */
    private static final int RADIUS = 6;

    private TrackFinder() {}

    /**
     * The block under the nearest track curve point to {@code origin}, else the
     * nearest track block, or {@code null} when there is none close by.
     */
    public static BlockPos nearest(Level level, BlockPos origin) {
        // Curve points are checked first; the block scan runs only when none are found.
        BlockPos onCurve = nearestOnCurve(level, origin);
        return onCurve != null ? onCurve : nearestBlock(level, origin);
    }

    /** Samples track curves near the origin and returns the block under the closest point. */
    private static BlockPos nearestOnCurve(Level level, BlockPos origin) {
        try {
            List<TrackCurves.Run> runs = TrackCurves.around(level, origin, RADIUS);
            Vec3 from = Vec3.atCenterOf(origin);
            Vec3 nearest = null;
            double best = Double.MAX_VALUE;

            for (TrackCurves.Run run : runs) {
                // Every point counts here, including the first of each run.
                for (Vec3 point : run.points()) {
                    double distance = point.distanceToSqr(from);
                    if (distance < best) {
                        best = distance;
                        nearest = point;
                    }
                }
            }

            // containing floors each coordinate, giving the block the point lies in.
            return nearest == null ? null : BlockPos.containing(nearest);
        } catch (Throwable error) {
            // Fall back to the block scan.
            return null;
        }
    }

    private static BlockPos nearestBlock(Level level, BlockPos origin) {
        BlockPos nearest = null;
        double best = Double.MAX_VALUE;
        // Scans 13 x 13 x 13 = 2197 blocks per call.
        for (BlockPos candidate : BlockPos.betweenClosed(
                origin.offset(-RADIUS, -RADIUS, -RADIUS), origin.offset(RADIUS, RADIUS, RADIUS))) {
            BlockState state = level.getBlockState(candidate);
            if (!isTrack(state)) continue;
            // Only a strictly closer block replaces the best, so ties keep the first one scanned.
            double distance = candidate.distSqr(origin);
            if (distance < best) {
                best = distance;
                // betweenClosed reuses one mutable position, so the match is copied before the
                // loop moves it.
                nearest = candidate.immutable();
            }
        }
        return nearest;
    }

    /** Whether the block is Create's track or a track/anchor block from a coaster mod. */
    public static boolean isTrack(BlockState state) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        if (id == null) return false;
        String namespace = id.getNamespace();
        String path = id.getPath();
        // In Create's namespace only the block named exactly "track" counts.
        if (namespace.equals("create")) return path.equals("track");
        boolean coasterMod = namespace.equals("simulatedcoasters")
                || namespace.contains("coaster");
        return coasterMod && (path.contains("track") || path.contains("anchor"));
    }
}
