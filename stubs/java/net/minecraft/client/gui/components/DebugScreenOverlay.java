// Stand-in for Minecraft's debug screen (F3): the player's position and facing on the left, the Java version on
// the right, plus what mods add through NeoForge's CustomizeGuiOverlayEvent.DebugText; each line on a grey
// backing, as the game draws it.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.CustomizeGuiOverlayEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Records the player's position, block, horizontal facing and rotation on the left and the Java
 * version on the right, lets NeoForge's DebugText event change both lists, and draws each
 * non-empty line on a grey backing. The game's F3 screen also lists frame rate, memory, biome and
 * many other lines; this stub shows only these.
 */
public class DebugScreenOverlay {
    private boolean renderDebug;

    public DebugScreenOverlay() {
    }

    public boolean showDebugScreen() {
        return renderDebug;
    }

    public void toggleOverlay() {
        renderDebug = !renderDebug;
    }

    public void render(GuiGraphics graphics) {
        Minecraft minecraft = Minecraft.getInstance();
        List<String> left = new ArrayList<>();
        List<String> right = new ArrayList<>();
        Entity player = minecraft.player;
        if (player != null) {
            Vec3 position = player.position();
            BlockPos block = player.blockPosition();
            Vec3 look = player.getLookAngle();
            left.add(String.format(Locale.ROOT, "XYZ: %.3f / %.5f / %.3f", position.x, position.y, position.z));
            left.add("Block: " + block.getX() + " " + block.getY() + " " + block.getZ());
            left.add(String.format(Locale.ROOT, "Facing: %s (%.1f / %.1f)",
                    Direction.getNearest(look.x, 0.0, look.z).getName(), player.getYRot(), player.getXRot()));
        }
        right.add("Java: " + System.getProperty("java.version"));
        CustomizeGuiOverlayEvent.DebugText event =
                NeoForge.EVENT_BUS.post(new CustomizeGuiOverlayEvent.DebugText(left, right));
        draw(graphics, minecraft.font, event.getLeft(), false);
        draw(graphics, minecraft.font, event.getRight(), true);
    }

    private static void draw(GuiGraphics graphics, Font font, List<String> lines, boolean rightSide) {
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            if (line == null || line.isEmpty()) continue;
            int width = font.width(line);
            int x = rightSide ? graphics.guiWidth() - 2 - width : 2;
            int y = 2 + font.lineHeight * i;
            graphics.fill(x - 1, y - 1, x + width + 1, y + font.lineHeight - 1, 0x90505050);
            graphics.drawString(font, line, x, y, 0xE0E0E0, false);
        }
    }
}
