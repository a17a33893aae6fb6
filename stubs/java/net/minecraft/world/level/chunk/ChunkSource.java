// Stand-in for Minecraft's ChunkSource: the loaded chunks of a level.
package net.minecraft.world.level.chunk;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public class ChunkSource {
    private final Level level;
    private final Map<ChunkPos, LevelChunk> chunks = new HashMap<>();

    public ChunkSource(Level level) {
        this.level = level;
    }

    /** The chunk, or null when it is not loaded and {@code load} is false. */
    public LevelChunk getChunk(int x, int z, boolean load) {
        ChunkPos pos = new ChunkPos(x, z);
        LevelChunk chunk = chunks.get(pos);
        if (chunk == null && load) {
            chunk = new LevelChunk(level, pos);
            chunks.put(pos, chunk);
        }
        return chunk;
    }

    public Collection<LevelChunk> loaded() {
        return chunks.values();
    }
}
