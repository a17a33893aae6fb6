// Stand-in for Minecraft's PoseStack: a stack of model matrices (position and normal), with the real
// JOML math.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.addLast(new Pose(new Matrix4f(), new Matrix3f()));
    }

    public void translate(double x, double y, double z) {
        translate((float) x, (float) y, (float) z);
    }

    public void translate(float x, float y, float z) {
        last().pose.translate(x, y, z);
    }

    public void scale(float x, float y, float z) {
        Pose pose = last();
        pose.pose.scale(x, y, z);
        // Normals transform by the inverse transpose: for a scale that is the reciprocal scale.
        // Uniform scales leave directions alone except for a mirror.
        if (x == y && y == z) {
            if (x < 0.0F) pose.normal.scale(-1.0F);
        } else {
            pose.normal.scale(1.0F / x, 1.0F / y, 1.0F / z);
        }
    }

    public void mulPose(Quaternionf rotation) {
        Pose pose = last();
        pose.pose.rotate(rotation);
        pose.normal.rotate(rotation);
    }

    public void pushPose() {
        Pose top = last();
        stack.addLast(new Pose(new Matrix4f(top.pose), new Matrix3f(top.normal)));
    }

    public void popPose() {
        if (stack.size() == 1) throw new IllegalStateException("PoseStack underflow: popPose without pushPose");
        stack.removeLast();
    }

    public Pose last() {
        return stack.getLast();
    }

    /** True when every pushPose has been matched by a popPose. */
    public boolean clear() {
        return stack.size() == 1;
    }

    public static final class Pose {
        private final Matrix4f pose;
        private final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        public Matrix4f pose() {
            return pose;
        }

        public Matrix3f normal() {
            return normal;
        }
    }
}
