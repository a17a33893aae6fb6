/*
 * Plays a fixed, looping scripted ride from a table of timed waypoints, so settings can be
 * previewed without a coaster. start records a System.nanoTime origin and sets the shared active
 * flag. sample turns the time elapsed since that origin into a position in the loop, finds the two
 * waypoints around it and smoothly blends every value between them. Callers poll sample while
 * active; stop only clears the flag, and sample does not check it.
 */
package dev.mito.coastersimmersion.client.preview;

/**
 * A scripted ride that repeats the same signals every time, used to preview settings
 * without a real coaster.
 */
public final class PreviewRide {

    /**
     * One waypoint on the ride, given as speed, forces and height rather than as a
     * position on a track.
     */
    private record Key(double at, double speed, double vertical, double lateral,
                       double longitudinal, double inversion, double height, String label) {
    }

    /**
     * The state of the ride at one moment, smoothed between waypoints.
     */
    public record Sample(double speed, double vertical, double lateral, double longitudinal,
                         double inversion, double height, String label, double progress) {
    }

    /**
     * Waypoints in seconds from the start. The time of the last one is the ride's
     * length, after which the ride starts over.
     */
    private static final Key[] RIDE = {
            new Key(0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 0.0, "preview.coasters_immersion.station"),
            new Key(1.5, 4.0, 1.0, 0.0, 0.08, 0.0, 2.0, "preview.coasters_immersion.chain"),
            new Key(6.5, 4.5, 1.0, 0.0, 0.05, 0.0, 30.0, "preview.coasters_immersion.chain"),
            new Key(7.5, 6.0, 0.35, 0.0, 0.30, 0.0, 32.0, "preview.coasters_immersion.crest"),
            new Key(8.5, 20.0, 0.10, 0.0, 0.95, 0.0, 18.0, "preview.coasters_immersion.drop"),
            new Key(9.6, 31.0, 3.60, 0.0, 0.20, 0.0, 1.0, "preview.coasters_immersion.valley"),
            new Key(10.6, 29.0, 2.20, 1.30, 0.00, 0.0, 4.0, "preview.coasters_immersion.turn"),
            new Key(12.2, 27.0, 2.00, 1.30, -0.05, 0.0, 6.0, "preview.coasters_immersion.turn"),
            new Key(12.9, 26.0, 1.40, -1.40, 0.00, 0.0, 6.0, "preview.coasters_immersion.wave"),
            new Key(13.6, 26.0, 1.40, 1.20, 0.00, 0.0, 6.0, "preview.coasters_immersion.wave"),
            new Key(14.3, 25.0, 1.20, 0.00, 0.00, 0.0, 5.0, "preview.coasters_immersion.wave"),
            new Key(15.2, 23.0, 3.10, 0.00, -0.20, 0.4, 9.0, "preview.coasters_immersion.loop"),
            new Key(16.0, 16.0, 0.80, 0.00, -0.40, 1.0, 22.0, "preview.coasters_immersion.loop"),
            new Key(16.9, 23.0, 3.00, 0.00, 0.30, 0.2, 6.0, "preview.coasters_immersion.loop"),
            new Key(17.8, 22.0, 1.00, 0.00, 0.00, 0.0, 4.0, "preview.coasters_immersion.straight"),
            new Key(18.6, 34.0, 1.10, 0.00, 1.60, 0.0, 4.0, "preview.coasters_immersion.launch"),
            new Key(20.0, 38.0, 1.00, 0.00, 0.20, 0.0, 4.0, "preview.coasters_immersion.launch"),
            new Key(21.2, 6.0, 1.00, 0.00, -1.30, 0.0, 1.0, "preview.coasters_immersion.brakes"),
            new Key(22.5, 0.0, 1.00, 0.00, 0.00, 0.0, 0.0, "preview.coasters_immersion.station"),
            new Key(24.0, 0.0, 1.00, 0.00, 0.00, 0.0, 0.0, "preview.coasters_immersion.station")
    };

    /**
     * Loop length in seconds, 24.0, taken from the last waypoint; sample relies on the table being
     * sorted by time and having at least two entries.
     */
    private static final double LENGTH = RIDE[RIDE.length - 1].at();

    /**
     * Static state shared by every caller: active only flags the preview, and startedAt is the
     * origin that sample measures from.
     */
    private static boolean active;
    private static long startedAt;

    private PreviewRide() {
    }

    public static boolean active() {
        return active;
    }

    public static void start() {
        active = true;
        // Calling start while already active restarts the ride from the station, because the
        // origin is reset.
        startedAt = System.nanoTime();
    }

    public static void stop() {
        // startedAt is kept, but start resets it, so toggling back on always begins from time 0.
        active = false;
    }

    public static void toggle() {
        if (active) {
            stop();
        } else {
            start();
        }
    }

    public static double length() {
        return LENGTH;
    }

    public static Sample sample() {
        // Elapsed seconds are wrapped into [0, LENGTH), e.g. 30 s after start gives 6.0 s, which
        // is on the chain lift.
        double time = ((System.nanoTime() - startedAt) / 1_000_000_000.0) % LENGTH;
        int index = 0;
        // A linear scan finds the last waypoint at or before time; the cap at length - 2 keeps
        // index + 1 valid. E.g. time 9.0 stops at index 4 (8.5) and pairs it with 9.6.
        while (index < RIDE.length - 2 && RIDE[index + 1].at() <= time) {
            index++;
        }
        Key before = RIDE[index];
        Key after = RIDE[index + 1];
        // Guards against division by zero if two waypoints share a time.
        double span = Math.max(1.0e-6, after.at() - before.at());
        double t = Math.max(0.0, Math.min(1.0, (time - before.at()) / span));
        // Smoothstep has zero slope at both waypoints, so values ease in and out; e.g. t 0.25
        // gives 0.15625, and time 9.0 gives t = 0.5 / 1.1, about 0.45.
        double eased = t * t * (3.0 - 2.0 * t);
        // The label switches to the next waypoint's at the segment midpoint, and progress is the
        // fraction through the whole loop, e.g. 6.0 / 24 = 0.25.
        return new Sample(
                lerp(before.speed(), after.speed(), eased),
                lerp(before.vertical(), after.vertical(), eased),
                lerp(before.lateral(), after.lateral(), eased),
                lerp(before.longitudinal(), after.longitudinal(), eased),
                lerp(before.inversion(), after.inversion(), eased),
                lerp(before.height(), after.height(), eased),
                t < 0.5 ? before.label() : after.label(),
                time / LENGTH
        );
    }

    /**
     * Linear interpolation, where t 0 gives a and t 1 gives b.
     */
    private static double lerp(double a, double b, double t) {
        return a + (b - a) * t;
    }
}
