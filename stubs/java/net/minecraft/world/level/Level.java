// Stand-in for Minecraft's Level: blocks, block entities, entities and time of one world, on one side.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Stores blocks per chunk, entities by UUID and hand-set power; sound and client-update calls do
 * nothing, unlike Minecraft.
 */
public abstract class Level implements BlockGetter {
    private static final HolderLookup.Provider REGISTRIES = new HolderLookup.Provider() {
    };

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final ChunkSource chunkSource = new ChunkSource(this);
    protected final Map<UUID, Entity> entities = new LinkedHashMap<>();
    /** Positions that receive a redstone signal (the stand-in has no wires). */
    private final Set<BlockPos> powered = new HashSet<>();
    protected long gameTime;

    protected Level(boolean clientSide) {
        this.isClientSide = clientSide;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    /** Minecraft hands NBT code its registries through this; the stand-in's NBT needs none of them. */
    public HolderLookup.Provider registryAccess() {
        return REGISTRIES;
    }

    public ChunkSource getChunkSource() {
        return chunkSource;
    }

    public long getGameTime() {
        return gameTime;
    }

    public void setGameTime(long time) {
        gameTime = time;
    }

    public abstract List<? extends Player> players();

    public boolean isLoaded(BlockPos pos) {
        return chunkSource.getChunk(pos.getX() >> 4, pos.getZ() >> 4, false) != null;
    }

    private LevelChunk chunkAt(BlockPos pos, boolean load) {
        return chunkSource.getChunk(pos.getX() >> 4, pos.getZ() >> 4, load);
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        // An unloaded chunk reads as air; Minecraft's server level loads the chunk instead.
        LevelChunk chunk = chunkAt(pos, false);
        return chunk == null ? Blocks.AIR.defaultBlockState() : chunk.getBlockState(pos);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        LevelChunk chunk = chunkAt(pos, false);
        return chunk == null ? null : chunk.getBlockEntities().get(pos);
    }

    /**
     * Puts a block in the world: the old block is told it was removed, its block entity goes and the new
     * block's own block entity is made. Returns false when nothing changed.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        pos = pos.immutable();
        LevelChunk chunk = chunkAt(pos, true);
        BlockState old = chunk.setBlockState(pos, state);
        if (old.equals(state)) return false;
        // onRemove runs only when the block changes, on both sides, where Minecraft calls it on
        // the server for any state change; UPDATE_NEIGHBORS is ignored.
        if (old.getBlock() != state.getBlock()) {
            old.getBlock().removed(old, this, pos, state);
            BlockEntity gone = chunk.getBlockEntities().remove(pos);
            if (gone != null) gone.setLevel(null);
            if (state.getBlock() instanceof EntityBlock entityBlock) {
                BlockEntity made = entityBlock.newBlockEntity(pos, state);
                if (made != null) setBlockEntity(made);
            }
        } else {
            BlockEntity kept = chunk.getBlockEntities().get(pos);
            if (kept != null) kept.setBlockState(state);
        }
        if ((flags & Block.UPDATE_CLIENTS) != 0) sendBlockUpdated(pos, old, state, flags);
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        // isMoving is ignored; Minecraft adds the moving flag for it.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        blockEntity.setLevel(this);
        chunkAt(blockEntity.getBlockPos(), true).getBlockEntities().put(blockEntity.getBlockPos(), blockEntity);
    }

    /** Tells the clients that the block, or its block entity's data, changed. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    public void setPowered(BlockPos pos, boolean on) {
        if (on) powered.add(pos.immutable());
        else powered.remove(pos);
    }

    /** Whether the block or one of its six neighbours carries a redstone signal. */
    public boolean hasNeighborSignal(BlockPos pos) {
        // Only positions marked by setPowered count; Minecraft reads the signal from the
        // neighbouring blocks.
        if (powered.contains(pos)) return true;
        for (Direction direction : Direction.values()) {
            if (powered.contains(pos.relative(direction))) return true;
        }
        return false;
    }

    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume,
            float pitch, boolean distanceDelay) {
    }

    public void addFreshEntity(Entity entity) {
        // Same UUID replaces the old entity; Minecraft's server level refuses it.
        entities.put(entity.getUUID(), entity);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity.getUUID());
    }

    public Entity getEntity(UUID id) {
        return entities.get(id);
    }

    public List<Entity> getAllEntities() {
        return new ArrayList<>(entities.values());
    }

    /** Runs, for each block entity, the ticker that its block gives for this side. */
    @SuppressWarnings("unchecked")
    protected void tickBlockEntities() {
        for (LevelChunk chunk : new ArrayList<>(chunkSource.loaded())) {
            for (BlockEntity blockEntity : new ArrayList<>(chunk.getBlockEntities().values())) {
                if (blockEntity.getLevel() != this) continue;
                BlockState state = getBlockState(blockEntity.getBlockPos());
                if (!(state.getBlock() instanceof EntityBlock block)) continue;
                BlockEntityTicker<BlockEntity> ticker = block.getTicker(this, state,
                        (BlockEntityType<BlockEntity>) blockEntity.getType());
                if (ticker != null) ticker.tick(this, blockEntity.getBlockPos(), state, blockEntity);
            }
        }
    }

    /** Walks the ray through the block grid and returns the first face it enters. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        Vec3 step = to.subtract(from);
        double length = step.length();
        // Samples every 0.05 blocks and treats any non-air block as a full cube whatever the
        // context's modes, so hit point and face are approximate, unlike Minecraft.
        int samples = Math.max(1, (int) Math.ceil(length / 0.05));
        BlockPos last = null;
        for (int i = 0; i <= samples; i++) {
            Vec3 point = from.add(step.scale((double) i / samples));
            BlockPos pos = BlockPos.containing(point);
            if (pos.equals(last)) continue;
            if (!getBlockState(pos).isAir()) {
                Direction face = last == null ? Direction.UP
                        : Direction.getNearest(last.getX() - pos.getX(), last.getY() - pos.getY(), last.getZ() - pos.getZ());
                return new BlockHitResult(point, face, pos, false);
            }
            last = pos;
        }
        return BlockHitResult.miss(to, Direction.getNearest(-step.x, -step.y, -step.z), BlockPos.containing(to));
    }
}
