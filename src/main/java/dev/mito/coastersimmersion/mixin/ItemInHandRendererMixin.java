/*
 * Replaces vanilla first-person hand rendering with custom arms in two cases. One is while riding
 * with first-person arms enabled, using a ride pose. The other is an emote that is at least half
 * blended in. Whenever FirstPersonArms.render reports success, the buffer batch is flushed and the
 * vanilla method is cancelled; otherwise vanilla hands render as usual.
 */
package dev.mito.coastersimmersion.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.mito.coastersimmersion.CoastersImmersion;
import dev.mito.coastersimmersion.animation.AppliedPose;
import dev.mito.coastersimmersion.animation.PassengerPoseController;
import dev.mito.coastersimmersion.client.FirstPersonArms;
import dev.mito.coastersimmersion.client.ride.RideScope;
import dev.mito.coastersimmersion.config.ImmersionClientConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ItemInHandRenderer.class, priority = 2000)
public class ItemInHandRendererMixin {
    @Unique
    private final AppliedPose coasters_immersion$pose = new AppliedPose();

    @Inject(method = "renderHandsWithItems", at = @At("HEAD"), cancellable = true)
    private void coasters_immersion$renderEmoteArms(float partialTick, PoseStack poseStack,
                                                    MultiBufferSource.BufferSource buffer,
                                                    LocalPlayer player, int packedLight, CallbackInfo ci) {
        if (!CoastersImmersion.isActive()) return;
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) return;
        boolean riding = RideScope.allows(RideScope.Effect.RIDER, player);
        if (riding && ImmersionClientConfig.firstPersonArms()) {
            FirstPersonArms.prepareRidePose(player, coasters_immersion$pose, partialTick);
            if (FirstPersonArms.render(poseStack, buffer, packedLight, coasters_immersion$pose)) {
                // Flushing here draws the custom arm geometry now, since the rest of the vanilla
                // method is cancelled.
                buffer.endBatch();
                ci.cancel();
            }
            // The riding path always returns, so emotes never drive first-person arms while the
            // rider scope applies and first-person arms are on.
            return;
        }
        if (!ImmersionClientConfig.emotesEnabled()) return;
        // With no emote evaluated, the vanilla hands render.
        if (!PassengerPoseController.evaluate(player, coasters_immersion$pose,
                minecraft.level.getGameTime(), partialTick)) return;
        // Only replace the vanilla hands once the emote is at least half blended in
        if (coasters_immersion$pose.weight < 0.5F) return;
        if (FirstPersonArms.render(poseStack, buffer, packedLight, coasters_immersion$pose)) {
            buffer.endBatch();
            ci.cancel();
        }
    }
}
