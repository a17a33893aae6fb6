package dev.mito.coastersimmersion.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.mito.coastersimmersion.animation.AppliedPose;
import dev.mito.coastersimmersion.animation.RiderReaction;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;

import org.joml.Vector3f;

/**
 * Both arms of the local player in first person, drawn with a pose instead of the vanilla hands:
 * a rider's arms from {@link RiderReaction}, or an emote's.
 */
public final class FirstPersonArms
{
	private FirstPersonArms()
	{
	}
	
	/** Pose of a rider's arms: raised by the hands-up lift, tilted with the lean. */
	public static void prepareRidePose(LocalPlayer player, AppliedPose pose, float partialTick)
	{
		pose.reset();
		float lift = (float) RiderReaction.firstPersonLift(player);
		float lean = (float) RiderReaction.firstPersonLean(player);
		pose.rightArm.set(-lift, 0.0f, lean);
		pose.leftArm.set(-lift, 0.0f, lean);
		pose.weight = 1.0f;
	}
	
	/** Draws both arms with the pose; false when there is no player to draw. */
	public static boolean render(PoseStack poseStack, MultiBufferSource.BufferSource buffer, int packedLight,
			AppliedPose pose)
	{
		Minecraft mc = Minecraft.getInstance();
		if (mc.player == null)
			return false;
		
		PlayerRenderer renderer = mc.getEntityRenderDispatcher().getRenderer(mc.player);
		VertexConsumer consumer = buffer.getBuffer(RenderType.entitySolid(renderer.getTextureLocation(mc.player)));
		arm(poseStack, consumer, packedLight, renderer.getModel().rightArm, pose.rightArm, 1.0f);
		arm(poseStack, consumer, packedLight, renderer.getModel().leftArm, pose.leftArm, -1.0f);
		return true;
	}
	
	/** One arm, placed at the side of the view where vanilla puts the hand. */
	private static void arm(PoseStack poseStack, VertexConsumer consumer, int packedLight, ModelPart part,
			Vector3f degrees, float side)
	{
		poseStack.pushPose();
		poseStack.translate(side * 0.64f, -0.6f, -0.72f);
		poseStack.scale(-1.0f, -1.0f, 1.0f); // model space is upside down, as the player renderer turns it
		part.xRot = (float) Math.toRadians(degrees.x);
		part.yRot = (float) Math.toRadians(degrees.y);
		part.zRot = (float) Math.toRadians(degrees.z);
		part.render(poseStack, consumer, packedLight, OverlayTexture.NO_OVERLAY);
		poseStack.popPose();
	}
}
