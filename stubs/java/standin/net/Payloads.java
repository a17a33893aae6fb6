// Part of the stand-in host: the payload types registered through NeoForge's PayloadRegistrar, each with
// its direction, codec and handler. Both sides of the stand-in connection share this one table.
package standin.net;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import standin.host.Console;

public final class Payloads {
    public enum Flow {
        TO_SERVER("client -> server"),
        TO_CLIENT("server -> client");

        private final String text;

        Flow(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    record Registration<T extends CustomPacketPayload>(Flow flow, CustomPacketPayload.Type<T> type,
                                                       StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
                                                       IPayloadHandler<T> handler) {
    }

    private static final Map<ResourceLocation, Registration<?>> REGISTERED = new HashMap<>();

    private Payloads() {
    }

    public static <T extends CustomPacketPayload> void register(Flow flow, CustomPacketPayload.Type<T> type,
                                                                StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
                                                                IPayloadHandler<T> handler, String version,
                                                                boolean optional) {
        ResourceLocation id = type.id();
        if (REGISTERED.containsKey(id)) {
            throw new IllegalStateException("Payload " + id + " is already registered");
        }
        REGISTERED.put(id, new Registration<>(flow, type, codec, handler));
        Console.println("[net] registered " + id + " (" + flow + ", version " + version
                + (optional ? ", optional" : "") + ")");
    }

    /** Whether the payload id is registered in either direction. */
    public static boolean isRegistered(ResourceLocation id) {
        return REGISTERED.containsKey(id);
    }

    /** The registration of that id for that direction, or null. */
    static Registration<?> get(Flow flow, ResourceLocation id) {
        Registration<?> registration = REGISTERED.get(id);
        return registration != null && registration.flow() == flow ? registration : null;
    }
}
