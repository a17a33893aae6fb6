/*
 * Carries a client's request to bind a coaster drive to a target block position, encoding both
 * positions with the block position stream codec. The server-side handler drops the request unless
 * the sender is a server player, both positions are loaded and within reach, and the two positions
 * lie close enough together.
 */
package dev.mito.coastersimmersion.network;

import dev.mito.coastersimmersion.content.drive.CoasterDriveBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client -> server: bind a drive to a target block (target equal to the drive = unbind).
 */
public record BindDrivePayload(BlockPos drive, BlockPos target) implements CustomPacketPayload {

    /**
     * Compared against squared block distance, so the limit of 64 blocks becomes 4096.
     */
    public static final double MAX_DISTANCE = 64.0;

    public static final Type<BindDrivePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("coasters_immersion", "bind_drive"));

    public static final StreamCodec<RegistryFriendlyByteBuf, BindDrivePayload> CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, BindDrivePayload::drive,
            BlockPos.STREAM_CODEC, BindDrivePayload::target,
            BindDrivePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(BindDrivePayload payload, IPayloadContext context) {
        // The checks and the block entity access run later as queued work rather than directly in
        // the network callback.
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            Level level = player.level();
            if (!level.isLoaded(payload.drive) || !level.isLoaded(payload.target)) return;
            // 2048 is a squared distance, about 45 blocks from the drive's centre.
            if (player.distanceToSqr(payload.drive.getCenter()) > 2048.0) return;
            if (player.distanceToSqr(payload.target.getCenter()) > 2048.0) return;
            if (payload.drive.distSqr(payload.target) > MAX_DISTANCE * MAX_DISTANCE) return;

            // A target equal to the drive is passed to bindTo as null.
            if (level.getBlockEntity(payload.drive) instanceof CoasterDriveBlockEntity drive)
                drive.bindTo(payload.target.equals(payload.drive) ? null : payload.target);
        });
    }
}
