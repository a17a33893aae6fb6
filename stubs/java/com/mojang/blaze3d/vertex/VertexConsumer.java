// Stand-in for Minecraft's VertexConsumer: where vertices go, one element at a time. Positions and
// normals given with a pose are transformed by it, as in Minecraft.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public interface VertexConsumer {
    /** Starts a new vertex at a position already in the consumer's space. */
    VertexConsumer addVertex(float x, float y, float z);

    VertexConsumer setColor(float red, float green, float blue, float alpha);

    VertexConsumer setUv(float u, float v);

    /** The packed overlay coordinates (see OverlayTexture). */
    VertexConsumer setOverlay(int packedOverlay);

    /** The packed block/sky light (0xF000F0 is full bright). */
    VertexConsumer setLight(int packedLight);

    VertexConsumer setNormal(float x, float y, float z);

    default VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
        Vector3f position = pose.transformPosition(x, y, z, new Vector3f());
        return addVertex(position.x, position.y, position.z);
    }

    default VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
        return addVertex(pose.pose(), x, y, z);
    }

    default VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
        Vector3f normal = pose.normal().transform(x, y, z, new Vector3f());
        if (normal.lengthSquared() > 0.0F) normal.normalize();
        return setNormal(normal.x, normal.y, normal.z);
    }
}
