package dev.mito.coastersimmersion.client.audio;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.sound.sampled.AudioFormat;

import net.minecraft.client.sounds.AudioStream;

import org.lwjgl.BufferUtils;
import org.lwjgl.stb.STBVorbis;
import org.lwjgl.stb.STBVorbisInfo;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;

/**
 * Decodifica Ogg Vorbis desde memoria con stb_vorbis y entrega PCM de 16
 * bits. Puede saltarse un numero de muestras del principio.
 */
public class OggAudioStream implements AudioStream {
    private final long handle;
    private final AudioFormat format;
    private final int channels;
    private final ByteBuffer file;

    /**
     * Muestras por canal que aun quedan por descartar al principio.
     */
    private int skip;

    public OggAudioStream(final Path file) throws IOException {
        this(file, 0);
    }

    public OggAudioStream(final Path file, final int skipSamples)
            throws IOException {
        skip = skipSamples;
        final byte[] bytes = Files.readAllBytes(file);
        this.file = MemoryUtil.memAlloc(bytes.length);
        this.file.put(bytes);
        this.file.flip();

        try (MemoryStack stack = MemoryStack.stackPush()) {
            final IntBuffer error = stack.mallocInt(1);
            handle = STBVorbis.stb_vorbis_open_memory(this.file, error, null);
            if (handle == 0) {
                MemoryUtil.memFree(this.file);
                throw new IOException("No es un ogg valido (codigo " + error.get(0) + ")");
            }
        }

        final STBVorbisInfo info = STBVorbisInfo.malloc();
        try {
            STBVorbis.stb_vorbis_get_info(handle, info);
            channels = info.channels();
            format = new AudioFormat(info.sample_rate(), 16, channels, true, false);

            LogUtils.getLogger().info(
                    "[musica] {} abierto: {} Hz, {} canal(es), {} KB",
                    file.getFileName(), info.sample_rate(), channels,
                    bytes.length / 1024);
        } finally {
            info.free();
        }
    }

    @Override
    public AudioFormat getFormat() {
        return format;
    }

    @Override
    public ByteBuffer read(final int size) {
        final int wantedFrames = Math.max(1, size / (2 * channels));
        final ShortBuffer decoded = MemoryUtil.memAllocShort(wantedFrames * channels);
        try {
            final int frames =
                    STBVorbis.stb_vorbis_get_samples_short_interleaved(
                            handle, channels, decoded);
            if (frames <= 0) {
                // Acabo la cancion. Un buffer vacio avisa y la cancion se para.
                return BufferUtils.createByteBuffer(0);
            }

            int from = 0;
            if (skip > 0) {
                from = Math.min(skip, frames);
                skip -= from;
                if (from >= frames) {
                    return read(size);
                }
            }

            final int count = frames - from;
            final ByteBuffer out = BufferUtils.createByteBuffer(count * channels * 2);
            for (int i = from * channels; i < frames * channels; i++) {
                out.putShort(decoded.get(i));
            }
            out.flip();
            return out;
        } finally {
            MemoryUtil.memFree(decoded);
        }
    }

    @Override
    public void close() {
        if (handle != 0) {
            STBVorbis.stb_vorbis_close(handle);
        }
        MemoryUtil.memFree(file);
    }
}
