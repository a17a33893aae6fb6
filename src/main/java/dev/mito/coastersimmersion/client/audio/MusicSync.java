package dev.mito.coastersimmersion.client.audio;

import dev.mito.coastersimmersion.api.RideVehicle;
import dev.mito.coastersimmersion.content.music.MusicMarkers;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Sincroniza la musica con las marcas del recorrido.
 *
 * Al entrar en una marca que lleva pista, esa pista arranca desde el
 * principio. Si la marca solo lleva un segundo, la pista que ya suena se
 * recoloca en ese punto cuando se ha desviado demasiado.
 *
 * Solo se aplica a los pasajeros de la atraccion.
 */
public final class MusicSync {

    /**
     * En que marca estas, -1 fuera de todas. Sirve para actuar una sola vez al
     * entrar en cada marca y no en cada tick.
     */
    private static int inside = -1;

    private MusicSync() {
    }

    public static void reset() {
        inside = -1;
    }

    public static void tick() {
        final Minecraft client = Minecraft.getInstance();
        final LocalPlayer player = client.player;
        if (player == null || MusicMarkers.all().isEmpty()) {
            // Clearing the marker whenever the player is out means re-entering the same marker
            // acts again.
            inside = -1;
            return;
        }

        if (!RideVehicle.isRidePassenger(player)) {
            inside = -1;
            return;
        }

        final Vec3 at = player.position();
        final int near = nearestMarker(at);
        if (near < 0) {
            inside = -1;
            return;
        }

        // Still in the same marker as last tick, so nothing is done. Action happens only on entry.
        if (near == inside) {
            return;
        }
        // Recorded before acting, so a marker entered with no music playing is not retried until
        // the player leaves it.
        inside = near;

        final MusicMarkers.Marker marker = MusicMarkers.all().get(near);

        if (marker.track != null) {
            // La marca lleva su propia pista y arranca desde el segundo cero.
            RideMusic.play(marker.track, 0, false);
        } else {
            // La marca solo indica por que segundo deberia ir la pista actual.
            final String already = RideMusic.playing();
            if (already == null) {
                // Sin musica sonando no hay nada que recolocar.
                return;
            }

            // Realigns only past the drift tolerance, and the target second is rounded to a whole
            // number.
            if (Math.abs(RideMusic.positionSeconds() - marker.seconds) > MusicMarkers.DRIFT_TOLERANCE) {
                RideMusic.play(already, (int) Math.round(marker.seconds), false);
            }
        }
    }

    /**
     * La marca mas cercana dentro de su radio, o -1 si no hay ninguna. Si dos
     * se pisan gana la mas cercana.
     */
    private static int nearestMarker(final Vec3 at) {
        // Comparing squared distances avoids a square root. Only markers strictly inside the
        // radius qualify, and on an exact tie the lower index wins.
        double best = MusicMarkers.TRIGGER_RADIUS * MusicMarkers.TRIGGER_RADIUS;
        int found = -1;
        for (int i = 0; i < MusicMarkers.all().size(); i++) {
            final double d = MusicMarkers.all().get(i).position().distanceToSqr(at);
            if (d < best) {
                best = d;
                found = i;
            }
        }
        return found;
    }
}
