package dev.mito.coastersimmersion.content.drive;

import com.simibubi.create.content.trains.track.BezierConnection;

import dev.silvergold.simulatedcoasters.track.anchor.CoasterAnchorpointBlockEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.Vec3;

/**
 * Geometria de vias cercana: las curvas Bezier de los
 * {@code CoasterAnchorpointBlockEntity} hacia sus pares, muestreadas en mundo.
 * Cada {@link Run} es una tira continua de puntos dentro del radio.
 */
public final class TrackCurves {

    /** Paso entre muestras, en bloques. */
    private static final double STEP = 0.3;
    /** Margen para localizar anclas fuera del radio directo (las curvas se van lejos). */
    private static final int    ANCHOR_MARGIN   = 24;
    /** Cuantos entornos recordar en el cache. */
    private static final int    CACHE_SLOTS     = 8;
    /** Vida del cache en nanosegundos: un cuarto de segundo. */
    private static final long   CACHE_NANOS   = 250_000_000L;

    /** Distancia maxima entre un extremo de una tira y otra tira para decir que se tocan. */
    private static final double JOIN_TOLERANCE = 1.5;

    /** Una tira continua de carril dentro del radio, ya en coordenadas de mundo. */
    public record Run(List<Vec3> points) {
    }

    private TrackCurves() {}

    /** Entrada del cache: lo calculado y cuando, para caducarlo entero. */
    private record Entry(List<Run> runs, long nanos) {}

    private static final LinkedHashMap<Query, Entry> CACHE =
            new LinkedHashMap<Query, Entry>(16, 0.75f, true) {
                @Override protected boolean removeEldestEntry(Map.Entry<Query, TrackCurves.Entry> eldest) {
                    return size() > CACHE_SLOTS;
                }
            };

    /** Todas las tiras de carril dentro del radio, sin encadenar. */
    public static List<Run> around(Level level, BlockPos center, double radius) {
        long now = System.nanoTime();
        Query query = new Query(level, center.immutable(), radius);
        synchronized (CACHE) {
            Entry hit = CACHE.get(query);
            if (hit != null && now - hit.nanos() < CACHE_NANOS) return hit.runs();
        }
        // Calcular fuera del candado.
        List<Run> runs = compute(level, center, radius);
        synchronized (CACHE) {
            CACHE.put(query, new Entry(runs, now));
        }
        return runs;
    }

    public static void clear() {
        synchronized (CACHE) {
            CACHE.clear();
        }
    }

    /** La tira mas cercana y todas las que se tocan con ella, directa o indirectamente. */
    public static List<Run> connected(Level level, BlockPos center, double radius) {
        Run seed = nearest(level, center, radius);
        if (seed == null) return List.of();
        List<Run> chosen = new ArrayList<>();
        chosen.add(seed);
        List<Run> rest = new ArrayList<>(around(level, center, radius));
        rest.remove(seed);
        boolean grew = true;
        while (grew) {
            grew = false;
            for (int i = rest.size() - 1; i >= 0; i--) {
                if (touchesAny(chosen, rest.get(i))) {
                    chosen.add(rest.remove(i));
                    grew = true;
                }
            }
        }
        return chosen;
    }

    private static boolean touchesAny(List<Run> chosen, Run candidate) {
        List<Vec3> pts = candidate.points();
        if (pts.isEmpty()) return false;
        Vec3 head = pts.get(0);
        Vec3 tail = pts.get(pts.size() - 1);
        for (Run run : chosen) {
            if (distanceTo(run, head) <= JOIN_TOLERANCE || distanceTo(run, tail) <= JOIN_TOLERANCE) return true;
        }
        return false;
    }

    /** Tira con el punto mas cercano al centro. */
    public static Run nearest(Level level, BlockPos center, double radius) {
        Vec3 origin = Vec3.atCenterOf(center);
        Run best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Run run : around(level, center, radius)) {
            for (Vec3 point : run.points()) {
                double distance = point.distanceToSqr(origin);
                if (distance < bestDistance) { bestDistance = distance; best = run; }
            }
        }
        return best;
    }

    /** Distancia de un punto al carril mas cercano, en bloques. */
    public static double distanceTo(List<Run> runs, Vec3 point) {
        double best = Double.MAX_VALUE;
        for (Run run : runs) best = Math.min(best, distanceTo(run, point));
        return best;
    }

    public static double distanceTo(Run run, Vec3 point) {
        List<Vec3> pts = run.points();
        if (pts.isEmpty()) return Double.MAX_VALUE;
        double best = point.distanceToSqr(pts.get(0));
        for (int i = 1; i < pts.size(); i++) best = Math.min(best, segmentDistanceSqr(pts.get(i - 1), pts.get(i), point));
        return Math.sqrt(best);
    }

    private static double segmentDistanceSqr(Vec3 a, Vec3 b, Vec3 p) {
        Vec3 ab = b.subtract(a);
        double len = ab.lengthSqr();
        if (len < 1.0e-9) return p.distanceToSqr(a);
        double t = Math.max(0, Math.min(1, p.subtract(a).dot(ab) / len));
        return p.distanceToSqr(a.add(ab.scale(t)));
    }

    /** Clave del cache: mundo, centro y radio del barrido. */
    private record Query(Level level, BlockPos center, double radius) {}

    private static List<Run> compute(Level level, BlockPos center, double radius) {
        List<Run> runs = new ArrayList<>();
        Vec3 middle = Vec3.atCenterOf(center);
        double radiusSq = radius * radius;
        int search = (int) Math.ceil(radius) + ANCHOR_MARGIN;

        // Una misma curva puede aparecer en las dos anclas que une: no muestrearla dos veces.
        Set<BezierConnection> seen = new HashSet<>();

        // Barrido de chunks ya cargados: las anclas pueden estar fuera del radio.
        int chunks = (search >> 4) + 1;
        int cx0 = center.getX() >> 4;
        int cz0 = center.getZ() >> 4;

        List<CoasterAnchorpointBlockEntity> anchors = new ArrayList<>();
        for (int cx = cx0 - chunks; cx <= cx0 + chunks; cx++) {
            for (int cz = cz0 - chunks; cz <= cz0 + chunks; cz++) {
                LevelChunk chunk = level.getChunkSource().getChunk(cx, cz, false);
                if (chunk == null) continue;
                for (Map.Entry<BlockPos, BlockEntity> entry : chunk.getBlockEntities().entrySet()) {
                    if (entry.getValue() instanceof CoasterAnchorpointBlockEntity anchor
                            && Math.abs(entry.getKey().getY() - center.getY()) <= search) anchors.add(anchor);
                }
            }
        }

        for (CoasterAnchorpointBlockEntity anchor : anchors) {
            Map<BlockPos, BezierConnection> curves;
            try {
                curves = anchor.getAnchorPeerCurvesView();
            } catch (Throwable whileTheWorldMoves) {
                continue;
            }
            if (curves == null) continue;

            for (BezierConnection curve : curves.values()) {
                if (curve != null && seen.add(curve)) sample(curve, middle, radiusSq, runs);
            }
        }

        return runs;
    }

    private static void sample(BezierConnection curve, Vec3 center, double radiusSq, List<Run> runs) {
        double length;
        try { length = curve.getLength(); } catch (Throwable error) { return; }
        if (length <= 0) return;

        int samples = Math.max(2, (int) Math.ceil(length / STEP));
        List<Vec3> current = null;
        for (int i = 0; i <= samples; i++) {
            Vec3 pos;
            try { pos = curve.getPosition((double) i / samples); } catch (Throwable error) { return; }
            if (pos == null) continue;

            if (pos.distanceToSqr(center) <= radiusSq) {
                if (current == null) current = new ArrayList<>();
                current.add(pos);
            } else if (current != null) {
                // La via sale del radio: tira hecha, pero se sigue mirando.
                if (current.size() > 1) runs.add(new Run(current));
                current = null;
            }
        }
        if (current != null && current.size() > 1) runs.add(new Run(current));
    }
}
