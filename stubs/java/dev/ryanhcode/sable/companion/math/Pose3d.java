// Stand-in for Sable's Pose3d: a sub-level's placement, mapping plot space to world space as
// world = position + orientation * ((local - rotationPoint) * scale).
package dev.ryanhcode.sable.companion.math;

import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public class Pose3d implements Pose3dc {
    private final Vector3d position = new Vector3d();
    private final Quaterniond orientation = new Quaterniond();
    private final Vector3d rotationPoint = new Vector3d();
    private final Vector3d scale = new Vector3d(1.0, 1.0, 1.0);

    @Override
    public Vector3d position() {
        return position;
    }

    @Override
    public Quaterniond orientation() {
        return orientation;
    }

    @Override
    public Vector3d rotationPoint() {
        return rotationPoint;
    }

    @Override
    public Vector3d scale() {
        return scale;
    }

    public Pose3d set(Pose3dc other) {
        position.set(other.position());
        orientation.set(other.orientation());
        rotationPoint.set(other.rotationPoint());
        scale.set(other.scale());
        return this;
    }

    /** Plot space to world space. */
    public Vector3d transformPosition(Vector3dc local, Vector3d dest) {
        dest.set(local).sub(rotationPoint).mul(scale);
        orientation.transform(dest);
        return dest.add(position);
    }

    /** World space to plot space. */
    public Vector3d transformPositionInverse(Vector3dc world, Vector3d dest) {
        dest.set(world).sub(position);
        orientation.transformInverse(dest);
        return dest.div(scale).add(rotationPoint);
    }

    @Override
    public String toString() {
        return "Pose3d[position=" + position + ", orientation=" + orientation + ", rotationPoint=" + rotationPoint
                + ", scale=" + scale + "]";
    }
}
