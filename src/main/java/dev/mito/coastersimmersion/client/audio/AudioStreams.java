package dev.mito.coastersimmersion.client.audio;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.sounds.AudioStream;

/**
 * Un Ogg puede llevar opus o vorbis, y cada uno necesita un decodificador
 * distinto. Se mira la primera pagina y se decide.
 */
public final class AudioStreams {

    private AudioStreams() {
    }

    public static AudioStream open(final Path file, final int skipSamples)
            throws IOException {
        final String codec = sniff(file);
        return switch (codec) {
            case "vorbis" -> new OggAudioStream(file, skipSamples);
            case "opus" -> new OpusAudioStream(file, skipSamples);
            default -> throw new IOException("Codec no admitido: " + codec);
        };
    }

    /**
     * Si el archivo sera reproducible antes de tocar nada.
     */
    public static boolean supported(final Path file) {
        final String codec = sniff(file);
        return "vorbis".equals(codec) || "opus".equals(codec);
    }

    /**
     * Mira la primera pagina Ogg y devuelve que codec hay dentro. No se toca
     * nada mas porque para eso habria que decodificar.
     */
    public static String sniff(final Path file) {
        try (InputStream in = Files.newInputStream(file)) {
            final byte[] head = in.readNBytes(48);
            if (head.length < 40
                    || head[0] != 'O'
                    || head[1] != 'g'
                    || head[2] != 'g'
                    || head[3] != 'S') {
                return "no es Ogg";
            }
            final String payload = new String(head, 26, 14, StandardCharsets.ISO_8859_1);
            if (payload.contains("vorbis")) {
                return "vorbis";
            }
            if (payload.contains("OpusHead")) {
                return "opus";
            }
            if (payload.contains("FLAC") || payload.contains("fLaC")) {
                return "FLAC";
            }
            if (payload.contains("theora")) {
                return "Theora (video)";
            }
            return "desconocido";
        } catch (final IOException error) {
            return "ilegible";
        }
    }
}
