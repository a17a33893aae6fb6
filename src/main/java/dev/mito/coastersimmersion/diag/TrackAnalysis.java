package dev.mito.coastersimmersion.diag;

import dev.mito.coastersimmersion.content.drive.TrackCurves;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Finds rough spots by reading the track geometry directly instead of watching a train drive it.
 *
 * <p>Each point is rated with an estimated jerk: the rate of change of curvature at a speed derived
 * from the drop below the highest point of its run.
 */
public final class TrackAnalysis {
    private static final double GRAVITY = 32.0;

    /** Assumed speed at the crest of a run. */
    private static final double CREST_SPEED = 6.0;

    /** Segments shorter than this are ignored. */
    private static final double MIN_SEGMENT = 0.05;

    /** Maximum number of spots returned. */
    private static final int MAX_RESULTS = 24;

    /** Merge radius, measured from a candidate to spots already kept. */
    private static final double MERGE_DISTANCE = 3.0;

    /** Upper bound on the number of area reads during one collection. */
    private static final int MAX_QUERIES = 128;

    /** One seed per this many blocks of path. */
    private static final double SEED_SPACING = 24.0;

    /** A run whose start or end is this close to a kept run counts as connected. */
    private static final double JOIN_TOLERANCE = 1.5;

    public record Result(List<TrackRoughness.Spot> spots, int points, double length, int runs) {}

    private TrackAnalysis() {}

    /**
     * Gather the runs connected to the one nearest the start position, following them across
     * repeated area reads seeded along each accepted run.
     */
    private static List<TrackCurves.Run> collect(Level level, BlockPos start, double max) {
        TrackCurves.Run first = TrackCurves.nearest(level, start, max);
        if (first == null) return List.of();

        List<TrackCurves.Run> kept = new ArrayList<>();
        kept.add(first);
        Set<String> seen = new HashSet<>();
        seen.add(identity(first));

        Set<Long> done = new HashSet<>();
        Deque<BlockPos> seeds = new ArrayDeque<>();
        addSeeds(first, seeds);

        // Grid cell size; each cell is read at most once.
        int cell = (int) Math.max(8, max * 0.5);

        // Reads overlap whenever the radius exceeds the cell size, so a run is often found twice.
        // After MAX_QUERIES reads, remaining seeds are dropped and farther track is left out.
        int queries = 0;
        while (!seeds.isEmpty() && queries < MAX_QUERIES) {
            BlockPos seed = seeds.poll();

            long cellKey = (long) Math.floorDiv(seed.getX(), cell) << 42
                         ^ (long) Math.floorDiv(seed.getY(), cell) << 21
                         ^  Math.floorDiv(seed.getZ(), cell);
            if (!done.add(cellKey)) continue;

            queries++;
            List<TrackCurves.Run> found = TrackCurves.around(level, seed, max);

            // Iterate to a fixed point: a run accepted late in a pass may connect one seen earlier.
            boolean changed = true;
            while (changed) {
                changed = false;
                for (TrackCurves.Run run : found) {
                    // identity and touches read the first and last point, so empty runs must be
                    // skipped first.
                    if (run.points().isEmpty()) continue;
                    if (seen.contains(identity(run))) continue;
                    if (!touches(kept, run)) continue;

                    kept.add(run);
                    seen.add(identity(run));
                    addSeeds(run, seeds);
                    changed = true;
                }
            }
        }
        return kept;
    }

    /**
     * Only the candidate's two ends are tested, against the whole of each kept run, so a run
     * branching off the middle of a kept run still joins.
     */
    private static boolean touches(List<TrackCurves.Run> kept, TrackCurves.Run run) {
        List<Vec3> p = run.points();
        List<Vec3> ends = List.of(p.get(0), p.get(p.size() - 1));
        for (TrackCurves.Run k : kept) {
            for (Vec3 e : ends) {
                if (TrackCurves.distanceTo(k, e) <= JOIN_TOLERANCE) return true;
            }
        }
        return false;
    }

    private static void addSeeds(TrackCurves.Run run, Deque<BlockPos> out) {
        List<Vec3> p = run.points();
        // The first and last points are always seeded. On a 60-block run sampled every block,
        // seeds fall at 0, 24, 48 and 60.
        double since = SEED_SPACING;
        for (int i = 0; i < p.size(); i++) {
            if (i > 0) since += p.get(i).distanceTo(p.get(i - 1));
            if (i == 0 || i == p.size() - 1 || since >= SEED_SPACING) {
                since = 0.0;
                Vec3 v = p.get(i);
                out.add(BlockPos.containing(v.x, v.y, v.z));
            }
        }
    }

    /** Cheap fingerprint for de-duplication: endpoints and point count. */
    private static String identity(TrackCurves.Run run) {
        List<Vec3> p = run.points();
        Vec3 a = p.get(0);
        Vec3 b = p.get(p.size() - 1);
        return String.format(Locale.ROOT, "%.1f,%.1f,%.1f/%.1f,%.1f,%.1f/%d",
                a.x, a.y, a.z, b.x, b.y, b.z, p.size());
    }

    /**
     * Scan every connected run for spots with a high estimated jerk.
     *
     * @param around position to start from; the nearest run within the radius is used
     * @param radius search radius for each area read
     */
    public static Result analyse(Level level, BlockPos around, double radius) {
        List<TrackCurves.Run> runs = collect(level, around, radius);
        List<TrackRoughness.Spot> found = new ArrayList<>();
        int points = 0;
        double length = 0;

        for (TrackCurves.Run run : runs) {
            List<Vec3> path = run.points();
            points += path.size();
            length += pathLength(path);
            scan(path, found);
        }

        // Sorted worst first before trimming, so the strongest 24 remain.
        found.sort((a, b) -> Double.compare(b.jerk(), a.jerk()));
        while (found.size() > MAX_RESULTS) found.remove(found.size() - 1);

        return new Result(found, points, length, runs.size());
    }

    private static double pathLength(List<Vec3> path) {
        double length = 0;
        for (int i = 1; i < path.size(); i++) length += path.get(i).distanceTo(path.get(i - 1));
        return length;
    }

    private static void scan(List<Vec3> path, List<TrackRoughness.Spot> out) {
        if (path.size() < 5) return;

        // Top of this run; speed at each point is derived from the drop below it.
        double crest = Double.NEGATIVE_INFINITY;
        for (Vec3 p : path) crest = Math.max(crest, p.y);

        // Precompute curvature along the path, since it is needed one step either side of each point.
        int n = path.size();
        double[] kappa = new double[n];
        for (int i = 1; i < n - 1; i++) {
            kappa[i] = menger(path.get(i - 1), path.get(i), path.get(i + 1));
        }
        kappa[0] = kappa[1];
        kappa[n - 1] = kappa[n - 2];

        for (int i = 1; i < n - 1; i++) {
            double arc = path.get(i + 1).distanceTo(path.get(i - 1)) * 0.5;
            if (arc < MIN_SEGMENT) continue;

            // Jerk estimate: rate of change of curvature along the path, times speed cubed.
            double dKappa = Math.abs(kappa[i + 1] - kappa[i - 1]) / (arc * 2.0);

            double dropBelowCrest = Math.max(0, crest - path.get(i).y);
            // Energy balance from the crest speed: a 10-block drop gives sqrt(36 + 640) = 26.
            double speed = Math.sqrt(CREST_SPEED * CREST_SPEED + 2 * GRAVITY * dropBelowCrest);

            // At speed 26 this is about 549 times dKappa, so a change above roughly 0.011 per
            // block reaches the rough threshold of 6.
            double jerk = speed * speed * speed * dKappa / GRAVITY;
            if (jerk < roughThreshold()) continue;

            merge(out, path.get(i), jerk);
        }
    }

    /**
     * Curvature is the reciprocal of the circle through the three points; for (0,0,0), (1,0,0),
     * (1,1,0) it is 2 / (1 * 1 * 1.414) ≈ 1.41. Nearly coincident points give 0 instead of a huge
     * value.
     */
    private static double menger(Vec3 a, Vec3 b, Vec3 c) {
        Vec3 ab = b.subtract(a);
        Vec3 bc = c.subtract(b);
        double l1 = ab.length(), l2 = bc.length(), l3 = c.subtract(a).length();
        if (l1 < MIN_SEGMENT || l2 < MIN_SEGMENT || l3 < MIN_SEGMENT) return 0;
        double twiceArea = ab.cross(bc).length();
        return 2.0 * twiceArea / (l1 * l2 * l3); // == 4 * area / product, since the cross product's length is twice the area
    }

    /** Same threshold as a rough spot during a ride. */
    private static double roughThreshold() {
        return TrackRoughness.ROUGH;
    }

    /**
     * A stronger candidate replaces the kept spot and moves it, so which spots merge depends on
     * scan order. Spots from different runs merge too.
     */
    private static void merge(List<TrackRoughness.Spot> out, Vec3 where, double jerk) {
        for (int i = 0; i < out.size(); i++) {
            if (out.get(i).where().distanceToSqr(where) < MERGE_DISTANCE * MERGE_DISTANCE) {
                if (jerk > out.get(i).jerk()) out.set(i, new TrackRoughness.Spot(where, jerk));
                return;
            }
        }
        out.add(new TrackRoughness.Spot(where, jerk));
    }
}
