// Stand-in for Minecraft's LevelChunk: the blocks and block entities of one 16x16 column.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stores states in a position map with no bounds to this column; setBlockState only stores,
 * leaving callbacks and block entities to Level.setBlock.
 */
public class LevelChunk implements ChunkAccess {
    private final Level level;
    private final ChunkPos pos;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public ChunkPos getPos() {
        return pos;
    }

    public Level getLevel() {
        return level;
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /** Stores the state and returns the one it replaced. */
    public BlockState setBlockState(BlockPos pos, BlockState state) {
        BlockState old = state.isAir() ? blocks.remove(pos) : blocks.put(pos.immutable(), state);
        return old == null ? Blocks.AIR.defaultBlockState() : old;
    }

    public Map<BlockPos, BlockState> getBlockStates() {
        return blocks;
    }

    public Map<BlockPos, BlockEntity> getBlockEntities() {
        return blockEntities;
    }
}
