/*
 * Edits a local copy of a coaster drive block entity's settings and sends the whole set to the
 * server as a ConfigureDrivePayload when the screen closes or the bind button is pressed. init()
 * builds a mode button, per-mode stepper rows, the shared range and trigger rows, and a direction
 * button, and records each row in rows for render() to label. Changing the mode or the wait toggle
 * alters which rows exist, so those buttons call rebuildWidgets(), which runs init() again. The
 * bind button saves, then hands the drive position to DriveBinding so the next right-click chooses
 * its target.
 */
package dev.mito.coastersimmersion.client.gui;

import dev.mito.coastersimmersion.client.DriveBinding;
import dev.mito.coastersimmersion.content.drive.CoasterDriveBlockEntity;
import dev.mito.coastersimmersion.content.drive.DriveDirection;
import dev.mito.coastersimmersion.content.drive.DriveMode;
import dev.mito.coastersimmersion.network.ConfigureDrivePayload;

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
 * Settings screen for a coaster drive block, with a live plain-language summary of what the
 * current settings do.
 *
 * <p>Speeds are entered in m/s and shown with a km/h readout beside them.
 *
 * <p>Holding shift uses each stepper's larger step.
 */
public class CoasterDriveScreen extends Screen {

    private static final int WIDTH = 264;
    /**
     * Vertical pitch of one row: a 20 px button plus a 2 px gap.
     */
    private static final int ROW = 22;

    private final BlockPos pos;
    private final BlockPos boundTo;

    /**
     * Working copies of the block entity's values; nothing reaches the server until save().
     */
    private DriveMode mode;
    private DriveDirection direction;
    private double targetSpeed, rate, range, holdSeconds, minTrigger, maxTrigger, brakeRate, releaseSpeed, releaseRate;
    private boolean waitForRedstone;

    /**
     * Filled by init() and read each frame by render() to draw the labels and values beside the
     * steppers.
     */
    private final List<Row> rows = new ArrayList<>();
    /**
     * Set in init() below the last row; both the summary text and the bottom buttons are placed
     * from it.
     */
    private int summaryTop;

    private CoasterDriveScreen(BlockPos pos, CoasterDriveBlockEntity be) {
        super(Component.translatable("gui.coasters_immersion.drive"));
        this.pos = pos;
        this.boundTo = be.target();
        this.mode = be.mode();
        this.direction = be.direction();
        this.targetSpeed = be.targetSpeed();
        this.rate = be.rate();
        this.range = be.range();
        this.holdSeconds = be.holdSeconds();
        this.minTrigger = be.minTrigger();
        this.maxTrigger = be.maxTrigger();
        this.brakeRate = be.brakeRate();
        this.releaseSpeed = be.releaseSpeed();
        this.releaseRate = be.releaseRate();
        this.waitForRedstone = be.waitForRedstone();
    }

    public static void open(BlockPos pos) {
        Minecraft minecraft = Minecraft.getInstance();
        // Opens nothing unless the client level has a drive block entity at pos.
        if (minecraft.level != null && minecraft.level.getBlockEntity(pos) instanceof CoasterDriveBlockEntity be) {
            minecraft.setScreen(new CoasterDriveScreen(pos, be));
        }
    }

    @Override
    protected void init() {
        // Cleared because rebuildWidgets() re-runs init(), which would otherwise add duplicate
        // rows.
        rows.clear();
        int left = (width - WIDTH) / 2;
        int y = top();

        // Rebuilds rather than relabelling, since the new mode needs different rows and a
        // different top().
        addRenderableWidget(Button.builder(modeLabel(), b -> {
            mode = mode.next();
            rebuildWidgets();
        }).bounds(left, y, WIDTH, 20).build());
        y += ROW;

        // per-mode parameters: each row gets -/+ steppers plus a label/value readout drawn in render()
        switch (mode) {
            case LAUNCH -> {
                // Each stepper clamps on write, so stepping past a bound stops at it: rate 1.0
                // minus the small step 2.0 gives -1.0, stored as 0.5.
                y = stepper(left, y, "speed", () -> targetSpeed, v -> targetSpeed = clamp(v, 0.0, CoasterDriveBlockEntity.MAX_SPEED), 1.0, 10.0);
                y = stepper(left, y, "rate", () -> rate, v -> rate = clamp(v, 0.5, 160.0), 2.0, 10.0);
            }
            case TRIM -> {
                // TRIM edits the same targetSpeed and rate fields as LAUNCH and HOLD under
                // different labels.
                y = stepper(left, y, "trim_speed", () -> targetSpeed, v -> targetSpeed = clamp(v, 0.0, CoasterDriveBlockEntity.MAX_SPEED), 1.0, 10.0);
                y = stepper(left, y, "brake_rate", () -> rate, v -> rate = clamp(v, 0.5, 160.0), 2.0, 10.0);
            }
            case HOLD -> {
                y = stepper(left, y, "hold_speed", () -> targetSpeed, v -> targetSpeed = clamp(v, 0.0, CoasterDriveBlockEntity.MAX_SPEED), 1.0, 10.0);
                y = stepper(left, y, "rate", () -> rate, v -> rate = clamp(v, 0.5, 160.0), 2.0, 10.0);
            }
            case STOP, REVERSE -> {
                // STOP and REVERSE use the separate brakeRate field, not rate.
                y = stepper(left, y, "brake_rate", () -> brakeRate, v -> brakeRate = clamp(v, 0.5, 160.0), 2.0, 10.0);
                addRenderableWidget(Button.builder(waitLabel(), b -> {
                    waitForRedstone = !waitForRedstone;
                    rebuildWidgets();
                }).bounds(left, y, WIDTH, 20).build());
                y += ROW;
                // The hold time row appears only in timer mode, which is why the wait toggle
                // rebuilds the layout.
                if (!waitForRedstone) {
                    y = stepper(left, y, "hold", () -> holdSeconds, v -> holdSeconds = clamp(v, 0.0, 120.0), 0.5, 5.0);
                }
                // Only the label changes with the mode; both variants edit releaseSpeed.
                y = stepper(left, y, mode == DriveMode.REVERSE ? "back_speed" : "release_speed",
                        () -> releaseSpeed, v -> releaseSpeed = clamp(v, 0.0, CoasterDriveBlockEntity.MAX_SPEED), 1.0, 10.0);
                y = stepper(left, y, "release_rate", () -> releaseRate, v -> releaseRate = clamp(v, 0.5, 160.0), 2.0, 10.0);
            }
        }
        y = stepper(left, y, "range", () -> range, v -> range = clamp(v, 1.0, 48.0), 1.0, 5.0);
        // Each trigger bound is clamped against the other's current value, keeping minTrigger ≤
        // maxTrigger: with min 10 and max 12, a shifted + on min gives 15, stored as 12.
        y = stepper(left, y, "min_trigger", () -> minTrigger, v -> minTrigger = clamp(v, 0.0, maxTrigger), 1.0, 5.0);
        y = stepper(left, y, "max_trigger", () -> maxTrigger, v -> maxTrigger = clamp(v, minTrigger, CoasterDriveBlockEntity.MAX_SPEED), 1.0, 5.0);

        // Direction does not change the layout, so only this button's label is updated.
        addRenderableWidget(Button.builder(directionLabel(), b -> {
            direction = direction.next();
            b.setMessage(directionLabel());
        }).bounds(left, y, WIDTH, 20).build());
        y += ROW;

        // The buttons sit 24 px below the summary start, leaving room for about two 10 px summary
        // lines.
        summaryTop = y + 4;
        addRenderableWidget(Button.builder(Component.translatable("gui.coasters_immersion.drive.bind"), b -> {
            // The screen is closed with setScreen(null) rather than onClose(), so the settings are
            // saved here explicitly before binding starts.
            save();
            DriveBinding.begin(pos);
            if (minecraft != null) minecraft.setScreen(null);
        }).bounds(left, summaryTop + 24, 160, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> onClose())
                .bounds(left + WIDTH - 100, summaryTop + 24, 100, 20).build());
    }

    private int top() {
        // number of rows the layout is vertically centred on
        int rowCount = switch (mode) {
            // Counts every full-width row: LAUNCH, TRIM and HOLD have mode, two parameters, range,
            // two triggers and direction; STOP and REVERSE add wait, hold and two release rows,
            // minus hold when waiting for redstone.
            case LAUNCH, TRIM, HOLD -> 7;
            case STOP, REVERSE -> waitForRedstone ? 9 : 10;
        };
        int total = rowCount * ROW;
        // Centres the rows and lifts them 12 px; with height 240 and 7 rows, 120 - 77 - 12 gives
        // 31.
        return height / 2 - total / 2 - 12;
    }

    /** Adds a -/+ stepper row (shift uses the large step) and returns the y of the next row. */
    private int stepper(int left, int y, String key, DoubleSupplier getter, DoubleConsumer setter,
                        double small, double large) {
        // Shift is read when the button is clicked, not when the row is built.
        addRenderableWidget(Button.builder(Component.literal("-"), b ->
                setter.accept(getter.getAsDouble() - (hasShiftDown() ? large : small)))
                .bounds(left + WIDTH - 46, y, 20, 20).build());
        addRenderableWidget(Button.builder(Component.literal("+"), b ->
                setter.accept(getter.getAsDouble() + (hasShiftDown() ? large : small)))
                .bounds(left + WIDTH - 22, y, 20, 20).build());
        // Marks the speed rows (speed, trim_speed, hold_speed, back_speed, release_speed) and both
        // trigger rows for a km/h readout; rate, hold and range rows get none.
        boolean speedIsh = key.contains("speed") || key.endsWith("trigger");
        rows.add(new Row("gui.coasters_immersion.drive." + key, getter, y, speedIsh));
        return y + ROW;
    }

    /** A parameter row drawn in render(); speed rows also get a km/h readout. */
    private record Row(String key, DoubleSupplier value, int y, boolean speed) { }

    private static double clamp(double value, double min, double max) {
        // If min exceeds max the result is min.
        return Math.max(min, Math.min(max, value));
    }

    private Component modeLabel() {
        return Component.translatable("gui.coasters_immersion.drive.mode",
                Component.translatable(mode.translationKey()));
    }

    private Component directionLabel() {
        return Component.translatable("gui.coasters_immersion.drive.direction",
                Component.translatable(direction.translationKey()));
    }

    private Component waitLabel() {
        return Component.translatable(waitForRedstone
                ? "gui.coasters_immersion.drive.wait.redstone"
                : "gui.coasters_immersion.drive.wait.timer");
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Draws the widgets first, so the text below is drawn over them.
        super.render(graphics, mouseX, mouseY, partialTick);
        int left = (width - WIDTH) / 2;
        int header = top() - 26;
        graphics.drawCenteredString(font, title, width / 2, header, 0xFFFFFF);

        // the position this drive is bound to, if any
        Component boundLine = boundTo == null
                ? Component.translatable("gui.coasters_immersion.drive.bound.self")
                : Component.translatable("gui.coasters_immersion.drive.bound.at",
                boundTo.getX(), boundTo.getY(), boundTo.getZ());
        graphics.drawCenteredString(font, boundLine, width / 2, header + 12, 0x86D9A0);

        // label and right-aligned value readout of each row, left of its steppers
        for (Row row : rows) {
            double value = row.value().getAsDouble();
            // The steppers start 46 px from the right edge, so 52 leaves a 6 px gap before the
            // readout.
            int rightEdge = left + WIDTH - 52;
            if (row.speed()) {
                // Converts m/s to km/h: 10 m/s shows as 36 km/h.
                String kmh = String.format(Locale.ROOT, "%.0f km/h", value * 3.6);
                graphics.drawString(font, kmh, rightEdge - font.width(kmh), row.y() + 6, 0x7F8C9E);
                // Shifts the value readout left of the km/h text, with 6 px between them.
                rightEdge -= font.width(kmh) + 6;
            }
            String number = String.format(Locale.ROOT, "%.1f", value);
            graphics.drawString(font, number, rightEdge - font.width(number), row.y() + 6, 0xFFFFFF);
            // truncate the label if it would run into the readout
            int labelRoom = rightEdge - font.width(number) - (left + 4) - 6;
            String label = Component.translatable(row.key()).getString();
            if (font.width(label) > labelRoom) {
                // Keeps the truncated text plus the appended "..." within labelRoom.
                label = font.plainSubstrByWidth(label, labelRoom - font.width("...")) + "...";
            }
            graphics.drawString(font, label, left + 4, row.y() + 6, 0xC8D0DC);
        }

        int line = summaryTop;
        for (var wrapped : font.split(summary(), WIDTH)) {
            graphics.drawCenteredString(font, wrapped, width / 2, line, 0x9AA6B8);
            line += 10;
        }
    }

    /** Plain-language summary of what the current settings do. */
    private Component summary() {
        // The hold phrase is inserted into the STOP and REVERSE summaries only.
        String hold = waitForRedstone
                ? Component.translatable("gui.coasters_immersion.drive.summary.until_redstone").getString()
                : Component.translatable("gui.coasters_immersion.drive.summary.for_seconds", fmt(holdSeconds)).getString();
        return switch (mode) {
            case LAUNCH -> Component.translatable("gui.coasters_immersion.drive.summary.launch",
                    fmt(targetSpeed), fmt(targetSpeed / Math.max(0.5, rate)));
            case TRIM -> Component.translatable("gui.coasters_immersion.drive.summary.trim", fmt(targetSpeed));
            case HOLD -> Component.translatable("gui.coasters_immersion.drive.summary.hold", fmt(targetSpeed));
            case STOP -> Component.translatable("gui.coasters_immersion.drive.summary.stop2", hold, fmt(releaseSpeed));
            case REVERSE -> Component.translatable("gui.coasters_immersion.drive.summary.reverse2", hold, fmt(releaseSpeed));
        };
    }

    private static String fmt(double v) {
        return String.format(Locale.ROOT, "%.1f", v);
    }

    private void save() {
        // Enums are sent as ordinals, so their declaration order has to match on both sides; every
        // field is sent whatever the mode.
        PacketDistributor.sendToServer(new ConfigureDrivePayload(pos, mode.ordinal(), targetSpeed, rate, range,
                holdSeconds, direction.ordinal(), minTrigger, maxTrigger, brakeRate, releaseSpeed, releaseRate,
                waitForRedstone));
    }

    @Override
    public void onClose() {
        // Saves on Done and on any other path that calls onClose().
        save();
        super.onClose();
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the screen is open.
        return false;
    }
}
