// Stand-in for Sable's SubLevel: a group of blocks kept in a plot of the level and placed in the world by
// its pose (it moves and turns as one body).
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.companion.math.Pose3d;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import java.util.UUID;
import net.minecraft.world.level.Level;
import org.joml.Vector3d;

public abstract class SubLevel {
    private final UUID uniqueId;
    private final LevelPlot plot;
    private final Pose3d logicalPose = new Pose3d();
    private boolean removed;

    protected SubLevel(UUID uniqueId, LevelPlot plot) {
        this.uniqueId = uniqueId;
        this.plot = plot;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public abstract Level getLevel();

    public LevelPlot getPlot() {
        return plot;
    }

    /** The pose the game logic works with (on the client: the latest one the server sent). */
    public Pose3d logicalPose() {
        return logicalPose;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void markRemoved() {
        removed = true;
    }

    /** The world-space box around the sub-level's blocks as its pose places them, or null with no blocks. */
    public BoundingBox3d boundingBox() {
        BoundingBox3i local = plot.getBounds();
        if (local == null) return null;
        double minX = Double.POSITIVE_INFINITY, minY = Double.POSITIVE_INFINITY, minZ = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY, maxY = Double.NEGATIVE_INFINITY, maxZ = Double.NEGATIVE_INFINITY;
        Vector3d corner = new Vector3d();
        for (int i = 0; i < 8; i++) {
            corner.set((i & 1) == 0 ? local.minX : local.maxX,
                    (i & 2) == 0 ? local.minY : local.maxY,
                    (i & 4) == 0 ? local.minZ : local.maxZ);
            logicalPose.transformPosition(corner, corner);
            minX = Math.min(minX, corner.x);
            minY = Math.min(minY, corner.y);
            minZ = Math.min(minZ, corner.z);
            maxX = Math.max(maxX, corner.x);
            maxY = Math.max(maxY, corner.y);
            maxZ = Math.max(maxZ, corner.z);
        }
        return new BoundingBox3d(minX, minY, minZ, maxX, maxY, maxZ);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + uniqueId + ", plot " + plot.plotPos + "]";
    }
}
