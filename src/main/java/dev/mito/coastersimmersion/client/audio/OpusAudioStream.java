package dev.mito.coastersimmersion.client.audio;

import com.mojang.logging.LogUtils;

import io.github.jaredmdobson.concentus.OpusDecoder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.sound.sampled.AudioFormat;

import net.minecraft.client.sounds.AudioStream;

import org.lwjgl.BufferUtils;

/**
 * Decodifica Ogg Opus.
 * <p>
 * Las paginas Ogg se separan a mano en paquetes y cada paquete se decodifica
 * con Concentus a PCM de 16 bits a 48 kHz. El archivo entero se carga en
 * memoria.
 */
public class OpusAudioStream implements AudioStream {
    private static final int SAMPLE_RATE = 48000;
    private static final int MAX_FRAME = 5760;

    private final byte[] data;
    private final AudioFormat format;
    private final OpusDecoder decoder;
    private final int channels;
    private int position;

    /**
     * Paquetes ya separados de la pagina actual y el trozo de paquete que
     * continua en la pagina siguiente.
     */
    private final Deque<byte[]> packets = new ArrayDeque<>();
    private byte[] partial;

    private final short[] decoded;
    private short[] ready = new short[0];
    private int readyIndex;
    /**
     * Muestras por canal que aun quedan por descartar: el preambulo de la
     * cabecera mas el salto pedido.
     */
    private int skip;

    public OpusAudioStream(final Path file) throws IOException {
        this(file, 0);
    }

    public OpusAudioStream(final Path file, final int skipSamples)
            throws IOException {
        data = Files.readAllBytes(file);

        final byte[] head = firstPacket();
        if (head == null || head.length < 19 || !startsWith(head, "OpusHead")) {
            throw new IOException("No lleva una cabecera OpusHead valida");
        }

        channels = head[9] & 0xff;
        final int preSkip = (head[11] & 0xff) << 8 | (head[10] & 0xff);
        skip = preSkip + skipSamples;

        try {
            decoder = new OpusDecoder(SAMPLE_RATE, channels);
        } catch (final Exception error) {
            throw new IOException("No se ha podido preparar el decodificador de Opus", error);
        }
        decoded = new short[MAX_FRAME * channels];
        format = new AudioFormat(SAMPLE_RATE, 16, channels, true, false);

        // El segundo paquete son las etiquetas y no lleva audio.
        nextPacket();

        LogUtils.getLogger().info(
                "[musica] {} abierto como Opus: {} canal(es), {} muestras de preambulo, {} KB",
                file.getFileName(), channels, skip, data.length / 1024);
    }

    @Override
    public AudioFormat getFormat() {
        return format;
    }

    @Override
    public ByteBuffer read(final int size) {
        final ByteBuffer out = BufferUtils.createByteBuffer(Math.max(2, (size / 2) * 2));
        while (out.remaining() >= 2) {
            if (readyIndex < ready.length) {
                out.putShort(ready[readyIndex++]);
                continue;
            }

            if (!decodeNext()) {
                break;
            }
        }
        out.flip();
        return out;
    }

    private boolean decodeNext() {
        final byte[] packet = nextPacket();
        if (packet == null) {
            return false;
        }

        final int frames;
        try {
            frames = decoder.decode(packet, 0, packet.length, decoded, 0, MAX_FRAME, false);
        } catch (final Exception error) {
            // Un paquete que no decodifica no mata la pista entera, se
            // salta y sigue.
            return decodeNext();
        }
        if (frames <= 0) {
            return decodeNext();
        }

        int from = 0;
        if (skip > 0) {
            from = Math.min(skip, frames);
            skip -= from;
            if (from >= frames) {
                return decodeNext();
            }
        }

        final int count = (frames - from) * channels;
        if (ready.length != count) {
            ready = new short[count];
        }
        System.arraycopy(decoded, from * channels, ready, 0, count);
        readyIndex = 0;
        return true;
    }

    private byte[] firstPacket() {
        return nextPacket();
    }

    private byte[] nextPacket() {
        while (packets.isEmpty()) {
            if (!readPage()) {
                // No hay más en el Ogg.
                return null;
            }
        }
        return packets.poll();
    }

    /**
     * Lee una página y parte sus segmentos en paquetes.
     * <p>
     * Un segmento de 255 bytes indica que el paquete sigue en el siguiente
     * segmento, o en la página siguiente si es el último.
     */
    private boolean readPage() {
        if (position + 27 > data.length
                || data[position] != 'O'
                || data[position + 1] != 'g'
                || data[position + 2] != 'g'
                || data[position + 3] != 'S') {
            return false;
        }

        final boolean continued = (data[position + 5] & 1) != 0;
        final int segments = data[position + 26] & 0xff;
        final int table = position + 27;
        if (table + segments > data.length) {
            return false;
        }

        int payload = table + segments;
        if (!continued) {
            // La página no continúa el paquete anterior.
            partial = null;
        }

        // Los segmentos de 255 llenos son solo parte del paquete.
        int length = 0;
        for (int i = 0; i < segments; i++) {
            final int lacing = data[table + i] & 0xff;
            length += lacing;
            if (lacing < 255) {
                if (payload + length > data.length) {
                    return false;
                }
                packets.add(join(partial, payload, length));
                partial = null;
                payload += length;
                length = 0;
            }
        }

        // Un paquete que sigue en la página que viene.
        if (length > 0 && payload + length <= data.length) {
            partial = join(partial, payload, length);
            payload += length;
        }

        position = payload;
        return true;
    }

    private byte[] join(final byte[] head, final int offset, final int length) {
        final int keep = head == null ? 0 : head.length;
        final byte[] result = new byte[keep + length];
        if (head != null) {
            System.arraycopy(head, 0, result, 0, keep);
        }
        System.arraycopy(data, offset, result, keep, length);
        return result;
    }

    private static boolean startsWith(final byte[] bytes, final String text) {
        for (int i = 0; i < text.length(); i++) {
            if (bytes[i] != text.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void close() {
    }
}
