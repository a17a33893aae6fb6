// Stand-in for Sable's LevelPlot: the region of the level that holds one sub-level's blocks. Plots lie far
// from the playable world, side by side along x: plot (x, z) starts at block
// (ORIGIN + SIZE * x, *, ORIGIN + SIZE * z) and is SIZE blocks wide; y is the same as in the world.
package dev.ryanhcode.sable.sublevel.plot;

import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import net.minecraft.core.BlockPos;

public class LevelPlot {
    public static final int ORIGIN = 20_000_000;
    public static final int SIZE = 4096;

    public final PlotPos plotPos;
    /** The plot-space box of the sub-level's blocks (max exclusive), or null while it has none. */
    private BoundingBox3i bounds;

    public LevelPlot(int plotX, int plotZ) {
        this.plotPos = new PlotPos(plotX, plotZ);
    }

    public int minBlockX() {
        return ORIGIN + SIZE * plotPos.x;
    }

    public int minBlockZ() {
        return ORIGIN + SIZE * plotPos.z;
    }

    /** The middle column of the plot, at height y. */
    public BlockPos center(int y) {
        return new BlockPos(minBlockX() + SIZE / 2, y, minBlockZ() + SIZE / 2);
    }

    public boolean contains(BlockPos pos) {
        return pos.getX() >= minBlockX() && pos.getX() < minBlockX() + SIZE
                && pos.getZ() >= minBlockZ() && pos.getZ() < minBlockZ() + SIZE;
    }

    /** The plot coordinates of the plot a block lies in, or null when it lies in the ordinary world. */
    public static PlotPos plotAt(BlockPos pos) {
        if (pos.getX() < ORIGIN || pos.getZ() < ORIGIN) return null;
        return new PlotPos(Math.floorDiv(pos.getX() - ORIGIN, SIZE), Math.floorDiv(pos.getZ() - ORIGIN, SIZE));
    }

    public BoundingBox3i getBounds() {
        return bounds;
    }

    public void setBounds(BoundingBox3i bounds) {
        this.bounds = bounds;
    }

    /** A plot's coordinates in the plot grid. */
    public static final class PlotPos {
        public final int x;
        public final int z;

        public PlotPos(int x, int z) {
            this.x = x;
            this.z = z;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof PlotPos pos && pos.x == x && pos.z == z;
        }

        @Override
        public int hashCode() {
            return 31 * x + z;
        }

        @Override
        public String toString() {
            return "[" + x + ", " + z + "]";
        }
    }
}
