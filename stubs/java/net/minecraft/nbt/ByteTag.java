// Stand-in for Minecraft's ByteTag: a signed byte (booleans are stored as 0b/1b).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class ByteTag extends NumericTag {
    private final byte data;

    private ByteTag(byte data) {
        this.data = data;
    }

    public static ByteTag valueOf(byte data) {
        // Minecraft hands out cached shared instances for every byte value, but here each call
        // builds a new tag, so compare tags with equals, not ==.
        return new ByteTag(data);
    }

    public static ByteTag valueOf(boolean data) {
        return new ByteTag(data ? (byte) 1 : (byte) 0);
    }

    @Override
    public byte getId() {
        return TAG_BYTE;
    }

    @Override
    public ByteTag copy() {
        return this;
    }

    @Override
    public void write(DataOutput output) throws IOException {
        output.writeByte(data);
    }

    @Override
    public long getAsLong() {
        return data;
    }

    @Override
    public double getAsDouble() {
        return data;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ByteTag tag && tag.data == data;
    }

    @Override
    public int hashCode() {
        return data;
    }

    @Override
    public String toString() {
        return data + "b";
    }
}
