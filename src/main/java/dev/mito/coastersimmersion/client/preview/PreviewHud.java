package dev.mito.coastersimmersion.client.preview;

import dev.mito.coastersimmersion.client.ride.RideTelemetry;

import java.util.Locale;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * The instrument panel shown during a preview ride.
 */
public final class PreviewHud {

    private static final int CARD = 0xDD14120F;
    private static final int EDGE = 0xFF3B332B;
    private static final int ACCENT = 0xFF3FB8C9;
    private static final int TEXT = 0xFFF3E8D2;
    private static final int DIM = 0xFF9C9080;
    private static final int TRACK = 0x55FFFFFF;
    private static final int WARM = 0xFFE0913A;

    private static final double G_MIN = -1.0;
    private static final double G_MAX = 5.0;

    private static double shownVertical = 1.0;
    private static double shownLateral;
    private static double shownSpeed;

    private PreviewHud() {
    }

    /**
     * Draws the readout at the given position, sliding and fading it in as {@code appear} rises.
     */
    public static void render(GuiGraphics graphics, Font font, int left, int top, int width, float appear,
                              float delta) {
        if (appear <= 0.01f) {
            return;
        }
        // Frame rate independent, so the numbers settle at the same speed on a fast
        // machine and on a slow one.
        double follow = 1.0 - Math.exp(-delta * 10.0);
        shownVertical += (RideTelemetry.verticalG() - shownVertical) * follow;
        shownLateral += (RideTelemetry.lateralG() - shownLateral) * follow;
        shownSpeed += (RideTelemetry.speedKmh() - shownSpeed) * follow;

        int slide = (int) ((1.0f - ease(appear)) * 40.0f);
        left += slide;
        int alpha = (int) (ease(appear) * 255.0f);

        int height = 76;
        graphics.fill(left, top, left + width, top + height, withAlpha(CARD, alpha * 170 / 255));
        graphics.fill(left, top, left + width, top + 1, withAlpha(ACCENT, alpha));
        if (alpha < 40) {
            return;
        }

        PreviewRide.Sample sample = PreviewRide.sample();
        int pad = 7;
        int x = left + pad;
        int inner = width - pad * 2;

        // Title and the current phase of the ride.
        graphics.drawString(font, Component.translatable("preview.coasters_immersion.title"), x, top + 6,
                withAlpha(ACCENT, alpha), false);
        Component phase = Component.translatable(sample.label());
        graphics.pose().pushPose();
        graphics.pose().translate(x, top + 18, 0);
        graphics.pose().scale(1.2f, 1.2f, 1.0f);
        graphics.drawString(font, phase, 0, 0, withAlpha(TEXT, alpha), false);
        graphics.pose().popPose();

        // Progress through the ride.
        int progressY = top + 32;
        graphics.fill(x, progressY, x + inner, progressY + 2, withAlpha(TRACK, alpha / 3));
        graphics.fill(x, progressY, x + (int) (inner * sample.progress()),
                progressY + 2, withAlpha(ACCENT, alpha));

        // Vertical G in large type, speed on the right.
        int bigY = top + 42;
        String g = String.format(Locale.ROOT, "%.1f", shownVertical);
        graphics.pose().pushPose();
        graphics.pose().translate(x, bigY, 0);
        graphics.pose().scale(1.8f, 1.8f, 1.0f);
        graphics.drawString(font, g, 0, 0, withAlpha(colourFor(shownVertical), alpha), false);
        graphics.pose().popPose();
        graphics.drawString(font, "G", x + (int) (font.width(g) * 1.8f) + 2, bigY + 6,
                withAlpha(DIM, alpha), false);

        int right = x + inner / 2;
        int cell = inner - inner / 2;
        String speed = String.format(Locale.ROOT, "%.0f km/h", shownSpeed);
        graphics.drawString(font, speed, x + inner - font.width(speed), bigY, withAlpha(TEXT, alpha), false);

        // Lateral G as a needle either side of the centre mark, clamped to +/-2 G.
        int railY = bigY + 16;
        int centre = right + cell / 2;
        graphics.fill(right, railY, right + cell, railY + 3, withAlpha(TRACK, alpha / 3));
        graphics.fill(centre, railY - 2, centre + 1, railY + 5, withAlpha(DIM, alpha));
        int needle = (int) (Math.max(-2.0, Math.min(2.0, shownLateral)) / 2.0 * (cell / 2.0));
        graphics.fill(Math.min(centre, centre + needle), railY, Math.max(centre, centre + needle) + 1,
                railY + 3, withAlpha(WARM, alpha));
    }

    /**
     * Colour for the headline number: blue for low G, orange for heavy G, plain text otherwise.
     */
    private static int colourFor(double g) {
        if (g < 0.5) {
            return 0xFF7FC8FF;
        }
        if (g > 2.5) {
            return 0xFFFF9A4A;
        }
        return TEXT;
    }

    private static float ease(float t) {
        float clamped = Math.max(0.0f, Math.min(1.0f, t));
        return 1.0f - (1.0f - clamped) * (1.0f - clamped) * (1.0f - clamped);
    }

    private static int withAlpha(int argb, int alpha) {
        int a = Math.max(0, Math.min(255, alpha));
        return (a << 24) | (argb & 0x00FFFFFF);
    }
}
