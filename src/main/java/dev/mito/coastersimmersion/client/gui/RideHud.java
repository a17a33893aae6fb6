/*
 * Hides the vanilla crosshair layer while the player is on a ride, by cancelling that layer's
 * pre-render event when riding and the client config allows it. Every other layer draws as normal.
 */
package dev.mito.coastersimmersion.client.gui;

import dev.mito.coastersimmersion.client.ride.RideTelemetry;
import dev.mito.coastersimmersion.config.ImmersionClientConfig;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * Small on-ride adjustments to the default HUD.
 */
@EventBusSubscriber(modid = "coasters_immersion", value = Dist.CLIENT)
public final class RideHud {

    private RideHud() {
    }

    @SubscribeEvent
    public static void beforeLayer(RenderGuiLayerEvent.Pre event) {
        Minecraft minecraft = Minecraft.getInstance();
        // With no player or with a screen open, nothing is cancelled.
        if (minecraft.player == null || minecraft.screen != null) {
            return;
        }
        // Both riding and the config option must be true, otherwise the crosshair draws normally.
        if (!RideTelemetry.riding() || !ImmersionClientConfig.hideCrosshairWhileRiding()) {
            return;
        }
        if (event.getName().equals(VanillaGuiLayers.CROSSHAIR)) {
            event.setCanceled(true);
        }
    }
}
