// Stand-in for Minecraft's Screen: a full-window GUI with a title, widgets and its own drawing. Setting it up
// clears its widgets, runs its init() and then NeoForge's ScreenEvent.Init.Post, where mods add widgets.
// Each frame draws the background and the widgets (render), then the hovered widget's tooltip, then
// NeoForge's ScreenEvent.Render.Post; what the frame showed is kept for the host to print.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.ContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import com.mojang.blaze3d.platform.InputConstants;
import org.lwjgl.glfw.GLFW;

public abstract class Screen implements ContainerEventHandler, Renderable {
    private static final ResourceLocation PANORAMA =
            ResourceLocation.withDefaultNamespace("textures/gui/title/background/panorama");
    private static final ResourceLocation MENU_BACKGROUND =
            ResourceLocation.withDefaultNamespace("textures/gui/menu_background.png");

    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;

    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    private GuiEventListener focused;
    private boolean dragging;
    private List<FormattedCharSequence> tooltipForNextRenderPass;
    private List<GuiGraphics.Drawn> lastFrame;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    /** Sets the screen up for a window of the given GUI size (the game calls this when it opens). */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        this.lastFrame = null;
        rebuildWidgets();
    }

    protected void init() {
    }

    /** Throws the widgets away and makes them again, as after a change that alters the layout. */
    protected void rebuildWidgets() {
        clearWidgets();
        setFocused(null);
        init();
        NeoForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this, this::addEventWidget));
    }

    protected void clearWidgets() {
        children.clear();
        renderables.clear();
    }

    protected <T extends GuiEventListener & Renderable> T addRenderableWidget(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    /** What NeoForge's init event adds: a listener, drawn too when it is drawable. */
    private void addEventWidget(GuiEventListener listener) {
        if (listener instanceof Renderable renderable) renderables.add(renderable);
        children.add(listener);
    }

    @Override
    public List<? extends GuiEventListener> children() {
        return children;
    }

    public void tick() {
    }

    /** The screen is being closed or replaced. */
    public void removed() {
    }

    /** Leaves the screen (Escape, Done...): back to the game. */
    public void onClose() {
        minecraft.setScreen(null);
    }

    public boolean isPauseScreen() {
        return true;
    }

    public boolean shouldCloseOnEsc() {
        return true;
    }

    public static boolean hasShiftDown() {
        long window = Minecraft.getInstance().getWindow().getWindow();
        return InputConstants.isKeyDown(window, GLFW.GLFW_KEY_LEFT_SHIFT)
                || InputConstants.isKeyDown(window, GLFW.GLFW_KEY_RIGHT_SHIFT);
    }

    // ---------------------------------------------------------------- drawing

    /** One frame of the screen, with the tooltip and NeoForge's post-render event. */
    public void renderWithTooltip(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int mark = graphics.mark();
        render(graphics, mouseX, mouseY, partialTick);
        if (tooltipForNextRenderPass != null) {
            graphics.renderTooltip(font, tooltipForNextRenderPass, mouseX, mouseY);
            tooltipForNextRenderPass = null;
        }
        NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(this, graphics, mouseX, mouseY, partialTick));
        lastFrame = graphics.drawnSince(mark);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        for (Renderable renderable : List.copyOf(renderables)) {
            renderable.render(graphics, mouseX, mouseY, partialTick);
        }
    }

    /** In a world the world shows through a dark veil; on the menus it is the panorama under the menu backdrop. */
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (minecraft.level != null) {
            graphics.fillGradient(0, 0, width, height, 0xC0101010, 0xD0101010);
        } else {
            graphics.blit(PANORAMA, 0, 0, 0.0F, 0.0F, width, height, width, height);
            graphics.blit(MENU_BACKGROUND, 0, 0, 0.0F, 0.0F, width, height, 32, 32);
        }
    }

    /** A tooltip to draw over this frame, after everything else (a hovered widget asks for it). */
    public void setTooltipForNextRenderPass(List<FormattedCharSequence> tooltip) {
        this.tooltipForNextRenderPass = tooltip;
    }

    /** What the screen's last frame drew, or null when it has not been drawn since it was opened. */
    public List<GuiGraphics.Drawn> lastFrame() {
        return lastFrame;
    }

    // ---------------------------------------------------------------- input

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && shouldCloseOnEsc()) {
            onClose();
            return true;
        }
        return ContainerEventHandler.super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean isDragging() {
        return dragging;
    }

    @Override
    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    @Override
    public GuiEventListener getFocused() {
        return focused;
    }

    @Override
    public void setFocused(GuiEventListener focused) {
        if (this.focused != null) this.focused.setFocused(false);
        if (focused != null) focused.setFocused(true);
        this.focused = focused;
    }

    /** A screen as a whole is never focused; its children are. */
    @Override
    public void setFocused(boolean focused) {
    }

    @Override
    public boolean isFocused() {
        return false;
    }
}
