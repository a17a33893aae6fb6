// Stand-in for Minecraft's RemotePlayer: another player, as this client sees them.
package net.minecraft.client.player;

import java.util.UUID;
import net.minecraft.client.multiplayer.ClientLevel;

public class RemotePlayer extends AbstractClientPlayer {
    public RemotePlayer(ClientLevel level, String name, UUID uuid) {
        super(level, name, uuid);
    }
}
