// Stand-in for Minecraft's Video Settings page. The stand-in draws no world, so it has none of the game's
// graphics options of its own: its list holds what mods add to it (the mod's mixin adds its button at the
// end of addOptions()).
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class VideoSettingsScreen extends OptionsSubScreen {
    public VideoSettingsScreen(Screen lastScreen, Minecraft minecraft, Options options) {
        super(lastScreen, options, Component.translatable("options.videoTitle"));
    }

    @Override
    protected void addOptions() {
    }
}
