package dev.mito.coastersimmersion.client.audio;

import java.util.function.DoubleSupplier;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/**
 * Sonido en bucle del paseo cuyo volumen y tono siguen a dos funciones.
 *
 * El volumen se acerca al objetivo poco a poco, y al apagarlo se desvanece
 * hasta cero antes de pararse.
 */
public final class RideLoop extends AbstractTickableSoundInstance {
    private final DoubleSupplier targetVolume;
    private final DoubleSupplier targetPitch;
    private boolean finished;

    public RideLoop(final SoundEvent event, final DoubleSupplier volume,
                    final DoubleSupplier pitch) {
        super(event, SoundSource.PLAYERS, SoundInstance.createUnseededRandom());
        targetVolume = volume;
        targetPitch = pitch;
        looping = true;
        delay = 0;
        this.volume = START_VOLUME;
        this.pitch = 1f;
        relative = true;
        attenuation = SoundInstance.Attenuation.NONE;
        x = 0;
        y = 0;
        z = 0;
    }

    public void fadeOut() {
        finished = true;
    }

    public boolean fading() {
        return finished;
    }

    private static final float START_VOLUME = 0.001f;

    /**
     * Cuanto puede cambiar el volumen como mucho en un tick, para que los
     * cambios bruscos suenen como un fundido y no como un corte.
     */
    private static final float SLEW = 0.06f;

    @Override
    public void tick() {
        final float wanted = finished
                ? 0f
                : (float) Math.max(0d, Math.min(1d, targetVolume.getAsDouble()));
        if (Math.abs(wanted - volume) <= SLEW) {
            volume = wanted;
        } else {
            volume += Math.signum(wanted - volume) * SLEW;
        }
        pitch = (float) Math.max(0.5d, Math.min(2d,
                targetPitch.getAsDouble()));

        if (finished && volume <= 0f) {
            stop();
        }
    }
}
