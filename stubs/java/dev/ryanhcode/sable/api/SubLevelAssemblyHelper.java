// Stand-in for Sable's SubLevelAssemblyHelper: finds a connected structure of blocks and turns it into a
// sub-level (its blocks move into a new plot; the pose puts them back exactly where they were).
package dev.ryanhcode.sable.api;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class SubLevelAssemblyHelper {
    private SubLevelAssemblyHelper() {
    }

    /** Decides whether the flood fill may step from one block to a face neighbour. */
    @FunctionalInterface
    public interface ConnectionPredicate {
        boolean test(BlockPos from, BlockState fromState, BlockPos to, BlockState toState, Direction direction);
    }

    public record GatherResult(Set<BlockPos> blocks) {
    }

    /**
     * Every non-air block reachable from {@code seed} through shared faces, where the predicate allows each
     * step. Null when the seed is air or the structure has more than {@code maxBlocks} blocks.
     */
    public static GatherResult gatherConnectedBlocks(BlockPos seed, ServerLevel level, int maxBlocks,
            ConnectionPredicate predicate) {
        BlockState seedState = level.getBlockState(seed);
        if (seedState.isAir()) return null;
        Set<BlockPos> found = new LinkedHashSet<>();
        Deque<BlockPos> open = new ArrayDeque<>();
        found.add(seed.immutable());
        open.add(seed.immutable());
        while (!open.isEmpty()) {
            BlockPos from = open.poll();
            BlockState fromState = level.getBlockState(from);
            for (Direction direction : Direction.values()) {
                BlockPos to = from.relative(direction);
                if (found.contains(to)) continue;
                BlockState toState = level.getBlockState(to);
                if (toState.isAir() || !predicate.test(from, fromState, to, toState, direction)) continue;
                if (found.size() >= maxBlocks) return null;
                found.add(to);
                open.add(to);
            }
        }
        return new GatherResult(found);
    }

    /**
     * Moves the blocks (states and block entity data) into a new plot, removes them from the world and
     * returns the new sub-level, posed so that its blocks appear where they were. {@code bounds} is the
     * blocks' box (max exclusive); {@code anchor} is the block the assembly started from.
     */
    public static ServerSubLevel assembleBlocks(ServerLevel level, BlockPos anchor, Set<BlockPos> blocks,
            BoundingBox3i bounds) {
        ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
        ServerSubLevel subLevel = container.createSubLevel();
        BlockPos center = subLevel.getPlot().center(0);
        int dx = center.getX() - Math.floorDiv(bounds.minX + bounds.maxX, 2);
        int dz = center.getZ() - Math.floorDiv(bounds.minZ + bounds.maxZ, 2);

        Map<BlockPos, CompoundTag> data = new LinkedHashMap<>();
        for (BlockPos pos : blocks) {
            BlockEntity blockEntity = level.getBlockEntity(pos);
            if (blockEntity != null) data.put(pos, blockEntity.saveWithFullMetadata(level.registryAccess()));
        }
        for (BlockPos pos : blocks) {
            BlockPos target = pos.offset(dx, 0, dz);
            level.setBlock(target, level.getBlockState(pos), Block.UPDATE_ALL);
            CompoundTag tag = data.get(pos);
            BlockEntity moved = tag == null ? null : level.getBlockEntity(target);
            if (moved != null) {
                moved.loadWithComponents(tag, level.registryAccess());
                moved.setChanged();
                level.sendBlockUpdated(target, moved.getBlockState(), moved.getBlockState(), Block.UPDATE_ALL);
            }
        }
        for (BlockPos pos : blocks) {
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }

        subLevel.getPlot().setBounds(bounds.offset(dx, 0, dz));
        var pose = subLevel.logicalPose();
        pose.position().set((bounds.minX + bounds.maxX) / 2.0, (bounds.minY + bounds.maxY) / 2.0,
                (bounds.minZ + bounds.maxZ) / 2.0);
        pose.rotationPoint().set(pose.position()).add(dx, 0, dz);
        return subLevel;
    }
}
