package dev.mito.coastersimmersion.client.gui;

import dev.mito.coastersimmersion.animation.PoseLibrary;
import dev.mito.coastersimmersion.animation.PosePreview;
import dev.mito.coastersimmersion.client.ImmersionClient;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import org.lwjgl.glfw.GLFW;

/**
 * A pie menu for choosing an emote: every pose is laid out around a ring, and the angle of the
 * cursor from the centre picks the one underneath it.
 *
 * <p>Non-pausing, so the player and world keep running. Each wedge carries a live
 * {@link PosePreview} of its own pose.
 */
public class EmoteRadialScreen extends Screen {

    /** Radius of the ring the wedges sit on. */
    private static final int RING_RADIUS = 108;
    /** Inside this radius nothing is selected. */
    private static final int DEAD_ZONE = 38;
    /** On-screen size of a pose preview box. */
    private static final int PREVIEW_SIZE = 52;
    /** Render scale of an unselected pose preview. */
    private static final int PREVIEW_SCALE = 34;

    private static final int COLOR_RING = 0x99101418;
    private static final int COLOR_SECTOR = 0xF21B2027;
    private static final int COLOR_SELECTED = 0xFF33414F;
    private static final int COLOR_ACCENT = 0xFF6FD3FF;

    private final List<ResourceLocation> poses;
    /**
     * -1 means no wedge is selected, either because the cursor is in the dead zone or because
     * there are no poses.
     */
    private int selected = -1;
    private float animationTicks;

    public EmoteRadialScreen() {
        super(Component.translatable("gui.coasters_immersion.emotes"));
        this.poses = PoseLibrary.ids();
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Dims the world without freezing it.
        graphics.fill(0, 0, width, height, 0x99080B0F);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        animationTicks += Minecraft.getInstance().getTimer().getRealtimeDeltaTicks();
        super.render(graphics, mouseX, mouseY, partialTick);

        int centerX = width / 2;
        int centerY = height / 2;

        // Measured from the centre of the ring, not the top-left of the screen.
        selected = sectorAt(mouseX - centerX, mouseY - centerY);

        drawRing(graphics, centerX, centerY);
        drawSectors(graphics, centerX, centerY);
        drawCenter(graphics, centerX, centerY);
    }

    /** The track the wedges sit on, so the ring reads as one object rather than a scatter of tiles. */
    private void drawRing(GuiGraphics graphics, int centerX, int centerY) {
        int outer = 142;
        graphics.fill(centerX - outer, centerY - outer, centerX + outer, centerY + outer, 0);
        int steps = 96;
        // A circle of dots rather than a filled disc.
        for (int i = 0; i < steps; i++) {
            double angle = (Math.PI * 2.0 / steps) * i;
            int x = centerX + (int) (Math.cos(angle) * RING_RADIUS);
            int y = centerY + (int) (Math.sin(angle) * RING_RADIUS);
            graphics.fill(x - 1, y - 1, x + 1, y + 1, COLOR_RING);
        }
    }

    private void drawSectors(GuiGraphics graphics, int centerX, int centerY) {
        if (poses.isEmpty()) {
            return;
        }
        for (int index = 0; index < poses.size(); index++) {
            double angle = angleOf(index);
            int x = centerX + (int) (Math.cos(angle) * RING_RADIUS);
            int y = centerY + (int) (Math.sin(angle) * RING_RADIUS);

            boolean active = index == selected;
            // Tiles are 60 pixels square, which is enough to hold the 52-pixel preview box.
            int half = 30;
            graphics.fill(x - half, y - half, x + half, y + half, active ? COLOR_SELECTED : COLOR_SECTOR);
            if (active) {
                graphics.fill(x - half, y - half, x + half, y - half + 1, COLOR_ACCENT);
                graphics.fill(x - half, y + half - 1, x + half, y + half, COLOR_ACCENT);
                graphics.fill(x - half, y - half, x - half + 1, y + half, COLOR_ACCENT);
                graphics.fill(x + half - 1, y - half, x + half, y + half, COLOR_ACCENT);
            }
            // The selected pose is drawn at a larger scale.
            drawPosePreview(graphics, poses.get(index), x, y, active ? (int)(PREVIEW_SIZE * 0.75) : PREVIEW_SCALE);
        }
    }

    /** Names the highlighted pose; shows a prompt when nothing is selected. */
    private void drawCenter(GuiGraphics graphics, int centerX, int centerY) {
        // The range check also covers the -1 that sectorAt returns for the dead zone.
        Component label = selected >= 0 && selected < poses.size()
                ? nameOf(poses.get(selected))
                : Component.translatable("gui.coasters_immersion.pick");
        int width = font.width(label);
        graphics.fill(centerX - width / 2 - 7, centerY - 10, centerX + width / 2 + 7, centerY + 10, 0xF210151B);
        graphics.drawCenteredString(font, label, centerX, centerY - 4, selected >= 0 ? 0xFFFFFFFF : 0xFF8A97A3);
    }

    /**
     * Draws the player in {@code poseId} through {@code InventoryScreen}'s entity helper.
     *
     * <p>The player's rotations are temporarily set to a fixed facing and restored afterwards; the
     * pose itself is supplied through {@link PosePreview} for the duration of the draw.
     */
    private void drawPosePreview(GuiGraphics graphics, ResourceLocation poseId, int x, int y, int scale) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null) {
            return;
        }

        // Snapshot everything the renderer will read, and put it back exactly as found.
        LocalPlayer player = minecraft.player;
        float bodyRot = player.yBodyRot;
        float bodyRotO = player.yBodyRotO;
        float headRot = player.yHeadRot;
        float headRotO = player.yHeadRotO;
        float yRot = player.getYRot();
        float yRotO = player.yRotO;
        float xRot = player.getXRot();
        float xRotO = player.xRotO;

        // A fixed yaw and zero pitch give every preview the same facing, whichever way the player
        // is looking.
        float turn = 180.0f;
        player.yBodyRot = turn;
        player.yBodyRotO = turn;
        player.yHeadRot = turn;
        player.yHeadRotO = turn;
        player.setYRot(turn);
        player.yRotO = turn;
        player.setXRot(0f);
        player.xRotO = 0f;

        // begin and end are paired through finally, so the preview pose never stays active if the
        // draw throws.
        PosePreview.begin(poseId, animationTicks);
        try {
            InventoryScreen.renderEntityInInventoryFollowsAngle(
                    graphics, x - PREVIEW_SIZE / 2, y - PREVIEW_SIZE / 2,
                    x + PREVIEW_SIZE / 2, y + PREVIEW_SIZE / 2,
                    scale, 0.0625F,
                    0.0F, 0.0F, player);
        } finally {
            PosePreview.end();
            // Restore every field we touched, so this cannot leak into the world's rendering.
            player.yBodyRot = bodyRot;
            player.yBodyRotO = bodyRotO;
            player.yHeadRot = headRot;
            player.yHeadRotO = headRotO;
            player.setYRot(yRot);
            player.yRotO = yRotO;
            player.setXRot(xRot);
            player.xRotO = xRotO;
        }
    }

    /**
     * The wedges are laid out one per entry in {@link #poses}; start at the top and go around.
     */
    private double angleOf(int index) {
        // Screen y grows downward, so index 0 sits at the top and the indices run clockwise. With
        // 4 poses, index 1 is at angle 0, to the right.
        return (Math.PI * 2.0 / poses.size()) * index - Math.PI / 2.0;
    }

    /**
     * The wedge under a {@code dx}/{@code dy} offset from the ring's centre, or {@code -1} for the
     * dead zone or when there are no poses.
     */
    private int sectorAt(int dx, int dy) {
        if (poses.isEmpty()) {
            return -1;
        }
        double distance = Math.sqrt((double) dx * dx + (double) dy * dy);
        if (distance < DEAD_ZONE) {
            return -1;
        }
        // atan2 measures from the +x axis; shift so that straight up is 0, matching angleOf.
        double angle = Math.atan2(dy, dx) + Math.PI / 2.0;
        double sector = (Math.PI * 2.0) / poses.size();
        // Adding half a sector centres each wedge on its angleOf position, and floorMod wraps
        // negative results back into range. With 4 poses, the cursor straight above the centre
        // gives angle 0 and index 0, and straight to the right gives floor(1.5) = 1.
        int index = (int) Math.floor((angle + sector / 2.0) / sector);
        return Math.floorMod(index, poses.size());
    }

    private Component nameOf(ResourceLocation id) {
        // An id ns:wave becomes the key emote.ns.wave.
        return Component.translatable("emote." + id.getNamespace() + "." + id.getPath());
    }

    /**
     * Closes the menu, playing whatever is selected — or passing {@code null} when nothing is.
     */
    public void confirmAndClose() {
        Minecraft minecraft = Minecraft.getInstance();
        // The emote is only played while in a world, but the menu is latched and closed in every
        // case.
        if (minecraft.player != null && minecraft.level != null) {
            ResourceLocation chosen = selected >= 0 && selected < poses.size()
                    ? poses.get(selected) : null;
            ImmersionClient.GameEvents.playEmote(minecraft, chosen);
        }
        ImmersionClient.GameEvents.latchMenu();
        onClose();
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Button 0 is the left mouse button; other buttons fall through to the default handling.
        if (button == 0) {
            // A left click commits whatever wedge is under the cursor - a pose or nothing.
            confirmAndClose();
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            // Escape closes without choosing.
            ImmersionClient.GameEvents.latchMenu();
            onClose();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /** Clamps {@code value} to a valid index for {@code size} sectors. */
    public static int clampSector(int value, int size) {
        // With size 0 the upper bound is held at 0, so the result is 0 rather than -1.
        // clampSector(7, 5) returns 4.
        return Mth.clamp(value, 0, Math.max(0, size - 1));
    }
}
