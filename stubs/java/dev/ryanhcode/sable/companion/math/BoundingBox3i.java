// Stand-in for Sable's BoundingBox3i: a box of whole block coordinates; the max corner is exclusive.
package dev.ryanhcode.sable.companion.math;

public class BoundingBox3i {
    public final int minX;
    public final int minY;
    public final int minZ;
    public final int maxX;
    public final int maxY;
    public final int maxZ;

    public BoundingBox3i(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        this.minX = minX;
        this.minY = minY;
        this.minZ = minZ;
        this.maxX = maxX;
        this.maxY = maxY;
        this.maxZ = maxZ;
    }

    /** The same box moved by whole blocks. */
    public BoundingBox3i offset(int dx, int dy, int dz) {
        return new BoundingBox3i(minX + dx, minY + dy, minZ + dz, maxX + dx, maxY + dy, maxZ + dz);
    }

    @Override
    public String toString() {
        return "BoundingBox3i[" + minX + ", " + minY + ", " + minZ + " -> " + maxX + ", " + maxY + ", " + maxZ + ")";
    }
}
