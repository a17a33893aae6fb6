// Stand-in for Minecraft's ChunkAccess: any chunk, loaded in a level or not.
package net.minecraft.world.level.chunk;

public interface ChunkAccess {
}
