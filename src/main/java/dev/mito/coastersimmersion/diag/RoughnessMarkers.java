package dev.mito.coastersimmersion.diag;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.mito.coastersimmersion.CoastersImmersion;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * In-world markers for where a track is rough.
 *
 * <p>The roughness section lists coordinates; these boxes show the same spots in the world.
 *
 * <p>Each spot is drawn as a wireframe box sized by its severity, in red if it is severe and amber
 * otherwise. Markers are only drawn while the debug screen is open.
 */
@EventBusSubscriber(modid = "coasters_immersion", value = Dist.CLIENT)
public final class RoughnessMarkers {
    /** Box half-width range. */
    private static final double SMALL = 0.35;
    private static final double LARGE = 0.85;

    /** Jerk that reads as the largest box; anything beyond is clamped. */
    private static final double FULL_SCALE = 20.0;

    /** Only draw spots within this distance of the camera. */
    private static final double VIEW_DISTANCE = 160.0;

    private RoughnessMarkers() {}

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;

        Minecraft mc = Minecraft.getInstance();
        if (!CoastersImmersion.isActive() || !mc.getDebugOverlay().showDebugScreen()) return;
        if (TrackRoughness.spots().isEmpty()) return;

        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        VertexConsumer lines = buffers.getBuffer(RenderType.lines());

        Vec3 cam = event.getCamera().getPosition();
        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        pose.translate(-cam.x, -cam.y, -cam.z);

        for (TrackRoughness.Spot spot : TrackRoughness.spots()) {
            if (spot.where().distanceToSqr(cam) > VIEW_DISTANCE * VIEW_DISTANCE) continue;

            boolean severe = TrackRoughness.severe(spot.jerk());
            double t = Math.min(1.0, spot.jerk() / FULL_SCALE);
            double half = SMALL + (LARGE - SMALL) * t;

            // Red for severe, amber for rough. Same wording rule as the readout.
            float r = severe ? 1.0f : 1.0f;
            float g = severe ? 0.15f : 0.62f;
            float b = severe ? 0.15f : 0.10f;

            box(pose, lines, spot.where(), half, r, g, b);
        }

        pose.popPose();
        buffers.endBatch(RenderType.lines());
    }

    /** A twelve-edge wireframe cube that never hides what is behind it. */
    private static void box(PoseStack pose, VertexConsumer lines, Vec3 c, double h, float r, float g, float b) {
        double x0 = c.x - h, y0 = c.y - h, z0 = c.z - h;
        double x1 = c.x + h, y1 = c.y + h, z1 = c.z + h;

        // Bottom and top rings.
        edge(pose, lines, x0, y0, z0, x1, y0, z0, r, g, b);
        edge(pose, lines, x1, y0, z0, x1, y0, z1, r, g, b);
        edge(pose, lines, x1, y0, z1, x0, y0, z1, r, g, b);
        edge(pose, lines, x0, y0, z1, x0, y0, z0, r, g, b);

        edge(pose, lines, x0, y1, z0, x1, y1, z0, r, g, b);
        edge(pose, lines, x1, y1, z0, x1, y1, z1, r, g, b);
        edge(pose, lines, x1, y1, z1, x0, y1, z1, r, g, b);
        edge(pose, lines, x0, y1, z1, x0, y1, z0, r, g, b);

        // Uprights.
        edge(pose, lines, x0, y0, z0, x0, y1, z0, r, g, b);
        edge(pose, lines, x1, y0, z0, x1, y1, z0, r, g, b);
        edge(pose, lines, x1, y0, z1, x1, y1, z1, r, g, b);
        edge(pose, lines, x0, y0, z1, x0, y1, z1, r, g, b);
    }

    private static void edge(PoseStack pose, VertexConsumer lines,
                             double ax, double ay, double az, double bx, double by, double bz,
                             float r, float g, float b) {
        PoseStack.Pose last = pose.last();
        float nx = (float) (bx - ax);
        float ny = (float) (by - ay);
        float nz = (float) (bz - az);
        float n = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
        if (n < 1.0e-6f) return;
        nx /= n;
        ny /= n;
        nz /= n;

        lines.addVertex(last, (float) ax, (float) ay, (float) az).setColor(r, g, b, 1.0f).setNormal(last, nx, ny, nz);
        lines.addVertex(last, (float) bx, (float) by, (float) bz).setColor(r, g, b, 1.0f).setNormal(last, nx, ny, nz);
    }
}
