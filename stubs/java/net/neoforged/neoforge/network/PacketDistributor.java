// Stand-in for NeoForge's PacketDistributor: sends a payload to the server or to chosen players, through the
// stand-in connection (encoded with the payload's codec, decoded on the receiving side).
package net.neoforged.neoforge.network;

import java.util.List;
import java.util.Objects;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import standin.host.Tracking;
import standin.net.Connections;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    /** From the local client to the server. */
    public static void sendToServer(CustomPacketPayload payload) {
        Connections.sendFromLocalClient(payload);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        Connections.sendToPlayer(player, payload);
    }

    public static void sendToAllPlayers(CustomPacketPayload payload) {
        MinecraftServer server = Objects.requireNonNull(Connections.server(),
                "Cannot send clientbound payloads on the client");
        for (ServerPlayer player : List.copyOf(server.getPlayerList().getPlayers())) {
            Connections.sendToPlayer(player, payload);
        }
    }

    /** To every player that sees the entity, then to the entity itself if it is a player. */
    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload) {
        for (ServerPlayer player : List.copyOf(Tracking.playersTracking(entity))) {
            Connections.sendToPlayer(player, payload);
        }
        if (entity instanceof ServerPlayer self) {
            Connections.sendToPlayer(self, payload);
        }
    }
}
