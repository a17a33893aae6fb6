/*
 * While the config hides new blocks, every chunk loaded into a server level is checked through its
 * block entities, and any addon block found is removed. Blocks without a block entity are never
 * visited, because only the block-entity map is walked.
 */
package dev.mito.coastersimmersion.content;

import dev.mito.coastersimmersion.config.ContentVisibilityConfig;
import dev.mito.coastersimmersion.registry.ImmersionBlocks;

import java.util.ArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.ChunkEvent;

/** Removes addon blocks with block entities from loaded chunks when new content is hidden. */
@EventBusSubscriber(modid = "coasters_immersion")
public final class ContentCleanup {
    private ContentCleanup() {
    }

    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        // Client levels and chunks that are not LevelChunk instances are skipped, as is every
        // chunk once new blocks are visible.
        if (ContentVisibilityConfig.newBlocksVisible() || !(event.getLevel() instanceof ServerLevel level) || !(event.getChunk() instanceof LevelChunk chunk)) return;
        // The keys are copied first because removing a block also removes its block entity from
        // the map being walked.
        for (BlockPos pos : new ArrayList<>(chunk.getBlockEntities().keySet())) {
            if (ImmersionBlocks.isAddonBlock(chunk.getBlockState(pos).getBlock())) {
                level.removeBlock(pos, false);
            }
        }
    }
}
