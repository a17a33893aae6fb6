package dev.mito.coastersimmersion.diag;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.resources.language.I18n;
import net.minecraft.world.phys.Vec3;

/**
 * Tells the builder how fast the rider's felt load changes, and where the track is rough.
 *
 * <p>The felt load is low-pass filtered along three local axes, and jerk is the change of that load
 * measured over short steps, then smoothed.
 */
public final class TrackRoughness {

    /** Jerk from which a spot counts as rough. */
    static final double ROUGH = 6.0;

    /** Jerk from which a spot counts as severe. */
    private static final double SEVERE = 14.0;

    /** Spots closer than this are one problem, not several. */
    private static final double MERGE_DISTANCE = 4.0;

    /** Maximum number of spots kept. */
    private static final int MAX_SPOTS = 8;

    /** Time constant of the low-pass filter on the felt load, in seconds. */
    private static final double FORCE_TAU = 0.03;

    /** Time constant of the jerk smoothing, in seconds. */
    private static final double JERK_TAU = 0.05;

    /** Minimum interval over which a load change is measured, in seconds. */
    private static final double STEP = 0.05;
    private static final List<Spot> SPOTS = new ArrayList<>();

    private static double vertical = 1;
    private static double lateral;
    private static double longitudinal;

    /** How fast the felt load is changing. */
    private static double jerk;
    private static double peak;

    private static boolean primed;
    private static double markVertical = 1, markLateral, markLongitudinal, elapsed;

    public record Spot(Vec3 where, double jerk) {}

    private TrackRoughness() {}

    /**
     * The filtered load and its marks are kept; only the measurement restarts, and peak starts
     * again from 0.
     */
    public static void reset() {
        primed = false;
        jerk = 0;
        peak = 0;
        elapsed = 0;
    }

    /** Adopt a list computed from the track itself and reset the ride readings. */
    public static void replaceWith(List<Spot> found) {
        // Cleared before copying, so passing the list from spots() would leave it empty.
        SPOTS.clear();
        SPOTS.addAll(found);
        reset();
    }

    /** Forget all spots and ride readings. */
    public static void clear() {
        SPOTS.clear();
        reset();
    }

    public static double jerk() {
        return jerk;
    }

    public static double peak() {
        return peak;
    }

    /**
     * The live list, not a copy; replaceWith and clear change it.
     */
    public static List<Spot> spots() {
        return SPOTS;
    }

    /**
     * Feed one tick of felt load. A time step outside (0, 0.25] restarts the measurement.
     */
    public static void sample(Vec3 where, double instantVertical, double instantLateral, double instantLongitudinal,
                              double dt) {
        // The filtered load keeps its value; the next valid tick updates it, sets fresh marks and
        // measures nothing.
        if (dt <= 0 || dt > 0.25) {
            primed = false;
            return;
        }

        // For a 0.05 s tick, alpha = 1 - e^(-1.67) ≈ 0.81, so the filtered load catches up within
        // a couple of ticks.
        double alpha = 1 - Math.exp(-dt / FORCE_TAU);
        vertical += (instantVertical - vertical) * alpha;
        lateral += (instantLateral - lateral) * alpha;
        longitudinal += (instantLongitudinal - longitudinal) * alpha;

        if (!primed) {
            primed = true;
            markVertical = vertical;
            markLateral = lateral;
            markLongitudinal = longitudinal;
            elapsed = 0;
            return;
        }

        elapsed += dt;
        if (elapsed < STEP) return;

        double dV = vertical - markVertical;
        double dL = lateral - markLateral;
        double dG = longitudinal - markLongitudinal;
        double instant = Math.sqrt(dV * dV + dL * dL + dG * dG) / elapsed;
        markVertical = vertical;
        markLateral = lateral;
        markLongitudinal = longitudinal;
        elapsed = 0;

        // The factor uses STEP, not elapsed, so each measurement moves jerk the same 1 - e^-1 ≈
        // 0.63 of the way, however long it spanned.
        jerk += (instant - jerk) * (1 - Math.exp(-STEP / JERK_TAU));
        peak = Math.max(peak, jerk);
    }

    private static void record(Vec3 where, double jerk) {
        for (int i = 0; i < SPOTS.size(); i++) {
            Spot existing = SPOTS.get(i);
            if (existing.where().distanceToSqr(where) < MERGE_DISTANCE * MERGE_DISTANCE) {
                if (jerk > existing.jerk()) {
                    SPOTS.set(i, new Spot(where, jerk));
                    SPOTS.sort((a, b) -> Double.compare(b.jerk(), a.jerk()));
                }
                return;
            }
        }
        SPOTS.add(new Spot(where, jerk));
        SPOTS.sort((a, b) -> Double.compare(b.jerk(), a.jerk()));
        while (SPOTS.size() > MAX_SPOTS) SPOTS.remove(SPOTS.size() - 1);
    }

    public static boolean severe(double value) {
        return value >= SEVERE;
    }

    /** Append the roughness section of the debug readout. */
    public static void describe(List<String> lines, boolean riding) {
        // While riding, the jerk line is shown even when there are no spots.
        if (SPOTS.isEmpty() && !riding) return;
        lines.add("");
        lines.add(I18n.get("debug.coasters_immersion.roughness"));

        if (SPOTS.isEmpty() && riding) {
            lines.add("  " + I18n.get("debug.coasters_immersion.analyse_hint"));
        }

        if (riding) {
            lines.add(String.format(Locale.ROOT, "  %s %.1f  (%s %.1f)",
                    I18n.get("debug.coasters_immersion.jerk"), jerk,
                    I18n.get("debug.coasters_immersion.peak"), peak));
        }

        if (SPOTS.isEmpty()) {
            lines.add("  " + I18n.get("debug.coasters_immersion.smooth"));
            return;
        }

        // Only the three worst spots are listed; the rest are summarised in one line.
        int shown = Math.min(3, SPOTS.size());
        // Relies on the list being ordered worst first, as analyse supplies it.
        for (int i = 0; i < shown; i++) {
            Spot spot = SPOTS.get(i);
            String tag = severe(spot.jerk())
                    ? I18n.get("debug.coasters_immersion.severe")
                    : I18n.get("debug.coasters_immersion.rough");
            lines.add(String.format(Locale.ROOT, "  %s %.1f  %d %d %d", tag, spot.jerk(),
                    Math.round(spot.where().x), Math.round(spot.where().y), Math.round(spot.where().z)));
        }
        if (SPOTS.size() > shown) {
            lines.add("  " + I18n.get("debug.coasters_immersion.more", SPOTS.size() - shown));
        }
    }
}
