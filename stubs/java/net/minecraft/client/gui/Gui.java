// Stand-in for Minecraft's Gui: the in-game HUD. Each frame posts NeoForge's RenderGuiEvent.Pre, draws the
// vanilla layers it has (crosshair, hotbar, debug screen, action bar message, chat), each between
// RenderGuiLayerEvent.Pre (a cancelled Pre skips the layer) and .Post, then posts RenderGuiEvent.Post. With
// the HUD hidden (F1) the layers are left out but the events still come. What the frame drew, and what
// became of each layer, is kept for the host to print.
package net.minecraft.client.gui;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;

public class Gui {
    private static final ResourceLocation CROSSHAIR_SPRITE = ResourceLocation.withDefaultNamespace("hud/crosshair");
    private static final ResourceLocation HOTBAR_SPRITE = ResourceLocation.withDefaultNamespace("hud/hotbar");
    private static final ResourceLocation HOTBAR_SELECTION_SPRITE =
            ResourceLocation.withDefaultNamespace("hud/hotbar_selection");

    private final Minecraft minecraft;
    private final ChatComponent chat;
    private int tickCount;
    private Component overlayMessage;
    private int overlayMessageTime;

    private List<GuiGraphics.Drawn> lastFrame = List.of();
    private final Map<ResourceLocation, String> lastLayers = new LinkedHashMap<>();
    private boolean lastCancelled;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.chat = new ChatComponent(minecraft);
    }

    public ChatComponent getChat() {
        return chat;
    }

    public int getGuiTicks() {
        return tickCount;
    }

    /** One client tick: the action bar message counts down, unless the game is paused. */
    public void tick(boolean paused) {
        if (paused) return;
        tickCount++;
        if (overlayMessageTime > 0) overlayMessageTime--;
    }

    /**
     * Shows a message above the hotbar for three seconds (the action bar). The game cycles the colours of
     * an animated message (a music disc's title); the stand-in draws it in white.
     */
    public void setOverlayMessage(Component message, boolean animateColor) {
        overlayMessage = message;
        overlayMessageTime = 60;
    }

    public void render(GuiGraphics graphics, DeltaTracker deltaTracker) {
        int mark = graphics.mark();
        lastLayers.clear();
        lastCancelled = NeoForge.EVENT_BUS.post(new RenderGuiEvent.Pre(graphics, deltaTracker)).isCanceled();
        if (lastCancelled) {
            lastFrame = graphics.drawnSince(mark);
            return;
        }
        if (!minecraft.options.hideGui && minecraft.player != null) {
            layer(graphics, VanillaGuiLayers.CROSSHAIR, () -> renderCrosshair(graphics));
            layer(graphics, VanillaGuiLayers.HOTBAR, () -> renderHotbar(graphics));
            if (minecraft.getDebugOverlay().showDebugScreen()) {
                layer(graphics, VanillaGuiLayers.DEBUG_OVERLAY,
                        () -> minecraft.getDebugOverlay().render(graphics));
            }
            if (overlayMessage != null && overlayMessageTime > 0) {
                layer(graphics, VanillaGuiLayers.OVERLAY_MESSAGE,
                        () -> renderOverlayMessage(graphics, deltaTracker));
            }
            layer(graphics, VanillaGuiLayers.CHAT, () -> chat.render(graphics, tickCount));
        }
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics, deltaTracker));
        lastFrame = graphics.drawnSince(mark);
    }

    private void layer(GuiGraphics graphics, ResourceLocation name, Runnable draw) {
        if (NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(name)).isCanceled()) {
            lastLayers.put(name, "skipped (RenderGuiLayerEvent.Pre cancelled it)");
            return;
        }
        int before = graphics.mark();
        draw.run();
        lastLayers.put(name, graphics.mark() > before ? "drawn" : "drawn (nothing to show)");
        NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Post(name));
    }

    /** The crosshair in the middle of the screen, in first person only. */
    private void renderCrosshair(GuiGraphics graphics) {
        if (!minecraft.options.getCameraType().isFirstPerson()) return;
        graphics.blitSprite(CROSSHAIR_SPRITE, (graphics.guiWidth() - 15) / 2, (graphics.guiHeight() - 15) / 2, 15, 15);
    }

    /** The hotbar at the bottom, its first slot selected with the held item in it. */
    private void renderHotbar(GuiGraphics graphics) {
        int left = graphics.guiWidth() / 2 - 91;
        int top = graphics.guiHeight() - 22;
        graphics.blitSprite(HOTBAR_SPRITE, left, top, 182, 22);
        // This stub always marks the first slot and draws only the main-hand item there; the game
        // marks the player's selected slot and draws the item in every hotbar slot.
        graphics.blitSprite(HOTBAR_SELECTION_SPRITE, left - 1, top - 1, 24, 23);
        graphics.renderItem(minecraft.player.getMainHandItem(), left + 3, top + 3);
    }

    /** The action bar message, centred above the hotbar, fading out over its last second. */
    private void renderOverlayMessage(GuiGraphics graphics, DeltaTracker deltaTracker) {
        float left = overlayMessageTime - deltaTracker.getGameTimeDeltaPartialTick(false);
        int alpha = Mth.clamp((int) (left * 255.0F / 20.0F), 0, 255);
        if (alpha <= 8) return;
        Font font = minecraft.font;
        graphics.pose().pushPose();
        graphics.pose().translate(graphics.guiWidth() / 2.0F, graphics.guiHeight() - 68.0F, 0.0F);
        graphics.drawString(font, overlayMessage, -font.width(overlayMessage) / 2, -4, 0xFFFFFF | alpha << 24);
        graphics.pose().popPose();
    }

    /** What the last HUD frame drew. */
    public List<GuiGraphics.Drawn> lastFrame() {
        return lastFrame;
    }

    /** What became of each vanilla layer in the last frame. */
    public Map<ResourceLocation, String> lastLayers() {
        return lastLayers;
    }

    /** Whether RenderGuiEvent.Pre cancelled the whole HUD in the last frame. */
    public boolean lastCancelled() {
        return lastCancelled;
    }
}
