// Stand-in for Minecraft's NumericTag: a number tag that can be read as any numeric type.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract long getAsLong();

    public abstract int getAsInt();

    public abstract byte getAsByte();

    public abstract double getAsDouble();
}
