/*
 * Draws a translucent telemetry panel on the left edge of the screen after the GUI renders. It
 * shows speed, a vertical-G bar, max speed, airtime and ride time, all read from RideTelemetry.
 * The static fade value eases toward 1 while riding and toward 0 otherwise, once per frame. Every
 * colour passes through withAlpha, so the whole panel fades together. onRenderGui gates and
 * updates fade, then draw lays out the rows from top to bottom, calling drawGBar and drawRow,
 * which right-align values against the panel's inner width.
 */
package dev.mito.coastersimmersion.client.gui;

import dev.mito.coastersimmersion.CoastersImmersion;
import dev.mito.coastersimmersion.client.ride.RideTelemetry;
import dev.mito.coastersimmersion.config.ImmersionClientConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/**
 * Small HUD shown while the player is riding, fading in and out with the ride.
 */
@EventBusSubscriber(modid = "coasters_immersion", value = Dist.CLIENT)
public final class TelemetryHud {

    /**
     * Inner content width is this minus 14 (7 px padding on each side), so 90 px.
     */
    private static final int PANEL_WIDTH = 104;
    private static final int MARGIN = 8;

    /**
     * Colours are ARGB; the panel's own 0xB4 alpha is scaled down further by fade in withAlpha.
     */
    private static final int COLOR_PANEL = 0xB4101418;
    private static final int COLOR_LABEL = 0xFF8A97A3;
    private static final int COLOR_VALUE = 0xFFE8EEF3;
    private static final int COLOR_ACCENT = 0xFF6FD3FF;
    private static final int COLOR_AIRTIME = 0xFFFFC24A;
    private static final int COLOR_HEAVY = 0xFFFF7A5C;

    /** The G value at which the bar is full. */
    private static final double G_RANGE = 4.0;

    /**
     * Shared across frames, where 0 is hidden and 1 is fully shown; it is reset to 0 when the mod
     * or telemetry is off, so the panel fades in from nothing next time.
     */
    private static float fade;

    private TelemetryHud() {
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        if (!CoastersImmersion.isActive() || !ImmersionClientConfig.telemetryEnabled()) {
            fade = 0.0f;
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        // Returning here leaves fade unchanged, so it resumes from its last value once the GUI is
        // shown again.
        if (minecraft.options.hideGui || minecraft.player == null) {
            return;
        }

        float target = RideTelemetry.riding() ? 1.0f : 0.0f;
        // Each frame closes 12% of the gap, e.g. from 0 toward 1 it reads 0.12 and then 0.2256;
        // the step is per frame, so the fade speed follows the frame rate.
        fade += (target - fade) * 0.12f;
        // Below 1% the panel is skipped entirely, while fade keeps decaying toward 0 on later
        // frames.
        if (fade < 0.01f) {
            return;
        }

        draw(event.getGuiGraphics(), minecraft.font, fade);
    }

    private static void draw(GuiGraphics graphics, Font font, float alpha) {
        // The fixed height fits the stacked rows, and the panel is centred vertically, e.g. with
        // guiHeight 240, top = 120 - 46 = 74.
        int height = 92;
        int left = MARGIN;
        int top = graphics.guiHeight() / 2 - height / 2;
        int right = left + PANEL_WIDTH;
        int bottom = top + height;

        graphics.fill(left, top, right, bottom, withAlpha(COLOR_PANEL, alpha));
        // A 1 px accent line runs along the top edge at 70% of the fade alpha.
        graphics.fill(left, top, right, top + 1, withAlpha(COLOR_ACCENT, alpha * 0.7f));

        int x = left + 7;
        int y = top + 7;

        graphics.drawString(font, Component.translatable("hud.coasters_immersion.speed"), x, y,
                withAlpha(COLOR_LABEL, alpha), false);
        y += 10;
        graphics.drawString(font, Component.literal(String.format("%.0f km/h", RideTelemetry.speedKmh())),
                x, y, withAlpha(COLOR_VALUE, alpha), false);
        // Spacing is 10 px after a label line, 15 before the G bar, and 28 for the bar's label
        // plus the bar itself.
        y += 15;

        drawGBar(graphics, font, x, y, PANEL_WIDTH - 14, alpha);
        y += 28;

        drawRow(graphics, font, x, y, PANEL_WIDTH - 14,
                Component.translatable("hud.coasters_immersion.max"),
                Component.literal(String.format("%.0f km/h", RideTelemetry.maxSpeedKmh())), alpha);
        y += 10;
        drawRow(graphics, font, x, y, PANEL_WIDTH - 14,
                Component.translatable("hud.coasters_immersion.airtime"),
                Component.literal(String.format("%.1f s", RideTelemetry.airtimeSeconds())), alpha);
        y += 10;
        drawRow(graphics, font, x, y, PANEL_WIDTH - 14,
                Component.translatable("hud.coasters_immersion.time"),
                Component.literal(String.format("%.0f s", RideTelemetry.rideSeconds())), alpha);
    }

    private static void drawGBar(GuiGraphics graphics, Font font, int x, int y, int width, float alpha) {
        double g = RideTelemetry.verticalG();
        boolean airtime = RideTelemetry.airtime();
        // The airtime colour takes priority; otherwise anything above 3 G counts as heavy, e.g.
        // 3.2 G draws in COLOR_HEAVY and 2.5 G in the accent colour.
        int color = airtime ? COLOR_AIRTIME : (g > 3.0 ? COLOR_HEAVY : COLOR_ACCENT);

        graphics.drawString(font, Component.translatable("hud.coasters_immersion.gforce"),
                x, y, withAlpha(COLOR_LABEL, alpha), false);

        Component value = airtime
                ? Component.translatable("hud.coasters_immersion.airtime_now")
                : Component.literal(String.format("%.1f G", g));
        int valueWidth = font.width(value);
        // Right-aligned, so the value text ends exactly at x + width.
        graphics.drawString(font, value, x + width - valueWidth, y, withAlpha(color, alpha), false);

        int barY = y + 11;
        graphics.fill(x, barY, x + width, barY + 4, withAlpha(0xFF1B2027, alpha));

        // The tick sits at a quarter of the bar, which is 1 G since the bar spans 0 to G_RANGE =
        // 4; with a width of 90 it lands 22 px in.
        int oneGX = x + (int) (width * 0.25);
        graphics.fill(oneGX, barY - 1, oneGX + 1, barY + 5, withAlpha(0xFF3C4956, alpha));

        // Clamped so negative G gives an empty bar and anything above 4 G a full one; e.g. 2 G
        // fills 45 of 90 px.
        double fraction = Math.max(0.0, Math.min(1.0, g / G_RANGE));
        int filled = (int) (width * fraction);
        graphics.fill(x, barY, x + filled, barY + 4, withAlpha(color, alpha));
    }

    private static void drawRow(GuiGraphics graphics, Font font, int x, int y, int width,
                                Component label, Component value, float alpha) {
        graphics.drawString(font, label, x, y, withAlpha(COLOR_LABEL, alpha), false);
        int valueWidth = font.width(value);
        graphics.drawString(font, value, x + width - valueWidth, y, withAlpha(COLOR_VALUE, alpha), false);
    }

    /**
     * Scales the colour's own alpha byte by alpha clamped to 0..1 and keeps its RGB, e.g. 0xB4
     * (180) at alpha 0.5 becomes 90.
     */
    private static int withAlpha(int argb, float alpha) {
        int base = (argb >>> 24) & 0xFF;
        int scaled = (int) (base * Math.max(0.0f, Math.min(1.0f, alpha)));
        return (scaled << 24) | (argb & 0x00FFFFFF);
    }
}
