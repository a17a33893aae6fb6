// Stand-in for Minecraft's pause menu (Escape in a world): Back to Game and Options..., where the game puts
// them. Saving and leaving is the host's "title" command.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.network.chat.Component;

/**
 * Builds only Back to Game and Options, unlike the game's pause menu, which also offers
 * Advancements, Statistics, Open to LAN and Save and Quit.
 */
public class PauseScreen extends Screen {
    private final boolean showPauseMenu;

    public PauseScreen(boolean showPauseMenu) {
        super(showPauseMenu ? Component.translatable("menu.game") : Component.translatable("menu.paused"));
        this.showPauseMenu = showPauseMenu;
    }

    @Override
    protected void init() {
        if (!showPauseMenu) return;
        int top = height / 4 + 8;
        addRenderableWidget(Button.builder(Component.translatable("menu.returnToGame"),
                        button -> minecraft.setScreen(null))
                .bounds(width / 2 - 102, top, 204, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("menu.options"),
                        button -> minecraft.setScreen(new OptionsScreen(this, minecraft.options)))
                .bounds(width / 2 - 102, top + 72, 98, 20).build());
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, showPauseMenu ? 40 : 10, 0xFFFFFF);
    }
}
