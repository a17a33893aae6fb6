package dev.mito.coastersimmersion.client.gui;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.function.IntFunction;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * One row of the settings list: a section header, a switch or a draggable slider.
 *
 * <p>Rows are plain data with rendering and input helpers rather than widgets, so
 * the screen lays out, paints and hit-tests the whole list itself.</p>
 */
public final class ImmersionRow {

    /** Selected / accent colour. */
    public static final int ACCENT = 0xFF3FB8C9;
    private static final int TILE = 0x0DFFFFFF;
    private static final int TILE_HOVER = 0x1EFFFFFF;
    private static final int LABEL = 0xFFE9ECF1;
    private static final int OFF_TRACK = 0xFF2C313A;
    private static final int OFF_KNOB = 0xFF8A93A0;
    private static final int TRACK = 0xFF2A2F37; // slider lane
    private static final int RULE = 0x22FFFFFF;

    /** Row height. */
    public static final int HEIGHT = 26;
    /** Distance from one row to the next: the height plus a 2px gap. */
    public static final int STRIDE = 28;

    // Switch: a knob that slides across and changes colour.
    private static final int SWITCH_W = 26;
    private static final int SWITCH_H = 12;
    private static final int PAD = 10;

    private final Component label;
    private final Component tooltip;

    // A row is either a header, a switch, or a slider; at most one of the two action
    // fields below is set, so a row is tested to know what a click/drag will do.
    private final Consumer<Boolean> toggle;
    private final IntConsumer slide;
    private final int min, max, step;
    private final IntFunction<Component> format;
    private final boolean header;

    private boolean flag;
    private int value;
    private Component valueText;

    // Animation: how far the knob / filled part has travelled towards its target.
    private float shownKnob;
    private float shownFill;
    private boolean placed;
    private long lastNanos;

    private ImmersionRow(Component label, Component tooltip, Consumer<Boolean> toggle,
            IntConsumer slide, int min, int max, int step, IntFunction<Component> format,
            boolean flag, int value, boolean header) {
        this.header = header;
        this.label = label;
        this.tooltip = tooltip;
        this.toggle = toggle;
        this.slide = slide;
        this.min = min;
        this.max = max;
        this.step = step;
        this.format = format;
        this.flag = flag;
        this.value = value;
        // valueText is null for switches and headers. It is only read in the slider path.
        this.valueText = format != null ? format.apply(value) : null;
    }

    public static ImmersionRow bool(String key, String tipKey, boolean value, Consumer<Boolean> set) {
        return new ImmersionRow(Component.translatable(key), Component.translatable(tipKey),
                set, null, 0, 0, 0, null, value, 0, false);
    }

    public static ImmersionRow slider(String key, String tipKey, int min, int max, int step,
            int value, IntConsumer set, IntFunction<Component> format) {
        return new ImmersionRow(Component.translatable(key), Component.translatable(tipKey),
                null, set, min, max, step, format, false, value, false);
    }

    /** A section heading, spanning the list's width. Carries the label only, with no
     *  tooltip. */
    public static ImmersionRow header(String key) {
        // Headers have a null tooltip, so callers of tooltip() must handle null.
        return new ImmersionRow(Component.translatable(key), null, null, null, 0, 0, 0, null, false, 0, true);
    }

    /** Whether a click on this row can do anything; false for headers. */
    public boolean interactive() {
        return !header;
    }

    public Component label() {
        return label;
    }

    public Component tooltip() {
        return tooltip;
    }

    /** A filled tile with its four corner pixels left out. */
    public static void tile(GuiGraphics g, int x, int y, int w, int h, int color) {
        // The top and bottom lines are inset 1px and the middle spans full width, which leaves the
        // four corner pixels unpainted.
        g.fill(x + 1, y, x + w - 1, y + 1, color);
        g.fill(x, y + 1, x + w, y + h - 1, color);
        g.fill(x + 1, y + h - 1, x + w - 1, y + h, color);
    }

    /** Paint the row into the rectangle the screen computed for it. */
    public void render(GuiGraphics g, Font font, int x, int y, int width, boolean hovered, int accent) {
        if (header) {
            // No tile: a small accent heading over a hairline rule.
            int ty = y + (HEIGHT - font.lineHeight) / 2 + 3;
            g.drawString(font, label, x + 2, ty, accent, false);
            int ruleX = x + 8 + font.width(label);
            g.fill(ruleX, ty + font.lineHeight / 2, x + width - 2, ty + font.lineHeight / 2 + 1, RULE);
            return;
        }
        advance();
        tile(g, x, y, width, HEIGHT, hovered ? TILE_HOVER : TILE);
        if (slide != null) {
            renderSlider(g, font, x, y, width, accent);
        } else {
            renderSwitch(g, font, x, y, width, accent);
        }
    }

    private void renderSwitch(GuiGraphics g, Font font, int x, int y, int width, int onColor) {
        int textY = y + (HEIGHT - font.lineHeight) / 2 + 1;
        g.drawString(font, fit(font, width - PAD - SWITCH_W - 12 - PAD), x + PAD, textY, LABEL, false);

        int sx = x + width - PAD - SWITCH_W;
        int sy = y + (HEIGHT - SWITCH_H) / 2;
        // Track: colour glides rather than snaps.
        int track = mix(OFF_TRACK, onColor, shownKnob);
        g.fill(sx + 1, sy, sx + SWITCH_W - 1, sy + SWITCH_H, track);
        g.fill(sx, sy + 1, sx + SWITCH_W, sy + SWITCH_H - 1, track);

        // Knob: slides from the left end to the right end as the switch turns on.
        int knobSize = SWITCH_H - 4;
        int travel = SWITCH_W - 4 - knobSize;
        int kx = sx + 2 + Math.round(shownKnob * travel);
        int knob = mix(OFF_KNOB, 0xFFFFFFFF, shownKnob);
        g.fill(kx, sy + 2, kx + knobSize, sy + 2 + knobSize, knob);
    }

    private void renderSlider(GuiGraphics g, Font font, int x, int y, int width, int fillColor) {
        int valueWidth = font.width(valueText);
        g.drawString(font, fit(font, width - PAD * 2 - valueWidth - PAD), x + PAD, y + 4, LABEL, false);
        g.drawString(font, valueText, x + width - PAD - valueWidth, y + 4, fillColor, false);

        int tx = x + PAD;
        int tw = width - PAD * 2;
        int ty = y + 19;
        g.fill(tx, ty - 1, tx + tw, ty + 2, TRACK);
        int filled = Math.round(shownFill * tw);
        g.fill(tx, ty - 1, tx + filled, ty + 2, fillColor);
        // Knob is clamped so it never draws half off either end.
        int knobX = Mth.clamp(tx + filled - 2, tx - 1, tx + tw - 3);
        g.fill(knobX, ty - 4, knobX + 4, ty + 5, 0xFFFFFFFF);
    }

    /** Ellipsise a label that would run into the control next to it, so a long name
     *  never paints over the switch (or the slider's value). The result is kept
     *  between frames so it is not rebuilt while the width stays the same. */
    private Component fitted;
    private int fittedFor = -1;

    private Component fit(Font font, int avail) {
        // Only the width is checked, because label is final. The cache is valid only while the
        // width stays the same.
        if (fitted != null && fittedFor == avail) {
            return fitted;
        }
        fittedFor = avail;
        if (font.width(label) <= avail) {
            fitted = label;
        } else {
            int ell = font.width("\u2026");
            // The max(0, ...) means a very narrow space shows only the ellipsis.
            fitted = Component.literal(font.plainSubstrByWidth(label.getString(), Math.max(0, avail - ell)) + "\u2026");
        }
        return fitted;
    }

    /** Ease the visuals one frame towards their targets. Frame-rate independent so
     *  the slide takes the same wall-clock time at any frame rate. */
    private void advance() {
        float wantKnob = flag ? 1f : 0f;
        // When max == min the fill stays empty, which also avoids dividing by zero.
        float wantFill = max > min ? (float) (value - min) / (max - min) : 0f;

        long now = System.nanoTime();
        // On the first frame the visuals snap straight to their targets, so rows don't animate in
        // when the screen opens.
        if (!placed) {
            placed = true;
            shownKnob = wantKnob;
            shownFill = wantFill;
            lastNanos = now;
            return;
        }
        // dt is capped at 0.1s. After a stall, k is at most 1 - e^-1.6 ≈ 0.80, so the visuals
        // still ease in rather than jumping.
        float dt = Math.min(0.1f, (now - lastNanos) / 1_000_000_000f);
        lastNanos = now;

        // ~0.06s time constant: quick, but visibly travels.
        float k = 1f - (float) Math.exp(-dt * 16f);
        shownKnob += (wantKnob - shownKnob) * k;
        shownFill += (wantFill - shownFill) * k;
    }

    /** Per-channel lerp between two colours; the result is always opaque. */
    public static int mix(int a, int b, float t) {
        t = Mth.clamp(t, 0f, 1f);
        // Adding 0.5 rounds each channel to the nearest value. The alpha of both inputs is
        // ignored.
        int r = (int) (((a >> 16) & 0xFF) * (1 - t) + ((b >> 16) & 0xFF) * t + 0.5f);
        int g = (int) (((a >> 8) & 0xFF) * (1 - t) + ((b >> 8) & 0xFF) * t + 0.5f);
        int bl = (int) ((a & 0xFF) * (1 - t) + (b & 0xFF) * t + 0.5f);
        return 0xFF000000 | (r << 16) | (g << 8) | bl;
    }

    /** Handle a click. Returns {@code true} if it flipped a switch or moved a slider. */
    public boolean click(int x, int y, int width, double mx, double my) {
        if (header) {
            return false;
        }
        if (toggle != null) {
            // The flag is flipped before the callback so the callback receives the new state. A
            // click anywhere on a switch row toggles it.
            flag = !flag;
            toggle.accept(flag);
            return true;
        }
        // A slider only reacts to clicks on its lower part, where the track is.
        if (my < y + HEIGHT - 14) {
            return false;
        }
        return drag(x, width, mx);
    }

    /** Move a slider knob to the pointer. Returns {@code true} if the value changed. */
    public boolean drag(int x, int width, double mx) {
        if (slide == null) {
            return false;
        }
        int tx = x + PAD;
        int tw = width - PAD * 2;
        double t = Mth.clamp((mx - tx) / tw, 0.0, 1.0);
        // Snapping uses multiples of step counted from zero, not from min. For example, with range
        // 0..100, step 5 and t = 0.43, raw is 43, 43 / 5 = 8.6 rounds to 9, giving 45. The clamp
        // then catches a rounded value past max.
        int raw = (int) Math.round(min + t * (max - min));
        int snapped = Mth.clamp(Math.round(raw / (float) step) * step, min, max);
        // Dragging within one step returns false, so the callback and the formatter are not called
        // again.
        if (snapped == value) {
            return false;
        }
        value = snapped;
        valueText = format.apply(snapped);
        slide.accept(snapped);
        return true;
    }
}
