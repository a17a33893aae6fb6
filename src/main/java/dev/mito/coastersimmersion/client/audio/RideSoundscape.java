package dev.mito.coastersimmersion.client.audio;

import dev.mito.coastersimmersion.client.preview.PreviewRide;
import dev.mito.coastersimmersion.client.ride.RideScope;
import dev.mito.coastersimmersion.client.ride.RideTelemetry;
import dev.mito.coastersimmersion.config.ImmersionClientConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundEvents;

/** Looping ride sound and ride-audio state. */
public final class RideSoundscape {

    private static final double FULL_SPEED = 40.0;
    private static final double MIN_SPEED = 3.0;
    private static final double RAIL_MIN_SPEED = 0.08;
    private static final double RAIL_FULL_SPEED = 12.0;

    private static RideLoop wind;
    private static RideLoop rail;
    /**
     * Ride-phase clock. Audio runs on the client tick, so it advances by a
     * fixed 1/20 s step per tick.
     */
    private static double clock;

    private RideSoundscape() {}

    /** Fades out any running loops and resets the audio clock. */
    public static void reset() {
        stop();
        clock = 0.0;
    }

    public static void tick() {
        Minecraft mc = Minecraft.getInstance();
        clock += 0.05;
        boolean riding = mc.player != null && mc.level != null
                && RideScope.local(RideScope.Effect.AUDIO)
                && ImmersionClientConfig.rideSoundsEnabled();
        if (!riding) {
            stop();
            return;
        }
        double spd = RideTelemetry.speed();

        // Wind: starts above the minimum speed; loudness and pitch follow the measured speed.
        if (spd > MIN_SPEED && ImmersionClientConfig.windVolume() > 0 && wind == null) {
            wind = new RideLoop(SoundEvents.ELYTRA_FLYING,
                    () -> curve(RideTelemetry.speed()) * ImmersionClientConfig.windVolume() * gust(clock),
                    () -> 0.7 + 0.7 * curve(RideTelemetry.speed())
                            + 0.25 * RideTelemetry.extremeSpeedIntensity());
            mc.getSoundManager().play(wind);
        }
        // Rail: only in preview or while the player rides a coaster.
        if (spd > RAIL_MIN_SPEED && ImmersionClientConfig.railVolume() > 0 && rail == null
                && (PreviewRide.active() || RideScope.coaster(mc.player))) {
            rail = new RideLoop(SoundEvents.MINECART_RIDING,
                    () -> railCurve(RideTelemetry.speed()) * ImmersionClientConfig.railVolume(),
                    () -> 1.0);
            mc.getSoundManager().play(rail);
        }
        // Fade out a channel if its speed or volume dropped out of range.
        if (wind != null && (spd <= MIN_SPEED || ImmersionClientConfig.windVolume() <= 0)) {
            wind.fadeOut();
            wind = null;
        }
        if (rail != null && (spd <= RAIL_MIN_SPEED || ImmersionClientConfig.railVolume() <= 0)) {
            rail.fadeOut();
            rail = null;
        }
    }

    private static void stop() {
        if (wind != null) { wind.fadeOut(); wind = null; }
        if (rail != null) { rail.fadeOut(); rail = null; }
    }

    private static double curve(double spd) {
        double t = Math.max(0.0, Math.min(1.0, (spd - MIN_SPEED) / (FULL_SPEED - MIN_SPEED)));
        return t * t * (3 - 2 * t);            // smoothstep
    }

    /** Rail loudness climbs fast at first (sqrt) — the contact roar is present even at modest speed. */
    private static double railCurve(double spd) {
        double t = Math.max(0.0, Math.min(1.0, (spd - RAIL_MIN_SPEED) / (RAIL_FULL_SPEED - RAIL_MIN_SPEED)));
        return Math.sqrt(t);
    }

    /**
     * A subtle gust modulation over the wind loudness — two incommensurate sines so
     * the air "breathes" in and out rather than sitting on one flat drone.
     * Its depth scales with speed (no gusting at a crawl). Driven by the audio clock.
     */
    private static double gust(double t) {
        double depth = 0.30 * curve(RideTelemetry.speed());
        return 1.0 + depth * (0.6 * Math.sin(t * 3.7) + 0.4 * Math.sin(t * 5.3));
    }
}
