// Stand-in for Minecraft's GuiGraphics: the 2D drawing helper the HUD and screens draw with, one per frame.
// It draws no pixels: it records what would be seen (text, filled rectangles, images, items, entities),
// placed through the pose stack and cut to the scissor and the screen, so the host can print the frame.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public class GuiGraphics {
    private final Minecraft minecraft;
    private final MultiBufferSource.BufferSource bufferSource;
    private final PoseStack pose = new PoseStack();
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private final List<Drawn> drawn = new ArrayList<>();

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.minecraft = minecraft;
        this.bufferSource = bufferSource;
    }

    public int guiWidth() {
        return minecraft.getWindow().getGuiScaledWidth();
    }

    public int guiHeight() {
        return minecraft.getWindow().getGuiScaledHeight();
    }

    public PoseStack pose() {
        return pose;
    }

    public MultiBufferSource.BufferSource bufferSource() {
        return bufferSource;
    }

    // ---------------------------------------------------------------- rectangles

    public void fill(int x1, int y1, int x2, int y2, int color) {
        fillGradient(x1, y1, x2, y2, color, color);
    }

    /** A rectangle shading from the top colour to the bottom one. */
    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
        if ((colorFrom >>> 24) == 0 && (colorTo >>> 24) == 0) return; // fully transparent: nothing shows
        int[] box = visible(transform(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2)));
        if (box == null) return;
        Kind kind = colorFrom == colorTo ? Kind.FILL : Kind.GRADIENT;
        drawn.add(new Drawn(kind, box[0], box[1], box[2], box[3], colorFrom, colorTo, null, 1.0F, false));
    }

    // ---------------------------------------------------------------- text

    public int drawString(Font font, String text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        if (text == null) return 0;
        return text(font, text, x, y, color, dropShadow);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return text(font, text.getString(), x, y, color, dropShadow);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color) {
        return drawString(font, text, x, y, color, true);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        return text(font, text.plainText(), x, y, color, dropShadow);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, FormattedCharSequence text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    /** Draws a tooltip box with its lines next to the pointer, kept on the screen as the game does. */
    public void renderTooltip(Font font, List<? extends FormattedCharSequence> lines, int mouseX, int mouseY) {
        if (lines.isEmpty()) return;
        int width = 0;
        for (FormattedCharSequence line : lines) width = Math.max(width, font.width(line));
        int height = lines.size() == 1 ? 8 : 10 + (lines.size() - 1) * 10;
        int x = mouseX + 12;
        int y = mouseY - 12;
        if (x + width > guiWidth()) x = Math.max(4, mouseX - 16 - width);
        if (y + height + 3 > guiHeight()) y = guiHeight() - height - 3;
        y = Math.max(4, y);
        pose.pushPose();
        pose.translate(0.0F, 0.0F, 400.0F);
        fill(x - 3, y - 3, x + width + 3, y + height + 3, 0xF0100010);
        for (int i = 0; i < lines.size(); i++) {
            drawString(font, lines.get(i), x, y + (i == 0 ? 0 : 2 + i * 10), 0xFFFFFFFF);
        }
        pose.popPose();
    }

    private int text(Font font, String text, int x, int y, int color, boolean dropShadow) {
        // As in the game, a colour with (almost) no alpha is taken as opaque.
        if ((color & 0xFC000000) == 0) color |= 0xFF000000;
        int width = font.width(text);
        int[] box = transform(x, y, x + width, y + font.lineHeight - 1);
        int[] shown = visible(box);
        if (shown != null) {
            boolean clipped = shown[0] != box[0] || shown[1] != box[1] || shown[2] != box[2] || shown[3] != box[3];
            drawn.add(new Drawn(Kind.TEXT, box[0], box[1], box[2], box[3], color, color, text,
                    pose.last().pose().m00(), clipped));
        }
        return x + width + (dropShadow ? 1 : 0);
    }

    // ---------------------------------------------------------------- images, items, entities

    /** A region of a texture, stretched over the rectangle. */
    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight) {
        image(texture, x, y, width, height);
    }

    /** A sprite of the GUI atlas (textures/gui/sprites/...), by its sprite id. */
    public void blitSprite(ResourceLocation sprite, int x, int y, int width, int height) {
        image(sprite, x, y, width, height);
    }

    private void image(ResourceLocation id, int x, int y, int width, int height) {
        int[] box = visible(transform(x, y, x + width, y + height));
        if (box != null) drawn.add(new Drawn(Kind.IMAGE, box[0], box[1], box[2], box[3], 0, 0, id.toString(), 1.0F, false));
    }

    /** An item's 16x16 icon. */
    public void renderItem(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) return;
        int[] box = visible(transform(x, y, x + 16, y + 16));
        if (box == null) return;
        String text = String.valueOf(BuiltInRegistries.ITEM.getKey(stack.getItem()));
        if (stack.getCount() != 1) text += " x" + stack.getCount();
        Component name = stack.get(DataComponents.CUSTOM_NAME);
        if (name != null) text += " \"" + name.getString() + "\"";
        drawn.add(new Drawn(Kind.ITEM, box[0], box[1], box[2], box[3], 0, 0, text, 1.0F, false));
    }

    /** Notes an entity drawn into a GUI box (the entity renderer draws the model itself). */
    public void recordEntity(LivingEntity entity, int x1, int y1, int x2, int y2, float scale) {
        int[] box = visible(transform(x1, y1, x2, y2));
        if (box == null) return;
        drawn.add(new Drawn(Kind.ENTITY, box[0], box[1], box[2], box[3], 0, 0,
                entity.getName().getString(), scale, false));
    }

    // ---------------------------------------------------------------- scissor

    /** Limits drawing to the rectangle (inside any rectangle already set) until {@link #disableScissor}. */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        int[] box = transform(x1, y1, x2, y2);
        int[] outer = scissors.peekLast();
        if (outer != null) {
            box = new int[] {Math.max(box[0], outer[0]), Math.max(box[1], outer[1]),
                    Math.min(box[2], outer[2]), Math.min(box[3], outer[3])};
        }
        scissors.addLast(box);
    }

    public void disableScissor() {
        if (scissors.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
        scissors.removeLast();
    }

    // ---------------------------------------------------------------- the record

    /** How many things have been drawn so far; pass it to {@link #drawnSince} to get what follows. */
    public int mark() {
        return drawn.size();
    }

    public List<Drawn> drawnSince(int mark) {
        return List.copyOf(drawn.subList(mark, drawn.size()));
    }

    private int[] transform(float x1, float y1, float x2, float y2) {
        Matrix4f matrix = pose.last().pose();
        Vector3f a = matrix.transformPosition(x1, y1, 0.0F, new Vector3f());
        Vector3f b = matrix.transformPosition(x2, y2, 0.0F, new Vector3f());
        return new int[] {Math.round(Math.min(a.x, b.x)), Math.round(Math.min(a.y, b.y)),
                Math.round(Math.max(a.x, b.x)), Math.round(Math.max(a.y, b.y))};
    }

    /** The part of the box inside the screen and the scissor, or null when none of it is. */
    private int[] visible(int[] box) {
        int x1 = Math.max(box[0], 0);
        int y1 = Math.max(box[1], 0);
        int x2 = Math.min(box[2], guiWidth());
        int y2 = Math.min(box[3], guiHeight());
        int[] scissor = scissors.peekLast();
        if (scissor != null) {
            x1 = Math.max(x1, scissor[0]);
            y1 = Math.max(y1, scissor[1]);
            x2 = Math.min(x2, scissor[2]);
            y2 = Math.min(y2, scissor[3]);
        }
        return x1 < x2 && y1 < y2 ? new int[] {x1, y1, x2, y2} : null;
    }

    public enum Kind {
        TEXT, FILL, GRADIENT, IMAGE, ITEM, ENTITY
    }

    /**
     * One thing drawn, in GUI pixels after the pose: the box (x2, y2 exclusive), its colours (ARGB; a
     * gradient runs from color to color2), its text (the string, image id, item or entity), the scale
     * text was drawn at, and whether the scissor or the screen edge cut part of it.
     */
    public record Drawn(Kind kind, int x1, int y1, int x2, int y2, int color, int color2, String text,
                        float scale, boolean clipped) {
        public String describe() {
            String at = "(" + x1 + "," + y1 + ")";
            String size = (x2 - x1) + "x" + (y2 - y1);
            return switch (kind) {
                case TEXT -> at + " \"" + text + "\" " + hex(color)
                        + (Math.abs(scale - 1.0F) > 0.01F ? String.format(" x%.2f", scale) : "")
                        + (clipped ? " (partly cut off)" : "");
                case FILL -> at + " " + size + " " + hex(color);
                case GRADIENT -> at + " " + size + " " + hex(color) + " to " + hex(color2);
                case IMAGE, ITEM -> at + " " + size + " " + text;
                case ENTITY -> at + " " + size + " " + text + String.format(" at scale %.0f", scale);
            };
        }

        private static String hex(int color) {
            return String.format("#%08X", color);
        }
    }
}
