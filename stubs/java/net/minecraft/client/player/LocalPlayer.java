// Stand-in for Minecraft's LocalPlayer: the player this client controls. Its messages reach the person.
package net.minecraft.client.player;

import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import standin.host.Console;

/**
 * Unlike Minecraft's, displayClientMessage here also prints each message to the host console.
 */
public class LocalPlayer extends AbstractClientPlayer {
    public LocalPlayer(ClientLevel level, String name, UUID uuid) {
        super(level, name, uuid);
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        Console.println((actionBar ? "[action bar] " : "[chat] ") + message.getString());
        if (actionBar) Minecraft.getInstance().gui.setOverlayMessage(message, false);
        else Minecraft.getInstance().gui.getChat().addMessage(message);
    }
}
