// Stand-in for Minecraft's Button: a widget that runs its action when clicked (or when Enter or Space is
// pressed while it has the focus), drawn as the vanilla button sprite with its message centred.
package net.minecraft.client.gui.components;

import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import org.lwjgl.glfw.GLFW;

/**
 * Unlike the game's Button, this stub plays no press sound and builds no narration.
 */
public class Button extends AbstractWidget {
    /** The narrator reads the plain message; the stand-in has no narrator, so this is only passed along. */
    protected static final CreateNarration DEFAULT_NARRATION = Supplier::get;
    private static final ResourceLocation SPRITE = ResourceLocation.withDefaultNamespace("widget/button");
    private static final ResourceLocation SPRITE_DISABLED = ResourceLocation.withDefaultNamespace("widget/button_disabled");
    private static final ResourceLocation SPRITE_HIGHLIGHTED = ResourceLocation.withDefaultNamespace("widget/button_highlighted");

    protected final OnPress onPress;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress,
                     CreateNarration createNarration) {
        super(x, y, width, height, message);
        // The createNarration argument is dropped here, unlike the game's Button, which keeps it
        // to build its narration message.
        this.onPress = onPress;
    }

    public static Builder builder(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    public void onPress() {
        onPress.onPress(this);
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        onPress();
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!active || !visible) return false;
        if (keyCode != GLFW.GLFW_KEY_ENTER && keyCode != GLFW.GLFW_KEY_SPACE && keyCode != GLFW.GLFW_KEY_KP_ENTER) {
            return false;
        }
        // Unlike the game, this stub plays no press sound before running the action.
        onPress();
        return true;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        ResourceLocation sprite = !active ? SPRITE_DISABLED : isHoveredOrFocused() ? SPRITE_HIGHLIGHTED : SPRITE;
        graphics.blitSprite(sprite, getX(), getY(), width, height);
        Font font = Minecraft.getInstance().font;
        int color = active ? 0xFFFFFFFF : 0xFFA0A0A0;
        int textY = getY() + (height - 8) / 2;
        if (font.width(getMessage()) <= width - 4) {
            graphics.drawCenteredString(font, getMessage(), getX() + width / 2, textY, color);
        } else {
            // Too long: the game scrolls the message inside the button; the stand-in shows its start.
            graphics.enableScissor(getX() + 2, getY(), getX() + width - 2, getY() + height);
            graphics.drawString(font, getMessage(), getX() + 2, textY, color);
            graphics.disableScissor();
        }
    }

    @FunctionalInterface
    public interface OnPress {
        void onPress(Button button);
    }

    @FunctionalInterface
    public interface CreateNarration {
        MutableComponent createNarrationMessage(Supplier<MutableComponent> defaultNarration);
    }

    /** Builds a plain button: 150x20 at (0, 0) unless told otherwise. */
    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        public Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder pos(int x, int y) {
            this.x = x;
            this.y = y;
            return this;
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder size(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder bounds(int x, int y, int width, int height) {
            return pos(x, y).size(width, height);
        }

        /**
         * The builder here has no tooltip or narration setters, unlike the game's builder, so
         * every button built gets the default narration and no tooltip.
         */
        public Button build() {
            return new Button(x, y, width, height, message, onPress, DEFAULT_NARRATION);
        }
    }
}
