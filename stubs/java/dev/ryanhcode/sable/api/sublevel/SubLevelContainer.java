// Stand-in for Sable's SubLevelContainer: the sub-levels of one level, found by plot.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import java.util.Collection;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public abstract class SubLevelContainer {
    private static final Map<Level, SubLevelContainer> CONTAINERS = new WeakHashMap<>();

    public static ServerSubLevelContainer getContainer(ServerLevel level) {
        return (ServerSubLevelContainer) CONTAINERS.computeIfAbsent(level,
                ignored -> new ServerSubLevelContainer(level));
    }

    public static ClientSubLevelContainer getContainer(ClientLevel level) {
        return (ClientSubLevelContainer) CONTAINERS.computeIfAbsent(level,
                ignored -> new ClientSubLevelContainer(level));
    }

    /** The container of a server or client level, or null for any other kind of level. */
    public static SubLevelContainer getContainer(Level level) {
        if (level instanceof ServerLevel server) return getContainer(server);
        if (level instanceof ClientLevel client) return getContainer(client);
        return null;
    }

    public abstract Collection<? extends SubLevel> getAllSubLevels();

    /** The sub-level whose plot holds the block, or null when the block is not in a sub-level's plot. */
    public SubLevel getSubLevelAt(BlockPos pos) {
        LevelPlot.PlotPos plot = LevelPlot.plotAt(pos);
        if (plot == null) return null;
        for (SubLevel subLevel : getAllSubLevels()) {
            if (subLevel.getPlot().plotPos.equals(plot)) return subLevel;
        }
        return null;
    }
}
