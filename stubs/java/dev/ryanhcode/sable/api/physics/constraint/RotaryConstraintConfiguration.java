// Stand-in for Sable's RotaryConstraintConfiguration: a hinge between two bodies, given by an anchor point
// and an axis in each body's plot space.
package dev.ryanhcode.sable.api.physics.constraint;

import org.joml.Vector3d;
import org.joml.Vector3dc;

public record RotaryConstraintConfiguration(Vector3dc localA, Vector3dc localB, Vector3dc axisA, Vector3dc axisB) {
    public RotaryConstraintConfiguration {
        localA = new Vector3d(localA);
        localB = new Vector3d(localB);
        axisA = new Vector3d(axisA).normalize();
        axisB = new Vector3d(axisB).normalize();
    }
}
