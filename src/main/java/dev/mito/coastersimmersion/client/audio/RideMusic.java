package dev.mito.coastersimmersion.client.audio;

import com.mojang.logging.LogUtils;

import dev.mito.coastersimmersion.config.ImmersionClientConfig;
import dev.mito.coastersimmersion.content.music.MusicLibrary;

import java.nio.file.Path;

import net.minecraft.client.Minecraft;

import org.slf4j.Logger;

/**
 * Arranca la pista musical del paseo y la para cuando toca.
 * <p>
 * Solo hay una pista a la vez: empezar otra corta la anterior.
 */
public final class RideMusic {
    private static final Logger LOGGER = LogUtils.getLogger();

    private static MusicSoundInstance current;

    /**
     * Cuando empezo a sonar y desde que segundo, para saber por donde va sin
     * preguntarle al motor de sonido.
     */
    private static long startedAt;
    private static int startedFrom;

    private RideMusic() {
    }

    /**
     * Empieza o sustituye la pista desde el segundo indicado. Devuelve false
     * si no hay archivo con ese id.
     */
    public static boolean play(final String id, final int startSeconds,
                               final boolean looping) {
        final Path file = MusicLibrary.resolve(id);
        if (file == null) {
            LOGGER.warn("[musica] no hay ningun archivo con el id {}", id);
            return false;
        }

        stop();
        current = new MusicSoundInstance(id, startSeconds, looping);
        LOGGER.info("[musica] arrancando {} desde el segundo {} con volumen {}",
                id, startSeconds,
                ImmersionClientConfig.musicVolume());
        startedAt = System.nanoTime();
        startedFrom = startSeconds;
        Minecraft.getInstance().getSoundManager().play(current);
        return true;
    }

    public static void stop() {
        if (current != null) {
            Minecraft.getInstance().getSoundManager().stop(current);
            current = null;
        }
    }

    /**
     * Por donde va la pista en segundos, o 0 si no suena nada.
     */
    public static double positionSeconds() {
        if (current == null) {
            return 0;
        }
        return startedFrom + (System.nanoTime() - startedAt) / 1_000_000_000d;
    }

    /**
     * El id que está sonando ahora, o null.
     */
    public static String playing() {
        return current == null ? null : current.id();
    }

}
