package dev.mito.coastersimmersion.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.mito.coastersimmersion.CoastersImmersion;
import dev.mito.coastersimmersion.client.camera.LaunchPulse;
import dev.mito.coastersimmersion.client.preview.PreviewRide;
import dev.mito.coastersimmersion.client.ride.RideScope;
import dev.mito.coastersimmersion.client.ride.RideTelemetry;
import dev.mito.coastersimmersion.config.ImmersionClientConfig;
import dev.mito.coastersimmersion.smooth.FrameClock;

import java.util.SplittableRandom;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

/**
 * World-space speed streaks: thin translucent quads flying AGAINST the
 * coaster's velocity around the camera, scaled and faded by speed.
 *
 * <p>Streaks are camera-local offsets seeded on a spherical shell; each frame
 * they drift against the telemetry velocity (with a look-direction fallback
 * for crawl speeds), and streaks leaving the shell are respawned upstream so
 * the field always surrounds the player. Streak count and alpha scale with
 * {@link RideTelemetry#visualSpeedIntensity()} weighted by how closely the
 * motion lines up with the view. Gated by the {@code SPEED_FX} ride scope and
 * {@link ImmersionClientConfig#speedStreaksEnabled()}.
 */
public final class SpeedStreaks {
    private static final int CAPACITY = 96;
    /** Shell radius around the camera (blocks). */
    private static final float FIELD_RADIUS = 9.0f;
    /** Minimum respawn distance from the eye (blocks). */
    private static final float NEAR_CLEARANCE = 1.6f;
    private static final float MAX_LENGTH = 2.6f;
    /** Half-width of each ribbon (blocks). */
    private static final float THICKNESS = 0.022f;
    private static final float MAX_ALPHA = 0.26f;

    private static final ResourceLocation STREAK = ResourceLocation.fromNamespaceAndPath(
            "coasters_immersion", "textures/misc/speed_streak.png");

    private static final float[] x = new float[CAPACITY];
    private static final float[] y = new float[CAPACITY];
    private static final float[] z = new float[CAPACITY];
    private static final float[] scale = new float[CAPACITY];
    private static final SplittableRandom RANDOM = new SplittableRandom();

    /**
     * Shared across frames until reset() clears it; the arrays keep their positions in the
     * meantime.
     */
    private static boolean seeded;

    private SpeedStreaks() {
    }

    /**
     * Discards the current field so a fresh shell is seeded on the next frame.
     */
    public static void reset() {
        seeded = false;
    }

    public static void render(PoseStack poseStack, Camera camera) {
        Minecraft minecraft = Minecraft.getInstance();
        if (!CoastersImmersion.isActive() || !ImmersionClientConfig.speedStreaksEnabled()) {
            return;
        }
        if (minecraft.player == null || !minecraft.options.getCameraType().isFirstPerson()) {
            return;
        }

        if (!PreviewRide.active()
                && !RideScope.allows(RideScope.Effect.SPEED_FX, minecraft.player)) {
            return;
        }
        Vec3 velocity = motionOf(minecraft);
        float speed = (float) velocity.length();
        // Below this the flow direction cannot be normalised, so nothing is drawn and the field
        // does not move.
        if (speed < 1.0e-3f) {
            return;
        }
        Vec3 flow = velocity.scale(1.0 / speed);
        Vec3 look = new Vec3(
                camera.getLookVector().x(), camera.getLookVector().y(), camera.getLookVector().z());
        // Streaks fade out as the motion turns away from the view direction.
        float forwardAlignment = (float) Math.max(0.0, flow.dot(look));
        float intensity = (float) RideTelemetry.visualSpeedIntensity() * forwardAlignment;
        if (intensity <= 0.02f) {
            return;
        }

        // The field drifts before the alpha and count gates below, so it keeps moving while too
        // faint to draw. Only the earlier gates freeze it.
        advance(flow, speed);

        float userAlpha = ImmersionClientConfig.speedStreaksIntensity() / 100f;
        // The launch punch adds count and brightness, but never bypasses the
        // speed/direction gate above.
        float punch = (float) LaunchPulse.value()
                * (ImmersionClientConfig.launchPunch() / 100f);
        // Alpha grows with the square of intensity. With punch 0 and full user alpha, intensity
        // 0.5 gives 0.26 * 0.25 = 0.065.
        float alpha = MAX_ALPHA * userAlpha * Math.min(1f, intensity * intensity + punch);
        if (alpha <= 0.004f) {
            return;
        }
        // Faster = more streaks.
        int streakCount = Math.round(CAPACITY * userAlpha
                * Mth.clamp(intensity * 1.35f + punch, 0f, 1f));
        if (streakCount <= 0) {
            return;
        }
        draw(poseStack, look, flow, streakCount, alpha, intensity);
    }

    private static Vec3 motionOf(Minecraft minecraft) {
        Vec3 velocity = RideTelemetry.velocity();
        // A squared threshold of 1e-4 means a speed under 0.01.
        if (velocity.lengthSqr() < 1.0e-4) {
            // Crawl/dwell or pre-window: stream along the camera view instead.
            return minecraft.player.getLookAngle().scale(RideTelemetry.speed());
        }
        return velocity;
    }

    private static void advance(Vec3 flow, float speed) {
        float dt = (float) FrameClock.delta();
        // The first frame after a reset only seeds the shell and does not drift it.
        if (!seeded) {
            for (int i = 0; i < CAPACITY; i++) {
                place(i);
            }
            seeded = true;
            return;
        }
        // Zero, negative or hitch-sized deltas (over 0.25 s) skip movement, so a long stall does
        // not flush the whole field out of the shell at once.
        if (dt <= 0f || dt > 0.25f) {
            return;
        }
        // World flow is constant over this frame, so one camera-local shift
        // covers the whole pool.
        float shift = speed * dt;
        float limit = FIELD_RADIUS * FIELD_RADIUS;
        for (int i = 0; i < CAPACITY; i++) {
            x[i] -= (float) flow.x * shift;
            y[i] -= (float) flow.y * shift;
            z[i] -= (float) flow.z * shift;
            if (x[i] * x[i] + y[i] * y[i] + z[i] * z[i] > limit) {
                // Out of shell: recycle on the upstream side so the field
                // always surrounds the eye; a downstream spot is mirrored
                // across the plane normal to the flow, staying in the shell.
                place(i);
                // The dot product is the position along the flow. Only negative values move the
                // streak: adding flow * -2d mirrors it to +d. For example, d = -3 shifts it 6
                // blocks to d = +3. Its distance from the eye is unchanged, so it stays inside the
                // shell.
                float upstream = (float) Math.min(0.0, x[i] * flow.x + y[i] * flow.y + z[i] * flow.z) * -2f;
                x[i] += (float) flow.x * upstream;
                y[i] += (float) flow.y * upstream;
                z[i] += (float) flow.z * upstream;
            }
        }
    }

    private static void place(int index) {
        double theta = RANDOM.nextDouble() * Math.PI * 2.0;
        // acos(2u - 1) spreads directions evenly over the sphere instead of bunching them at the
        // poles. The radius is uniform in 1.6-9 blocks rather than by volume, so streaks are
        // denser near the eye.
        double phi = Math.acos(2.0 * RANDOM.nextDouble() - 1.0);
        double radius = NEAR_CLEARANCE + RANDOM.nextDouble() * (FIELD_RADIUS - NEAR_CLEARANCE);
        double sinPhi = Math.sin(phi);
        x[index] = (float) (radius * sinPhi * Math.cos(theta));
        y[index] = (float) (radius * sinPhi * Math.sin(theta));
        z[index] = (float) (radius * Math.cos(phi));
        // Per-streak length factor in 0.55-1.45.
        scale[index] = 0.55f + RANDOM.nextFloat() * 0.90f;
    }

    private static void draw(PoseStack poseStack, Vec3 look, Vec3 flow, int streakCount, float alpha, float intensity) {
        Minecraft minecraft = Minecraft.getInstance();
        MultiBufferSource.BufferSource bufferSource = minecraft.renderBuffers().bufferSource();
        RenderType renderType = RenderType.entityTranslucentEmissive(STREAK);
        VertexConsumer vertices = bufferSource.getBuffer(renderType);

        // Ribbon width runs perpendicular to both the flow and the view; fall
        // back to world-up when those are parallel, and bail if even that
        // degenerates.
        Vec3 right = flow.cross(look);
        if (right.lengthSqr() < 1.0e-6) {
            right = flow.cross(new Vec3(0.0, 1.0, 0.0));
        }
        if (right.lengthSqr() < 1.0e-6) {
            return;
        }
        right = right.normalize().scale(THICKNESS);
        Matrix4f pose = poseStack.last().pose();
        // At full intensity a streak spans 2.6 * scale blocks, or 1.43 to 3.77 blocks over the
        // 0.55-1.45 scale range.
        float baseLength = MAX_LENGTH * intensity;
        // The side offset is the same for every streak.
        float rx = (float) right.x;
        float ry = (float) right.y;
        float rz = (float) right.z;
        // Only the first streakCount slots are drawn, but every slot drifts each frame, so raising
        // the count reveals streaks already spread through the field.
        for (int index = 0; index < streakCount; index++) {
            float halfDash = baseLength * scale[index] * 0.5f;
            // Each streak is a pair of ribbons around its own shell position,
            // fading out toward both tips.
            float hx = (float) flow.x * halfDash;
            float hy = (float) flow.y * halfDash;
            float hz = (float) flow.z * halfDash;
            quad(vertices, pose, x[index] + hx, y[index] + hy, z[index] + hz,
                    x[index], y[index], z[index], alpha, rx, ry, rz);
            quad(vertices, pose, x[index] - hx, y[index] - hy, z[index] - hz,
                    x[index], y[index], z[index], alpha, rx, ry, rz);
        }
        // Flushing here draws the streaks with this frame's pose before the shared buffer source
        // is used again.
        bufferSource.endBatch(renderType);
    }

    private static void quad(
            VertexConsumer vertices,
            Matrix4f pose,
            float tipX,
            float tipY,
            float tipZ,
            float midX,
            float midY,
            float midZ,
            float midAlpha,
            float rx,
            float ry,
            float rz) {
        // Packed block and sky light of 15 each, so streaks stay fully bright regardless of world
        // lighting.
        int light = 0x00F000F0;
        int overlay = OverlayTexture.NO_OVERLAY;
        // Tip transparent, alpha peak mid-dash, same colour throughout.
        vertices.addVertex(pose, tipX - rx, tipY - ry, tipZ - rz)
                .setColor(1.0f, 1.0f, 1.0f, 0.0f).setUv(0.0f, 0.0f)
                .setOverlay(overlay).setLight(light).setNormal(0.0f, 1.0f, 0.0f);
        vertices.addVertex(pose, midX - rx, midY - ry, midZ - rz)
                .setColor(1.0f, 1.0f, 1.0f, midAlpha).setUv(0.0f, 1.0f)
                .setOverlay(overlay).setLight(light).setNormal(0.0f, 1.0f, 0.0f);
        vertices.addVertex(pose, midX + rx, midY + ry, midZ + rz)
                .setColor(1.0f, 1.0f, 1.0f, midAlpha).setUv(1.0f, 1.0f)
                .setOverlay(overlay).setLight(light).setNormal(0.0f, 1.0f, 0.0f);
        vertices.addVertex(pose, tipX + rx, tipY + ry, tipZ + rz)
                .setColor(1.0f, 1.0f, 1.0f, 0.0f).setUv(1.0f, 0.0f)
                .setOverlay(overlay).setLight(light).setNormal(0.0f, 1.0f, 0.0f);
    }
}
