/*
 * Plays a looping sound with no distance falloff that moves to the player's position each tick,
 * easing its volume toward a supplier's value clamped to 0–1 and taking pitch straight from a
 * second supplier. It starts silent and fades in, stops itself once the player or level is gone,
 * and finish lets outside callers end it.
 */
package dev.mito.coastersimmersion.client.sound;

import java.util.function.DoubleSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/** A looping, attenuation-free sound following the player; volume/pitch driven by a supplier each tick. */
public class RideSoundInstance extends AbstractTickableSoundInstance {
    private final DoubleSupplier volumeSource;
    private final DoubleSupplier pitchSource;

    /** Fraction of the gap to the target volume closed each tick. */
    private static final float SMOOTHING = 0.15F;

    public RideSoundInstance(SoundEvent sound, DoubleSupplier volumeSource, DoubleSupplier pitchSource) {
        super(sound, SoundSource.PLAYERS, RandomSource.create());
        this.volumeSource = volumeSource;
        this.pitchSource = pitchSource;
        this.looping = true;
        this.delay = 0;
        // Starting at zero makes the smoothing fade the loop in instead of starting loud.
        this.volume = 0.0F;
        this.pitch = 1.0F;
        this.relative = false;
        this.attenuation = SoundInstance.Attenuation.NONE;
    }

    @Override
    public void tick() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.level == null) {
            // Stops the loop when no world is loaded, such as after leaving it.
            stop();
            return;
        }
        x = minecraft.player.getX();
        y = minecraft.player.getY();
        z = minecraft.player.getZ();

        float target = (float) Math.max(0.0, Math.min(1.0, volumeSource.getAsDouble()));
        // Example: with a target of 1.0 the volume goes 0, then 0.15, then 0.2775, closing 15% of
        // the remaining gap each tick.
        volume += (target - volume) * SMOOTHING;
        pitch = (float) pitchSource.getAsDouble();
    }

    public void finish() {
        stop();
    }
}
