// Stand-in for Minecraft's OptionsList: the scrolling list of an options page, between the title and the
// Done button. Each row holds one or two widgets (150 wide, in two columns about the middle, 25 pixels a
// row); rows scrolled out of the list are cut off, and the wheel scrolls half a row per notch.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.ContainerEventHandler;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.options.OptionsSubScreen;
import net.minecraft.network.chat.Component;

/**
 * This stub keeps its rows as bare pairs of widgets inside a plain widget, whereas Minecraft's
 * OptionsList is a selection list of row entries that also draws its own list background.
 */
public class OptionsList extends AbstractWidget implements ContainerEventHandler {
    private static final int HEADER = 33;
    private static final int FOOTER = 33;
    private static final int ROW = 25;

    private final List<AbstractWidget[]> rows = new ArrayList<>();
    private final List<AbstractWidget> widgets = new ArrayList<>();
    private double scroll;
    private GuiEventListener focused;
    private boolean dragging;

    public OptionsList(Minecraft minecraft, int width, OptionsSubScreen screen) {
        // The minecraft argument is ignored here, while Minecraft's list passes it on to its
        // superclass.
        super(0, HEADER, width, screen.height - HEADER - FOOTER, Component.empty());
    }

    /** A row of one or two widgets; a missing right one leaves that column empty. */
    public void addSmall(AbstractWidget left, AbstractWidget right) {
        rows.add(new AbstractWidget[] {left, right});
        widgets.add(left);
        if (right != null) widgets.add(right);
        layout();
    }

    @Override
    public List<? extends GuiEventListener> children() {
        return widgets;
    }

    private int maxScroll() {
        return Math.max(0, rows.size() * ROW + 4 - height);
    }

    /** Puts every widget at its row's place for the current scroll. */
    private void layout() {
        int centre = getX() + width / 2;
        for (int i = 0; i < rows.size(); i++) {
            int top = getY() + 4 + i * ROW - (int) scroll;
            AbstractWidget[] row = rows.get(i);
            row[0].setPosition(centre - 155, top);
            if (row[1] != null) row[1].setPosition(centre + 5, top);
        }
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        layout();
        boolean inside = isMouseOver(mouseX, mouseY);
        graphics.enableScissor(getX(), getY(), getX() + width, getY() + height);
        for (AbstractWidget widget : widgets) {
            // The pointer only hovers rows it can see.
            widget.render(graphics, inside ? mouseX : -1, inside ? mouseY : -1, partialTick);
        }
        graphics.disableScissor();
        if (maxScroll() > 0) {
            int bar = getX() + width / 2 + 158;
            int thumb = Math.max(32, height * height / (rows.size() * ROW + 4));
            int thumbTop = getY() + (int) ((height - thumb) * scroll / maxScroll());
            graphics.fill(bar, getY(), bar + 6, getY() + height, 0xFF000000);
            graphics.fill(bar, thumbTop, bar + 6, thumbTop + thumb, 0xFF808080);
        }
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return visible && mouseX >= getX() && mouseY >= getY() && mouseX < getX() + width && mouseY < getY() + height;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!isMouseOver(mouseX, mouseY)) return false;
        layout();
        return ContainerEventHandler.super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        return ContainerEventHandler.super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Dragging never moves the scrollbar in this stub, whereas Minecraft's list scrolls when
        // its scrollbar thumb is dragged.
        return ContainerEventHandler.super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        scroll = Math.max(0, Math.min(maxScroll(), scroll - scrollY * ROW / 2.0));
        layout();
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        return ContainerEventHandler.super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean keyReleased(int keyCode, int scanCode, int modifiers) {
        return ContainerEventHandler.super.keyReleased(keyCode, scanCode, modifiers);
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
}
