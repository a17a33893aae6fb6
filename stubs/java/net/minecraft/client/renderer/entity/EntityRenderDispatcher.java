// Stand-in for Minecraft's EntityRenderDispatcher: finds the renderer for an entity and draws it at a
// position relative to the pose stack. Only players have a renderer in the stand-in; each player gets
// its own (and so its own model).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.Entity;

public class EntityRenderDispatcher {
    private final Map<UUID, PlayerRenderer> players = new HashMap<>();

    public EntityRenderDispatcher() {
    }

    public PlayerRenderer getRenderer(AbstractClientPlayer player) {
        return players.computeIfAbsent(player.getUUID(), id -> new PlayerRenderer());
    }

    /** Draws the entity with its feet at (x, y, z) in the pose stack's space. Other entities draw nothing. */
    public void render(Entity entity, double x, double y, double z, float partialTick, PoseStack poseStack,
            MultiBufferSource buffer, int packedLight) {
        if (!(entity instanceof AbstractClientPlayer player)) return;
        poseStack.pushPose();
        poseStack.translate(x, y, z);
        getRenderer(player).render(player, partialTick, poseStack, buffer, packedLight);
        poseStack.popPose();
    }
}
