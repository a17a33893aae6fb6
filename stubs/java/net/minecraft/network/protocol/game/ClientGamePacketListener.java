// Stand-in for Minecraft's ClientGamePacketListener: what handles game packets on the client.
package net.minecraft.network.protocol.game;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.block.entity.BlockEntity;

public interface ClientGamePacketListener {
    /** The client's copy of a block entity takes the data the server sent for it. */
    default void handleBlockEntityData(ClientboundBlockEntityDataPacket packet) {
        var level = Minecraft.getInstance().level;
        if (level == null) return;
        BlockEntity blockEntity = level.getBlockEntity(packet.getPos());
        // Minecraft also checks the block entity's type and skips an empty tag.
        if (blockEntity != null) blockEntity.loadWithComponents(packet.getTag(), packet.registries());
    }
}
