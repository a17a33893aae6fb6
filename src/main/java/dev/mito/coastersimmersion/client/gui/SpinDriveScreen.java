/*
 * A client-side settings screen for a spin drive. When opened, it copies the block entity's mode,
 * rpm, ramp and swing period into its own fields. The player adjusts them with stepper buttons,
 * and onClose() sends them to the server. init() lays out the mode button and then only the
 * steppers the current mode uses, recording each one in rows so that render() can draw its label
 * and live value. Changing mode calls rebuildWidgets() to redo that layout. Both the Done and the
 * assemble buttons close through onClose().
 */
package dev.mito.coastersimmersion.client.gui;

import dev.mito.coastersimmersion.content.spin.SpinDriveBlockEntity;
import dev.mito.coastersimmersion.content.spin.SpinMode;
import dev.mito.coastersimmersion.network.ConfigureSpinPayload;
import dev.mito.coastersimmersion.network.ToggleSpinPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.DoubleConsumer;
import java.util.function.DoubleSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Settings screen for a spin drive: mode, speed, swing period and ramp, a live summary, and a
 * button that toggles assembly.
 */
public class SpinDriveScreen extends Screen {

    private static final int WIDTH = 264;
    private static final int ROW = 22;

    private final BlockPos pos;
    /**
     * Read once when the screen is built, so the state line and the assemble/disassemble label do
     * not change while the screen stays open.
     */
    private final boolean assembled;

    private SpinMode mode;
    /**
     * Working copies edited by the steppers; the server only sees them when onClose() sends them.
     */
    private double rpm, rampRpm, swingSeconds;

    /** A parameter row drawn in render(). */
    private record Row(String key, DoubleSupplier value, int y) { }

    /**
     * Filled by stepper() during init() and read every frame by render() to draw the text beside
     * each stepper.
     */
    private final List<Row> rows = new ArrayList<>();
    private int summaryTop;

    private SpinDriveScreen(BlockPos pos, SpinDriveBlockEntity be) {
        super(Component.translatable("gui.coasters_immersion.spin"));
        this.pos = pos;
        this.assembled = be.isAssembled();
        this.mode = be.mode();
        this.rpm = be.rpm();
        this.rampRpm = be.rampRpm();
        this.swingSeconds = be.swingSeconds();
    }

    public static void open(BlockPos pos) {
        Minecraft minecraft = Minecraft.getInstance();
        // Opens nothing unless a client level exists and the block entity at pos is a spin drive.
        if (minecraft.level != null && minecraft.level.getBlockEntity(pos) instanceof SpinDriveBlockEntity be) {
            minecraft.setScreen(new SpinDriveScreen(pos, be));
        }
    }

    @Override
    protected void init() {
        // rebuildWidgets() runs init() again after each mode change, so without this clear the
        // rows would pile up as duplicates.
        rows.clear();
        int left = (width - WIDTH) / 2;
        int y = top();

        addRenderableWidget(Button.builder(modeLabel(), b -> {
            mode = mode.next();
            rebuildWidgets();
        }).bounds(left, y, WIDTH, 20).build());
        y += ROW;

        // Row counts per mode: SWING shows rpm, swing and ramp; SPIN shows rpm and ramp; LOCK
        // shows only ramp; FREE shows none.
        if (mode != SpinMode.FREE && mode != SpinMode.LOCK) {
            y = stepper(left, y, "rpm", () -> rpm, v -> rpm = clamp(v, -120.0, 120.0), 1.0, 5.0);
        }
        if (mode == SpinMode.SWING) {
            y = stepper(left, y, "swing", () -> swingSeconds, v -> swingSeconds = clamp(v, 0.5, 60.0), 0.5, 2.0);
        }
        if (mode != SpinMode.FREE) {
            y = stepper(left, y, "ramp", () -> rampRpm, v -> rampRpm = clamp(v, 0.5, 240.0), 2.0, 10.0);
        }

        summaryTop = y + 4;
        // toggling assembly also sends the current settings, through onClose()
        addRenderableWidget(Button.builder(Component.translatable(assembled
                ? "gui.coasters_immersion.spin.disassemble" : "gui.coasters_immersion.spin.assemble"), b -> {
            PacketDistributor.sendToServer(new ToggleSpinPayload(pos));
            onClose();
        }).bounds(left, summaryTop + 26, 160, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> onClose())
                .bounds(left + WIDTH - 100, summaryTop + 26, 100, 20).build());
    }

    private int top() {
        // number of rows the layout is vertically centred on
        int lines = switch (mode) {
            case SWING -> 5;
            case SPIN -> 4;
            case FREE -> 2;
            case LOCK -> 3;
        };
        // Example: with a screen height of 240 and SWING, this gives 120 - 5*22/2 - 12 = 53.
        return height / 2 - lines * ROW / 2 - 12;
    }

    /** Adds a -/+ stepper row (shift uses the large step) and returns the y of the next row. */
    private int stepper(int left, int y, String key, DoubleSupplier getter, DoubleConsumer setter,
                        double small, double large) {
        // The setter clamps the result, so with shift held an rpm of 118 plus 5 stops at 120
        // rather than 123.
        addRenderableWidget(Button.builder(Component.literal("-"), b ->
                setter.accept(getter.getAsDouble() - (hasShiftDown() ? large : small)))
                .bounds(left + WIDTH - 46, y, 20, 20).build());
        addRenderableWidget(Button.builder(Component.literal("+"), b ->
                setter.accept(getter.getAsDouble() + (hasShiftDown() ? large : small)))
                .bounds(left + WIDTH - 22, y, 20, 20).build());
        // The getter is stored rather than the value, so render() always shows the current number
        // after each click.
        rows.add(new Row("gui.coasters_immersion.spin." + key, getter, y));
        return y + ROW;
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    private Component modeLabel() {
        return Component.translatable("gui.coasters_immersion.spin.mode",
                Component.translatable(mode.translationKey()));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        int left = (width - WIDTH) / 2;
        // The title and the state line sit 26 and 14 pixels above the mode button.
        int header = top() - 26;
        graphics.drawCenteredString(font, title, width / 2, header, 0xFFFFFF);
        graphics.drawCenteredString(font, Component.translatable(assembled
                        ? "gui.coasters_immersion.spin.state.assembled" : "gui.coasters_immersion.spin.state.idle"),
                width / 2, header + 12, assembled ? 0x86D9A0 : 0x9AA6B8);

        for (Row row : rows) {
            double value = row.value().getAsDouble();
            // Text stops 52 pixels short of the right side, clear of the two 20-pixel buttons
            // placed at -46 and -22.
            int rightEdge = left + WIDTH - 52;
            // Shows seconds per turn as 60/|rpm|, so an rpm of -12 reads 5.0 s; values within 0.01
            // of zero are skipped to avoid dividing by zero.
            if (row.key().endsWith(".rpm") && Math.abs(value) > 0.01) {
                String each = String.format(Locale.ROOT, "1 vuelta / %.1f s", 60.0 / Math.abs(value));
                graphics.drawString(font, each, rightEdge - font.width(each), row.y() + 6, 0x7F8C9E);
                rightEdge -= font.width(each) + 6;
            }
            String number = String.format(Locale.ROOT, "%.1f", value);
            graphics.drawString(font, number, rightEdge - font.width(number), row.y() + 6, 0xFFFFFF);
            // The label gets whatever width is left between the left margin and the number, less a
            // 6-pixel gap, and is cut short with "..." if it is too long.
            int labelRoom = rightEdge - font.width(number) - (left + 4) - 6;
            String label = Component.translatable(row.key()).getString();
            if (font.width(label) > labelRoom) {
                label = font.plainSubstrByWidth(label, labelRoom - font.width("...")) + "...";
            }
            graphics.drawString(font, label, left + 4, row.y() + 6, 0xC8D0DC);
        }

        int line = summaryTop;
        // The summary wraps to the panel width at 10 pixels per line, starting below the last
        // stepper row.
        for (var wrapped : font.split(summary(), WIDTH)) {
            graphics.drawCenteredString(font, wrapped, width / 2, line, 0x9AA6B8);
            line += 10;
        }
    }

    private Component summary() {
        // The magnitude and the direction are shown separately; an rpm of exactly 0 counts as
        // clockwise.
        String turns = String.format(Locale.ROOT, "%.1f", Math.abs(rpm));
        String way = Component.translatable(rpm >= 0
                ? "gui.coasters_immersion.spin.clockwise" : "gui.coasters_immersion.spin.counter").getString();
        return switch (mode) {
            case SPIN -> Component.translatable("gui.coasters_immersion.spin.summary.spin", turns, way);
            case SWING -> Component.translatable("gui.coasters_immersion.spin.summary.swing",
                    turns, String.format(Locale.ROOT, "%.1f", swingSeconds));
            case LOCK -> Component.translatable("gui.coasters_immersion.spin.summary.lock");
            case FREE -> Component.translatable("gui.coasters_immersion.spin.summary.free");
        };
    }

    @Override
    public void onClose() {
        // Sent on every close, even if nothing changed; the mode travels as its enum ordinal.
        PacketDistributor.sendToServer(new ConfigureSpinPayload(pos, mode.ordinal(), rpm, rampRpm, swingSeconds));
        super.onClose();
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running behind the screen.
        return false;
    }
}
