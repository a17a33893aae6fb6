package dev.mito.coastersimmersion.animation;

import org.joml.Vector3f;

/**
 * Angulos aplicados a las extremidades en grados, por componentes X, Y y Z.
 */
public final class AppliedPose {
    public final Vector3f head = new Vector3f();
    public final Vector3f rightArm = new Vector3f();
    public final Vector3f leftArm = new Vector3f();

    /** 0 = pose vanilla; 1 = pose completamente aplicada. */
    public float weight;

    public void reset() {
        head.zero();
        rightArm.zero();
        leftArm.zero();
        weight = 0.0f;
    }

    public void set(Vector3f head, Vector3f rightArm, Vector3f leftArm) {
        this.head.set(head);
        this.rightArm.set(rightArm);
        this.leftArm.set(leftArm);
    }

    public boolean active() {
        return this.weight > 0.0f;
    }
}
