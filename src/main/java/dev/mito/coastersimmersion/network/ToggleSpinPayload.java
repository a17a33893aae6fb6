/*
 * Asks the server to toggle assembly of the spin drive at a block position, and only the position
 * travels, written and read as a single BlockPos. handle runs on the server's main thread and
 * checks four things: the sender is a server player in a server level, the chunk is loaded, the
 * block is within 8 blocks, and a spin drive sits there. It then calls toggleAssembly with that
 * level.
 */
package dev.mito.coastersimmersion.network;

import dev.mito.coastersimmersion.content.spin.SpinDriveBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client -> server: toggle the assembly of a spin drive.
 */
public record ToggleSpinPayload(BlockPos pos) implements CustomPacketPayload {

    public static final Type<ToggleSpinPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("coasters_immersion", "toggle_spin"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ToggleSpinPayload> CODEC = StreamCodec.of(
            (buffer, payload) -> buffer.writeBlockPos(payload.pos),
            buf -> new ToggleSpinPayload(buf.readBlockPos()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(ToggleSpinPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            // The narrowed ServerLevel is what toggleAssembly receives; a player in any other kind
            // of level is ignored.
            if (!(player.level() instanceof ServerLevel level)) return;
            if (!level.isLoaded(payload.pos)) return;
            // 64 is the squared reach, which is 8 blocks from the block's center.
            if (player.distanceToSqr(payload.pos.getCenter()) > 64.0) return;
            if (!(level.getBlockEntity(payload.pos) instanceof SpinDriveBlockEntity bearing)) return;
            bearing.toggleAssembly(level);
        });
    }
}
