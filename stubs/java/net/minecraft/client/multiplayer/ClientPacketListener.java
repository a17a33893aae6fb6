// Stand-in for Minecraft's ClientPacketListener: the local client's end of its connection to the server
// (the stand-in connection in standin.net carries what it sends).
package net.minecraft.client.multiplayer;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import standin.net.Connections;
import standin.net.Payloads;

public class ClientPacketListener implements ClientGamePacketListener {
    public ClientPacketListener() {
    }

    /** Whether the server announced this payload channel (registered in either direction). */
    public boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return Payloads.isRegistered(type.id());
    }
}
