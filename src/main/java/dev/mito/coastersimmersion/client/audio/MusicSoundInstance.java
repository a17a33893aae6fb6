package dev.mito.coastersimmersion.client.audio;

import dev.mito.coastersimmersion.config.ImmersionClientConfig;
import dev.mito.coastersimmersion.content.music.MusicLibrary;

import java.io.IOException;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.ConstantFloat;

/**
 * La cancion del paseo.
 * <p>
 * Suena en la categoria de discos, sin posicion, y se lee como archivo en
 * streaming. El volumen sigue en cada tick al ajuste de musica del mod.
 */
public class MusicSoundInstance extends AbstractTickableSoundInstance {
    private final String id;
    private final int startSeconds;

    public MusicSoundInstance(final String id, final int startSeconds,
                              final boolean looping) {
        super(SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath(
                        "coasters_immersion",
                        "music/" + id
                                + (startSeconds > 0 ? "." + startSeconds : ""))),
                SoundSource.RECORDS, RandomSource.create());
        this.id = id;
        this.startSeconds = startSeconds;
        volume = (float) ImmersionClientConfig.musicVolume();
        pitch = 1f;
        this.looping = looping;
        this.relative = true;
        this.attenuation = SoundInstance.Attenuation.NONE;
        x = 0;
        y = 0;
        z = 0;
    }

    public String id() {
        return id;
    }

    @Override
    public void tick() {
        volume = (float) ImmersionClientConfig.musicVolume();
    }

    @Override
    public WeighedSoundEvents resolve(
            final SoundManager manager) {
        sound = new Sound(location,
                ConstantFloat.of(1f),
                ConstantFloat.of(1f),
                1, Sound.Type.FILE,
                STREAMING, false, 64);
        final WeighedSoundEvents all =
                new WeighedSoundEvents(
                        location, null);
        all.addSound(sound);
        return all;
    }

    /**
     * El archivo de la biblioteca, con los decodificadores del mod y
     * empezando en el segundo pedido.
     */
    @Override
    public CompletableFuture<AudioStream> getStream(
            final SoundBufferLibrary soundBuffers, final Sound sound,
            final boolean looping) {
        final Path file = MusicLibrary.resolve(id);
        try {
            AudioStream stream = AudioStreams.open(file, 0);
            if (startSeconds > 0) {
                // El salto va en muestras por canal al ritmo del archivo, y
                // ese ritmo no se sabe hasta abrirlo.
                final float rate = stream.getFormat().getSampleRate();
                stream.close();
                stream = AudioStreams.open(file, Math.round(startSeconds * rate));
            }
            return CompletableFuture.completedFuture(stream);
        } catch (final IOException error) {
            return CompletableFuture.failedFuture(error);
        }
    }

    private static final boolean STREAMING = true;
}
