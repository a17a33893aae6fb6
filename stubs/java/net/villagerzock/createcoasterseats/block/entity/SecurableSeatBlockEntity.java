// Stand-in for Create Coaster Seats' SecurableSeatBlockEntity: the seat's lap bar. Whether it should be
// down is saved and sent to the client; on each side the bar then swings there over a few ticks.
package net.villagerzock.createcoasterseats.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import standin.mods.StandInMods;

public class SecurableSeatBlockEntity extends BlockEntity {
    /** Share of the bar's travel covered per tick. */
    private static final float SWING = 0.25F;

    private boolean hangerDown;
    /** 0 = bar up, 1 = bar down; and its value one tick ago. */
    private float hanger;
    private float hangerO;
    private boolean loaded;

    public SecurableSeatBlockEntity(BlockPos pos, BlockState state) {
        super(StandInMods.SECURABLE_SEAT_ENTITY, pos, state);
    }

    /** Whether the bar is fully down at this point of the tick. */
    public boolean isHangerDown(float partialTick) {
        return Mth.lerp(partialTick, hangerO, hanger) >= 1.0F;
    }

    /** Whether the bar is meant to be down (it may still be swinging). */
    public boolean hangerLowered() {
        return hangerDown;
    }

    public void setHangerDown(boolean down) {
        if (hangerDown == down) return;
        hangerDown = down;
        setChanged();
        if (level != null) level.sendBlockUpdated(getBlockPos(), getBlockState(), getBlockState(), Block.UPDATE_ALL);
    }

    public void tick() {
        hangerO = hanger;
        float target = hangerDown ? 1.0F : 0.0F;
        hanger = hanger < target ? Math.min(target, hanger + SWING) : Math.max(target, hanger - SWING);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putBoolean("HangerDown", hangerDown);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        hangerDown = tag.getBoolean("HangerDown");
        if (!loaded) {
            // Freshly made (world load, copy to the client): the bar is already where it belongs.
            hanger = hangerO = hangerDown ? 1.0F : 0.0F;
            loaded = true;
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        saveAdditional(tag, registries);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
