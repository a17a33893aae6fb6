package dev.mito.coastersimmersion.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;

/**
 * Pixel-art glyphs and ambience for the menu: page icons, card corner brackets,
 * twinkling stars and a mini coaster. Everything here is tiny procedural bitmaps
 * and a few particles - no textures to load.
 */
final class MenuDecor {

    private MenuDecor() {
    }

    // 7-wide pixel glyphs, one row per string, one glyph per page. '#' is drawn,
    // '.' is left blank so the icon's colour is whatever the caller passes in.
    private static final String[][] ICONS = {
        {"..###..", "#######", "##...##", "##.#.##", "##...##", "#######", "......."},
        {"...#...", "...#...", "..###..", "#######", "..###..", "...#...", "...#..."},
        {"..###..", "..###..", "...#...", ".#####.", "#..#..#", "..#.#..", ".##.##."},
        {"...#..#", "..##.#.", "####..#", "####..#", "..##.#.", "...#..#", "......."},
        {".......", "..###..", ".#####.", "#######", "#######", ".##.##.", ".##.##."},
        {"....##.", "...##..", "..##...", ".######", "...##..", "..##...", ".##...."},
        {"..#.#..", ".#####.", "##...##", "#.....#", "##...##", ".#####.", "..#.#.."}
    };

    /** Paint glyph {@code page} in {@code color}, 1:1 pixels. */
    static void icon(GuiGraphics g, int page, int x, int y, int color) {
        icon(g, page, x, y, color, 1);
    }

    /** Paint glyph {@code page} with each pixel drawn as a {@code scale}×{@code scale}
     *  block. Lines are merged run by run so a big icon is a handful of fills, not 49. */
    static void icon(GuiGraphics g, int page, int x, int y, int color, int scale) {
        String[] rows = ICONS[Mth.clamp(page, 0, ICONS.length - 1)];
        for (int r = 0; r < rows.length; r++) {
            String row = rows[r];
            int runStart = -1;
            for (int c = 0; c <= row.length(); c++) {
                boolean on = c < row.length() && row.charAt(c) == '#';
                if (on && runStart < 0) {
                    runStart = c;
                } else if (!on && runStart >= 0) {
                    g.fill(x + runStart * scale, y + r * scale,
                            x + c * scale, y + (r + 1) * scale, color);
                    runStart = -1;
                }
            }
        }
    }

    /** Corner brackets framing a card, drawn just outside the card rectangle. */
    static void brackets(GuiGraphics g, int x, int y, int w, int h, int color) {
        int gap = 3;
        int len = 8;
        int l = x - gap, t = y - gap, r = x + w + gap, b = y + h + gap;
        // top-left
        g.fill(l, t, l + len, t + 1, color);
        g.fill(l, t + 1, l + 1, t + len, color);
        // top-right
        g.fill(r - len, t, r, t + 1, color);
        g.fill(r - 1, t + 1, r, t + len, color);
        // bottom-left
        g.fill(l, b - 1, l + len, b, color);
        g.fill(l, b - len, l + 1, b - 1, color);
        // bottom-right
        g.fill(r - len, b - 1, r, b, color);
        g.fill(r - 1, b - len, r, b - 1, color);
    }

    /** Integer hash used to scatter the sparkles. */
    private static int hash(int v) {
        v *= 0x9E3779B1;
        v ^= v >>> 15;
        v *= 0x85EBCA6B;
        v ^= v >>> 13;
        return v;
    }

    /** Rising twinkles over a card, without allocating. {@code seed} keeps cards from
     *  twinkling in lockstep. */
    static void sparkles(GuiGraphics g, int x, int y, int w, int h, int count, int rgb, float time, int seed) {
        if (w < 8 || h < 8) {
            return;
        }
        for (int i = 0; i < count; i++) {
            int h0 = hash(seed * 31 + i);
            int col = (h0 & 0xFFFF) % w;
            // Each star has its own speed and phase, so rising stars spread out
            // instead of bobbing up in lockstep columns.
            float speed = 0.012f + ((h0 >>> 16) & 0xFF) / 255f * 0.02f;
            float life = (time * speed + ((h0 >>> 24) & 0xFF) / 255f) % 1f;
            int row = h - 1 - (int) (life * h);
            // Fade in and out over the life of a star's rise.
            float fade = (float) Math.sin(life * Math.PI);
            // Its own twinkle on top of the fade.
            float tw = 0.55f + 0.45f * (float) Math.sin(time * 3f + i * 1.9f);
            int alpha = (int) (fade * tw * 0x90);
            if (alpha < 0x12) {
                continue;
            }
            int a = alpha << 24;
            star(g, x + col, y + row, tw > 0.8f ? 2 : 1, a | rgb);
        }
    }

    static void star(GuiGraphics g, int cx, int cy, int arm, int argb) {
        g.fill(cx - arm, cy, cx + arm + 1, cy + 1, argb);
        g.fill(cx, cy - arm, cx + 1, cy, argb);
        g.fill(cx, cy + 1, cx + 1, cy + arm + 1, argb);
    }

    /** A little wavy track with a three-car train riding along it. The train's
     *  position comes from {@code time}, so it moves with no state. */
    static void miniCoaster(GuiGraphics g, int x, int y, int w, int rgb, float time) {
        int pixel = 3;
        int points = w / pixel;
        int track = 0x66000000 | rgb;
        for (int i = 0; i < points; i++) {
            int px = x + i * pixel;
            int py = y + waveY(i * pixel, w);
            g.fill(px, py, px + pixel, py + 1, track);
            // Supports under the track so it reads as a coaster, not a sine line.
            if (i % 5 == 0) {
                g.fill(px + 1, py + 1, px + 2, y + 9, 0x18000000 | rgb);
            }
        }
        // Cars: progress along the track, front to back, wrapping around.
        float progress = (time * 0.11f) % 1f;
        for (int n = 0; n < 3; n++) {
            float here = (progress - n * 0.035f + 1f) % 1f;
            int sx = x + (int) (here * (w - 6));
            int sy = y + waveY(sx - x, w) - 3;
            g.fill(sx, sy + 1, sx + 5, sy + 3, 0xFF000000 | rgb);
            g.fill(sx + 1, sy, sx + 4, sy + 1, 0xFFFFFFFF);
        }
    }

    /** The track's shape, as GUI-pixel y relative to the strip's top. Deterministic,
     *  so the cars and the track can't disagree about where the track is. */
    private static int waveY(int relX, int w) {
        double a = (double) relX / Math.max(1, w);
        return 3 + (int) Math.round(Math.sin(a * Math.PI * 4) * 2 + Math.sin(a * Math.PI * 9) * 0.8);
    }
}
