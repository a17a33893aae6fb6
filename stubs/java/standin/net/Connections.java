// Part of the stand-in host: the connections between the integrated server and its players' clients.
// A payload is encoded with its registered StreamCodec into a RegistryFriendlyByteBuf, the bytes cross,
// and the receiving side decodes them with the same codec and runs the registered handler. The local
// client's player handles what is sent to it; other players have headless clients that decode and print.
package standin.net;

import java.util.Objects;
import java.util.UUID;
import java.util.function.Supplier;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import standin.host.Console;

public final class Connections {
    private static MinecraftServer server;
    private static ServerPlayer localPlayer;
    private static Supplier<? extends Player> clientPlayer;

    private Connections() {
    }

    /** The running server, used to reach all players; null when none runs. */
    public static void bindServer(MinecraftServer runningServer) {
        server = runningServer;
    }

    public static MinecraftServer server() {
        return server;
    }

    /**
     * Binds the local client to its player on the server (matched by UUID, so a replaced ServerPlayer of
     * the same player still counts); clientPlayer gives the client's own player (Minecraft.player).
     * A null player unbinds the local client.
     */
    public static void bindLocal(ServerPlayer player, Supplier<? extends Player> clientSidePlayer) {
        localPlayer = player;
        clientPlayer = player == null ? null : Objects.requireNonNull(clientSidePlayer, "clientPlayer");
    }

    /** The local client sends a payload to the server. */
    public static void sendFromLocalClient(CustomPacketPayload payload) {
        if (localPlayer == null) {
            throw new IllegalStateException("No local client is connected to a server");
        }
        toServer(localPlayer, "client", payload);
    }

    /** The client of that player sends a payload to the server (for headless players, as if their client did). */
    public static void sendFromPlayer(ServerPlayer player, CustomPacketPayload payload) {
        toServer(player, isLocal(player) ? "client" : "client of " + nameOf(player), payload);
    }

    /** The server sends a payload to that player's client. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        ResourceLocation id = payload.type().id();
        String route = "server -> " + nameOf(player) + " " + id;
        Payloads.Registration<?> registration = Payloads.get(Payloads.Flow.TO_CLIENT, id);
        if (registration == null) {
            Console.println("[net] " + route + " dropped: not registered for " + Payloads.Flow.TO_CLIENT);
            return;
        }
        byte[] bytes = encode(registration, payload, route);
        if (bytes == null) {
            return;
        }
        if (isLocal(player)) {
            Console.println("[net] " + route + " (" + bytes.length + " bytes)");
            receive(registration, bytes, clientPlayer.get(), "client handling " + id);
        } else {
            try {
                Object decoded = decode(registration, bytes);
                Console.println("[net] " + route + " (" + bytes.length + " bytes), headless client decoded " + decoded);
            } catch (RuntimeException failure) {
                reportFailure("headless client of " + nameOf(player) + " decoding " + id, failure);
            }
        }
    }

    private static void toServer(ServerPlayer sender, String from, CustomPacketPayload payload) {
        ResourceLocation id = payload.type().id();
        String route = from + " -> server " + id;
        Payloads.Registration<?> registration = Payloads.get(Payloads.Flow.TO_SERVER, id);
        if (registration == null) {
            Console.println("[net] " + route + " dropped: not registered for " + Payloads.Flow.TO_SERVER);
            return;
        }
        byte[] bytes = encode(registration, payload, route);
        if (bytes == null) {
            return;
        }
        Console.println("[net] " + route + " (" + bytes.length + " bytes)");
        receive(registration, bytes, sender, "server handling " + id + " from " + nameOf(sender));
    }

    private static boolean isLocal(ServerPlayer player) {
        if (localPlayer == null) {
            return false;
        }
        UUID local = localPlayer.getUUID();
        return local.equals(player.getUUID());
    }

    private static String nameOf(ServerPlayer player) {
        return player.getName().getString();
    }

    /** The payload's bytes, or null (after a printed note) when its codec could not encode it. */
    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> byte[] encode(Payloads.Registration<T> registration,
                                                                 CustomPacketPayload payload, String route) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        try {
            registration.codec().encode(buf, (T) payload);
            byte[] bytes = new byte[buf.readableBytes()];
            buf.readBytes(bytes);
            return bytes;
        } catch (RuntimeException failure) {
            reportFailure("encoding " + route, failure);
            return null;
        } finally {
            buf.release();
        }
    }

    private static <T extends CustomPacketPayload> T decode(Payloads.Registration<T> registration, byte[] bytes) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        try {
            buf.writeBytes(bytes);
            T payload = registration.codec().decode(buf);
            if (buf.isReadable()) {
                throw new IllegalStateException("Payload " + registration.type().id() + " was larger than expected, "
                        + buf.readableBytes() + " bytes extra");
            }
            return payload;
        } finally {
            buf.release();
        }
    }

    private static <T extends CustomPacketPayload> void receive(Payloads.Registration<T> registration, byte[] bytes,
                                                                Player receiver, String description) {
        PayloadContext context = new PayloadContext(receiver, description);
        try {
            T payload = decode(registration, bytes);
            registration.handler().handle(payload, context);
        } catch (RuntimeException failure) {
            reportFailure(description, failure);
            return;
        }
        context.runEnqueuedWork();
    }

    /** A failure on one side of a connection: a real game would log it and drop the connection. */
    static void reportFailure(String what, Throwable failure) {
        Console.println("[net] " + what + " failed: " + failure);
        failure.printStackTrace();
    }
}
