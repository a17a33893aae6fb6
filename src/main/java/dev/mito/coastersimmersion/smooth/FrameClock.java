package dev.mito.coastersimmersion.smooth;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderFrameEvent;

/**
 * The render frame counter and frame time, sampled once per frame on the render thread
 * (RenderFrameEvent.Pre) and shared by the smoothing filters.
 */
@EventBusSubscriber(modid = "coasters_immersion", value = Dist.CLIENT)
public final class FrameClock {
    private static final double MAX_DELTA = 0.25;
    private static long frame;
    private static double delta;
    private static double seconds;

    private FrameClock() {
    }

    public static long current() {
        return frame;
    }

    public static double delta() {
        return delta;
    }

    // accumulated render time in seconds; frames with a non-positive or too large delta add nothing
    public static double seconds() {
        return seconds;
    }

    @SubscribeEvent
    public static void onRenderFrame(RenderFrameEvent.Pre event) {
        frame++;
        double elapsed = event.getPartialTick().getRealtimeDeltaTicks() / 20.0;
        delta = elapsed <= 0.0 || elapsed > MAX_DELTA ? 0.0 : elapsed;
        seconds += delta;
    }
}
