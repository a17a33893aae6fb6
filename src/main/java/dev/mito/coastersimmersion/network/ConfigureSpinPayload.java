/*
 * Sends spin drive settings (a mode index, rpm, ramp rpm and swing seconds) from client to server
 * and applies them to a spin drive block entity. CODEC writes and reads the five fields in record
 * order. handle runs on the server's main thread and checks the sender, the loaded chunk, an
 * 8-block reach and finite values. Only then does it map the mode index and make one configure
 * call.
 */
package dev.mito.coastersimmersion.network;

import dev.mito.coastersimmersion.content.spin.SpinDriveBlockEntity;
import dev.mito.coastersimmersion.content.spin.SpinMode;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.handling.IPayloadContext;

// Same trust model as ConfigureDrivePayload.
public record ConfigureSpinPayload(BlockPos pos, int mode, double rpm, double rampRpm,
                                   double swingSeconds) implements CustomPacketPayload {

    public static final Type<ConfigureSpinPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("coasters_immersion", "configure_spin"));

    /**
     * The writer's field order must match the reader's constructor arguments, because nothing in
     * the stream marks which value is which.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ConfigureSpinPayload> CODEC = StreamCodec.of(
            (buffer, payload) -> {
                buffer.writeBlockPos(payload.pos);
                buffer.writeVarInt(payload.mode);
                buffer.writeDouble(payload.rpm);
                buffer.writeDouble(payload.rampRpm);
                buffer.writeDouble(payload.swingSeconds);
            },
            buf -> new ConfigureSpinPayload(buf.readBlockPos(), buf.readVarInt(), buf.readDouble(),
                    buf.readDouble(), buf.readDouble()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ConfigureSpinPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            Level level = player.level();
            if (!level.isLoaded(payload.pos)) return;
            // A squared distance of 64 limits the sender to 8 blocks from the block's center.
            if (player.distanceToSqr(payload.pos.getCenter()) > 64.0) return;
            if (!(level.getBlockEntity(payload.pos) instanceof SpinDriveBlockEntity spin)) return;
            // An NaN or infinite rpm, ramp or swing time rejects the whole request before anything
            // is applied.
            if (!allFinite(payload.rpm, payload.rampRpm, payload.swingSeconds)) return;

            SpinMode[] modes = SpinMode.values();
            // Wraps any index into the enum's range, so a negative or too-large mode picks a
            // constant instead of throwing.
            SpinMode mode = modes[Math.floorMod(payload.mode, modes.length)];

            spin.configure(mode, payload.rpm, payload.rampRpm, payload.swingSeconds);
        });
    }

    /**
     * Returns true for no arguments and false once any value is NaN or infinite.
     */
    private static boolean allFinite(double... values) {
        for (double value : values)
            if (!Double.isFinite(value)) return false;
        return true;
    }
}
