/*
 * Records a set of blocks as offsets from a bearing, together with each block's state and its
 * saved block entity data. It can later write them back around the bearing, rotated about the
 * bearing's facing axis by a whole number of quarter turns. The capture, restore and clear calls
 * share one map: restore empties it, so a snapshot is put back at most once per capture. It saves
 * to NBT and loads from NBT in the same shape, so an assembled platform survives a reload.
 */
package dev.mito.coastersimmersion.content.spin;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The blocks a spin bearing took off the ground: each one's state and block entity data, kept relative
 * to the bearing so they can be put back turned by the angle the platform reached.
 */
public final class BearingSnapshot {

    /**
     * data is null when the block had no block entity at capture time.
     */
    private record Entry(BlockState state, CompoundTag data) {}

    /**
     * Keys are offsets (block minus bearing), not world positions. A LinkedHashMap keeps the
     * capture order, which restore and save then follow.
     */
    private final Map<BlockPos, Entry> blocks = new LinkedHashMap<>();
    /** The bearing's output side when captured: the axis the platform turns about. */
    private Direction axis = Direction.UP;

    /** Records the gathered blocks, relative to the bearing, before they are assembled. */
    public void capture(ServerLevel level, BlockPos bearing, Set<BlockPos> gathered) {
        blocks.clear();
        BlockState bearingState = level.getBlockState(bearing);
        // A bearing block without FACING falls back to UP, the same default load uses.
        axis = bearingState.hasProperty(SpinDriveBlock.FACING) ? bearingState.getValue(SpinDriveBlock.FACING) : Direction.UP;
        for (BlockPos pos : gathered) {
            BlockEntity blockEntity = level.getBlockEntity(pos);
            CompoundTag data = blockEntity == null ? null : blockEntity.saveWithFullMetadata(level.registryAccess());
            blocks.put(pos.subtract(bearing), new Entry(level.getBlockState(pos), data));
        }
    }

    public void clear() {
        blocks.clear();
    }

    public boolean isEmpty() {
        return blocks.isEmpty();
    }

    /** Puts the blocks back around the bearing, turned about its axis by the nearest quarter turn. */
    public void restore(ServerLevel level, BlockPos bearing, double degrees) {
        // The angle is rounded to the nearest quarter turn and then brought into 0..3. For
        // example, 135° gives 1.5, which rounds to 2 turns, and -90° gives -1, which floorMod
        // turns into 3.
        int turns = Math.floorMod((int) Math.round(degrees / 90.0), 4);
        for (Map.Entry<BlockPos, Entry> entry : blocks.entrySet()) {
            BlockPos pos = bearing.offset(turn(entry.getKey(), turns));
            // setBlock replaces whatever is at the target now. UPDATE_ALL notifies the neighbours
            // and sends the change to clients.
            level.setBlock(pos, turnFacing(entry.getValue().state(), turns), Block.UPDATE_ALL);
            BlockEntity blockEntity = level.getBlockEntity(pos);
            // The block entity is looked up after setBlock, so it is the one the new state
            // created. If that state creates none, the saved data is dropped.
            if (blockEntity != null && entry.getValue().data() != null) {
                blockEntity.loadWithComponents(entry.getValue().data(), level.registryAccess());
            }
        }
        // After this, isEmpty is true and a second restore places nothing.
        blocks.clear();
    }

    /** Rotates the offset a quarter turn at a time about the axis, by the right-hand rule. */
    private BlockPos turn(BlockPos offset, int turns) {
        int ax = axis.getStepX(), ay = axis.getStepY(), az = axis.getStepZ();
        int x = offset.getX(), y = offset.getY(), z = offset.getZ();
        for (int i = 0; i < turns; i++) {
            // A quarter turn by the right-hand rule is a(a·v) + a×v: cos 90° is 0 and sin 90° is
            // 1. The part along the axis stays the same. For example, with the axis UP = (0,1,0),
            // (1,0,0) becomes (0,0,-1), so east turns to north. A DOWN axis turns the other way.
            int dot = ax * x + ay * y + az * z;
            int nx = ax * dot + (ay * z - az * y);
            int ny = ay * dot + (az * x - ax * z);
            int nz = az * dot + (ax * y - ay * x);
            x = nx;
            y = ny;
            z = nz;
        }
        return new BlockPos(x, y, z);
    }

    private BlockState turnFacing(BlockState state, int turns) {
        // Only SpinDriveBlock.FACING is turned. Any other property of a block keeps its captured
        // value.
        if (turns == 0 || !state.hasProperty(SpinDriveBlock.FACING)) return state;
        Direction facing = state.getValue(SpinDriveBlock.FACING);
        BlockPos turned = turn(new BlockPos(facing.getStepX(), facing.getStepY(), facing.getStepZ()), turns);
        // The turned unit step is still an exact axis direction, so getNearest only maps it back
        // to that Direction.
        return state.setValue(SpinDriveBlock.FACING, Direction.getNearest(turned.getX(), turned.getY(), turned.getZ()));
    }

    public Tag save(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Axis", axis.getSerializedName());
        ListTag list = new ListTag();
        blocks.forEach((offset, entry) -> {
            CompoundTag block = new CompoundTag();
            // asLong packs the offset into one long, which only holds x and z within about ±33
            // million and y within about ±2048.
            block.putLong("Offset", offset.asLong());
            block.put("State", NbtUtils.writeBlockState(entry.state()));
            if (entry.data() != null) block.put("Data", entry.data());
            list.add(block);
        });
        tag.put("Blocks", list);
        return tag;
    }

    public void load(CompoundTag tag, HolderLookup.Provider registries) {
        blocks.clear();
        // An unknown or missing name gives null from Direction.byName, which is then replaced by
        // UP.
        Direction saved = Direction.byName(tag.getString("Axis"));
        axis = saved == null ? Direction.UP : saved;
        ListTag list = tag.getList("Blocks", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag block = list.getCompound(i);
            // A block id that is not registered is read back as air.
            BlockState state = NbtUtils.readBlockState(BuiltInRegistries.BLOCK.asLookup(), block.getCompound("State"));
            blocks.put(BlockPos.of(block.getLong("Offset")),
                    new Entry(state, block.contains("Data") ? block.getCompound("Data") : null));
        }
    }
}
