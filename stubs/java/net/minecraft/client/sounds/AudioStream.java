// Stand-in for Minecraft's AudioStream: decoded PCM read piece by piece; an empty buffer means the end.
package net.minecraft.client.sounds;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;
import javax.sound.sampled.AudioFormat;

public interface AudioStream extends Closeable {
    AudioFormat getFormat();

    /** Up to size bytes of PCM in the stream's format. */
    ByteBuffer read(int size) throws IOException;
}
