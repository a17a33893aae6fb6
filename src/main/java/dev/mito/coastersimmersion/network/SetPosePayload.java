/*
 * Defines the message a client sends to ask for a pose, or to clear it, carrying one optional pose
 * id that the stream codec writes and reads.
 */
package dev.mito.coastersimmersion.network;

import java.util.Optional;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Client to server: "I want to be in this pose". poseId empty clears the pose.
 */
public record SetPosePayload(Optional<ResourceLocation> poseId) implements CustomPacketPayload {
    /**
     * Both sides must register this same id for the payload to reach its handler.
     */
    public static final Type<SetPosePayload> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("coasters_immersion", "set_pose"));

    /**
     * The optional codec writes a presence flag before any id, so an empty value decodes back to
     * empty.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SetPosePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.optional(ResourceLocation.STREAM_CODEC),
            SetPosePayload::poseId,
            SetPosePayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
