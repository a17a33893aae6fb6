/*
 * Adds passenger animation on top of the vanilla humanoid pose at the end of setupAnim. Each call
 * chooses among a preview pose, a blended emote from PassengerPoseController, a restraint-bar hold
 * when the Create seat's restraint is closed, and additive rider reactions. It then softly limits
 * the neck while riding and copies the head onto the hat. Pose values arrive in degrees and are
 * converted to radians on the model parts. The pose buffers and look angles are per model instance
 * and are overwritten by each entity rendered with that model.
 */
package dev.mito.coastersimmersion.mixin;

import dev.mito.coastersimmersion.CoastersImmersion;
import dev.mito.coastersimmersion.animation.AppliedPose;
import dev.mito.coastersimmersion.animation.PassengerPoseController;
import dev.mito.coastersimmersion.animation.PosePreview;
import dev.mito.coastersimmersion.animation.RiderReaction;
import dev.mito.coastersimmersion.client.ride.RideScope;
import dev.mito.coastersimmersion.client.ride.RideTelemetry;
import dev.mito.coastersimmersion.compat.CreateCoasterSeatsCompat;
import dev.mito.coastersimmersion.config.ImmersionClientConfig;
import dev.mito.coastersimmersion.smooth.FrameClock;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = HumanoidModel.class, priority = 1100)
public abstract class HumanoidModelMixin {
    @Shadow
    public ModelPart head;
    @Shadow
    public ModelPart hat;
    @Shadow
    public ModelPart rightArm;
    @Shadow
    public ModelPart leftArm;
    /**
     * Reused buffer for the emote or preview pose; it is reset before each evaluation.
     */
    @Unique
    private final AppliedPose coasters_immersion$pose = new AppliedPose();
    /**
     * Separate buffer for the additive reaction, so emote and reaction can be read side by side.
     */
    @Unique
    private final AppliedPose coasters_immersion$reaction = new AppliedPose();
    @Unique
    private float coasters_immersion$lookYaw;
    @Unique
    private float coasters_immersion$lookPitch;

    @Inject(method = "setupAnim", at = @At("TAIL"))
    private void coasters_immersion$applyPassengerPose(LivingEntity entity, float limbSwing, float limbSwingAmount,
                                                       float ageInTicks, float netHeadYaw, float headPitch, CallbackInfo ci) {
        // The look angles are captured before any early return, because limitNeck later subtracts
        // them when the head is anchored.
        coasters_immersion$lookYaw = (float) Math.toRadians(netHeadYaw);
        coasters_immersion$lookPitch = (float) Math.toRadians(headPitch);
        if (!CoastersImmersion.isActive()) return;
        if (!(entity instanceof Player player)) return;
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) return;
        if (PosePreview.isPreviewing()) {
            if (PosePreview.evaluate(coasters_immersion$pose)) {
                coasters_immersion$applyTo(coasters_immersion$pose.weight);
            }
            return;
        }
        // The local player is always allowed emotes; other players only when showOtherPassengers
        // is enabled.
        boolean self = minecraft.player != null && minecraft.player.getUUID().equals(player.getUUID());
        boolean emotes = ImmersionClientConfig.emotesEnabled()
                && (self || ImmersionClientConfig.showOtherPassengers());
        coasters_immersion$pose.reset();
        float partialTick = minecraft.getTimer().getGameTimeDeltaPartialTick(true);
        boolean managed = emotes && PassengerPoseController.evaluate(player,
                coasters_immersion$pose, minecraft.level.getGameTime(), partialTick);
        coasters_immersion$reaction.reset();
        // The reaction is evaluated on the frame clock rather than game ticks, and its last
        // argument is true only when no emote took effect.
        boolean reacting = RiderReaction.apply(player, coasters_immersion$reaction,
                FrameClock.delta(), FrameClock.current(), !managed);
        boolean lockBar = entity instanceof AbstractClientPlayer clientPlayer
                && CreateCoasterSeatsCompat.restraintClosed(clientPlayer, partialTick);
        // Both arms pitched above -85 degrees count as raised over the head
        boolean raisedArms = (managed && coasters_immersion$pose.rightArm.x < -85.0F
                && coasters_immersion$pose.leftArm.x < -85.0F)
                || (reacting && coasters_immersion$reaction.rightArm.x < -85.0F
                && coasters_immersion$reaction.leftArm.x < -85.0F);
        boolean riding = RideScope.allows(RideScope.Effect.RIDER, player);
        // With no emote, no reaction and no ride scope, the vanilla pose stands unchanged.
        if (!managed && !reacting && !riding) return;
        // With the restraint closed and no emote, the arms hold the bar, unless a reaction raises
        // both arms. In that case the reaction arms are set absolutely and are not added a second
        // time below. An active emote overrides the bar.
        boolean replaceRestraintArms = lockBar && !managed && raisedArms;
        if (lockBar && !managed && !raisedArms) coasters_immersion$applyRestraintHold(ageInTicks);
        else if (replaceRestraintArms) coasters_immersion$setArms(coasters_immersion$reaction);
        else if (managed) coasters_immersion$applyTo(coasters_immersion$pose.weight);
        if (reacting) {
            coasters_immersion$addTo(head, coasters_immersion$reaction.head);
            if (!replaceRestraintArms) {
                coasters_immersion$addTo(rightArm, coasters_immersion$reaction.rightArm);
                coasters_immersion$addTo(leftArm, coasters_immersion$reaction.leftArm);
            }
        }
        // The neck is limited last, so it also bounds the head rotation added by emotes and
        // reactions.
        if (riding) coasters_immersion$limitNeck();
        // The hat layer mirrors the final head rotation, including every adjustment above.
        hat.copyFrom(head);
    }

    @Unique
    private void coasters_immersion$limitNeck() {
        // Anchoring removes the player's own look angles, so only the added pose turns the head
        // relative to the body.
        if (ImmersionClientConfig.anchorHead()) {
            head.yRot -= coasters_immersion$lookYaw;
            head.xRot -= coasters_immersion$lookPitch;
        }
        // Pitch gets 1.6 times the yaw range. For example, 40 degrees of freedom allows up to 40
        // degrees of yaw and 64 degrees of pitch.
        float freedom = (float) Math.toRadians(ImmersionClientConfig.neckFreedom());
        head.yRot = coasters_immersion$soften(head.yRot, freedom);
        head.xRot = coasters_immersion$soften(head.xRot, freedom * 1.6f);
    }

    // Smoothly clamps the value into (-limit, limit) using tanh
    @Unique
    private static float coasters_immersion$soften(float offset, float limit) {
        // A near-zero limit freezes the axis at 0. Otherwise small offsets pass almost unchanged,
        // and an offset equal to the limit becomes about 0.76 times the limit, since tanh(1) is
        // about 0.76.
        return limit <= 0.0001f ? 0.0f : (float) (limit * Math.tanh(offset / limit));
    }

    @Unique
    private void coasters_immersion$applyTo(float weight) {
        coasters_immersion$blend(head, coasters_immersion$pose.head, weight);
        coasters_immersion$blend(rightArm, coasters_immersion$pose.rightArm, weight);
        coasters_immersion$blend(leftArm, coasters_immersion$pose.leftArm, weight);
    }

    @Unique
    private void coasters_immersion$applyRestraintHold(float ageInTicks) {
        // Both arms are pitched to -60 degrees and rolled 20 degrees outward as a base grip, and
        // the sway is then added in degrees.
        rightArm.xRot = (float) Math.toRadians(-60.0D);
        rightArm.yRot = 0.0F;
        rightArm.zRot = (float) Math.toRadians(20.0D);
        leftArm.xRot = (float) Math.toRadians(-60.0D);
        leftArm.yRot = 0.0F;
        leftArm.zRot = (float) Math.toRadians(-20.0D);
        double intensity = RideTelemetry.visualSpeedIntensity();
        // Faster rides sway faster and wider. At intensity 0 the sway is sin(age times 0.11) with
        // a 0.6-degree amplitude; at intensity 1 it is sin(age times 0.18) with a 1.7-degree
        // amplitude.
        float sway = (float) Math.sin(ageInTicks * (0.11D + intensity * 0.07D)) * (0.6F + (float) intensity * 1.1F);
        // G-forces are clamped to plus or minus 2.5, which caps the lateral roll at 3.5 degrees
        // and the longitudinal pitch at 2 degrees.
        float lateral = (float) Math.max(-2.5D, Math.min(2.5D, RideTelemetry.lateralG()));
        float longitudinal = (float) Math.max(-2.5D, Math.min(2.5D, RideTelemetry.longitudinalG()));
        // Sway is mirrored between the arms, while lateral and longitudinal G move both arms the
        // same way.
        coasters_immersion$addTo(rightArm, coasters_immersion$swayScratch.set(longitudinal * 0.8F, 0.0F, sway - lateral * 1.4F));
        coasters_immersion$addTo(leftArm, coasters_immersion$swayScratch.set(longitudinal * 0.8F, 0.0F, -sway - lateral * 1.4F));
    }

    @Unique
    private static final Vector3f coasters_immersion$swayScratch = new Vector3f();

    @Unique
    private void coasters_immersion$setArms(AppliedPose pose) {
        // These arms replace the current arm rotation outright rather than blending with it.
        rightArm.xRot = (float) Math.toRadians(pose.rightArm.x);
        rightArm.yRot = (float) Math.toRadians(pose.rightArm.y);
        rightArm.zRot = (float) Math.toRadians(pose.rightArm.z);
        leftArm.xRot = (float) Math.toRadians(pose.leftArm.x);
        leftArm.yRot = (float) Math.toRadians(pose.leftArm.y);
        leftArm.zRot = (float) Math.toRadians(pose.leftArm.z);
    }

    @Unique
    private static void coasters_immersion$addTo(ModelPart part, Vector3f degrees) {
        part.xRot += (float) Math.toRadians(degrees.x);
        part.yRot += (float) Math.toRadians(degrees.y);
        part.zRot += (float) Math.toRadians(degrees.z);
    }

    @Unique
    private static void coasters_immersion$blend(ModelPart part, Vector3f degrees, float weight) {
        // Linear blend toward the target. For example, xRot 0 toward -90 degrees at weight 0.5
        // gives -45 degrees; weight 1 replaces the vanilla value and weight 0 keeps it.
        part.xRot += (float) (Math.toRadians(degrees.x) - part.xRot) * weight;
        part.yRot += (float) (Math.toRadians(degrees.y) - part.yRot) * weight;
        part.zRot += (float) (Math.toRadians(degrees.z) - part.zRot) * weight;
    }
}
