// Stand-in for Minecraft's ItemInHandRenderer: draws the first-person hands. With an empty main hand the
// right arm is drawn in the player's skin; the stand-in has no item models, so a held item is only named
// in the frame record.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import standin.host.FrameLog;

public class ItemInHandRenderer {
    private final Minecraft minecraft;

    public ItemInHandRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void renderHandsWithItems(float partialTick, PoseStack poseStack, MultiBufferSource.BufferSource buffer,
            LocalPlayer player, int packedLight) {
        ItemStack held = player.getMainHandItem();
        if (held.isEmpty()) {
            FrameLog.current().hands = "vanilla hands";
            // The arm comes up from the lower right of the view, pointing forward.
            poseStack.pushPose();
            poseStack.translate(0.6F, -0.5F, -0.5F);
            poseStack.mulPose(Axis.XP.rotationDegrees(-80.0F));
            minecraft.getEntityRenderDispatcher().getRenderer(player).renderRightHand(poseStack, buffer, packedLight, player);
            poseStack.popPose();
        } else {
            FrameLog.current().hands = "vanilla hands (holding " + BuiltInRegistries.ITEM.getKey(held.getItem())
                    + ", not drawn: the stand-in has no item models)";
        }
        buffer.endBatch();
    }
}
