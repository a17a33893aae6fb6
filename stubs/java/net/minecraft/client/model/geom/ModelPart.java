// Stand-in for Minecraft's ModelPart: one box of an entity model, with its pivot (x, y, z in pixels)
// and rotation (radians). render() turns the pose by the part's pivot and rotation and emits the box's
// six faces into the vertex consumer, as Minecraft does.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class ModelPart {
    /** Skins are 64 x 64 pixels. */
    private static final float TEXTURE_SIZE = 64.0F;

    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;

    // The box, in pixels relative to the pivot, and where its net starts on the texture.
    private final float minX, minY, minZ, maxX, maxY, maxZ;
    private final float sizeX, sizeY, sizeZ;
    private final int texU, texV;

    /** A part with one box of the given size; grow inflates it on every side (a hat or a sleeve). */
    public ModelPart(int texU, int texV, float minX, float minY, float minZ, float sizeX, float sizeY, float sizeZ,
            float grow) {
        this.texU = texU;
        this.texV = texV;
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.sizeZ = sizeZ;
        this.minX = minX - grow;
        this.minY = minY - grow;
        this.minZ = minZ - grow;
        this.maxX = minX + sizeX + grow;
        this.maxY = minY + sizeY + grow;
        this.maxZ = minZ + sizeZ + grow;
    }

    public void setPos(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Takes the other part's pivot and rotation. */
    public void copyFrom(ModelPart other) {
        x = other.x;
        y = other.y;
        z = other.z;
        xRot = other.xRot;
        yRot = other.yRot;
        zRot = other.zRot;
    }

    /** Moves the pose to the part's pivot (pixels to blocks) and turns it by z, then y, then x. */
    public void translateAndRotate(PoseStack poseStack) {
        poseStack.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0.0F || yRot != 0.0F || zRot != 0.0F) {
            poseStack.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        }
    }

    public void render(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay) {
        poseStack.pushPose();
        translateAndRotate(poseStack);
        PoseStack.Pose pose = poseStack.last();
        float x0 = minX / 16.0F, y0 = minY / 16.0F, z0 = minZ / 16.0F;
        float x1 = maxX / 16.0F, y1 = maxY / 16.0F, z1 = maxZ / 16.0F;
        // The usual box net: the sides in a row under the top and bottom faces.
        float u = texU, v = texV, dx = sizeX, dy = sizeY, dz = sizeZ;
        face(pose, consumer, packedLight, packedOverlay, -1, 0, 0, u, v + dz, dz, dy,
                x0, y0, z0, x0, y0, z1, x0, y1, z1, x0, y1, z0);
        face(pose, consumer, packedLight, packedOverlay, 0, 0, -1, u + dz, v + dz, dx, dy,
                x1, y0, z0, x0, y0, z0, x0, y1, z0, x1, y1, z0);
        face(pose, consumer, packedLight, packedOverlay, 1, 0, 0, u + dz + dx, v + dz, dz, dy,
                x1, y0, z1, x1, y0, z0, x1, y1, z0, x1, y1, z1);
        face(pose, consumer, packedLight, packedOverlay, 0, 0, 1, u + dz + dx + dz, v + dz, dx, dy,
                x0, y0, z1, x1, y0, z1, x1, y1, z1, x0, y1, z1);
        face(pose, consumer, packedLight, packedOverlay, 0, -1, 0, u + dz, v, dx, dz,
                x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1);
        face(pose, consumer, packedLight, packedOverlay, 0, 1, 0, u + dz + dx, v, dx, dz,
                x0, y1, z1, x1, y1, z1, x1, y1, z0, x0, y1, z0);
        poseStack.popPose();
    }

    private static void face(PoseStack.Pose pose, VertexConsumer consumer, int light, int overlay,
            float nx, float ny, float nz, float u, float v, float width, float height, float... corners) {
        Vector3f normal = pose.normal().transform(nx, ny, nz, new Vector3f()).normalize();
        float[][] uvs = {{u, v}, {u + width, v}, {u + width, v + height}, {u, v + height}};
        for (int i = 0; i < 4; i++) {
            consumer.addVertex(pose, corners[i * 3], corners[i * 3 + 1], corners[i * 3 + 2])
                    .setColor(1.0F, 1.0F, 1.0F, 1.0F)
                    .setUv(uvs[i][0] / TEXTURE_SIZE, uvs[i][1] / TEXTURE_SIZE)
                    .setOverlay(overlay)
                    .setLight(light)
                    .setNormal(normal.x, normal.y, normal.z);
        }
    }
}
