// Stand-in for Minecraft's NumericTag: a number tag that can be read as any numeric type.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract long getAsLong();

    /** The whole-number narrowings, as Java's casts do them. */
    public int getAsInt() {
        return (int) getAsLong();
    }

    public byte getAsByte() {
        return (byte) getAsLong();
    }

    public abstract double getAsDouble();
}
