// Stand-in for NeoForge's PayloadRegistrar: registers a mod's payload types with their codec and handler.
package net.neoforged.neoforge.network.registration;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import standin.net.Payloads;

public class PayloadRegistrar {
    private final String version;
    private final boolean optional;

    public PayloadRegistrar(String version) {
        this(version, false);
    }

    private PayloadRegistrar(String version, boolean optional) {
        this.version = version;
        this.optional = optional;
    }

    /** A registrar whose payloads the other side may lack without the connection being refused. */
    public PayloadRegistrar optional() {
        return new PayloadRegistrar(version, true);
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(
            CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler) {
        Payloads.register(Payloads.Flow.TO_SERVER, type, codec, handler, version, optional);
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(
            CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler) {
        Payloads.register(Payloads.Flow.TO_CLIENT, type, codec, handler, version, optional);
        return this;
    }
}
