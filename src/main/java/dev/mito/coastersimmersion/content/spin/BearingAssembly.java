package dev.mito.coastersimmersion.content.spin;

import com.mojang.logging.LogUtils;

import dev.ryanhcode.sable.api.SubLevelAssemblyHelper;
import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;

import org.slf4j.Logger;

/**
 * Finds and assembles a spin bearing's attached platform into a sub-level.
 *
 * <p>The platform is every block connected to the block on the bearing's output side, up to
 * {@link #MAX_BLOCKS} blocks.
 */
public final class BearingAssembly {

    /**
     * Static helpers only; never instantiated.
     */
    private BearingAssembly() {}

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Upper bound on platform size. */
    private static final int MAX_BLOCKS = 2048;

    /**
     * The platform blocks the bearing's {@code facing} side touches, or null if there is no platform.
     * Does not assemble anything. The bearing block itself is never gathered.
     */
    public static Set<BlockPos> gather(ServerLevel level, BlockPos bearingPos, Direction facing) {
        // The seed is the block touching the bearing's output face; air there means no platform,
        // so the gatherer is not called.
        BlockPos seed = bearingPos.relative(facing);
        if (level.getBlockState(seed).isAir()) return null;
        try {
            // The filter refuses every step onto the bearing, so a platform that curls back to
            // touch it still leaves it out.
            SubLevelAssemblyHelper.GatherResult result = SubLevelAssemblyHelper.gatherConnectedBlocks(seed, level, MAX_BLOCKS,
                (from, fromState, to, toState, direction) -> !to.equals(bearingPos));
            return result == null ? null : result.blocks();
        } catch (Throwable t) {
            LOGGER.error("No se pudieron reunir los bloques de la plataforma.", t);
            return null;
        }
    }

    /**
     * Assembles the platform off the bearing's {@code facing} side into a sub-level. Returns null if
     * there is no platform or assembly fails.
     */
    public static ServerSubLevel assemble(ServerLevel level, BlockPos bearingPos, Direction facing) {
        BlockPos seed = bearingPos.relative(facing);
        if (level.getBlockState(seed).isAir()) return null;

        SubLevelAssemblyHelper.GatherResult result;
        try {
            result = SubLevelAssemblyHelper.gatherConnectedBlocks(seed, level, MAX_BLOCKS,
                (from, fromState, to, toState, direction) -> !to.equals(bearingPos));
        } catch (Throwable t) {
            LOGGER.error("No se pudieron reunir los bloques de la plataforma.", t);
            return null;
        }
        // An empty set is treated like a failed gather, which also keeps bounds() from seeing an
        // empty set.
        if (result == null || result.blocks().isEmpty()) return null;

        Set<BlockPos> blocks = result.blocks();
        BoundingBox3i bounds = bounds(blocks);
        try {
            return SubLevelAssemblyHelper.assembleBlocks(level, bearingPos, blocks, bounds);
        } catch (Throwable t) {
            LOGGER.error("Fallo al ensamblar la plataforma del soporte en {}.", bearingPos, t);
            return null;
        }
    }

    /** Block bounding box; {@code maxX}/{@code maxY}/{@code maxZ} are exclusive. */
    private static BoundingBox3i bounds(Set<BlockPos> blocks) {
        // Callers must pass a non-empty set; an empty one leaves min above max.
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
        for (BlockPos p : blocks) {
            minX = Math.min(minX, p.getX());
            minY = Math.min(minY, p.getY());
            minZ = Math.min(minZ, p.getZ());
            maxX = Math.max(maxX, p.getX());
            maxY = Math.max(maxY, p.getY());
            maxZ = Math.max(maxZ, p.getZ());
        }
        // One is added to each max because the box is exclusive: blocks at x = 3..5 give minX 3,
        // maxX 6.
        return new BoundingBox3i(minX, minY, minZ, maxX + 1, maxY + 1, maxZ + 1);
    }
}
