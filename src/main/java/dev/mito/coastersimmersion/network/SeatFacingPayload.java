/*
 * Network message naming one seat position and the rotation step to store there. It is registered
 * under the "coasters_immersion:seat_facing" id.
 */
package dev.mito.coastersimmersion.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Sets one seat's rotation step; {@code -1} clears the override (back to automatic). */
public record SeatFacingPayload(BlockPos seat, byte step) implements CustomPacketPayload {

    public static final Type<SeatFacingPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("coasters_immersion", "seat_facing"));

    /**
     * The wire format is the BlockPos followed by one signed byte, so steps must fit in -128..127.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SeatFacingPayload> CODEC =
            StreamCodec.composite(BlockPos.STREAM_CODEC, SeatFacingPayload::seat,
                    ByteBufCodecs.BYTE, SeatFacingPayload::step, SeatFacingPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
