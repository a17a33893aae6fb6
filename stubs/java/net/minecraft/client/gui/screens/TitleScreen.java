// Stand-in for Minecraft's title screen: the game's logo and its Options... button. Joining the world is the
// host's "play" command rather than the Singleplayer button and world list the game has.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class TitleScreen extends Screen {
    private static final ResourceLocation LOGO = ResourceLocation.withDefaultNamespace("textures/gui/title/minecraft.png");

    public TitleScreen() {
        super(Component.translatable("narrator.screen.title"));
    }

    @Override
    protected void init() {
        int top = height / 4 + 48;
        addRenderableWidget(Button.builder(Component.translatable("menu.options"),
                        button -> minecraft.setScreen(new OptionsScreen(this, minecraft.options)))
                .bounds(width / 2 - 100, top + 72 + 12, 98, 20).build());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.blit(LOGO, width / 2 - 128, 30, 0.0F, 0.0F, 256, 44, 256, 64);
        graphics.drawString(font, "Minecraft 1.21.1", 2, height - 10, 0xFFFFFFFF);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }
}
