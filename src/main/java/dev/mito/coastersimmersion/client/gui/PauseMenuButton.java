package dev.mito.coastersimmersion.client.gui;

import dev.mito.coastersimmersion.CoastersImmersion;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;

/**
 * Adds an icon button that opens the mod's options to the in-game pause menu and the
 * title screen. On the pause menu it sits to the left of {@code Options...}, which it
 * finds by that button's label; on the title screen it sits in the top-right corner.
 */
@EventBusSubscriber(modid = "coasters_immersion", value = Dist.CLIENT)
public final class PauseMenuButton {

    private static final int SIZE = 20;
    private static final int GAP = 4;

    /**
     * Keyed by identity so a button belongs to one screen instance; the map holds at most one
     * entry because each init clears it first.
     */
    private static final Map<Screen, IconButton> BUTTONS = new IdentityHashMap<>();

    private PauseMenuButton() {
    }

    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        Screen current = event.getScreen();
        if (!(current instanceof PauseScreen) && !(current instanceof TitleScreen)) {
            return;
        }
        if (!CoastersImmersion.isActive()) {
            return;
        }
        AbstractWidget options = findOptions(current);
        // The title screen places its button without Options..., but a pause screen lacking that
        // button gets none.
        if (options == null && !(current instanceof TitleScreen)) {
            return;
        }

        // Options is only read on the pause screen, where it is non-null. For example, a title
        // screen 427 wide puts x at 427 - 20 - 8 = 399, and Options at x 102 puts it at 102 - 20 -
        // 4 = 78.
        int x = current instanceof TitleScreen
                ? current.width - PauseMenuButton.SIZE - 8
                : options.getX() - PauseMenuButton.SIZE - PauseMenuButton.GAP;
        int y = current instanceof TitleScreen ? 8 : options.getY();

        IconButton button = new IconButton(x, y, ignored ->
                Minecraft.getInstance().setScreen(
                        new ImmersionOptionsScreen(current, Minecraft.getInstance().options)));
        button.setTooltip(Tooltip.create(Component.translatable("gui.coasters_immersion.options")));
        // Init runs again on the same screen, such as after a resize, so this replaces its earlier
        // button rather than leaving a stale one.
        BUTTONS.clear(); // only the screen being shown keeps its button
        BUTTONS.put(current, button);
        event.addListener(button);
    }

    /** Draws the button on top of the finished screen. */
    @SubscribeEvent
    public static void onScreenRender(ScreenEvent.Render.Post event) {
        IconButton button = BUTTONS.get(event.getScreen());
        if (button != null) {
            button.render(event.getGuiGraphics(), event.getMouseX(), event.getMouseY(), event.getPartialTick());
        }
    }

    /**
     * A square button with no text, showing the mod's icon.
     */
    private static final class IconButton extends Button {

        private IconButton(int x, int y, OnPress action) {
            super(x, y, PauseMenuButton.SIZE, PauseMenuButton.SIZE,
                    Component.empty(), action, DEFAULT_NARRATION);
        }

        @Override
        protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            // The vanilla button first, then the icon on top of it.
            super.renderWidget(graphics, mouseX, mouseY, partialTick);
            // Centres the 16 by 16 icon in the 20 pixel button: (20 - 16) / 2 = 2.
            graphics.blit(PauseMenuButton.ICON, getX() + 2, getY() + 2,
                    0.0f, 0.0f, 16, 16, 16, 16);
        }
    }

    private static final ResourceLocation ICON = ResourceLocation.fromNamespaceAndPath(
            "coasters_immersion", "textures/gui/pause_menu_icon.png");

    /**
     * Look for {@code Options...} by its translation key rather than by a widget class,
     * so it is found wherever it sits among the screen's children.
     */
    private static AbstractWidget findOptions(Screen screen) {
        // The first matching child is used if several share the key.
        for (GuiEventListener child : screen.children()) {
            if (child instanceof AbstractWidget widget
                    && widget.getMessage().getContents() instanceof TranslatableContents text
                    && "menu.options".equals(text.getKey())) {
                return widget;
            }
        }
        return null;
    }
}
