// Stand-in for Minecraft's SoundInstance (with NeoForge's getStream): one playing of a sound, as the sound
// manager asks it what to play, where, how loud and at what pitch.
package net.minecraft.client.resources.sounds;

import java.util.concurrent.CompletableFuture;
import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public interface SoundInstance {
    ResourceLocation getLocation();

    /** Looks up the sound event and picks the sound to play; null when the sound manager doesn't know the id. */
    WeighedSoundEvents resolve(SoundManager manager);

    Sound getSound();

    SoundSource getSource();

    boolean isLooping();

    boolean isRelative();

    float getVolume();

    float getPitch();

    double getX();

    double getY();

    double getZ();

    /** Whether it may start at volume zero (otherwise the sound manager skips it). */
    default boolean canStartSilent() {
        return false;
    }

    /** The PCM of a streaming sound; by default the sound's file, opened from the resources. */
    default CompletableFuture<AudioStream> getStream(SoundBufferLibrary soundBuffers, Sound sound, boolean looping) {
        return soundBuffers.getStream(sound.getPath(), looping);
    }

    static RandomSource createUnseededRandom() {
        return RandomSource.create();
    }

    enum Attenuation {
        NONE,
        LINEAR
    }
}
