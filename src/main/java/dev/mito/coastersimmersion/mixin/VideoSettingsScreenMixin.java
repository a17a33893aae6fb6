/*
 * Appends a button to the video settings option list that opens the mod's options screen. It runs
 * after addOptions and reads the list through an accessor, doing nothing if the list or client is
 * missing.
 */
package dev.mito.coastersimmersion.mixin;

import dev.mito.coastersimmersion.client.gui.ImmersionOptionsScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.OptionsList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.VideoSettingsScreen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(VideoSettingsScreen.class)
public abstract class VideoSettingsScreenMixin {
    @Inject(method = "addOptions", at = @At("TAIL"))
    private void coasters_immersion$addButton(CallbackInfo ci) {
        OptionsList list = ((OptionsSubScreenAccessor) this).coasters_immersion$getList();
        Minecraft minecraft = Minecraft.getInstance();
        if (list == null || minecraft == null) return;
        // The video screen is captured as the parent, so the options screen can return to it.
        Screen self = (Screen) (Object) this;
        Button button = Button.builder(
                        Component.translatable("gui.coasters_immersion.options.button"),
                        clicked -> minecraft.setScreen(new ImmersionOptionsScreen(self, minecraft.options)))
                .width(150)
                .build();
        // Null leaves the second slot of the paired row empty.
        list.addSmall(button, null);
    }
}
