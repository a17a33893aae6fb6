// Stand-in for Minecraft's ClientboundBlockEntityDataPacket: a block entity's update tag on its way to the client.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;

public class ClientboundBlockEntityDataPacket implements Packet<ClientGamePacketListener> {
    private final BlockPos pos;
    private final CompoundTag tag;

    /**
     * Minecraft's packet also carries the block entity type, which this stub leaves out, and keeps
     * no registries.
     */
    private final HolderLookup.Provider registries;

    private ClientboundBlockEntityDataPacket(BlockPos pos, CompoundTag tag, HolderLookup.Provider registries) {
        this.pos = pos;
        this.tag = tag;
        this.registries = registries;
    }

    public static ClientboundBlockEntityDataPacket create(BlockEntity blockEntity) {
        HolderLookup.Provider registries = blockEntity.getLevel().registryAccess();
        return new ClientboundBlockEntityDataPacket(blockEntity.getBlockPos(), blockEntity.getUpdateTag(registries), registries);
    }

    public BlockPos getPos() {
        return pos;
    }

    public CompoundTag getTag() {
        return tag;
    }

    HolderLookup.Provider registries() {
        return registries;
    }

    @Override
    public void handle(ClientGamePacketListener listener) {
        listener.handleBlockEntityData(this);
    }
}
