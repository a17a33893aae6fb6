// Stand-in for NeoForge's RenderPlayerEvent: posted around drawing a player, with the pose stack the
// player is drawn with (listeners may push and turn it in Pre and pop it in Post).
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public abstract class RenderPlayerEvent extends PlayerEvent {
    private final float partialTick;
    private final PoseStack poseStack;

    protected RenderPlayerEvent(Player player, float partialTick, PoseStack poseStack) {
        super(player);
        this.partialTick = partialTick;
        this.poseStack = poseStack;
    }

    public float getPartialTick() {
        return partialTick;
    }

    public PoseStack getPoseStack() {
        return poseStack;
    }

    public static class Pre extends RenderPlayerEvent {
        public Pre(Player player, float partialTick, PoseStack poseStack) {
            super(player, partialTick, poseStack);
        }
    }

    public static class Post extends RenderPlayerEvent {
        public Post(Player player, float partialTick, PoseStack poseStack) {
            super(player, partialTick, poseStack);
        }
    }
}
