package dev.mito.coastersimmersion.content.music;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;

/**
 * Pasa a Ogg Vorbis lo que no lo sea, usando el {@code ffmpeg} del sistema si
 * lo hay. El resultado queda en un {@code -vorbis.ogg} junto al original; sin
 * ffmpeg no se convierte nada.
 */
public final class MusicConverter {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Sufijo del archivo convertido, para no confundirlo con el original. */
    public static final String SUFFIX = "-vorbis.ogg";
    private static final int TIMEOUT_SECONDS = 120;

    /**
     * Null means not probed yet, and it is only touched inside the synchronized available().
     */
    private static Boolean available;

    private MusicConverter() {}

    /** Si hay ffmpeg en este sistema. Se mira una sola vez, cuesta abrir un proceso. */
    public static synchronized boolean available() {
        if (available == null) {
            available = probe();
            LOGGER.info("[musica] ffmpeg {}", available
                    ? "disponible: los archivos en otros codecs se convertiran solos"
                    : "no encontrado: solo se admitira Ogg Vorbis");
        }
        return available;
    }

    private static boolean probe() {
        try {
            Process process = new ProcessBuilder("ffmpeg", "-version")
                    .redirectErrorStream(true).start();
            // Draining the output first keeps ffmpeg from blocking on a full pipe.
            process.getInputStream().readAllBytes();
            // exitValue is only read when waitFor returned true; otherwise it would throw.
            return process.waitFor(10, TimeUnit.SECONDS) && process.exitValue() == 0;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * El archivo en Vorbis, convirtiendolo si hace falta. Devuelve el ya convertido
     * si ese existe, y null si no se pudo convertir.
     */
    public static Path convert(Path source) {
        String name = source.getFileName().toString();
        int dot = name.lastIndexOf('.');
        // For example, "song.mp3" becomes "song-vorbis.ogg", and ".ogg" (dot at 0) becomes
        // ".ogg-vorbis.ogg".
        Path target = source.resolveSibling((dot > 0 ? name.substring(0, dot) : name) + SUFFIX);
        // Any existing target is returned as is, without comparing it to the source, so a stale or
        // partial file is reused.
        if (Files.isRegularFile(target)) return target;

        if (!available()) return null;

        LOGGER.info("[musica] convirtiendo {} a Vorbis, puede tardar unos segundos", name);
        Path log = null;
        try {
            // La salida va a un archivo: leerla de la tuberia esperaria a que ffmpeg acabe.
            log = Files.createTempFile("coasters-ffmpeg", ".log");
            // -y overwrites a leftover target, and -vn drops video streams.
            Process process = new ProcessBuilder(
                    "ffmpeg", "-hide_banner", "-loglevel", "error", "-y",
                    "-i", source.toAbsolutePath().toString(),
                    "-vn", "-c:a", "libvorbis", "-q:a", "5",
                    target.toAbsolutePath().toString())
                    .redirectErrorStream(true).redirectOutput(log.toFile()).start();

            if (!process.waitFor(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                // Waiting after the kill lets the process end before its partial output is
                // deleted.
                process.destroyForcibly().waitFor();
                Files.deleteIfExists(target);
                LOGGER.warn("[musica] la conversion de {} ha tardado demasiado", name);
                return null;
            }
            String output = new String(Files.readAllBytes(log));
            if (process.exitValue() != 0) {
                LOGGER.warn("[musica] ffmpeg ha fallado con {}: {}", name, output.trim());
                // Deleting the partial output keeps the check at 60 from later accepting a broken
                // file.
                Files.deleteIfExists(target);
                return null;
            }
            LOGGER.info("[musica] {} convertido", name);
            return target;
        } catch (IOException | InterruptedException error) {
            LOGGER.warn("[musica] no se ha podido convertir {}", name, error);
            return null;
        } finally {
            if (log != null) log.toFile().delete(); // tambien si ffmpeg no arranca
        }
    }
}
