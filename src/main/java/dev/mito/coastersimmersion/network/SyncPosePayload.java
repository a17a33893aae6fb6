/*
 * Defines the message the server sends to tell clients which pose one player holds, or that they
 * hold none. The codec writes the player's UUID and then the optional pose id, and decodes them in
 * that same order into a new record.
 */
package dev.mito.coastersimmersion.network;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Server to client: the active pose of one player.
 *
 * @param poseId
 *            empty means the player has no pose
 */

public record SyncPosePayload(UUID player, Optional<ResourceLocation> poseId) implements CustomPacketPayload {
    public static final Type<SyncPosePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("coasters_immersion", "sync_pose")
    );

    /**
     * The argument order here fixes the byte order on the wire, so both ends must run the same
     * codec.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SyncPosePayload> STREAM_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, SyncPosePayload::player,
            ByteBufCodecs.optional(ResourceLocation.STREAM_CODEC),
            SyncPosePayload::poseId,
            SyncPosePayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
