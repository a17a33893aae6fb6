// Stand-in for Minecraft's ChatComponent: the chat lines at the bottom left of the HUD. A line stays on
// screen for 10 seconds (200 HUD ticks), fading out over its last second; at most 10 lines show.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * This stub fixes the width at 320 and the shown lines at ten, ignoring the player's chat width,
 * height, scale and opacity options, which Minecraft's chat applies.
 */
public class ChatComponent {
    private static final int WIDTH = 320;
    private static final int SHOWN_LINES = 10;
    private static final int LIFETIME = 200;
    private static final int KEPT_LINES = 100;

    private final Minecraft minecraft;
    /** Newest first. */
    private final List<Line> lines = new ArrayList<>();

    public ChatComponent(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void addMessage(Component message) {
        int now = minecraft.gui.getGuiTicks();
        for (FormattedCharSequence line : minecraft.font.split(message, WIDTH - 4)) {
            lines.add(0, new Line(line, now));
        }
        while (lines.size() > KEPT_LINES) lines.remove(lines.size() - 1);
    }

    public void render(GuiGraphics graphics, int tickCount) {
        Font font = minecraft.font;
        int bottom = graphics.guiHeight() - 40;
        for (int i = 0; i < Math.min(SHOWN_LINES, lines.size()); i++) {
            Line line = lines.get(i);
            int age = tickCount - line.addedTime;
            if (age >= LIFETIME) continue;
            double fade = Math.min(1.0, (LIFETIME - age) / 20.0);
            int alpha = (int) (255 * fade * fade);
            if (alpha <= 3) continue;
            int y = bottom - i * font.lineHeight;
            graphics.fill(0, y - font.lineHeight, WIDTH + 4, y, (alpha / 2) << 24);
            graphics.drawString(font, line.text, 2, y - 8, 0xFFFFFF | alpha << 24);
        }
    }

    private record Line(FormattedCharSequence text, int addedTime) {
    }
}
