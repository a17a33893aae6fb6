// Stand-in for Minecraft's GameRenderer: runs one frame the way Minecraft orders it, with no GPU. It
// posts the frame, viewport, level-stage and player events, does the real camera and matrix math, and
// writes what was posted and drawn to the frame record (standin.host.FrameLog).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.Locale;
import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.joml.Quaternionf;
import standin.host.FrameLog;

/**
 * Unlike Minecraft's GameRenderer, the level part draws no sky, terrain, block entities, particles
 * or non-player entities: it posts only three of NeoForge's level stages, draws players at full
 * brightness and the first-person hands, and warns in the frame record when a listener leaves the
 * pose stack pushed.
 */
public class GameRenderer {
    /** How far the crosshair reaches, in blocks. */
    private static final double PICK_RANGE = 5.0;
    /** The stand-in has no light engine: everything is lit fully (block and sky light 15). */
    private static final int FULL_BRIGHT = 0xF000F0;
    private static final RenderLevelStageEvent.Stage[] STAGES = {
            RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS,
            RenderLevelStageEvent.Stage.AFTER_PARTICLES,
            RenderLevelStageEvent.Stage.AFTER_LEVEL};

    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    private final ItemInHandRenderer itemInHandRenderer;

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.itemInHandRenderer = new ItemInHandRenderer(minecraft);
    }

    public Camera getMainCamera() {
        return mainCamera;
    }

    /** The far clipping distance: four times the render distance, in blocks. */
    public float getDepthFar() {
        return minecraft.options.getEffectiveRenderDistance() * 16 * 4.0F;
    }

    /** One frame: level (when asked and there is one), then the GUI, between RenderFrameEvent Pre and Post. */
    public void render(DeltaTracker deltaTracker, boolean renderLevel) {
        FrameLog.begin();
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Pre(deltaTracker));
        FrameLog.event("RenderFrameEvent.Pre");
        RenderTarget mainTarget = minecraft.getMainRenderTarget();
        Window window = minecraft.getWindow();
        if (mainTarget.width != window.getWidth() || mainTarget.height != window.getHeight()) {
            mainTarget.resize(window.getWidth(), window.getHeight());
        }
        mainTarget.bindWrite();
        float partialTick = deltaTracker.getGameTimeDeltaPartialTick(true);
        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
        if (renderLevel && minecraft.level != null && minecraft.player != null) {
            renderLevel(deltaTracker, partialTick, buffers);
        }

        FrameLog.section("gui");
        GuiGraphics graphics = new GuiGraphics(minecraft, buffers);
        if (minecraft.level != null) minecraft.gui.render(graphics, deltaTracker);
        if (minecraft.screen != null) {
            minecraft.screen.renderWithTooltip(graphics, (int) minecraft.mouseHandler.xpos(),
                    (int) minecraft.mouseHandler.ypos(), partialTick);
        }
        buffers.endBatch();

        FrameLog.section("frame");
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Post(deltaTracker));
        FrameLog.event("RenderFrameEvent.Post");
        FrameLog.end();
    }

    private void renderLevel(DeltaTracker deltaTracker, float partialTick, MultiBufferSource.BufferSource buffers) {
        LocalPlayer player = minecraft.player;
        ClientLevel level = minecraft.level;

        // What the crosshair is on: a ray from the eye along the look vector.
        Vec3 eye = player.getPosition(partialTick).add(0.0, player.getEyeHeight(), 0.0);
        // The pick here uses a fixed five-block reach and checks only blocks, whereas Minecraft
        // reads the player's interaction range attributes and also picks entities.
        minecraft.hitResult = level.clip(new ClipContext(eye, eye.add(player.getLookAngle().scale(PICK_RANGE)),
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));

        CameraType cameraType = minecraft.options.getCameraType();
        mainCamera.setup(level, player, !cameraType.isFirstPerson(), cameraType.isMirrored(), partialTick);
        ViewportEvent.ComputeCameraAngles angles = new ViewportEvent.ComputeCameraAngles(mainCamera, partialTick,
                mainCamera.getYRot(), mainCamera.getXRot(), 0.0F);
        NeoForge.EVENT_BUS.post(angles);
        FrameLog.event(String.format(Locale.ROOT,
                "ViewportEvent.ComputeCameraAngles yaw %.2f pitch %.2f roll 0 -> yaw %.2f pitch %.2f roll %.2f",
                mainCamera.getYRot(), mainCamera.getXRot(), angles.getYaw(), angles.getPitch(), angles.getRoll()));
        mainCamera.setRotation(angles.getYaw(), angles.getPitch(), angles.getRoll());

        double configuredFov = minecraft.options.fov().get();
        ViewportEvent.ComputeFov fovEvent = new ViewportEvent.ComputeFov(mainCamera, partialTick, configuredFov);
        NeoForge.EVENT_BUS.post(fovEvent);
        double fov = fovEvent.getFOV();
        FrameLog.event(String.format(Locale.ROOT, "ViewportEvent.ComputeFov %.2f -> %.2f", configuredFov, fov));

        Vec3 cameraPos = mainCamera.getPosition();
        FrameLog.current().camera = new FrameLog.CameraShot(cameraPos.x, cameraPos.y, cameraPos.z,
                mainCamera.getYRot(), mainCamera.getXRot(), mainCamera.getRoll(), fov, mainCamera.isDetached());

        // The view: world directions turned into camera space; the origin stays at the camera.
        PoseStack view = new PoseStack();
        view.mulPose(mainCamera.rotation().conjugate(new Quaternionf()));

        for (RenderLevelStageEvent.Stage stage : STAGES) {
            FrameLog.section(stage.toString());
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, view, mainCamera, deltaTracker));
            FrameLog.event("RenderLevelStageEvent " + stage);
            checkBalanced(view, "RenderLevelStageEvent " + stage);
            buffers.endBatch();
        }

        FrameLog.section("players");
        boolean firstPerson = cameraType.isFirstPerson();
        for (AbstractClientPlayer other : level.players()) {
            if (firstPerson && other == player) continue;
            Vec3 at = other.getPosition(partialTick).subtract(cameraPos);
            minecraft.getEntityRenderDispatcher().render(other, at.x, at.y, at.z, partialTick, view, buffers, FULL_BRIGHT);
            checkBalanced(view, "drawing " + other.getName().getString());
        }
        buffers.endBatch();

        if (firstPerson) {
            FrameLog.section("hands");
            itemInHandRenderer.renderHandsWithItems(partialTick, new PoseStack(), buffers, player, FULL_BRIGHT);
            if (FrameLog.current().hands == null) FrameLog.current().hands = "cancelled by the mod";
            buffers.endBatch();
        }
    }

    // A listener that pushes without popping leaves everything after it drawn in the wrong place.
    private static void checkBalanced(PoseStack poseStack, String after) {
        if (!poseStack.clear()) FrameLog.warn("pose stack left pushed after " + after);
    }
}
