// Stand-in for Minecraft's InventoryScreen: only its helper that draws an entity into a box of a screen
// (the inventory's player picture), turned towards the given angles, through the entity renderer.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.LivingEntity;
import org.joml.Quaternionf;

public final class InventoryScreen {
    private static final int FULL_BRIGHT = 0xF000F0;

    private InventoryScreen() {
    }

    /**
     * Draws the entity centred in the box, cut to it, at {@code scale} GUI pixels per block, facing the
     * viewer and turned by the angle components (a pointer offset from the box's centre, as the
     * inventory uses it). The entity's rotations are set for the drawing and put back afterwards.
     */
    public static void renderEntityInInventoryFollowsAngle(GuiGraphics graphics, int x1, int y1, int x2, int y2,
                                                           int scale, float yOffset, float angleXComponent,
                                                           float angleYComponent, LivingEntity entity) {
        float yaw = (float) Math.atan(angleXComponent / 40.0F);
        float pitch = (float) Math.atan(angleYComponent / 40.0F);
        Quaternionf pose = new Quaternionf().rotateZ((float) Math.PI);
        pose.mul(new Quaternionf().rotateX(pitch * 20.0F * (float) (Math.PI / 180.0)));

        float bodyRot = entity.yBodyRot;
        float yRot = entity.getYRot();
        float xRot = entity.getXRot();
        float headRotO = entity.yHeadRotO;
        float headRot = entity.yHeadRot;
        entity.yBodyRot = 180.0F + yaw * 20.0F;
        entity.setYRot(180.0F + yaw * 40.0F);
        entity.setXRot(-pitch * 20.0F);
        entity.yHeadRot = entity.getYRot();
        entity.yHeadRotO = entity.getYRot();

        graphics.enableScissor(x1, y1, x2, y2);
        graphics.recordEntity(entity, x1, y1, x2, y2, scale);
        graphics.pose().pushPose();
        graphics.pose().translate((x1 + x2) / 2.0F, (y1 + y2) / 2.0F, 50.0F);
        graphics.pose().scale(scale, scale, -scale);
        graphics.pose().translate(0.0F, entity.getBbHeight() / 2.0F + yOffset, 0.0F);
        graphics.pose().mulPose(pose);
        Minecraft.getInstance().getEntityRenderDispatcher().render(entity, 0.0, 0.0, 0.0, 1.0F, graphics.pose(),
                graphics.bufferSource(), FULL_BRIGHT);
        graphics.pose().popPose();
        graphics.disableScissor();

        entity.yBodyRot = bodyRot;
        entity.setYRot(yRot);
        entity.setXRot(xRot);
        entity.yHeadRotO = headRotO;
        entity.yHeadRot = headRot;
    }
}
