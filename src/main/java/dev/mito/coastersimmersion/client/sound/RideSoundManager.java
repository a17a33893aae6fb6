package dev.mito.coastersimmersion.client.sound;

import dev.mito.coastersimmersion.CoastersImmersion;
import dev.mito.coastersimmersion.client.ride.RideTelemetry;
import dev.mito.coastersimmersion.config.ImmersionClientConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundEvents;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Client-side ride sound layers: wind (the Elytra flight loop) and rail (the minecart
 * riding loop), both modulated each tick by a {@link RideTelemetry} sample.
 */
// Not subscribed: RideSoundscape plays the ride loops.
public final class RideSoundManager {
    /** Speed at which a layer reaches full volume / top pitch, per layer. */
    private static final double WIND_REFERENCE = 30.0;
    private static final double RAIL_REFERENCE = 12.0;

    /** The active layer instances, alive while ride sounds play. */
    private static RideSoundInstance wind;
    private static RideSoundInstance rail;

    private RideSoundManager() {}

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.level == null) {
            stopAll();
            return;
        }

        boolean shouldPlay = CoastersImmersion.isActive()
                && ImmersionClientConfig.rideSoundsEnabled()
                && RideTelemetry.riding();
        if (!shouldPlay) {
            stopAll();
            return;
        }

        if (wind == null) {
            wind = new RideSoundInstance(SoundEvents.ELYTRA_FLYING, RideSoundManager::windVolume, RideSoundManager::windPitch);
            minecraft.getSoundManager().play(wind);
        }
        if (rail == null) {
            rail = new RideSoundInstance(SoundEvents.MINECART_RIDING, RideSoundManager::railVolume, RideSoundManager::railPitch);
            minecraft.getSoundManager().play(rail);
        }
    }

    private static void stopAll() {
        if (wind != null) {
            wind.finish();
            wind = null;
        }
        if (rail != null) {
            rail.finish();
            rail = null;
        }
    }

    /** Wind: quadratic so it builds hard near top speed; full at {@link #WIND_REFERENCE}. */
    private static double windVolume() {
        double t = Math.min(1.0, RideTelemetry.speed() / WIND_REFERENCE);
        return t * t * ImmersionClientConfig.windVolume();
    }

    /** Wind pitch rises linearly with speed, capped at {@link #WIND_REFERENCE}. */
    private static double windPitch() {
        double t = Math.min(1.0, RideTelemetry.speed() / WIND_REFERENCE);
        return 0.75 + 0.5 * t;
    }

    /** Rail rumble: square-root so it is already audible at a crawl, saturating early. */
    private static double railVolume() {
        double t = Math.min(1.0, RideTelemetry.speed() / RAIL_REFERENCE);
        return Math.sqrt(t) * ImmersionClientConfig.railVolume();
    }

    /** Rail rumble rises more steeply than wind with speed. */
    private static double railPitch() {
        double t = Math.min(1.5, RideTelemetry.speed() / RAIL_REFERENCE);
        return 0.6 + 0.75 * t;
    }
}
