/*
 * Carries the full set of drive settings from the client and applies them to a drive block entity
 * on the server. CODEC writes the record's fields in a fixed order and rebuilds the record in that
 * same order. handle runs on the server's main thread and drops the request unless the sender is a
 * server player near a loaded drive and every number is finite. It then maps the integer indices
 * onto enum constants and passes everything to configure in one call.
 */
package dev.mito.coastersimmersion.network;

import dev.mito.coastersimmersion.content.drive.CoasterDriveBlockEntity;
import dev.mito.coastersimmersion.content.drive.DriveDirection;
import dev.mito.coastersimmersion.content.drive.DriveMode;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client -> server: push the drive GUI's values into the drive.
 */
public record ConfigureDrivePayload(BlockPos pos, int mode, double targetSpeed, double rate, double range,
                                    double holdSeconds, int direction, double minTrigger, double maxTrigger,
                                    double brakeRate, double releaseSpeed, double releaseRate,
                                    boolean waitForRedstone) implements CustomPacketPayload {

    /**
     * The namespaced id that identifies this payload type when it is sent and received.
     */
    public static final Type<ConfigureDrivePayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("coasters_immersion", "configure_drive"));

    /**
     * The write order here must match the argument order of the reader below exactly, since the
     * stream carries no field tags; swapping two doubles would silently swap their values on the
     * other side. Integer indices use VarInt, and each double takes eight bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ConfigureDrivePayload> CODEC = StreamCodec.of(
            (buffer, payload) -> {
                buffer.writeBlockPos(payload.pos);
                buffer.writeVarInt(payload.mode);
                buffer.writeDouble(payload.targetSpeed);
                buffer.writeDouble(payload.rate);
                buffer.writeDouble(payload.range);
                buffer.writeDouble(payload.holdSeconds);
                buffer.writeVarInt(payload.direction);
                buffer.writeDouble(payload.minTrigger);
                buffer.writeDouble(payload.maxTrigger);
                buffer.writeDouble(payload.brakeRate);
                buffer.writeDouble(payload.releaseSpeed);
                buffer.writeDouble(payload.releaseRate);
                buffer.writeBoolean(payload.waitForRedstone);
            },
            buf -> new ConfigureDrivePayload(buf.readBlockPos(), buf.readVarInt(), buf.readDouble(),
                    buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readVarInt(),
                    buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.readDouble(),
                    buf.readDouble(), buf.readBoolean()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    // Server-side.
    public static void handle(ConfigureDrivePayload payload, IPayloadContext context) {
        // enqueueWork moves the checks and the configure call onto the server's main thread, so
        // the block entity is read and changed there rather than on the network thread.
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            Level level = player.level();
            // skip drives in unloaded chunks
            if (!level.isLoaded(payload.pos)) return;
            // The check compares squared distance, so 64 means 8 blocks from the block's center.
            if (player.distanceToSqr(payload.pos.getCenter()) > 64.0) return; // player must be within reach of the drive
            if (!(level.getBlockEntity(payload.pos) instanceof CoasterDriveBlockEntity drive)) return;
            // Rejects the whole request if any value is NaN or infinite, and no field is changed
            // in that case.
            if (!allFinite(payload.targetSpeed, payload.rate, payload.range, payload.holdSeconds,
                    payload.minTrigger, payload.maxTrigger, payload.brakeRate,
                    payload.releaseSpeed, payload.releaseRate)) return;

            // out-of-range indices wrap instead of throwing
            DriveMode[] modes = DriveMode.values();
            // floorMod keeps the result in 0..length-1 even for negative input; with three modes,
            // -1 maps to 2 and 4 maps to 1.
            DriveMode mode = modes[Math.floorMod(payload.mode, modes.length)];

            DriveDirection[] directions = DriveDirection.values();
            DriveDirection direction = directions[Math.floorMod(payload.direction, directions.length)];

            drive.configure(mode, payload.targetSpeed, payload.rate, payload.range, payload.holdSeconds,
                    direction, payload.minTrigger, payload.maxTrigger, payload.brakeRate,
                    payload.releaseSpeed, payload.releaseRate, payload.waitForRedstone);
        });
    }

    /**
     * Returns true for an empty argument list and false at the first NaN or infinite value.
     */
    private static boolean allFinite(double... values) {
        for (double value : values)
            if (!Double.isFinite(value)) return false;
        return true;
    }
}
