// Stand-in for Sable's ServerSubLevel: a sub-level on the server, moved by the physics system.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import java.util.UUID;
import net.minecraft.server.level.ServerLevel;

public class ServerSubLevel extends SubLevel {
    private final ServerLevel level;

    public ServerSubLevel(ServerLevel level, UUID uniqueId, LevelPlot plot) {
        super(uniqueId, plot);
        this.level = level;
    }

    @Override
    public ServerLevel getLevel() {
        return level;
    }
}
