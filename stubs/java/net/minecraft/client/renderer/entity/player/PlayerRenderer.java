// Stand-in for Minecraft's PlayerRenderer: draws a player with a HumanoidModel. The stand-in keeps one
// renderer, and so one model, per player (see EntityRenderDispatcher), so each player's pose can be read
// after the frame.
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.common.NeoForge;
import standin.host.FrameLog;

public class PlayerRenderer {
    /** The stand-in has no skin downloads: every player wears the default wide skin. */
    private static final ResourceLocation DEFAULT_SKIN =
            ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png");
    /** Players are drawn at 15/16 of the model's size. */
    private static final float PLAYER_SCALE = 0.9375F;

    private final HumanoidModel<AbstractClientPlayer> model = new HumanoidModel<>();

    public HumanoidModel<AbstractClientPlayer> getModel() {
        return model;
    }

    public ResourceLocation getTextureLocation(AbstractClientPlayer player) {
        return DEFAULT_SKIN;
    }

    /**
     * Draws the player at the pose stack's origin (its feet): posts RenderPlayerEvent.Pre, turns the
     * body by its interpolated yaw, poses the model (head yaw relative to the body, pitch, age in ticks)
     * and emits it, then posts RenderPlayerEvent.Post.
     */
    public void render(AbstractClientPlayer player, float partialTick, PoseStack poseStack, MultiBufferSource buffer,
            int packedLight) {
        String name = player.getName().getString();
        NeoForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(player, partialTick, poseStack));
        FrameLog.event("RenderPlayerEvent.Pre " + name);
        float bodyYaw = Mth.rotLerp(partialTick, player.yBodyRotO, player.yBodyRot);
        float headYaw = Mth.rotLerp(partialTick, player.yHeadRotO, player.yHeadRot);
        float headPitch = Mth.lerp(partialTick, player.xRotO, player.getXRot());
        poseStack.pushPose();
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - bodyYaw));
        // Model space has y down and the feet 24 pixels below the pivot of the body.
        poseStack.scale(-1.0F, -1.0F, 1.0F);
        poseStack.scale(PLAYER_SCALE, PLAYER_SCALE, PLAYER_SCALE);
        poseStack.translate(0.0F, -1.501F, 0.0F);
        model.riding = player.isPassenger();
        model.setupAnim(player, 0.0F, 0.0F, player.tickCount + partialTick, Mth.wrapDegrees(headYaw - bodyYaw), headPitch);
        model.renderToBuffer(poseStack, buffer.getBuffer(RenderType.entityCutoutNoCull(getTextureLocation(player))),
                packedLight, OverlayTexture.NO_OVERLAY);
        poseStack.popPose();
        NeoForge.EVENT_BUS.post(new RenderPlayerEvent.Post(player, partialTick, poseStack));
        FrameLog.event("RenderPlayerEvent.Post " + name);
        FrameLog.current().playersDrawn.add(name);
    }

    /** The first-person right arm: straight, at the given pose, in the player's skin. */
    public void renderRightHand(PoseStack poseStack, MultiBufferSource buffer, int packedLight, AbstractClientPlayer player) {
        model.rightArm.setPos(-5.0F, 2.0F, 0.0F);
        model.rightArm.xRot = 0.0F;
        model.rightArm.yRot = 0.0F;
        model.rightArm.zRot = 0.0F;
        model.rightArm.render(poseStack, buffer.getBuffer(RenderType.entitySolid(getTextureLocation(player))),
                packedLight, OverlayTexture.NO_OVERLAY);
    }
}
