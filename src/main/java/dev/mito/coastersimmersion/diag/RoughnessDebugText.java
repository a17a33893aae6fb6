package dev.mito.coastersimmersion.diag;

import dev.mito.coastersimmersion.CoastersImmersion;
import dev.mito.coastersimmersion.client.ride.RideTelemetry;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.CustomizeGuiOverlayEvent;

/**
 * Añade el resumen de {@code TrackRoughness} a la columna izquierda de la pantalla de
 * depuración mientras el mod está activo.
 */
@EventBusSubscriber(modid = "coasters_immersion", value = Dist.CLIENT)
public final class RoughnessDebugText {

    private RoughnessDebugText() {
    }

    @SubscribeEvent
    public static void onDebugText(CustomizeGuiOverlayEvent.DebugText event) {
        if (!CoastersImmersion.isActive()) {
            return;
        }
        TrackRoughness.describe(event.getLeft(), RideTelemetry.riding());
    }
}
