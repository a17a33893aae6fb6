// Stand-in for Minecraft's ServerLevel: the integrated server's world. It ticks block entities and
// entities, tells clients what changed, and saves itself to <game dir>/saves/world.
package net.minecraft.server.level;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import standin.host.Sync;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final Path folder;
    private final DimensionDataStorage dataStorage;
    private final Set<BlockPos> changed = new LinkedHashSet<>();

    public ServerLevel(MinecraftServer server, Path folder) {
        super(false);
        this.server = server;
        this.folder = folder;
        this.dataStorage = new DimensionDataStorage(folder.resolve("data"), registryAccess());
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    @Override
    public List<ServerPlayer> players() {
        return server.getPlayerList().getPlayers();
    }

    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        // Only recorded here for takeChangedBlocks; Minecraft's ServerLevel passes the change to
        // its chunk source and updates mob pathfinding.
        changed.add(pos.immutable());
    }

    /** The positions whose block or block entity data the clients have not been told about yet. */
    public Set<BlockPos> takeChangedBlocks() {
        Set<BlockPos> taken = new LinkedHashSet<>(changed);
        changed.clear();
        return taken;
    }

    @Override
    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        for (ServerPlayer player : players()) {
            // Every player but except hears it here, at any distance; Minecraft only sends to
            // players within range, 16 blocks or 16 times the volume when that exceeds 1.
            if (player != except) Sync.playSound(player, pos.getCenter(), sound, source, volume, pitch);
        }
    }

    /** One server tick: block entity tickers, entities, then the tick event that other mods (Sable) use. */
    public void tick() {
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(this));
        gameTime++;
        // Block entities tick before entities here; Minecraft's ServerLevel ticks entities first,
        // then block entities.
        tickBlockEntities();
        for (Entity entity : getAllEntities()) {
            if (entity.getVehicle() == null) tickWithPassengers(entity);
        }
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(this));
    }

    private static void tickWithPassengers(Entity entity) {
        entity.tick();
        for (Entity passenger : new ArrayList<>(entity.getPassengers())) {
            // The rider is placed before its own tick here; Minecraft's rideTick zeroes its
            // motion, ticks it, then has the vehicle position it.
            entity.positionRider(passenger);
            tickWithPassengers(passenger);
        }
    }

    // --- saving and loading -------------------------------------------------------------------------

    public void save() {
        ListTag chunks = new ListTag();
        for (LevelChunk chunk : getChunkSource().loaded()) {
            CompoundTag chunkTag = new CompoundTag();
            chunkTag.putInt("X", chunk.getPos().x());
            chunkTag.putInt("Z", chunk.getPos().z());
            ListTag blocks = new ListTag();
            chunk.getBlockStates().forEach((pos, state) -> {
                CompoundTag entry = new CompoundTag();
                entry.putLong("Pos", pos.asLong());
                entry.put("State", NbtUtils.writeBlockState(state));
                blocks.add(entry);
            });
            chunkTag.put("Blocks", blocks);
            ListTag blockEntities = new ListTag();
            chunk.getBlockEntities().values().forEach(be -> blockEntities.add(be.saveWithFullMetadata(registryAccess())));
            chunkTag.put("BlockEntities", blockEntities);
            chunks.add(chunkTag);
        }
        CompoundTag root = new CompoundTag();
        root.putLong("Time", gameTime);
        root.put("Chunks", chunks);
        try {
            Files.createDirectories(folder);
            NbtIo.writeCompressed(root, folder.resolve("chunks.dat"));
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
        dataStorage.save();
    }

    /** Reads the saved chunks back, then tells the game each one loaded. */
    public void load() {
        Path file = folder.resolve("chunks.dat");
        if (!Files.exists(file)) return;
        CompoundTag root;
        try {
            root = NbtIo.readCompressed(file);
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
        gameTime = root.getLong("Time");
        ListTag chunks = root.getList("Chunks", Tag.TAG_COMPOUND);
        List<LevelChunk> loaded = new ArrayList<>();
        for (int i = 0; i < chunks.size(); i++) {
            CompoundTag chunkTag = chunks.getCompound(i);
            LevelChunk chunk = getChunkSource().getChunk(chunkTag.getInt("X"), chunkTag.getInt("Z"), true);
            ListTag blocks = chunkTag.getList("Blocks", Tag.TAG_COMPOUND);
            for (int j = 0; j < blocks.size(); j++) {
                CompoundTag entry = blocks.getCompound(j);
                BlockState state = NbtUtils.readBlockState(BuiltInRegistries.BLOCK.asLookup(), entry.getCompound("State"));
                setBlock(BlockPos.of(entry.getLong("Pos")), state, 0);
            }
            ListTag blockEntities = chunkTag.getList("BlockEntities", Tag.TAG_COMPOUND);
            for (int j = 0; j < blockEntities.size(); j++) {
                CompoundTag tag = blockEntities.getCompound(j);
                BlockEntity be = getBlockEntity(new BlockPos(tag.getInt("x"), tag.getInt("y"), tag.getInt("z")));
                if (be != null) be.loadWithComponents(tag, registryAccess());
            }
            loaded.add(chunk);
        }
        for (LevelChunk chunk : loaded) NeoForge.EVENT_BUS.post(new ChunkEvent.Load(chunk));
    }
}
