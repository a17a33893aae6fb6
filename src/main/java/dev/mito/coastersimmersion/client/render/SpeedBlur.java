package dev.mito.coastersimmersion.client.render;

import com.mojang.blaze3d.platform.GlConst;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.logging.LogUtils;

import dev.mito.coastersimmersion.CoastersImmersion;
import dev.mito.coastersimmersion.client.camera.LaunchPulse;
import dev.mito.coastersimmersion.client.preview.PreviewRide;
import dev.mito.coastersimmersion.client.ride.RideScope;
import dev.mito.coastersimmersion.client.ride.RideTelemetry;
import dev.mito.coastersimmersion.compat.IrisCompat;
import dev.mito.coastersimmersion.config.ImmersionClientConfig;
import dev.mito.coastersimmersion.smooth.FrameClock;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.resources.ResourceLocation;

import org.slf4j.Logger;

/**
 * Radial speed blur drawn by a post chain. The depth variant
 * {@code speed_blur_depth.json} is tried first; if it fails to load, the plain
 * {@code speed_blur.json} radial blur is used instead.
 *
 * <p>The blur strength follows a smoothed ramp ({@link #level}) toward a
 * target built from ride speed, {@link ImmersionClientConfig#motionBlurStrength()}
 * and the launch punch, so the blur grows and recedes instead of switching.
 *
 * <p><strong>Shader packs.</strong> While a shader pack is active the depth
 * input is switched off through the {@code UseDepth} uniform, and
 * {@link #deferToHud()} reports that the HUD should carry the speed cue.
 * Pack detection is isolated in {@link IrisCompat}.
 */
public final class SpeedBlur {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final ResourceLocation CHAIN =
            ResourceLocation.fromNamespaceAndPath("coasters_immersion", "shaders/post/speed_blur.json");
    private static final ResourceLocation CHAIN_DEPTH =
            ResourceLocation.fromNamespaceAndPath("coasters_immersion", "shaders/post/speed_blur_depth.json");

    private static boolean usingDepth;

    /** Blur strength at full level. */
    private static final float MAX_STRENGTH = 0.055f;
    /** Size of the unblurred zone at the screen centre. */
    private static final float CLEAR_ZONE = 0.34f;
    // Levels below this skip the pass entirely.
    private static final float EPSILON = 0.0015f;
    private static final float ATTACK_PER_SECOND = 2.2f;
    private static final float RELEASE_PER_SECOND = 1.1f;

    private static PostChain chain;
    private static int chainWidth;
    private static int chainHeight;
    private static boolean failed;
    private static float level;
    private static boolean closePending;

    private SpeedBlur() {
    }

    /**
     * Drops the blur level to zero and closes the chain on the next render.
     */
    public static void reset() {
        level = 0f;
        closePending = true;
    }

    public static void close() {
        if (chain != null) {
            chain.close();
            chain = null;
        }
    }

    public static boolean deferToHud() {
        // True only when the effect is wanted but a shader pack is active.
        return wantsEffect() && IrisCompat.shaderPackActive();
    }

    /** The common "should any speed effect render" gate. */
    private static boolean wantsEffect() {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft.screen == null
                && minecraft.level != null
                && minecraft.player != null
                && CoastersImmersion.isActive()
                && ImmersionClientConfig.motionBlurEnabled()
                && (PreviewRide.active()
                || RideScope.allows(RideScope.Effect.SPEED_FX, minecraft.player));
    }

    public static void render(float partialTick) {
        Minecraft minecraft = Minecraft.getInstance();
        if (closePending) {
            closePending = false;
            close();
        }

        level = ramp(level, targetLevel(minecraft));
        if (level < EPSILON || failed) {
            return;
        }
        if (!ensureChain(minecraft)) {
            return;
        }

        chain.setUniform("Strength", level * MAX_STRENGTH);
        chain.setUniform("ClearZone", CLEAR_ZONE);
        if (usingDepth) {
            chain.setUniform("Near", 0.05f);
            chain.setUniform("Far", minecraft.gameRenderer.getDepthFar());
            chain.setUniform("UseDepth", IrisCompat.shaderPackActive() ? 0.0f : 1.0f);
        }
        // Restore the previously bound framebuffer and the blend/depth state
        // after the chain has run.
        int previousBuffer = GlStateManager.getBoundFramebuffer();
        RenderSystem.disableBlend();
        RenderSystem.disableDepthTest();
        RenderSystem.resetTextureMatrix();
        chain.process(partialTick);
        GlStateManager._glBindFramebuffer(GlConst.GL_FRAMEBUFFER, previousBuffer);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.enableDepthTest();
    }

    private static float targetLevel(Minecraft minecraft) {
        if (!CoastersImmersion.isActive() || !ImmersionClientConfig.motionBlurEnabled()) {
            return 0f;
        }
        if (minecraft.player == null) {
            return 0f;
        }
        if (!minecraft.options.getCameraType().isFirstPerson()) {
            return 0f;
        }

        if (!PreviewRide.active()
                && !RideScope.allows(RideScope.Effect.SPEED_FX, minecraft.player)) {
            return 0f;
        }
        // Telemetry-based: the effect reacts to actual speed.
        float speedFactor = (float) RideTelemetry.visualSpeedIntensity();
        float base = Math.min(1f, speedFactor) * (ImmersionClientConfig.motionBlurStrength() / 100f);
        float punch = (float) LaunchPulse.value()
                * (ImmersionClientConfig.launchPunch() / 100f)
                * 0.9f;
        return Math.min(1f, base + punch);
    }

    private static float ramp(float current, float target) {
        float dt = (float) FrameClock.delta();
        if (dt <= 0f || dt > 0.25f) {
            return current;
        }
        float rate = target > current ? ATTACK_PER_SECOND : RELEASE_PER_SECOND;
        float step = rate * dt;
        float delta = target - current;
        return Math.abs(delta) <= step ? target : current + Math.signum(delta) * step;
    }

    private static boolean ensureChain(Minecraft minecraft) {
        int width = minecraft.getWindow().getWidth();
        int height = minecraft.getWindow().getHeight();
        if (chain != null && (width != chainWidth || height != chainHeight)) {
            chain.resize(width, height);
            chainWidth = width;
            chainHeight = height;
        }
        if (chain != null) {
            return true;
        }
        try {
            try {
                chain = new PostChain(
                        minecraft.getTextureManager(),
                        minecraft.getResourceManager(),
                        minecraft.getMainRenderTarget(),
                        CHAIN_DEPTH);
                usingDepth = true;
            } catch (Exception depthFailure) {
                // The plain radial blur still reads as wind; losing only the
                // depth-aware variant beats losing speed FX entirely.
                LOGGER.warn("El desenfoque con profundidad no se pudo cargar; se usa el radial.", depthFailure);
                usingDepth = false;
                chain = new PostChain(
                        minecraft.getTextureManager(),
                        minecraft.getResourceManager(),
                        minecraft.getMainRenderTarget(),
                        CHAIN);
            }
            chain.resize(width, height);
            chainWidth = width;
            chainHeight = height;
            return true;
        } catch (Exception exception) {
            LOGGER.error("No se pudo cargar el desenfoque de velocidad; queda desactivado.", exception);
            failed = true;
            chain = null;
            return false;
        }
    }
}
