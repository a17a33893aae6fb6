// Stand-in for Sable's Pose3dc: the read-only view of a sub-level pose.
package dev.ryanhcode.sable.companion.math;

import org.joml.Quaterniondc;
import org.joml.Vector3dc;

public interface Pose3dc {
    /** Where the rotation point sits in the world. */
    Vector3dc position();

    /** World orientation of the sub-level. */
    Quaterniondc orientation();

    /** The plot-space point the sub-level turns about (maps to {@link #position()}). */
    Vector3dc rotationPoint();

    /** Per-axis scale applied in plot space. */
    Vector3dc scale();
}
