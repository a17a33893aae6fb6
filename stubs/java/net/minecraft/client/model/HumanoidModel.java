// Stand-in for Minecraft's HumanoidModel: the head, hat, body, arms and legs of a humanoid (the player
// skin layout). setupAnim poses them the way Minecraft does for a standing or seated humanoid with
// empty hands: head turned by the look angles, legs and arms swinging with the walk, the arms' idle
// sway, and the seated pose for passengers.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> {
    private static final float DEGREES = (float) Math.PI / 180.0F;

    public final ModelPart head = new ModelPart(0, 0, -4.0F, -8.0F, -4.0F, 8, 8, 8, 0.0F);
    public final ModelPart hat = new ModelPart(32, 0, -4.0F, -8.0F, -4.0F, 8, 8, 8, 0.5F);
    public final ModelPart body = new ModelPart(16, 16, -4.0F, 0.0F, -2.0F, 8, 12, 4, 0.0F);
    public final ModelPart rightArm = new ModelPart(40, 16, -3.0F, -2.0F, -2.0F, 4, 12, 4, 0.0F);
    public final ModelPart leftArm = new ModelPart(32, 48, -1.0F, -2.0F, -2.0F, 4, 12, 4, 0.0F);
    public final ModelPart rightLeg = new ModelPart(0, 16, -2.0F, 0.0F, -2.0F, 4, 12, 4, 0.0F);
    public final ModelPart leftLeg = new ModelPart(16, 48, -2.0F, 0.0F, -2.0F, 4, 12, 4, 0.0F);
    /** Set by the renderer before setupAnim: the entity sits on a vehicle. */
    public boolean riding;

    public HumanoidModel() {
        rightArm.setPos(-5.0F, 2.0F, 0.0F);
        leftArm.setPos(5.0F, 2.0F, 0.0F);
        rightLeg.setPos(-1.9F, 12.0F, 0.0F);
        leftLeg.setPos(1.9F, 12.0F, 0.0F);
    }

    /** Poses the parts; the angles are in degrees, the parts' rotations in radians. */
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
            float headPitch) {
        head.yRot = netHeadYaw * DEGREES;
        head.xRot = headPitch * DEGREES;
        head.zRot = 0.0F;
        body.yRot = 0.0F;

        // Walking: arms and legs swing in opposite phase, legs further than arms.
        float phase = limbSwing * 0.6662F;
        rightArm.xRot = Mth.cos(phase + (float) Math.PI) * limbSwingAmount;
        leftArm.xRot = Mth.cos(phase) * limbSwingAmount;
        rightArm.yRot = 0.0F;
        leftArm.yRot = 0.0F;
        rightArm.zRot = 0.0F;
        leftArm.zRot = 0.0F;
        rightLeg.xRot = Mth.cos(phase) * 1.4F * limbSwingAmount;
        leftLeg.xRot = Mth.cos(phase + (float) Math.PI) * 1.4F * limbSwingAmount;
        rightLeg.yRot = 0.0F;
        leftLeg.yRot = 0.0F;
        rightLeg.zRot = 0.0F;
        leftLeg.zRot = 0.0F;

        if (riding) {
            // Seated: arms reach forward a little, thighs forward and splayed.
            rightArm.xRot -= (float) Math.PI / 5.0F;
            leftArm.xRot -= (float) Math.PI / 5.0F;
            rightLeg.xRot = -(float) Math.PI * 0.45F;
            rightLeg.yRot = (float) Math.PI / 10.0F;
            rightLeg.zRot = (float) Math.PI / 40.0F;
            leftLeg.xRot = -(float) Math.PI * 0.45F;
            leftLeg.yRot = -(float) Math.PI / 10.0F;
            leftLeg.zRot = -(float) Math.PI / 40.0F;
        }

        // Idle sway: both arms drift outwards and back, mirrored.
        sway(rightArm, ageInTicks, 1.0F);
        sway(leftArm, ageInTicks, -1.0F);

        hat.copyFrom(head);
    }

    private static void sway(ModelPart arm, float ageInTicks, float side) {
        arm.zRot += side * (Mth.cos(ageInTicks * 0.09F) * 0.05F + 0.05F);
        arm.xRot += side * Mth.sin(ageInTicks * 0.067F) * 0.05F;
    }

    /** Emits every part. */
    public void renderToBuffer(PoseStack poseStack, VertexConsumer consumer, int packedLight, int packedOverlay) {
        for (ModelPart part : new ModelPart[] {head, hat, body, rightArm, leftArm, rightLeg, leftLeg}) {
            part.render(poseStack, consumer, packedLight, packedOverlay);
        }
    }
}
